/*
 * Sends the app's form-encoded requests to the backend through the OkHttpUtils wrapper and turns
 * each reply into a bean. Every method runs the caller's map through getParamsMap, which adds
 * shared fields in place, and the POSTs prefix the path with a stored "http_url" base or
 * ApiConfig.API_URL. Code 0 goes to HttpCallBackListener.onSuccess. Other codes, parse failures
 * and network errors end in onError("") and a Bugly report. postRepeat, postThreeTimes and postPay
 * retry network errors on a Timer, and postPay keeps the unsent payment in SPUtils until any reply
 * arrives.
 */
package com.fenteria.fenteria.http;

import android.content.Context;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.GooglePayBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.SPUtils;
import com.fenteria.fenteria.view.NewRichDialogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Holds only static request helpers. The retry methods track their progress solely through the
 * type argument they pass to themselves.
 */
public class PackOkHttpUtils {

    /**
     * Sends a GET to url exactly as passed, with no base address added, and files crash reports
     * under the fixed label "init". getParamsMap changes the caller's params map in place, and
     * that same object is later attached to crash reports.
     */
    public static <T extends HttpBaseBean> void getHttp(final Class<T> clas, String url, final boolean isDialog, final Map<String, String> params, final HttpCallBackListener listener) {
        MLog.e("--urlEnd--" + url);
        Map<String, String> mapObj = getParamsMap(params);
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        // Asks the server to close the connection after the reply instead of keeping it alive.
        // Every request in this class sets this header.
        getBuilder.addHeader("Connection", "close");
        getBuilder.params(mapObj).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The listener always gets an empty string, so a caller cannot tell a network
                // error from a server error code.
                listener.onError("");
                MLog.e("--onError--" + e.getMessage());
                setCrashReport("init", "--onError--", params, e.getMessage());
                // isDialog decides only whether the user sees a toast. The failure is logged and
                // reported either way.
                if (isDialog) {
                    MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                MLog.e("--onResponse--" + response);
                try {
                    HttpBaseBean bean = JsonUtils.fromJson(response, clas);
                    // Only code 0 counts as success. The JSON is parsed into the caller's class,
                    // and the raw text is passed along as well.
                    if (bean.getCode() == 0) {
                        listener.onSuccess(bean, response);
                    } else {
                        // Code 100004 never shows a toast, but it is still reported and still ends
                        // in onError.
                        if (isDialog && bean.getCode() != 100004) {
                            MyToast.showMessage((bean != null && !MStringUtils.isNullOrEmpty(bean.getMsg())) ? bean.getMsg() : "");
                        }
                        setCrashReport("init", "--onResponse--", params, response);
                        listener.onError("");
                    }
                } catch (Exception e) {

                    // The catch also covers exceptions thrown from listener.onSuccess, including
                    // its declared JSONException. A failing success handler is therefore followed
                    // by onError on the same listener.
                    setCrashReport("init", "--onError--", params, e.getMessage());
                    listener.onError("");
                    MLog.e("--Exception--" + e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same flow as getHttp but POSTs to a stored or default base plus url, and shows a
     * loading dialog when isDialog is true. context is not used in the body.
     */
    public static <T extends HttpBaseBean> void postHttp(final Context context, final Class<T> clas, final String url, final boolean isDialog, final Map<String, String> params, final HttpCallBackListener listener) {
        if (isDialog) {
           NewRichDialogUtils.setNewDialog();
        }
        Map<String, String> mapObj = getParamsMap(params);
        PostFormBuilder post = OkHttpUtils.post();
        String fullUrl;
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            fullUrl = ApiConfig.API_URL + url;
        } else {
            fullUrl = SPUtils.getString("http_url") + url;
        }
        MLog.e("--urlEnd--" + fullUrl);
        post.url(fullUrl).params(mapObj).addHeader("Connection", "close").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onError("");
               // The dialog is dismissed on every outcome, even when isDialog was false and no
               // dialog was opened here.
               NewRichDialogUtils. dismissNewDialog();
                MLog.e("--onError--" + e.getMessage());
                // Reports here carry the relative path instead of "init", so they can be told
                // apart by endpoint.
                setCrashReport(url, "--onError--", params, e.getMessage());
                if (isDialog) {
                    MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onResponse--" + response);
                try {
                    HttpBaseBean bean = JsonUtils.fromJson(response, clas);
                    if (bean.getCode() == 0) {
                        listener.onSuccess(bean, response);
                    } else {
                        if (isDialog && bean.getCode() != 100004) {
                            MyToast.showMessage((bean != null && !MStringUtils.isNullOrEmpty(bean.getMsg())) ? bean.getMsg() : "");
                        }
                        setCrashReport(url, "--onResponse--", params, response);
                        listener.onError("");
                    }
                } catch (Exception e) {

                    setCrashReport(url, "--onError--", params, e.getMessage());
                    listener.onError("");
                    MLog.e("--Exception--" + e.getMessage());
                }
            }
        });
    }


    /**
     * Adds the fields every request shares to the caller's map and returns that same map. The
     * caller's map therefore keeps these entries afterwards, and any existing keys with the same
     * names are overwritten.
     */
    public static Map<String, String> getParamsMap(final Map<String, String> params) {
        try {
            // Version, app id, device type and platform code are fixed strings. token and lang are
            // read from SPUtils on each call, so a retry picks up a token stored since the first
            // attempt.
            params.put("versionNo", "1.0.0");
            params.put("token", SPUtils.getToken());
            params.put("deviceType", "0");
            params.put("lang", SPUtils.getLang());
            params.put("appId", "YOUR_APP_ID");
            params.put("phoneModel", "");
            params.put("mobileSysVersion", "");
            params.put("platformCode", "02");

            // Logging goes through withoutToken so the token never appears in the log.
            MLog.e("--onMap--" + withoutToken(params).toString());
            // On a HashMap, putting a new value under a key that already exists is not a
            // structural change, so this loop can rewrite values while iterating without a
            // ConcurrentModificationException.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Values that MStringUtils reports as null or empty are replaced by "" before
                // sending.
                if (MStringUtils.isNullOrEmpty(entry.getValue())) {
                    params.put(entry.getKey(), "");
                }
            }
            MLog.e("--onMap.Entry--" + withoutToken(params).toString());
        } catch (Exception e) {
        }
        // Any exception, such as a NullPointerException from a null map, is swallowed, and a null
        // map is then returned as null.
        return params;
    }

    // copy of the params without the login token, for logs and crash reports
    private static Map<String, String> withoutToken(Map<String, String> params) {
        // A separate HashMap is needed because removing the token from params would also drop it
        // from the request itself.
        Map<String, String> copy = new HashMap<>(params);
        copy.remove("token");
        return copy;
    }

    /**
     * Payment variant of crash reporting. Despite its name, url receives a tag such as
     * "--onPay--", which serves as the user-data key and as the start of the exception text. Only
     * the two order numbers and the login name are recorded, not the whole map.
     */
    private static void setCrashReportPay(String url, Map<String, String> params, String message) {
        try {
            // Nothing is reported when the tag or the message is empty, or when params is null.
            if (!MStringUtils.isNullOrEmpty(url) && !MStringUtils.isNullOrEmpty(message) && params != null) {
                Map<String, String> map = new HashMap<>();
                map.put("orderNo", MStringUtils.isNullOrEmpty(params.get("orderNo")) ? "" : params.get("orderNo"));
                map.put("orderNoGoogle", (MStringUtils.isNullOrEmpty(params.get("orderNoGoogle")) ? "" : params.get("orderNoGoogle")));
                map.put("loginName", SPUtils.getLoginName());
                CrashReport.putUserData(MyApp.getAppContext(), url, map.toString());
                // The exception is never thrown. It only carries url + message, for example
                // "--onPay--timeout", so that Bugly lists it as a caught exception.
                NullPointerException exception = new NullPointerException(url + message);
                CrashReport.postCatchedException(exception);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the token-free parameters under tag and the login name plus message, then posts a
     * caught exception whose text joins tag, url and message. For example, "--onError--",
     * "user/register" and "timeout" give "--onError--:user/register:timeout".
     */
    private static void setCrashReport(String url, String tag, Map<String, String> params, String message) {
        try {
            // All four inputs must be non-empty, and any empty one skips the report entirely.
            if (params != null && !MStringUtils.isNullOrEmpty(url) && !MStringUtils.isNullOrEmpty(tag) && !MStringUtils.isNullOrEmpty(params.toString()) && !MStringUtils.isNullOrEmpty(message)) {
                CrashReport.putUserData(MyApp.getAppContext(), tag, withoutToken(params).toString());
                CrashReport.putUserData(MyApp.getAppContext(), "loginName", SPUtils.getLoginName() + ":" + message);
                RuntimeException exception = new RuntimeException(tag + ":" + url + ":" + message);
                CrashReport.postCatchedException(exception);
            }
        } catch (Exception e) {
        }

    }

    /**
     * POST variant that opens no loading dialog of its own and dismisses the shared dialog only on
     * the failure paths.
     */
    public static <T extends HttpBaseBean> void postHttpGP(final Class<T> clas, final String url, final boolean isDialog, final Map<String, String> params, final HttpCallBackListener listener) {
        Map<String, String> mapObj = getParamsMap(params);
        PostFormBuilder post = OkHttpUtils.post();
        String fullUrl;
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            fullUrl = ApiConfig.API_URL + url;
        } else {
            fullUrl = SPUtils.getString("http_url") + url;
        }
        MLog.e("--urlEnd--" + fullUrl);
        post.url(fullUrl).params(mapObj).addHeader("Connection", "close").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onError("");
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onError--" + e.getMessage());
                setCrashReport(url, "--onError--", params, e.getMessage());
                if (isDialog) {
                    MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                MLog.e("--onResponse--" + response);
                try {
                    HttpBaseBean bean = JsonUtils.fromJson(response, clas);
                    // On code 0 the dialog is not dismissed here, unlike in postHttp, so a dialog
                    // opened before the call stays open.
                    if (bean.getCode() == 0) {
                        listener.onSuccess(bean, response);
                    } else {
                        NewRichDialogUtils.dismissNewDialog();
                        if (isDialog && bean.getCode() != 100004) {
                            MyToast.showMessage((bean != null && !MStringUtils.isNullOrEmpty(bean.getMsg())) ? bean.getMsg() : "");
                        }
                        setCrashReport(url, "--onResponse--", params, response);
                        listener.onError("");
                    }
                } catch (Exception e) {
                    NewRichDialogUtils.dismissNewDialog();
                    setCrashReport(url, "--onError--", params, e.getMessage());
                    listener.onError("");
                    MLog.e("--Exception--" + e.getMessage());
                }
            }
        });
    }

    /**
     * Callback used by every request method. The methods take it as a raw type, so the bean's type
     * is not checked at compile time.
     */
    public interface HttpCallBackListener<T> {
        /**
         * May throw JSONException. The request methods catch it and then call onError.
         */
        void onSuccess(T t, String s) throws JSONException;

        /**
         * Every call site shown passes an empty string.
         */
        void onError(String error);
    }

    /**
     * Posts to USER_SETTING_INFO and retries after network errors. type counts attempts, so a call
     * with type 0 sends up to four requests 20 seconds apart, with types 0, 1, 2 and 3.
     */
    public static <T extends HttpBaseBean> void postRepeat(final int type, final Map<String, String> params, final HttpCallBackListener listener) {
        Map<String, String> mapObj = getParamsMap(params);
        PostFormBuilder post = OkHttpUtils.post();
        String fullUrl;
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            fullUrl = ApiConfig.API_URL + ApiConfig.USER_SETTING_INFO;
        } else {
            fullUrl = SPUtils.getString("http_url") + ApiConfig.USER_SETTING_INFO;
        }
        MLog.e("--urlEnd--" + fullUrl);
        post.url(fullUrl).params(mapObj).addHeader("Connection", "close").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onError--" + e.getMessage());
                setCrashReport(ApiConfig.USER_SETTING_INFO, "--onError--", params, e.getMessage());
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Only the first failure reaches the listener. Later failures are silent,
                        // while a later success still calls onSuccess. Type 3, or any other value,
                        // ends the chain.
                        if (type == 0) {
                            listener.onError("");
                            postRepeat(1, params, listener);
                        } else if (type == 1) {
                            postRepeat(2, params, listener);
                        } else if (type == 2) {
                            postRepeat(3, params, listener);
                        }
                    }
                };
                // Each failure starts a new Timer, whose background thread runs the retry and the
                // listener call.
                Timer timer = new Timer();
                timer.schedule(task, 20000);
            }

            @Override
            public void onResponse(String response, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onResponse--" + response);
                try {
                    // Always parsed as HttpBaseBean, since this method takes no class argument.
                    HttpBaseBean bean = JsonUtils.fromJson(response, HttpBaseBean.class);
                    if (bean.getCode() == 0) {
                        listener.onSuccess(bean, response);
                    } else {

                        // Unlike postHttp, there is no isDialog check: the server's message is
                        // toasted for every code except 0 and 100004.
                        if (bean.getCode() != 100004) {
                            MyToast.showMessage((bean != null && !MStringUtils.isNullOrEmpty(bean.getMsg())) ? bean.getMsg() : "");
                        }
                        setCrashReport(ApiConfig.USER_SETTING_INFO, "--onResponse--", params, response);
                        listener.onError("");
                    }
                } catch (Exception e) {
                    setCrashReport(ApiConfig.USER_SETTING_INFO, "--onError--", params, e.getMessage());
                    listener.onError("");
                    MLog.e("--Exception--" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same retry chain as postRepeat, but for any url and result class, 15 seconds apart.
     * Server error codes show no toast.
     */
    public static <T extends HttpBaseBean> void postThreeTimes(final Class<T> clas, final String url, final int type, final Map<String, String> params, final HttpCallBackListener listener) {
        Map<String, String> mapObj = getParamsMap(params);
        PostFormBuilder post = OkHttpUtils.post();
        String fullUrl;
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            fullUrl = ApiConfig.API_URL + url;
        } else {
            fullUrl = SPUtils.getString("http_url") + url;
        }
        MLog.e("--urlEnd--" + fullUrl);
        post.url(fullUrl).params(mapObj).addHeader("Connection", "close").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onError--" + e.getMessage());
                setCrashReport(url, "--onError--", params, e.getMessage());
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // As in postRepeat, onError fires only after the first failure, and type 3
                        // ends the retries.
                        if (type == 0) {
                            listener.onError("");
                            postThreeTimes(clas, url, 1, params, listener);
                        } else if (type == 1) {
                            postThreeTimes(clas, url, 2, params, listener);
                        } else if (type == 2) {
                            postThreeTimes(clas, url, 3, params, listener);
                        }

                    }
                };

                Timer timer = new Timer();
                timer.schedule(task, 15000);
            }

            @Override
            public void onResponse(String response, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onResponse--" + response);
                try {
                    HttpBaseBean bean = JsonUtils.fromJson(response, clas);
                    if (bean.getCode() == 0) {
                        listener.onSuccess(bean, response);
                    } else {
                        // A non-zero code is not retried. Only network errors reach the timer.
                        setCrashReport(url, "--onResponse--", params, response);
                        listener.onError("");
                    }
                } catch (Exception e) {
                    setCrashReport(url, "--onError--", params, e.getMessage());
                    listener.onError("");
                    MLog.e("--Exception--" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reports a Google Play purchase to DO_GOOGLE_PAY. On a network error the full request is
     * saved through SPUtils.addPayMap, keyed by orderNoGoogle, and any reply, even an error code,
     * removes it again. type counts attempts as in postThreeTimes. Only the type 0 call drives the
     * listener and the purchase events.
     */
    public static <T extends HttpBaseBean> void postPay(final int type, final Map<String, String> params, final HttpCallBackListener listener) {

        // Read before getParamsMap, which may rewrite empty values to "" in this same map.
        final String orderNoGoogle = params.get("orderNoGoogle");
        MLog.e("--orderNoGoogle--" + orderNoGoogle);
        final Map<String, String> paramsMap = getParamsMap(params);
        PostFormBuilder post = OkHttpUtils.post();
        String fullUrl;
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            fullUrl = ApiConfig.API_URL + ApiConfig.DO_GOOGLE_PAY;
        } else {
            fullUrl = SPUtils.getString("http_url") + ApiConfig.DO_GOOGLE_PAY;
        }
        MLog.e("--urlEnd--" + fullUrl);
        post.url(fullUrl).params(paramsMap).addHeader("Connection", "close").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onError--" + e.getMessage());
                // The caller's map is passed here, and by now it also holds the shared fields,
                // because getParamsMap changed it in place.
                setCrashReportPay("--onPay--", params, e.getMessage());
                if (paramsMap != null) {
                    // The stored JSON holds the full request as it was sent, including the token
                    // and the shared fields.
                    SPUtils.addPayMap(new PaySpPutBean(orderNoGoogle, JsonUtils.toJson(paramsMap)));
                }
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The first failure also shows the no-network toast before notifying the
                        // listener. Later attempts retry silently.
                        if (type == 0) {
                            MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                            listener.onError("");
                            postPay(1, params, listener);
                        } else if (type == 1) {
                            postPay(2, params, listener);
                        } else if (type == 2) {
                            postPay(3, params, listener);
                        }

                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 15000);
            }

            @Override
            public void onResponse(String response, int id) {
                NewRichDialogUtils.dismissNewDialog();
                MLog.e("--onResponse--" + response);
                try {
                    // Removed before parsing, so a reply that cannot be parsed still clears the
                    // saved payment.
                    SPUtils.removePayMap(orderNoGoogle);
                    GooglePayBean bean = JsonUtils.fromJson(response, GooglePayBean.class);
                    // Every reply from every attempt is logged as a "Pay" event prefixed with the
                    // attempt number, for example "1:" for the first retry.
                    FenteRiaSDKPlatform.getInstance().setEvent("Pay", type + ":" + response);
                    // Retries (type above 0) neither call the listener nor fire the purchase,
                    // month-card or dot events, even when they succeed.
                    if (type == 0) {
                        if (bean.getCode() == 0) {
                            listener.onSuccess(bean, response);
                            // A result of 1 fires the purchase event. Month-card and dot events
                            // fire only when their flag is 1 and their name is non-empty.
                            if (bean.getResult() == 1) {
                                FenteRiaSDKPlatform.getInstance().setEventPurchase(bean, response);
                            }
                            if (bean.getIsMonthCard() == 1) {
                                MLog.e("getIsMonthCard");
                                if (!MStringUtils.isNullOrEmpty(bean.getMonthSuffix())) {
                                    MLog.e(bean.getMonthSuffix());
                                    FenteRiaSDKPlatform.getInstance().setEvent(bean.getMonthSuffix());
                                }
                            }
                            if (bean.getIsDot() == 1) {
                                if (!MStringUtils.isNullOrEmpty(bean.getDotName())) {
                                    MLog.e(bean.getDotName());
                                    FenteRiaSDKPlatform.getInstance().setEvent(bean.getDotName());
                                }
                            }
                            // Successful payments are also posted to Bugly, tagged
                            // "--onPay-onSuccess-".
                            setCrashReportPay("--onPay-onSuccess-", params, response);
                        } else {
                            // type is always 0 inside this branch, so only the code check decides
                            // whether the toast shows.
                            if (type == 0 && bean.getCode() != 100004) {
                                MyToast.showMessage((bean != null && !MStringUtils.isNullOrEmpty(bean.getMsg())) ? bean.getMsg() : "");
                            }
                            listener.onError("");
                            setCrashReportPay("--onPay--", params, response);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure reaches the listener only on the first attempt, but it is
                    // reported on every attempt.
                    if (type == 0) {
                        listener.onError("");
                    }
                    setCrashReportPay("--onPay--", params, e.getMessage());
                    MLog.e("--Exception--" + e.getMessage());
                }
            }
        });

    }

}
