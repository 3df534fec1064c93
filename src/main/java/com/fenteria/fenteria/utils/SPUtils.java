/*
 * Stores login, account and pending-payment data in one private SharedPreferences file. Single
 * strings go through putString and the getters, most of which swallow errors and return "". The
 * account and payment-order lists are each kept as one Gson JSON string under "accountList" and
 * "payList", and they change by reading the whole list, editing it and writing it back.
 * putLoginName records a login and notifies the SDK platform callback. clearUserInfo wipes those
 * keys only when its login time matches the stored one or either time is empty. Single-value
 * writes use an apply helper; list writes use commit.
 */
package com.fenteria.fenteria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.entity.AccountSpPutBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences 存储工具类
 */
public class SPUtils {
    /**
     * override constructor and throw new UnsupportedOperationException.
     */
    public SPUtils() {
        // Every member is static, so no instance is ever needed.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Every method uses this single file, so all keys here share one namespace.
     */
    public static final String FILE_NAME = "rich_userinfo_data";

    /**
     * 写入String到SharedPreferences
     */
    public static void putString(String key, String value) {
        try {
            // 判断是否为空
            if (MStringUtils.isNullOrEmpty(key)) {
                return;
            }
            SharedPreferences sp = MyApp.getAppContext().
                    getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Null is normalised to "", so getString returns "" both for a missing key and for one
            // stored as empty.
            if (MStringUtils.isNullOrEmpty(value)) {
                value = "";
            }
            editor.putString(key, value);
            // apply updates the in-memory map at once and writes to disk later, so a read right
            // after this call already sees the value.
            SharedPreferencesCompat.apply(editor);
        } catch (Exception e) {
        }
    }

    /**
     * 获取String
     */
    public static String getString(String key) {
        try {
            if (MStringUtils.isNullOrEmpty(key)) {
                return "";
            } else {
                SharedPreferences sp = MyApp.getAppContext().
                        getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
                return sp.getString(key, "");
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取Token
     */
    public static String getToken() {
        // Reads the value that putLoginName stored under "token", giving "" when it is absent or
        // the read fails.
        String data = "";
        try {
            SharedPreferences sp = MyApp.getAppContext().
                    getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            data = sp.getString("token", "");
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * 获取语言，读取失败时为en_US
     */
    public static String getLang() {
        // Only a stored "en_US" or a read error yields "en_US". An empty value or any other tag,
        // such as "ja", yields "zh_TW".
        String data = "en_US";
        try {
            SharedPreferences sp = MyApp.getAppContext().
                    getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            String lang = sp.getString("lang", "");
            if (MStringUtils.isNullOrEmpty(lang) || !lang.equals("en_US")) {
                data = "zh_TW";
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 获取loginName
     */
    public static String getLoginName() {
        String data = "";
        try {
            SharedPreferences sp = MyApp.getAppContext().
                    getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            data = sp.getString("loginName", "");
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * 获取UserID
     */
    public static String getUserID() {
        String data = "";
        try {
            SharedPreferences sp = MyApp.getAppContext().
                    getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            data = sp.getString("userId", "");
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * 获取LoginType
     */
    public static String getLoginType() {
        String data = "";
        try {
            SharedPreferences sp = MyApp.getAppContext().
                    getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            data = sp.getString("type", "");
        } catch (Exception e) {
            data = "";
        }
        return data;
    }

    /**
     * 根据key删除存储数据
     */
    public static void remove(String key) {
        // 判断是否为空
        if (MStringUtils.isNullOrEmpty(key)) {
            return;
        }
        SharedPreferences sp = MyApp.getAppContext().
                getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        // Removes every key in the file, including the account and pay lists, not only the login
        // fields.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        // True even when the stored value is "", because putString writes an empty value instead
        // of removing the key.
        SharedPreferences sp = MyApp.getAppContext().
                getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    //清理使用者資料
    public static void clearUserInfo(String paraLoginTime) {
        // Example: with stored time "A", an argument of "A" clears the data, while "B" leaves the
        // current login intact. An empty value on either side always clears.
        String richLoginTime = SPUtils.getString("rich_login_time");
        if (MStringUtils.isNullOrEmpty(paraLoginTime) || MStringUtils.isNullOrEmpty(richLoginTime) ||
                paraLoginTime.equals(richLoginTime)) {
            SPUtils.remove("token");
            SPUtils.remove("userId");
            SPUtils.remove("loginName");
            SPUtils.remove("type");
            SPUtils.remove("rich_login_time");
        }
    }

    /**
     * 新增使用者資料上傳格式
     */
    public static void putLoginName(LoginBean bean, String platformType) {
        // Saves the keys read by getToken, getUserID, getLoginName and getLoginType, plus a fresh
        // login time for clearUserInfo to compare. It then passes the same values, with the type
        // under the name "platform", to the SDK login-success callback.
        SPUtils.putString("userId", String.valueOf(bean.getData().getUserId()));
        SPUtils.putString("token", bean.getData().getToken());
        SPUtils.putString("loginName", bean.getData().getLoginName());
        SPUtils.putString("type", platformType);
        SPUtils.putString("rich_login_time", MOtherUtils.getRichLoginTime());
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(bean.getData().getUserId()));
        map.put("token", bean.getData().getToken());
        map.put("loginName", bean.getData().getLoginName());
        map.put("platform", platformType);
        FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_LOGIN_SUCCESS, map);
    }

    public static void putLoginName(LoginBean bean, String editTextPassword, String platformType) {
        // Only platform type "0" also keeps the entered login name and password under the "old"
        // keys. platformType must be non-null.
        if (platformType.equals("0")) {
            SPUtils.putString("loginNameold", bean.getData().getLoginName());
            SPUtils.putString("passwordold", editTextPassword);
        }
        putLoginName(bean, platformType);
    }

    /**
     * 新增使用者ListData(Array改為添加到文件)
     */
    public static void setAccountList(List<AccountSpPutBean> datalist) {
        //儲存資料
        SharedPreferences mySharePreferences = MyApp.getAppContext().
                getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();

        // A null or empty list leaves the stored list unchanged, so this method cannot clear it.
        if (datalist != null && datalist.size() > 0) {
            String favoriteString = new Gson().toJson(datalist);
            editor.remove("accountList");
            editor.putString("accountList", favoriteString);
            editor.commit();
        }
    }

    /**
     * add陣列資料
     */
    public static void addAccount(AccountSpPutBean data) {
        boolean isExist = false;

        //儲存資料
        SharedPreferences mySharePreferences = MyApp.getAppContext().
                getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();
        if (data == null) {
            return;
        }
        ArrayList<AccountSpPutBean> list = getAccountList();
        // Accounts are unique by login name. If any stored entry has the same name, the new one is
        // dropped instead of replacing it.
        for (AccountSpPutBean accountSpPutBean : list) {
            if (accountSpPutBean.getLoginName().equals(data.getLoginName())) {
                isExist = true;
            }
        }
        if (!isExist) {

            list.add(data);
            String favoriteString = new Gson().toJson(list);
            editor.remove("accountList");

            editor.putString("accountList", favoriteString);
            editor.commit();
        }
    }

    /**
     * 取得資料
     */
    public static ArrayList<AccountSpPutBean> getAccountList() {
        //讀取資料
        SharedPreferences mySharePreferences =
                MyApp.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        ArrayList<AccountSpPutBean> list = new ArrayList<>();
        String favoriteString = mySharePreferences.getString("accountList", null);
        // A missing key gives an empty list. Unlike getPayMapList there is no error handling here,
        // so a parse error reaches the caller.
        if (favoriteString == null) {
            return list;
        }
        list = new Gson().fromJson(
                favoriteString,
                new TypeToken<List<AccountSpPutBean>>() {
                }.getType());
        return list;
    }

    /**
     * 手機訊息
     */
    public static void putPhoneInfo() {
        try {
            // The model string is URL-decoded as UTF-8 before it is stored, and a decode failure
            // skips both writes.
            SPUtils.putString("phoneModel", URLDecoder.decode(PhoneInfoUtils.getPhoneModel(), "UTF-8"));
            SPUtils.putString("mobileSysVersion", PhoneInfoUtils.getAndroidInfo());
        } catch (Exception e) {
        }
    }

    //======PAY=====
    /**
     * 新增陣列資料( orderlist PayMapList改為添加到文件)
     */
    public static void setPayMapList(List<PaySpPutBean> datalist) {
        //儲存資料
        SharedPreferences mySharePreferences =
                MyApp.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();

        // As with accounts, an empty list is not written. removePayMap is the way to drop the last
        // stored order.
        if (datalist != null && datalist.size() > 0) {
            String favoriteString = new Gson().toJson(datalist);
            editor.remove("payList");
            editor.putString("payList", favoriteString);
            editor.commit();
        }
    }

    /**
     * remove陣列資料
     */
    public static void removePayMap(String skuNo) {

        //儲存資料
        SharedPreferences mySharePreferences =
                MyApp.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();
        if (MStringUtils.isNullOrEmpty(skuNo)) {
            return;
        }
        ArrayList<PaySpPutBean> list = getPayMapList();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // skuNo is compared with each stored order number, so stored entries need a
                // non-null getOrderNoSky.
                if (list.get(i).getOrderNoSky().equals(skuNo)) {
                    list.remove(i);
                }
            }
        }
        // The key is removed first and rewritten only when entries remain. Removing the last order
        // therefore deletes "payList" entirely, and getPayMapList then returns an empty list.
        editor.remove("payList");
        if (list.size() != 0) {
            editor.putString("payList", new Gson().toJson(list));
        }
        editor.commit();
    }

    /**
     * add陣列資料
     */
    public static void addPayMap(PaySpPutBean data) {
        boolean isExist = false;
        MLog.e("addPayMap:" + data);
        //儲存資料
        SharedPreferences mySharePreferences =
                MyApp.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();
        if (data == null) {
            return;
        }
        ArrayList<PaySpPutBean> list = getPayMapList();
        if (list.size() > 0) {
            for (PaySpPutBean spPutBean : list) {
                // Orders are unique by order number. A duplicate is ignored, and commit still runs
                // with no changes.
                if (spPutBean.getOrderNoSky().equals(data.getOrderNoSky())) {
                    isExist = true;
                }
            }
        }
        if (!isExist) {
            list.add(data);
            editor.remove("payList");
            editor.putString("payList", new Gson().toJson(list));
        }
        editor.commit();
    }

    /**
     * 取得PayMap資料
     */
    public static ArrayList<PaySpPutBean> getPayMapList() {
        try {
            //讀取資料
            SharedPreferences mySharePreferences = MyApp.getAppContext()
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            ArrayList<PaySpPutBean> list = new ArrayList<>();
            String favoriteString = mySharePreferences.getString("payList", null);
            MLog.e("PAYLIST:" + favoriteString);
            // A missing or empty string gives an empty list and also deletes the key. Any read or
            // parse error does the same, so an unreadable payList is discarded instead of thrown.
            if (!MStringUtils.isNullOrEmpty(favoriteString)) {
                list = new Gson().fromJson(
                        favoriteString,
                        new TypeToken<List<PaySpPutBean>>() {
                        }.getType());
                return list;
            } else {
                SPUtils.remove("payList");
            }
            return list;
        } catch (NullPointerException e) {
            SPUtils.remove("payList");
            return new ArrayList<>();
        } catch (Exception e) {
            SPUtils.remove("payList");
            return new ArrayList<>();
        }
    }

    //-----以反射調用apply，不可用時改用commit-----
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                // apply exists only from API 9, so on older systems the lookup fails and the field
                // stays null.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                Method method = sApplyMethod;
                if (method != null) {
                    method.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            // This line is reached only when apply could not be found or invoked. commit writes
            // synchronously on the calling thread.
            editor.commit();
        }
    }
}
