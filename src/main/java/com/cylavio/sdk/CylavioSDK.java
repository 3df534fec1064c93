/*
 * A singleton that runs the SDK session on behalf of a host Activity. init fetches the remote
 * AppConfig and sets the init flags. loginOption reads those flags and either polls until init
 * finishes, restores a session from the cached token, or opens the login screen. The logged-in
 * User, the login type cached through SPUtils and a repeating heartbeat timer form the shared
 * session state. logout, delUser and clear reset that state. Payment needs both a loaded AppConfig
 * and a logged-in user, and every outcome is reported through the CylavioListener set in init or
 * setLienter.
 */
package com.cylavio.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cylavio.sdk.config.CylavioConfig;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.AppConfig;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.BaseRequest;
import com.cylavio.sdk.entity.DelUserRequest;
import com.cylavio.sdk.entity.HeartBeatRequest;
import com.cylavio.sdk.entity.Pay;
import com.cylavio.sdk.entity.PayRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.facebook.FacebookLogin;
import com.cylavio.sdk.google.GoogleBilling;
import com.cylavio.sdk.google.GoogleLogin;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.listener.CylavioListener;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.ui.login.LoginOptionActivity;
import com.cylavio.sdk.ui.register.BindAccountActivity;
import com.cylavio.sdk.ui.register.BindEmailActivity;
import com.cylavio.sdk.ui.register.BindIDCardActivity;
import com.cylavio.sdk.ui.register.BindPhoneActivity;
import com.cylavio.sdk.ui.register.PrivaceActivity;
import com.cylavio.sdk.util.AccountUtils;
import com.cylavio.sdk.util.DESUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.SPUtils;
import com.cylavio.sdk.util.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CylavioSDK{

    /**
     * Created lazily by getInstance. Callbacks reach shared state through it, either directly or
     * through getInstance.
     */
    private static CylavioSDK instance;
    private CylavioConfig mSdkConfig;
    /**
     * The Activity passed to init. It serves as the context for toasts, preferences and launched
     * screens, and as the Activity for billing.
     */
    private Activity mContext;
    private CylavioListener mListener;
    private User mUser;
    private AppConfig mAppConfig;
    /**
     * mInit is set when the config loads and mInitFail when loading fails. init resets mInitFail,
     * and the polling in loginOption waits for either flag.
     */
    private boolean mInit = false;
    private boolean mInitFail = false;
    private static String TAG = "CylavioSDK";
    private PlatType mLoginType = PlatType.SDK;
    /**
     * Non-null only while loginOption is polling for init to finish. It keeps a second call from
     * starting another poller.
     */
    private Disposable mCheckInit;
    private Disposable mHeartBeat;

    private CylavioSDK(){

    }

    /**
     * Creates the instance on the first call that finds it null, and returns the stored instance
     * after that.
     */
    public static CylavioSDK getInstance(){
        if(instance==null){
            synchronized (CylavioSDK.class){
                instance = new CylavioSDK();
            }
        }
        return instance;
    }

    public Context getContext(){
        return mContext;
    }

    public Activity getActivity(){
        return mContext;
    }

    public void init(Activity ctx, CylavioListener listener){
        mListener = listener;
        init(ctx);
    }

    /**
     * Must run before loginOption, pay or delUser, since they need mAppConfig or mInit. It clears
     * mInitFail so that a retry after a failure can be polled again.
     */
    public void init(Activity ctx){
        mContext = ctx;
        mInitFail = false;
        WaitDialog.showWaitDialog();
        Api.getInstance().init();
        Api.request().init(new BaseRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomObserver<Response<AppConfig>>() {
            @Override
            public void onNext(Response<AppConfig> configResponse) {
                mAppConfig = configResponse.data;
                mInit = true;
                Log.d(TAG, "debug:"+mAppConfig.openAd);
                Log.d(TAG, "AdUnitId:"+mAppConfig.adUnitId);
                startHeartBeat();//开始心跳
                if(mAppConfig.openAd) {
                }
                // Google Billing is set up only when payType is 1 and the config lists at least
                // one product id.
                if(mAppConfig.payType == 1 && mAppConfig.productIds!=null && mAppConfig.productIds.size()>0){
                    GoogleBilling.getInstance().init(mContext,mAppConfig.productIds);
                }
                WaitDialog.hideWaitDialog();
                // The listener is called only after the wait dialog is hidden and the heartbeat
                // has started.
                mListener.onInitSuccess();
            }

            @Override
            public void onError(Throwable e) {
                // Setting this flag is what lets a loginOption poller that is waiting stop and
                // report onLoginFail.
                mInitFail = true;
                MessageUtils.showToast(CylavioSDK.getInstance().getContext(),e.getMessage());
                WaitDialog.hideWaitDialog();
                mListener.onInitFail();
            }
        });

    }

    public void setSdkConfig(CylavioConfig mSdkConfig) {
        this.mSdkConfig = mSdkConfig;
    }

    public void setLienter(CylavioListener listener) {
        this.mListener = listener;
    }

    public CylavioConfig getSdkConfig() {
        return mSdkConfig;
    }

    public void showPrivace(){
        PrivaceActivity.startActivity(mContext);
    }

    /**
     * 显示登陆界面
     */
    public void loginOption() {
        // Any non-empty cached token triggers an automatic login through get_user_info. An empty
        // token opens the login option screen instead.
        if(mInit) {
            String token = SPUtils.getString(CylavioSDK.getInstance().getContext(),Constants.CACHE_TOKEN,"");
            if(!StringUtils.isEmpty(token)) {
                //自动登录
                WaitDialog.showWaitDialog();
                Api.request().get_user_info(new BaseRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomObserver<Response<User>>() {
                        @Override
                        public void onNext(Response<User> userResponse) {
                            User user = userResponse.data;
                            // The password comes back encrypted. It is decrypted with the key sent
                            // in the same response, then saved locally with the account name.
                            String pwd = DESUtils.decrypt(userResponse.key,user.password);
                            SPUtils.putString(getActivity(),Constants.CACHE_TOKEN,user.token);
                            CylavioSDK.getInstance().getLienter().onLoginSuccess(user);
                            CylavioSDK.getInstance().setUser(user);
                            AccountUtils.addAccount(getActivity(),user.account);
                            AccountUtils.savePwd(getActivity(),user.account,pwd);
                            // All SDK screens are closed before any binding screen is opened.
                            // Otherwise the binding screen would sit on top of stale login
                            // screens.
                            UIMgr.getInstance().finishAllActivity();
                            // Only the first missing item whose binding the config requires gets a
                            // screen. For example, a user with no phone and no email, when both
                            // bindPhone and bindEmail are true, sees only BindPhoneActivity.
                            if (StringUtils.isEmpty(user.idCard) && CylavioSDK.getInstance().getAppConfig().bindIdCard){
                                //绑定身份证
                                BindIDCardActivity.startActivity(getActivity());
                            }else if(StringUtils.isEmpty(user.phone) && CylavioSDK.getInstance().getAppConfig().bindPhone){
                                //绑定手机号
                                BindPhoneActivity.startActivity(getActivity());
                            }else if(StringUtils.isEmpty(user.email) && CylavioSDK.getInstance().getAppConfig().bindEmail){
                                //绑定邮箱
                                BindEmailActivity.startActivity(getActivity());
                            }
                            long bindAccTime = getAppConfig().bindAccountTime;
                            // This check is separate from the chain above, so the account-binding
                            // screen can open as well as an ID-card, phone or email screen.
                            if(StringUtils.isEmpty(user.openId) && AccountUtils.showBindAccount(user,bindAccTime)){
                                //绑定账号
                                BindAccountActivity.startActivity(getActivity());
                            }
                            CylavioSDK.getInstance().startHeartBeat();
                            WaitDialog.hideWaitDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // When automatic login fails, the session is cleared, so the next
                            // loginOption call shows the login screen.
                            CylavioSDK.getInstance().getLienter().onLoginFail();
                            clear();
                            MessageUtils.showToast(CylavioSDK.getInstance().getContext(),e.getMessage());
                            WaitDialog.hideWaitDialog();
                        }
                    });

            } else {
                //弹出登录界面
                LoginOptionActivity.startActivity(getContext());
            }
        } else {
            Log.d(TAG,"SDK not init!");
            if(mCheckInit==null) {
                WaitDialog.showWaitDialog();
                // Polls once a second, with the first check one second after the call. Each tick
                // does nothing until init either succeeds or fails.
                mCheckInit = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(second -> {
                            Log.d(TAG, "accept: " + second);
                            if (instance.mInit || instance.mInitFail) {
                                WaitDialog.hideWaitDialog();
                                // The poller is disposed and nulled before re-entering
                                // loginOption. Since mInit is then true, the call takes the login
                                // branch rather than starting another poll.
                                mCheckInit.dispose();
                                mCheckInit = null;
                                if (instance.mInit) {
                                    getInstance().loginOption();
                                } else {
                                    mListener.onLoginFail();
                                }
                            }
                        });
            }
        }
    }

    public void logout(){
        // The sign-out path depends on the login type cached in preferences. For Google and
        // Facebook the listener is told only after the provider's callback, and the session is
        // cleared only when sign-out succeeds.
        if(getLoginType()==PlatType.GOOGLE) {
            GoogleLogin.getInstance().signOut(new GoogleLogin.Callback() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    mListener.onLogoutSuccess();
                    clear();
                }

                @Override
                public void onFail(int code, String msg) {
                    mListener.onLogoutFail();
                }
            });
        }else if(getLoginType()==PlatType.FACEBOOK){
            FacebookLogin.getInstance().signOut(new FacebookLogin.Callback() {
                @Override
                public void onSuccess(String openId, String email, String name, String token) {
                    mListener.onLogoutSuccess();
                    clear();
                }

                @Override
                public void onFail(int code, String msg) {
                    mListener.onLogoutFail();
                }
            });
        }else if(getLoginType()==PlatType.SDK){
            mListener.onLogoutSuccess();
            clear();
        }
        // Runs as soon as logout is called, whatever the login type, and before any asynchronous
        // sign-out has finished.
        if(mHeartBeat!=null)mHeartBeat.dispose();//关闭心跳

    }

    /**
     * Each of these lifecycle hooks only writes a log line.
     */
    public void onPause(){
        Log.d(TAG,"onPause");
    }

    public void onResume(){
        Log.d(TAG,"onResume");
    }

    public void onStart(){
        Log.d(TAG,"onStart");
    }

    public void onStop(){
        Log.d(TAG,"onStop");
    }

    public void onDestory(){
        Log.d(TAG,"onDestory");
    }

    public CylavioListener getLienter() {
        return mListener;
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * 删除用户
     */
    public void delUser(){
        // Deleting needs a logged-in user, and the check is made before any request is sent.
        if(mUser == null) {
            Toast.makeText(mContext,"请先登陆！", Toast.LENGTH_LONG).show();
            return ;
        }
        WaitDialog.showWaitDialog();
        DelUserRequest req = new DelUserRequest();
        // The platform is always sent as the SDK ordinal, which is 0, whatever the current login
        // type.
        req.platform = PlatType.SDK.ordinal();
        Api.request().del_user(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<Base>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Base> baseResponse) {
                // Clears the user, login type and token first, then stops the heartbeat, and only
                // then notifies the listener.
                clear();
                if(mHeartBeat!=null)mHeartBeat.dispose();//关闭心跳
                CylavioSDK.getInstance().getLienter().onDelAccountSuccess();
            }

            @Override
            public void onError(Throwable e) {
                CylavioSDK.getInstance().getLienter().onDelAccoutFail();
                WaitDialog.hideWaitDialog();
            }

            // On success the wait dialog is hidden here when the stream completes. On failure it
            // is hidden in onError.
            @Override
            public void onComplete() {
                WaitDialog.hideWaitDialog();
            }
        });
    }

    /**
     * 发起支付
     * @param pay 支付信息
     */
    public void pay(Pay pay){
        // Needs init to have loaded mAppConfig. Only payType 1 leads to a payment, and any other
        // value returns without a callback.
        if(mAppConfig.payType==1){
            googlePay(pay);
        }
    }

    /**
     * google支付
     */
    public void googlePay(Pay pay){
        // The user id for the order comes from mUser, so a payment cannot start until someone is
        // logged in.
        if(mUser == null) {
            Toast.makeText(mContext,"请先登陆！", Toast.LENGTH_LONG).show();
            return ;
        }
        WaitDialog.showWaitDialog();
        PayRequest req = new PayRequest();
        req.gameOrder = pay.gameOrder;
        req.roleId = pay.roleId;
        req.productId = pay.productId;
        req.productDec = pay.productDec;
        req.productName = pay.productName;
        req.productPrice = pay.productPrice;
        req.serverId = pay.serverId;
        req.serverName = pay.serverName;
        req.userId = mUser.id;
        // Sent as the GOOGLE ordinal, which is 1.
        req.platform = PlatType.GOOGLE.ordinal();
        Api.request().order(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<Pay>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Pay> paymentResponse) {
                Pay p = paymentResponse.data;
                // The order returned by the server, not the Pay that was passed in, is what goes
                // to Google Billing. The listener hears the purchase result from that flow.
                GoogleBilling.getInstance().launchBillingFlow(p, new GoogleBilling.BillingListener() {
                    @Override
                    public void onSuccess() {
                        CylavioSDK.getInstance().getLienter().onPaySuccess();
                    }

                    @Override
                    public void onFail() {
                        CylavioSDK.getInstance().getLienter().onPayFail();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                CylavioSDK.getInstance().getLienter().onPayFail();
                WaitDialog.hideWaitDialog();
            }

            @Override
            public void onComplete() {
                // The dialog closes when the order request completes, so it can be gone before the
                // billing flow reports its result.
                WaitDialog.hideWaitDialog();
            }
        });
    }

    /**
     * 获取当前登录类型
     */
    public PlatType getLoginType() {
        // Reads the stored ordinal, using 0 (SDK) when none is stored, and maps it back through
        // values(). For example, a stored 2 gives FACEBOOK. The stored value must be a valid
        // ordinal from 0 to 3.
        int pt = SPUtils.getInt(getContext(),Constants.CACHE_LOGINTYPE,0);
        mLoginType = PlatType.values()[pt];
        return mLoginType;
    }

    public void setLoginType(PlatType loginType) {
        mLoginType = loginType;
        // Saves the ordinal under CACHE_LOGINTYPE so that getLoginType reads the same type back
        // later.
        SPUtils.putInt(getContext(),Constants.CACHE_LOGINTYPE,mLoginType.ordinal());
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public AppConfig getAppConfig(){
        return mAppConfig;
    }

    /**
     * Resets the session: no user, login type SDK, and an empty cached token, so loginOption will
     * not log in automatically. The heartbeat is not touched here, and callers dispose it
     * themselves.
     */
    private void clear(){
        mUser = null;
        setLoginType(PlatType.SDK);
        SPUtils.putString(getContext(),Constants.CACHE_TOKEN,"");
    }

    public void startHeartBeat(){
        // Disposing the old timer first means repeated calls, from both init and login, leave only
        // one heartbeat running.
        if(mHeartBeat!=null) mHeartBeat.dispose();
        // Fires every 300 seconds, which is five minutes, and the first beat comes 300 seconds
        // after the start.
        mHeartBeat = Observable.interval(300, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(second -> {
                    Log.d(TAG, "accept: " + second);
                    sendHeartBeat();
                });
    }

    private void sendHeartBeat(){
        // Beats that fire while no one is logged in send nothing, but the timer keeps running.
        if(mUser == null) return ;
        HeartBeatRequest req = new HeartBeatRequest();
        Api.request().heart_beat(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomObserver<Response<Base>>() {
            @Override
            public void onNext(Response<Base> baseResponse) {
                Log.d(TAG, "heart beat send success!");
            }
        });
    }


}
