/*
 * STAND-IN for OkHttpUtils (com.zhy:okhttputils), which no registry serves: a small replacement with
 * only the members PackOkHttpUtils calls. The request itself is made by okhttp3; callbacks run on the
 * main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/** A POST with the params as form fields. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return new RequestCall(request().url(url).post(form.build()).build());
    }
}
