/*
 * Provides the game-facing entry point for login, payment, sharing and analytics, built on one
 * lazily created shared instance. Public methods read session values from SPUtils, post them
 * through PackOkHttpUtils, and report results to whichever of three listeners is set: a general
 * one through setCallBack, an order one through setOrderBack and a share one through setShareBack.
 * Payment runs in two steps: doPay starts the Google billing helper and requests an order number,
 * then payGooglePay verifies the finished purchase on the server. Payment failures feed
 * payFrequency, a per-day counter that can trigger paymentTips. Many methods add loginName and
 * other keys to the map the caller passes in.
 */
package com.fenteria.fenteria.richsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.activity.AmwayInvitationActivity;
import com.fenteria.fenteria.activity.BindAccountActivity;
import com.fenteria.fenteria.activity.FacebookIntegratedActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.billingnew.GooglePayUtil;
import com.fenteria.fenteria.entity.AllActivitysBean;
import com.fenteria.fenteria.entity.BindAccountBean;
import com.fenteria.fenteria.entity.GetInviteActivitysBean;
import com.fenteria.fenteria.entity.GetOrderNoBean;
import com.fenteria.fenteria.entity.GetShareBean;
import com.fenteria.fenteria.entity.GooglePayBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginInitBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.entity.SysInitBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MOtherUtils;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.SPUtils;
import com.fenteria.fenteria.view.NewRichDialogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Final class with a private-less default constructor; callers are expected to go through
 * getInstance so that all listeners and the push flag live on one object.
 */
public final class FenteRiaSDKPlatform {

    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * object to other threads.
     */
    private volatile static FenteRiaSDKPlatform instance;
    /**
     * Receives every general result code sent through setCallBack; when null, those results are
     * silently dropped.
     */
    private FenteRiaSDKListener fenteRiaSDKListener;
    private FenteRiaSDKOrderListener fenteRiaOrderSDKListener;
    private FenteRiaSDKShareListener fenteRiaSDKShareListener;

    /**
     * Starts true and is cleared by the first setReportPushObject call, so only that first call on
     * this instance posts the push registration.
     */
    private boolean isFCMRegistrationToken = true;
    /**
     * Set by doGPBilling and destroyed by payGooglePay after server verification; it stays null
     * until a payment has been started.
     */
    GooglePayUtil googlePayUtil;

    //单例模式
    public static FenteRiaSDKPlatform getInstance() {
        // The first null check avoids taking the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FenteRiaSDKPlatform.class) {
                if (instance == null) {
                    instance = new FenteRiaSDKPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * sdk初始化以及域名切换
     */
    public void init() {
        // Pending payment checks are replayed first, and any exception is swallowed so that a bad
        // saved pay list cannot stop the rest of initialisation.
        try {
            // 未完成订单补发
            getUnfinishedOrder();
            Log.e("LoginSDK", "20231113zsgp");
        } catch (Exception e) {
        }

        NewRichDialogUtils.setNewDialog();
        Map<String, String> map = new HashMap<>();

        map.put("shortName", null);
        map.put("direction", "0");
        // The base URL comes from the system property fenteria.http_url when it is set, otherwise
        // from the built-in default, and it is saved before setSysInit sends its request.
        SPUtils.putString("http_url", System.getProperty("fenteria.http_url", "https://tw-api.game.example/"));

        // The map sends a null shortName and direction "0" as the init request parameters.
        setSysInit(map);
    }

    //app初始日志
    private void setSysInit(Map<String, String> map) {
        // ACTION_INIT_SUCCESS with sandBoxMode "0" is reported immediately, before the request is
        // sent, so the game is told init succeeded even when the request later fails.
        Map<String, String> initResult = new HashMap<>();
        initResult.put("sandBoxMode", "0");
        setCallBack(FenteRiaSDKAction.ACTION_INIT_SUCCESS, initResult);
        setEvent("initSuccess");
        Log.e("LoginSDK", "setSysInit.Success");
        // The response only matters for the protocol link: it is stored when code is 0, and errors
        // or other codes leave any earlier protocolUrl in place.
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), SysInitBean.class, ApiConfig.SYS_INIT,
                false, map, new PackOkHttpUtils.HttpCallBackListener<SysInitBean>() {

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(SysInitBean o, String data) {
                        if (o.getCode() == 0) {
                            SPUtils.putString("protocolUrl", o.getProtocolUrl());
                        }
                    }
                });
    }

    /*
         * 注册登录事件 注册事件，登录事件,app开启
         *
         * */
    public void setEvent(String event) {
        // A new Facebook AppEventsLogger is made on each call from the application context, so no
        // logger state is kept between events.
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApp.getAppContext());
        // Only the standard completed-registration event carries a parameter, the current login
        // name as the registration method; any other name is logged with no parameters.
        if (event.equals(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION)) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, SPUtils.getLoginName());
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } else {
            logger.logEvent(event);
        }
    }

    /*
     * 注册登录事件 注册事件，登录事件
     *
     * */
    public void setEvent(String event, String version) {
        // Unlike the one-argument version, every event here is sent with both the login name as
        // registration method and the given version as content.
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApp.getAppContext());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, SPUtils.getLoginName());
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, version);
        logger.logEvent(event, params);
    }

    /*
     * 内购事件
     *
     * */
    public void setEventPurchase(GooglePayBean response, String productId) {
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApp.getAppContext());
        // A null response logs nothing; otherwise the amount and ISO currency come from the
        // server's verification result and productId goes in as content.
        if (response != null) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, SPUtils.getLoginName());
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, response.getCurrency());
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, productId);
            // Currency.getInstance throws IllegalArgumentException for a code that is not a valid
            // ISO 4217 code; for example an amount of 4.99 with "USD" logs a purchase of 4.99 US
            // dollars.
            logger.logPurchase(BigDecimal.valueOf(response.getAmount()), Currency.getInstance(response.getCurrency()), params);
        }
    }

    /*
     * 内购事件
     *
     * */
    public void setEventPurchase(double price, String currencyCode) {
        // Variant for callers that know the price directly; there is no null check because both
        // values are primitives or plain strings.
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApp.getAppContext());
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, SPUtils.getLoginName());
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        // The currency code is used both as the currency parameter and as the content parameter.
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, currencyCode);
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currencyCode), params);
    }

    /**
     * 版本检查，直接回调34
     *
     * @param context
     */
    public void getVersion(final Activity context) {
        // No server check is made: ACTION_UPDATE_FAILURE is reported at once, and the activity
        // argument is not used.
        setCallBack(FenteRiaSDKAction.ACTION_UPDATE_FAILURE, null);
    }

    /**
     * 检测session值是否有效
     */
    public void loginInit() {
        // Checks the stored session with the server; doLogin calls this only when a login name is
        // saved.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("loginName", SPUtils.getLoginName());
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginInitBean.class, ApiConfig.USER_LOGIN_INIT,
                true, queryParams, new PackOkHttpUtils.HttpCallBackListener<LoginInitBean>() {

                    @Override
                    public void onError(String error) {
                        // Any request error sends the user to the login screen instead of
                        // reporting a failure code.
                        MyApp.getAppContext().startMyAppAct(LoginActivity.class);
                    }

                    @Override
                    public void onSuccess(LoginInitBean o, String data) {
                        // A non-zero code does nothing at all, with no callback and no screen;
                        // only code 0 with lgFlag set counts as a valid session.
                        if (o.getCode() == 0) {
                            if (o.getData() != null && o.getData().isLgFlag()) {
                                Map<String, String> map = new HashMap<>();
                                map.put("token", SPUtils.getToken());
                                map.put("userId", SPUtils.getUserID());
                                map.put("loginName", SPUtils.getLoginName());
                                map.put("platform", SPUtils.getLoginType());
                                //保存跳转链接
                                SPUtils.putString("delete_account_url_key", o.getData().getCancelUrl());
                                setCallBack(FenteRiaSDKAction.ACTION_LOGIN_SUCCESS, map);
                            } else {
                                // Code 0 without data or with lgFlag false means the session is no
                                // longer valid, so the login screen is shown.
                                MyApp.getAppContext().startMyAppAct(LoginActivity.class);
                            }
                        }
                    }
                });
    }

    /**
     * 如果session为空，跳转登录页面
     */
    public void doLogin() {
        setEvent("doLogin");
        if (MStringUtils.isNullOrEmpty(SPUtils.getLoginName())) {
            MyApp.getAppContext().startMyAppAct(LoginActivity.class);
        } else {
            loginInit();
        }
    }

    /**
     * 切换账号
     */
    public void changeAccount() {
        // The login name and rich_login_time are read before any sign-out or clearing, so the
        // logout request and clearUserInfo use the old values.
        String loginName = SPUtils.getLoginName();
        String rich_login_time = SPUtils.getString("rich_login_time");
        // Facebook and Google accounts are signed out before the server logout, so the next login
        // starts without a cached provider account.
        fbAndGpLoginOut();
        if (MStringUtils.isNullOrEmpty(loginName)) {
            // With no saved login name no server call is needed; local data is cleared and doLogin
            // opens the login flow again.
            SPUtils.clearUserInfo(rich_login_time);
            doLogin();
        } else {
            HashMap<String, String> map = new HashMap();
            map.put("loginName", loginName);
            // Error and success are handled the same way, so a failed logout request still clears
            // local user data and restarts login.
            PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_LOGINOUT,
                    true, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                        @Override
                        public void onError(String error) {
                            SPUtils.clearUserInfo(rich_login_time);
                            doLogin();
                        }

                        @Override
                        public void onSuccess(HttpBaseBean o, String data) {
                            SPUtils.clearUserInfo(rich_login_time);
                            doLogin();
                        }
                    });
        }
    }

    /**
     * 绑定前查询账号信息
     */
    public void bindAccount() {
        // Asks the server whether the current account may be bound before the bind screen is
        // opened.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("loginName", SPUtils.getLoginName());
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), BindAccountBean.class, ApiConfig.USER_BINDINGCHECK,
                true, queryParams, new PackOkHttpUtils.HttpCallBackListener<BindAccountBean>() {

                    @Override
                    public void onError(String error) {
                        setCallBack(FenteRiaSDKAction.ACTION_BIND_ACCOUNT_NOT_ALLOWED, null);
                    }

                    @Override
                    public void onSuccess(BindAccountBean o, String data) {
                        // Provider accounts are signed out on every successful response, even when
                        // binding turns out not to be allowed, so the bind screen starts from a
                        // fresh provider login.
                        fbAndGpLoginOut();
                        // The bind screen opens only when code is 0 and bgFlag is true; any other
                        // response gives the game no callback.
                        if (o.getCode() == 0 && o.getData().isBgFlag()) {
                            MyApp.getAppContext().startMyAppAct(BindAccountActivity.class);
                        }
                    }
                });
    }

    /**
     * 游戏登陆信息汇总
     *
     * @param map
     */
    public void setRoleInfo(final Map<String, String> map) {
        // Without a saved login name the role report fails at once with ACTION_ROLEINFO_FAILURE
        // and no request is sent.
        String loginName = SPUtils.getLoginName();
        if (MStringUtils.isNullOrEmpty(loginName)) {
            setCallBack(FenteRiaSDKAction.ACTION_ROLEINFO_FAILURE, null);
        } else {
            // The caller's map is changed in place, and the same map object then flows through
            // getInviteActivitys, toInvite and toReward, collecting more keys on the way.
            map.put("loginName", loginName);
            // A response with a non-zero code gives no callback, so the game only hears of success
            // or of a request error.
            PackOkHttpUtils.postRepeat(0, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                @Override
                public void onError(String error) {
                    setCallBack(FenteRiaSDKAction.ACTION_ROLEINFO_FAILURE, null);
                }

                @Override
                public void onSuccess(HttpBaseBean o, String data) {
                    if (o.getCode() == 0) {
                        setCallBack(FenteRiaSDKAction.ACTION_ROLEINFO_SUCCESS, null);
                        // The invitation chain runs only when the game passed a non-empty
                        // gameCode.
                        if (!MStringUtils.isNullOrEmpty(map.get("gameCode"))) {
                            getInviteActivitys(map);
                        }
                    }
                }

            });
        }
    }

    /**
     * 获取正在进行的、最近一个未参与的、最近一个已参与的活动
     *
     * @param map
     */
    private void getInviteActivitys(final Map<String, String> map) {
        // Errors are ignored because this chain runs in the background after the role report and
        // never reports to the game.
        PackOkHttpUtils.postThreeTimes(GetInviteActivitysBean.class, ApiConfig.INVITE_GETINVITEACTIVITYS, 0,
                map, new PackOkHttpUtils.HttpCallBackListener<GetInviteActivitysBean>() {

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(GetInviteActivitysBean o, String data) {
                        // The first row's status picks the branch: 0 sends an invite and then
                        // claims the reward, 1 claims the reward directly, and any other status
                        // does nothing.
                        if (o.getCode() == 0 && o.getData().getFirstRow() != null) {
                            GetInviteActivitysBean.DataBean.FirstRowBean firstRowBean = o.getData().getFirstRow();
                            map.put("activityId", String.valueOf(firstRowBean.getId()));
                            if (firstRowBean.getStatus() == 0) {
                                toInvite(map);
                            } else if (firstRowBean.getStatus() == 1) {
                                toReward(map);
                            }
                        }
                    }
                });
    }

    /**
     * 邀请发放奖励
     *
     * @param map
     */
    private void toInvite(final Map<String, String> map) {
        // Runs only for status 0; toReward follows only when this request returns code 0, so a
        // failed invite never leads to a reward claim.
        PackOkHttpUtils.postThreeTimes(HttpBaseBean.class, ApiConfig.INVITE_TOINVITE, 0, map,
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(HttpBaseBean o, String data) {
                        if (o.getCode() == 0) {
                            toReward(map);
                        }
                    }
                });

    }

    /**
     * 被邀请人领取奖励
     *
     * @param map
     */
    private void toReward(Map<String, String> map) {
        // Marks the claim as not tied to a first top-up, as the inline note's values show; both
        // outcomes of the request are ignored.
        map.put("isFirst", "0");//是否首次充值领取奖励，0：否，1：是
        PackOkHttpUtils.postThreeTimes(HttpBaseBean.class, ApiConfig.INVITE_TOREWARD, 0, map,
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(HttpBaseBean o, String data) {
                    }
                });

    }

    /**
     * 角色等级更新
     *
     * @param map
     */
    public void onRoleLevelUpgrade(final Map<String, String> map) {
        // Only local validation happens here, with no request: a missing or empty roleLevel
        // reports failure, any other value reports success.
        map.put("loginName", SPUtils.getLoginName());
        if (MStringUtils.isNullOrEmpty(map.get("roleLevel"))) {
            setCallBack(FenteRiaSDKAction.ACTION_LEVELUPGRADE_FAILURE, null);
        } else {
            setCallBack(FenteRiaSDKAction.ACTION_LEVELUPGRADE_SUCCESS, null);
        }
    }

    /**
     * 角色名修改
     *
     * @param map
     */
    public void onRoleNameUpdate(final Map<String, String> map) {
        map.put("loginName", SPUtils.getLoginName());
        // Sends the new role name with loginName added to the caller's map.
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_UPDATEROLENAME,
                false, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                    @Override
                    public void onError(String error) {
                        setCallBack(FenteRiaSDKAction.ACTION_NAMEUPDATE_FAILURE, null);
                    }

                    @Override
                    public void onSuccess(HttpBaseBean o, String data) {
                        // A non-zero code gives no callback, so only request errors report
                        // ACTION_NAMEUPDATE_FAILURE.
                        if (o.getCode() == 0) {
                            setCallBack(FenteRiaSDKAction.ACTION_NAMEUPDATE_SUCCESS, null);
                        }
                    }
                });
    }


    /**
     * 查询分享链接
     *
     * @param shareMap
     */
    public void doShare(final Activity activity, final Map<String, String> shareMap) {
        // Fetches the share text and link from the server before handing them to the Facebook
        // share helper.
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetShareBean.class, ApiConfig.USER_GETSHARE, true,
                shareMap, new PackOkHttpUtils.HttpCallBackListener<GetShareBean>() {

                    @Override
                    public void onError(String error) {
                        setCallBack(FenteRiaSDKAction.ACTION_FBSHARE_FAILURE, null);
                    }

                    @Override
                    public void onSuccess(GetShareBean o, String data) {
                        if (o.getCode() == 0) {
                            // The shared quote and URL come from the server's data, and the
                            // caller's map is passed along unchanged; a non-zero code gives no
                            // callback.
                            setShare(activity, o.getData().getContent(), o.getData().getLinkUrl(), shareMap);
                        }
                    }

                });
    }

    /**
     * 分享内容调用
     *
     * @param activity
     * @param quote
     * @param contentUrl
     * @param shareMap
     */
    public void setShare(Activity activity, String quote, String contentUrl, Map<String, String> shareMap) {
        // Facebook sharing runs in FaceBookUtils; the share outcome is expected to arrive through
        // setShareBack.
        FaceBookUtils.getInstance().setShareActFaceBook(activity, quote, contentUrl, shareMap);
    }

    /**
     * Takes the same arguments and delegates to the same helper as setShare, for callers that
     * already have the content and link.
     */
    public void setShareAct(Activity activity, String quote, String contentUrl, Map<String, String> shareMap) {
        FaceBookUtils.getInstance().setShareActFaceBook(activity, quote, contentUrl, shareMap);
    }

    /**
     * @param code
     * @param map  接口回调
     */
    public void setCallBack(int code, Map<String, String> map) {
        // Codes come from FenteRiaSDKAction; map may be null, as many callers pass it.
        if (fenteRiaSDKListener != null) {
            fenteRiaSDKListener.onCallBack(code, map);
        }
    }

    /**
     * 接口
     *
     * @param fenteRiaSDKListener
     */
    public void setListener(FenteRiaSDKListener fenteRiaSDKListener) {
        // Overloads of setListener are picked by the argument's listener type, and each call
        // replaces the earlier listener of that type.
        this.fenteRiaSDKListener = fenteRiaSDKListener;
    }


    /**
     * @param code
     * @param map  回掉订单状态
     */
    public void setOrderBack(int code, Map<String, String> map) {
        // Used by doGPBilling to hand the order number and signed value to the game once the order
        // is created.
        if (fenteRiaOrderSDKListener != null) {
            fenteRiaOrderSDKListener.onCallBack(code, map);
        }
    }

    /**
     * 接收订单信息
     *
     * @param fenteRiaOrderSDKListener
     */
    public void setListener(FenteRiaSDKOrderListener fenteRiaOrderSDKListener) {
        // Order listener slot; until it is set, order results from setOrderBack are dropped.
        this.fenteRiaOrderSDKListener = fenteRiaOrderSDKListener;
    }

    /**
     * @param code
     * @param map  回掉分享结果状态
     */
    public void setShareBack(int code, Map<String, String> map) {
        // Share results go to their own listener, separate from the general callback.
        if (fenteRiaSDKShareListener != null) {
            fenteRiaSDKShareListener.onCallBack(code, map);
        }
    }

    /**
     * 接收分享结果
     *
     * @param fenteRiaSDKShareListener
     */
    public void setListener(FenteRiaSDKShareListener fenteRiaSDKShareListener) {
        // Share listener slot; a later call replaces the earlier listener.
        this.fenteRiaSDKShareListener = fenteRiaSDKShareListener;
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // Follows the same steps as changeAccount, but ends with ACTION_LOGIN_OUT_SUCCESS instead
        // of a new login.
        String loginName = SPUtils.getLoginName();
        String rich_login_time = SPUtils.getString("rich_login_time");
        fbAndGpLoginOut();
        if (MStringUtils.isNullOrEmpty(loginName)) {
            SPUtils.clearUserInfo(rich_login_time);
            setCallBack(FenteRiaSDKAction.ACTION_LOGIN_OUT_SUCCESS, null);
        } else {
            // Error and success both clear local data and report success, so from the game's side
            // a logout always succeeds.
            HashMap<String, String> map = new HashMap();
            map.put("loginName", loginName);
            PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_LOGINOUT,
                    false, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                        @Override
                        public void onError(String error) {
                            SPUtils.clearUserInfo(rich_login_time);
                            setCallBack(FenteRiaSDKAction.ACTION_LOGIN_OUT_SUCCESS, null);
                        }

                        @Override
                        public void onSuccess(HttpBaseBean o, String data) {
                            SPUtils.clearUserInfo(rich_login_time);
                            setCallBack(FenteRiaSDKAction.ACTION_LOGIN_OUT_SUCCESS, null);
                        }
                    });
        }
    }

    /**
     * 接受未完成订单信息,如漏单检测
     */
    private void getUnfinishedOrder() {
        // Replays payment checks saved in preferences; it is called from init and from doPay
        // before each new payment.
        ArrayList<PaySpPutBean> payList = SPUtils.getPayMapList();
        // A null or empty list deletes the payList key so that no empty entry is kept.
        if (payList == null || payList.size() == 0) {
            //sp存储为空不执行打单
            SPUtils.remove("payList");
        } else {
            // Entries are replayed in stored order, and entries with an empty upload map string
            // are skipped.
            for (PaySpPutBean bean : payList) {
                if (!MStringUtils.isNullOrEmpty(bean.getUpMapStr())) {
                    // If any entry's saved JSON cannot be parsed into a map, the whole saved list
                    // is deleted and the loop stops, so later entries are dropped as well.
                    if (JsonUtils.getMap(bean.getUpMapStr()) == null) {
                        SPUtils.remove("payList");
                        return;
                    }
                    // Only entries without a saved URL are posted again; both results are ignored
                    // and the list is not changed here.
                    if (MStringUtils.isNullOrEmpty(bean.getUrl())) {
                        //请求接口支付验证
                        PackOkHttpUtils.postPay(1, JsonUtils.getMap(bean.getUpMapStr()),
                                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                                    @Override
                                    public void onError(String error) {
                                    }

                                    @Override
                                    public void onSuccess(HttpBaseBean o, String data) {
                                    }
                                });
                    }
                }
            }

        }
    }

    /**
     * 调用支付接口
     */
    public void doPay(Activity activity, Map<String, String> map) {
        //新UI，一级弹窗
        NewRichDialogUtils.setNewDialog();
        // loginName is set on the caller's map before billing starts; doGPBilling sets it again
        // along with the channel keys.
        map.put("loginName", SPUtils.getLoginName());
        //检测上一次是否提交成功
        try {
            // Pending checks are replayed before the new order, and their errors are swallowed so
            // the new payment still goes ahead.
            getUnfinishedOrder();
        } catch (Exception e) {
        }
        //Google支付
        doGPBilling(activity, map);
    }

    //Google支付
    private void doGPBilling(Activity activity, final Map<String, String> map) {//最简单的支付，直接订单号回显
        // The helper is kept in the field so payGooglePay can destroy it after verification.
        googlePayUtil = GooglePayUtil.getInstance();
        // The billing helper gets the product id before the order number request is sent.
        googlePayUtil.init(activity, map.get("productId"));
        map.put("payChannelCode", "1");
        map.put("loginName", SPUtils.getLoginName());
        map.put("pathType", "0");
        // The full order map, including the keys just added, is saved as rich_orderInfo so that
        // payFrequency can later send it to paymentTips.
        SPUtils.putString("rich_orderInfo", JsonUtils.toJson(map));
        // Order number request; its outcome decides whether the game gets an order through
        // setOrderBack or a pay failure through setCallBack.
        PackOkHttpUtils.postHttpGP(GetOrderNoBean.class, ApiConfig.ORDER_GET_ORDERNO,
                false, map, new PackOkHttpUtils.HttpCallBackListener<GetOrderNoBean>() {

                    @Override
                    public void onError(String error) {
                        // On a request error the dialog is closed, the game gets
                        // ACTION_PAY_FAILURE, and the failure is counted toward the daily tip.
                        NewRichDialogUtils.dismissNewDialog(new Exception());
                        setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
                        //支付频率统计
                        payFrequency();
                    }

                    @Override
                    public void onSuccess(GetOrderNoBean o, String data) throws JSONException {
                        // A non-zero code is handled like a request error, with the same three
                        // steps.
                        if (o.getCode() == 0) {
                            Map<String, String> order = new HashMap<>();
                            order.put("orderId", o.getOrderNo());
                            // The sign given to the game is the MD5 of the server's time value
                            // followed by its order sign.
                            order.put("orderSign", MD5Utils.getMD5Str(o.getTime() + o.getOrderSign()));
                            order.put("productId", map.get("productId"));
                            // Success goes to the order listener, not the general one, together
                            // with the product id from the caller's map.
                            setOrderBack(FenteRiaSDKAction.ACTION_GET_ORDER_SUCCESS, order);
                        } else {
                            NewRichDialogUtils.dismissNewDialog(new Exception());
                            setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
                            //支付频率统计
                            payFrequency();
                        }

                    }
                });
    }

    /**
     * 支付成功后去服务器端验证支付
     */
    public void payGooglePay(final Map<String, String> queryParams) {
        // Called once the store purchase is done; the caller's map is sent to the server for
        // verification with loginName added.
        queryParams.put("loginName", SPUtils.getLoginName());
        // Unlike getUnfinishedOrder, which posts with 1, this posts with 0.
        PackOkHttpUtils.postPay(0, queryParams,
                new PackOkHttpUtils.HttpCallBackListener<GooglePayBean>() {

                    @Override
                    public void onError(String error) {
                        // The billing helper exists only if doGPBilling ran in this process, hence
                        // the null check before destroying it.
                        if (googlePayUtil != null) {
                            googlePayUtil.destroy();
                        }
                        NewRichDialogUtils.dismissNewDialog(new Exception());
                        //支付频率统计
                        payFrequency();
                        setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
                    }

                    @Override
                    public void onSuccess(GooglePayBean o, String data) throws JSONException {
                        // Payment counts as successful only when code is 0 and result is 1; any
                        // other combination reports ACTION_PAY_FAILURE and adds to the daily
                        // failure count.
                        if (o.getCode() == 0) {
                            if (o.getResult() == 1) {
                                //payment success code 7
                                setCallBack(FenteRiaSDKAction.ACTION_PAY_SUCCESS, null);
                            } else {
                                //payment failed code 8
                                setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
                                //支付频率统计
                                payFrequency();
                            }
                        } else {
                            //payment failed code 8
                            setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
                            //支付频率统计
                            payFrequency();
                        }
                        // The helper is destroyed after every verification response, whatever the
                        // outcome; unlike the error path, the dialog is not dismissed here.
                        if (googlePayUtil != null) {
                            googlePayUtil.destroy();
                        }
                    }
                });
    }

    /**
     * 退出fb或者GooglePlay账号
     */
    public static void fbAndGpLoginOut() {
        // Both sign-outs share one try block, so if the Facebook sign-out throws, the Google
        // sign-out is skipped and the exception is swallowed.
        try {
            FaceBookUtils.getInstance().loginOut();
            GoogleUtils.getInstance().loginOut();
        } catch (Exception e) {
        }
    }

    /**
     * 跳转活动整合页
     */
    public void doShareIntegrated(final Map<String, String> shareMap) {
        // Adds loginName to the caller's map, which is later passed on as JSON to the activity
        // page.
        shareMap.put("loginName", SPUtils.getLoginName());
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), AllActivitysBean.class, ApiConfig.ACTIVITY_GETALLACTIVITYS, true,
                shareMap, new PackOkHttpUtils.HttpCallBackListener<AllActivitysBean>() {

                    @Override
                    public void onError(String error) {
                        setCallBack(FenteRiaSDKAction.ACTION_FBSHARE_CANCEL, null);
                    }

                    @Override
                    public void onSuccess(AllActivitysBean o, String data) throws JSONException {
                        // The activity page opens only when the server returns at least one
                        // activity; an empty list does nothing and gives no callback.
                        if (o.getData().size() > 0) {
                            MyApp.getAppContext().startMyAppActShare(FacebookIntegratedActivity.class,
                                    JsonUtils.toJson(o), JsonUtils.toJson(shareMap));
                        }
                    }

                });
    }

    /*
     * 上报推送 reg-id，只上报一次
     *
     * */
    public void setReportPushObject(Map<String, String> pushMap) {
        // The flag is cleared before the request is sent, so even a failed report is not repeated
        // by later calls on this instance.
        if (isFCMRegistrationToken) {
            isFCMRegistrationToken = false;
            MLog.e("isFCMRegistrationToken=false");
            pushMap.put("loginName", SPUtils.getLoginName());
            PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.PUSH_REPORTPUSHOBJECT,
                    false, pushMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onSuccess(HttpBaseBean o, String data) {
                        }
                    });
        } else {
            MLog.e("isFCMRegistrationToken=true");
        }
    }

    /*
     * 支付提示
     *
     * */
    public void paymentTips(final Map<String, String> orderInfo, final String date) {
        // Sends the saved order details with template code pay_prompt_01 so the server can send a
        // payment tip message.
        orderInfo.put("loginName", SPUtils.getLoginName());
        orderInfo.put("mTempCode", "pay_prompt_01");
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.ORDER_PAYMENTTIPS,
                false, orderInfo, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(HttpBaseBean o, String data) throws JSONException {
                        // Success writes the count 5 and tip flag 1 for the given date, so
                        // payFrequency stops sending tips for the rest of that day; on error
                        // nothing is written, and the next failure that day tries again.
                        SPUtils.putString("rich_payfrequency", date + "|5|1");
                    }
                });

    }

    /*
     * 支付提示频率统计
     * 存储格式: 日期|失败次数|是否已提示
     * */
    public void payFrequency() {
        // The stored value has the form date|failures|tipped, and date comes from
        // MOtherUtils.getCurrentDate.
        String pay_frequency = SPUtils.getString("rich_payfrequency");
        String date = MOtherUtils.getCurrentDate();
        // With nothing stored, the first failure starts today's record at "D|1|0".
        if (MStringUtils.isNullOrEmpty(pay_frequency)) {
            SPUtils.putString("rich_payfrequency", date + "|1|0");
            MLog.e("FrequencyNull:" + SPUtils.getString("rich_payfrequency"));
        } else {
            // The pipe has to be escaped because split takes a regular expression.
            String[] split = pay_frequency.split("\\|");
            MLog.e("All:" + pay_frequency);
            // If any of the three parts is empty, the record is reset to today with one failure.
            if (!MStringUtils.isNullOrEmpty(split[0]) && !MStringUtils.isNullOrEmpty(split[1]) && !MStringUtils.isNullOrEmpty(split[2])) {
                // A record from another day is replaced by "D|1|0", so counts never carry over
                // between days.
                if (split[0].equals(date)) {
                    // Once the flag is 1 for today, further failures are only logged and the count
                    // stays as it is.
                    if (split[2].equals("0")) {
                        int size = Integer.valueOf(split[1]) + 1;
                        // Example: the stored value "D|4|0" gives size 5, so the tip is sent, and
                        // the count is only updated when paymentTips succeeds; "D|2|0" gives size
                        // 3 and is saved as "D|3|0".
                        if (size >= 5) {
                            // The tip uses the order saved by doGPBilling; if that JSON is missing
                            // or cannot be parsed, nothing is sent or written.
                            Map<String, String> map = JsonUtils.getMap(SPUtils.getString("rich_orderInfo"));
                            if (map != null) {
                                paymentTips(map, date);//发支付消息
                            }
                        } else {
                            SPUtils.putString("rich_payfrequency", date + "|" + size + "|0");
                            MLog.e("RequencyNum:" + SPUtils.getString("rich_payfrequency"));
                        }
                    } else {
                        MLog.e("RequencyAll3:1");
                    }
                } else {
                    SPUtils.putString("rich_payfrequency", date + "|1|0");
                }
            } else {
                SPUtils.putString("rich_payfrequency", date + "|1|0");
            }
        }
    }

    /*
     * Amway Invitation
     *
     * */
    public void doAmwayInvitation(final Map<String, String> map) {
        // Adds loginName and opens the invitation page with the whole map as JSON.
        map.put("loginName", SPUtils.getLoginName());
        // If there is no application context, the page is not opened and no callback is made.
        if (MyApp.getAppContext() != null) {
            MyApp.getAppContext().startMyAppAct(AmwayInvitationActivity.class, JsonUtils.toJson(map));
        }
    }

    /*
     * delete Account button
     *
     * */
    public void deleteAccount() {
        // Only notifies the game with ACTION_APPLETO_DELETE_ACCOUNT; the cancel URL stored by
        // loginInit under delete_account_url_key is not read here.
        FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_APPLETO_DELETE_ACCOUNT, null);
    }
}
