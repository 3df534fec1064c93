/*
 * Adds the cached login token to outgoing OkHttp requests as an Authorization header when one is
 * stored.
 */
package com.cylavio.sdk.http.interceptor;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.util.SPUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // Read on each request, so a token saved or cleared takes effect on the next call; an
        // empty value sends the request unchanged.
        String token = SPUtils.getString(CylavioSDK.getInstance().getContext(), Constants.CACHE_TOKEN, "");

        if (!token.equals("")) {
            Request.Builder builder = request.newBuilder();
            // A token abc becomes the value sdk abc.
            String authValue = String.format("sdk %s", token);
            builder.addHeader("Authorization", authValue);
            request = builder.build();
        }

        return chain.proceed(request);
    }
}
