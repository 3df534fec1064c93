/*
 * initSDK must run before anything else, as PotcUser's constructor does. It stores the activity
 * that pay passes to FenteRia and sets the platform tag put on every result. It also registers the
 * callback listener before FenteRia's init and hooks FenteRia's plugin wrapper into the activity
 * events that TpSdkTools relays. Only login, logout and payment outcomes are reported onward;
 * every other action is only logged.
 */
package com.belsatec.sdks.potc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.SPluginWrapper;
import com.belsatec.tpsdktools.impl.ActivityCallBackAdapter;
import com.belsatec.tpsdktools.impl.GameData;
import com.belsatec.tpsdktools.impl.LoginResult;
import com.belsatec.tpsdktools.impl.PayParams;
import com.belsatec.tpsdktools.impl.ResultData;
import com.belsatec.tpsdktools.impl.TpSdkTools;
import com.belsatec.tpsdktools.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the FenteRia SDK and TpSdkTools. Calls go out to FenteRia, and FenteRia action callbacks
 * come back as TpSdkTools ResultData codes. It is a lazily created singleton.
 */
public class PotcSdk {
    public static String TAG = PotcSdk.class.getSimpleName();
    private static PotcSdk instance;
    /**
     * This field is static, and initSDK overwrites it with the tag it receives. Its value becomes
     * the platform of every ResultData and of the login JSON.
     */
    public static String mPlatform = "potc";
    /**
     * Only initSDK sets this field; pay passes it to FenteRia, so a payment made before initSDK
     * passes null.
     */
    private Activity mActivity;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static PotcSdk getInstance() {
        if (null == instance) {
            instance = new PotcSdk();
        }
        return instance;
    }

    public void switchAccount(){

        // FenteRia handles the account switch; nothing here reports a result code for it.
        FenteRiaSDKPlatform.getInstance().changeAccount();
    }


    public void initSDK(final Activity context, String tag) {

        // Both values are stored before the listener is built because its callbacks read them when
        // they fire.
        mActivity = context;
        mPlatform = tag;

        //------初始化---------//
        FenteRiaSDKPlatform.getInstance().setListener(new FenteRiaSDKListener() {
            @Override
            public void onCallBack(int action, Map<String, String> hashMap) {
                // Most cases only pick a log label. Actions not listed leave msg null and are
                // logged as null.
                String msg = null;

                switch (action) {
                    case FenteRiaSDKAction.ACTION_INIT_SUCCESS:
                        msg="初始化成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_INIT_FAILURE:
                        msg="初始化失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_LOGIN_SUCCESS:
                        // The login map must be non-null here because userId and token are read
                        // from it directly; a missing key gives a null sid or token.
                        LoginResult loginResult = new LoginResult();
                        loginResult.setChannel(SdkConfig.getString("channel"));
                        loginResult.setPlatform(mPlatform);
                        loginResult.setSid(hashMap.get("userId"));
                        loginResult.setToken(hashMap.get("token"));
                        loginResult.setExpansion(userToJson(hashMap));

                        // Code 4 carries the login result JSON. Codes 5, 10, 11, 8 and 9 below
                        // report login failure, payment success, payment failure, logout success
                        // and logout failure, each with an empty payload.
                        TpSdkTools.getInstance().onResult(new ResultData(4, mPlatform, loginResult.toJsonString()));
                        msg="登录成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_LOGIN_FAILURE:
                        TpSdkTools.getInstance().onResult(new ResultData(5, mPlatform, ""));
                        msg="登录失败回调";
                        break;

                    case FenteRiaSDKAction.ACTION_PAY_SUCCESS:
                        TpSdkTools.getInstance().onResult(new ResultData(10, mPlatform, ""));
                        msg="支付成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_PAY_FAILURE:
                        TpSdkTools.getInstance().onResult(new ResultData(11, mPlatform, ""));
                        msg="支付失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_LOGIN_OUT_SUCCESS:
                        TpSdkTools.getInstance().onResult(new ResultData(8, mPlatform, ""));
                        msg="账号退出成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_LOGIN_OUT_FAILURE:
                        TpSdkTools.getInstance().onResult(new ResultData(9, mPlatform, ""));
                        msg="帐号退出失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_UPDATE_FAILURE:
                        msg="不需要升級";
                        break;
                    case FenteRiaSDKAction.ACTION_UPDATE_EXIT_GAME:
                        msg="退出游戏";
                        break;
                    case FenteRiaSDKAction.ACTION_APPLETO_DELETE_ACCOUNT:
                        msg="删除账号信息成功";
                        break;
                    case FenteRiaSDKAction.ACTION_CANCAL_DELETE_ACCOUNT:
                        msg="取消删除账号信息";
                        break;
                    case FenteRiaSDKAction.ACTION_BIND_ACCOUNT_NOT_ALLOWED:
                        msg="不允许绑定";
                        break;
                    case FenteRiaSDKAction.ACTION_NAMEUPDATE_SUCCESS:
                        msg="角色名稱修改成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_NAMEUPDATE_FAILURE:
                        msg="角色名稱修改失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_LEVELUPGRADE_SUCCESS:
                        msg="角色等级升级成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_LEVELUPGRADE_FAILURE:
                        msg="角色等级升级失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_ROLEINFO_SUCCESS:
                        msg="设置角色信息成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_ROLEINFO_FAILURE:
                        msg="设置角色信息失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_BIND_ACCOUNT_FACEBOOK_SUCCESS:
                        msg="绑定facebook成功回调";
                        break;
                    case FenteRiaSDKAction.ACTION_BIND_ACCOUNT_FAILURE:
                        msg="绑定失败回调";
                        break;
                    case FenteRiaSDKAction.ACTION_BIND_ACCOUNT_GOOGLE_SUCCESS:
                        msg="绑定google成功回调";
                        break;
                }
                // Every callback is logged at error level, including unlisted ones, with the map's
                // keys only: the login map's values are the session token and user id.
                Log.e(TAG, "msg:"+ msg+"\t result:"+(hashMap !=null ? hashMap.keySet().toString() : null) );
            }

        });
        // init is called only after the listener is set, so any callback it produces has a
        // receiver.
        FenteRiaSDKPlatform.getInstance().init();
        // Registered with TpSdkTools. Its overrides pass destroy, configuration, save-state and
        // activity-result events to FenteRia's plugin wrapper, while start, resume and stop only
        // run the adapter's defaults.
        TpSdkTools.getInstance().addActivityCallbacks(new ActivityCallBackAdapter() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onResume() {
                super.onResume();

            }

            @Override
            public void onStop() {
                super.onStop();

            }

            @Override
            public void onDestroy() {
                // The wrapper receives the activity stored by initSDK before the adapter's own
                // onDestroy runs.
                SPluginWrapper.onDestroy(mActivity);
                super.onDestroy();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                SPluginWrapper.onConfigurationChanged(newConfig);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                SPluginWrapper.onSaveInstanceState(outState);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                SPluginWrapper.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void login() {
        // Starts FenteRia's login; the outcome arrives later through the listener as code 4 or 5.
        FenteRiaSDKPlatform.getInstance().doLogin();
    }

    public void logout() {
        // The logout outcome arrives the same way, as code 8 or 9.
        FenteRiaSDKPlatform.getInstance().loginOut();
    }

    /**
     * Does not call FenteRia. It only reports code 17 to TpSdkTools.
     */
    public void exit() {
        TpSdkTools.getInstance().onResult(new ResultData(17, mPlatform, ""));
    }

    /**
     * Builds FenteRia's payment map from PayParams and depends on initSDK having stored the
     * activity; the outcome returns through the listener as code 10 or 11.
     */
    public void pay(PayParams data) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("productName", data.getProductName());
        map.put("productId", data.getProductID());
        map.put("zoneId", data.getServerId());
        map.put("roleId", data.getRoleId());
        map.put("roleName", data.getRoleName());
        // The game's order id is sent under the extendInfo key.
        map.put("extendInfo", data.getOrderId());
        // Concatenation turns the level into text, so level 12 is sent as "12".
        map.put("roleLevel", data.getRoleLevel() + "");
        map.put("partyName", "");
        map.put("balance", "");
        FenteRiaSDKPlatform.getInstance().doPay(mActivity,map);
    }

    /**
     * Only enter-game and level-up records reach FenteRia; any other data type is dropped without
     * a result. getDataType() must not return null, because equals is called on it.
     */
    public void submitGameData(GameData data) {
        if (data.getDataType().equals(GameData.TYPE_ENTER_GAME)) {
            Map<String, String> map = new HashMap<String, String>();

            map.put("roleId", data.getRoleID());
            map.put("roleName", data.getRoleName());
            // An enter-game record with server id 3 sends zoneId "3"; gameCode, isNewRole,
            // partyName and balance below are sent empty.
            map.put("zoneId", data.getServerId() + "");
            map.put("zoneName", data.getServerName());
            map.put("roleLevel", data.getLevel() + "");
            map.put("gameCode", "");
            map.put("isNewRole", "");
            map.put("roleVipLevel", data.getVipLevel());
            map.put("partyName", "");
            map.put("balance", "");

            FenteRiaSDKPlatform.getInstance().setRoleInfo(map);
        } else if (data.getDataType().equals(GameData.TYPE_LEVEL_UP)) {

            // A level-up sends only the level, VIP level, role id and zone id.
            Map<String, String> map = new HashMap<String, String>();
            map.put("roleLevel", data.getLevel() + "");
            map.put("roleVipLevel", data.getVipLevel());
            map.put("roleId", data.getRoleID());
            map.put("zoneId", data.getServerId() + "");
            FenteRiaSDKPlatform.getInstance().onRoleLevelUpgrade(map);
        }
    }

    /**
     * Copies the login name, user id and token from the callback map into a JSON string for the
     * login result's expansion field.
     */
    private String userToJson(Map<String, String> hashMap) {
        JSONObject jsonObject = new JSONObject();
        try {

            // Android's org.json removes a key when put is given a null value, so fields missing
            // from the map are left out rather than written as null.
            jsonObject.put("loginName", hashMap.get("loginName"));
            jsonObject.put("userId", hashMap.get("userId"));
            jsonObject.put("platform", hashMap.get("platform"));
            jsonObject.put("token",hashMap.get("token"));
            // This second put replaces the platform read from the map, so the JSON carries this
            // class's platform tag instead.
            jsonObject.put("platform", mPlatform);
        } catch (JSONException e) {
            // A JSON error is only printed, and the keys put before it are still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
