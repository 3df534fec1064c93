/*
 * STAND-IN for OkHttpUtils (com.zhy:okhttputils), which no registry serves: a small replacement with
 * only the members PackOkHttpUtils calls. The request itself is made by okhttp3; callbacks run on the
 * main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

/** A GET with the params as the query. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return new RequestCall(request().url(query.build()).get().build());
    }
}
