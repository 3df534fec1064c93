/*
 * Declares the SDK's server API as a Retrofit interface: each method POSTs its request object as a
 * JSON body to a fixed path and returns an RxJava Observable of the shared Response wrapper, typed
 * by what that call yields. Because every path starts with a slash, Retrofit resolves it against
 * the host of the base URL, so a path segment in the base URL such as v1/ is dropped. The
 * Observables are cold: nothing is sent until something subscribes, and each subscription sends
 * the request again.
 */
package com.cylavio.sdk.http;

import com.cylavio.sdk.entity.AppConfig;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.BaseRequest;
import com.cylavio.sdk.entity.BindAccountRequest;
import com.cylavio.sdk.entity.Captcha;
import com.cylavio.sdk.entity.ChangePwdRequest;
import com.cylavio.sdk.entity.Code;
import com.cylavio.sdk.entity.DelUserRequest;
import com.cylavio.sdk.entity.GetCodeRequest;
import com.cylavio.sdk.entity.HeartBeatRequest;
import com.cylavio.sdk.entity.IDCardRequest;
import com.cylavio.sdk.entity.LoginRequest;
import com.cylavio.sdk.entity.Pay;
import com.cylavio.sdk.entity.PayRequest;
import com.cylavio.sdk.entity.RegisterRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.entity.Verification;
import com.cylavio.sdk.entity.VerificationRequest;
import com.cylavio.sdk.entity.VerifyCodeRequest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Using this interface needs a Retrofit instance with an RxJava 2 call adapter for the Observable
 * return type and a converter that turns the request objects into JSON. Calls that only change the
 * account come back as Response<Base>, while init, captcha, codes, register, login, user info,
 * order and verification return their own entity types. Several calls share a request type:
 * get_sms_code and get_email_code take GetCodeRequest, change_pwd and change_password both take
 * ChangePwdRequest, and verify_code, bind_phone and bind_email take VerifyCodeRequest, so only the
 * path picks the server action. A non-2xx HTTP status reaches subscribers through onError, not as
 * a Response value.
 */
public interface Request {

    /**
     * app init
     * @param base
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/app/init")
    Observable<Response<AppConfig>> init(@Body BaseRequest base);

    /**
     * get captcha
     * @param base
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/auth/create_captcha")
    Observable<Response<Captcha>> create_captcha(@Body BaseRequest base);

    /**
     * get auth code
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/sms/get_code")
    Observable<Response<Code>> get_sms_code(@Body GetCodeRequest register);


    /**
     * get email code
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/email/get_code")
    Observable<Response<Code>> get_email_code(@Body GetCodeRequest register);

    /**
     * register
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/auth/register")
    Observable<Response<User>> register(@Body RegisterRequest register);

    /**
     * login
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/auth/login")
    Observable<Response<User>> login(@Body LoginRequest login);

    /**
     * get user info
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/auth/get_user_info")
    Observable<Response<User>> get_user_info(@Body BaseRequest base);


    /**
     * get order
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/order")
    Observable<Response<Pay>> order(@Body PayRequest pay);


    /**
     * verification order
     * @param verf
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/order/verification")
    Observable<Response<Verification>> verification(@Body VerificationRequest verf);

    /**
     * change psw
     * @param request
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/change_pwd")
    Observable<Response<Base>> change_pwd(@Body ChangePwdRequest request);

    /**
     * bind account
     * @param request
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/bind_account")
    Observable<Response<Base>> bind_account(@Body BindAccountRequest request);

    /**
     * del account
     * @param request
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/del_user")
    Observable<Response<Base>> del_user(@Body DelUserRequest request);

    /**
     * change psw
     * @param changePwdRequest
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/change_password")
    Observable<Response<Base>> change_password(@Body ChangePwdRequest changePwdRequest);

    /**
     * bind id card
     * @param request
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/bind_id_card")
    Observable<Response<Base>> bind_id_card(@Body IDCardRequest request);

    /**
     * verify code
     * @param vcr
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/verify_code")
    Observable<Response<Base>> verify_code(@Body VerifyCodeRequest vcr);

    /**
     * bind phone
     * @param vcr
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/bind_phone")
    Observable<Response<Base>> bind_phone(@Body VerifyCodeRequest vcr);

    /**
     * bind email
     * @param vcr
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/bind_email")
    Observable<Response<Base>> bind_email(@Body VerifyCodeRequest vcr);

    /**
     * heart beat
     * @param heartBeatRequest
     * @return
     */
    @Headers("Content-Type:application/json;charset=utf-8")
    @POST("/api/user/heart_beat")
    Observable<Response<Base>> heart_beat(@Body HeartBeatRequest heartBeatRequest);
}
