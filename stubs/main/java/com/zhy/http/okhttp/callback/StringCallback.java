/*
 * STAND-IN for OkHttpUtils (com.zhy:okhttputils), which no registry serves: a small replacement with
 * only the members PackOkHttpUtils calls. The request itself is made by okhttp3; callbacks run on the
 * main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/** A reply body as text, or the failure; both on the main thread. */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
