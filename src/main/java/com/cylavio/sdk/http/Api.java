/*
 * init builds the SDK's Retrofit service, and request() returns it, so request() is null until
 * init has run. Outgoing BaseRequest bodies get the config's appId, the device model and a device
 * id just before Gson writes them. Replies are parsed by Gson and then checked. A Response whose
 * code is not SUCCESS is thrown as CodeException, which RxJava passes to the observer's onError.
 * The base URL is the cylavio.host system property when it is set, else the build's HOST.
 */
package com.cylavio.sdk.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cylavio.sdk.BuildConfig;
import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.entity.BaseRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.http.exception.CodeException;
import com.cylavio.sdk.http.interceptor.TokenInterceptor;
import com.cylavio.sdk.util.SPUtils;
import com.cylavio.sdk.util.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's server. Each request body carries the game's appId and the device; a reply whose code
 * is not SUCCESS reaches the observer's onError as a CodeException with the server's message.
 */
public class Api {
    /**
     * Compared with equals against the reply's code string, so a null code counts as failure.
     */
    public static final String SUCCESS = "20000";

    private static Api instance;
    private Request request;
    /**
     * Cached after the first lookup, so settings and preferences are read only once per process.
     */
    private String deviceId;

    public static Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public static Request request() {
        return getInstance().request;
    }

    public void init() {
        // Both timeouts are 15 seconds, and TokenInterceptor runs on every call made through this
        // client.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash, so a value given through
        // cylavio.host must keep that form. Calling init again replaces request with a new
        // service.
        request = new Retrofit.Builder()
                .baseUrl(System.getProperty("cylavio.host", BuildConfig.HOST))
                .client(client)
                .addConverterFactory(new SdkConverterFactory(GsonConverterFactory.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Request.class);
    }

    /** The device's id, looked up once: ANDROID_ID, else an id made and kept for this install. */
    private String deviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, an id saved under CACHE_DEVICE_ID is reused. Only if
        // that is empty too is a random UUID made and saved, so the id stays the same across
        // restarts of one install.
        if (StringUtils.isEmpty(id)) {
            id = SPUtils.getString(context, "CACHE_DEVICE_ID", "");
            if (StringUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SPUtils.putString(context, "CACHE_DEVICE_ID", id);
            }
        }
        deviceId = id;
        return id;
    }

    private final class SdkConverterFactory extends Converter.Factory {
        private final GsonConverterFactory gson;

        SdkConverterFactory(GsonConverterFactory gson) {
            this.gson = gson;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            @SuppressWarnings("unchecked")
            Converter<Object, RequestBody> delegate = (Converter<Object, RequestBody>)
                    gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
            // Runs for each body at conversion time, so it reads the config current at that
            // moment. It changes the caller's request object in place. A body that is not a
            // BaseRequest is written unchanged.
            return value -> {
                if (value instanceof BaseRequest) {
                    BaseRequest base = (BaseRequest) value;
                    CylavioSDK sdk = CylavioSDK.getInstance();
                    base.appId = sdk.getSdkConfig().getAppId();
                    base.device = Build.MODEL;
                    // The lookup uses the SDK's stored context, not the screen that sent the
                    // request.
                    base.deviceId = deviceId(sdk.getContext());
                }
                return delegate.convert(value);
            };
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Converter<ResponseBody, ?> delegate = gson.responseBodyConverter(type, annotations, retrofit);
            return body -> {
                // Gson parses first, and the code check runs on the parsed object.
                Object value = delegate.convert(body);
                // Only replies that parse to Response are checked. A reply with code "20000" is
                // returned, while any other code, or no code, throws CodeException carrying the
                // parsed reply.
                if (value instanceof Response && !SUCCESS.equals(((Response<?>) value).code)) {
                    throw new CodeException((Response<?>) value);
                }
                return value;
            };
        }
    }
}
