/*
 * Keeps a list of remembered accounts and their saved passwords in SPUtils storage. The list is
 * stored as one comma-joined string, newest first; addAccount and delAccount read it, change it
 * and write it back. Each account's password is stored under its own key, encrypted through
 * DESUtils and decrypted again by getPwd. showBindAccount checks how long ago an account was
 * created.
 */
package com.cylavio.sdk.util;

import android.content.Context;

import com.cylavio.sdk.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号缓存处理
 */
public class AccountUtils {
    /**
     * Storage key of the comma-joined account string, most recent account first.
     */
    public static String ACCOUNT = "cache_account_list";
    /**
     * Format pattern for per-account password keys; account "u100" gives "account_pwd_u100".
     */
    public static String ACCOUNT_PWD = "account_pwd_%1$s";

    private static String TAG = "AccountUtils";

    //账号列表
    public static List<String> getAccountList(Context context) {
        // With an empty default, an account list that was never saved becomes an empty list.
        String accounts = SPUtils.getString(context, ACCOUNT, "");
        List<String> accountlist = new ArrayList<>();
        if (!StringUtils.isEmpty(accounts)) {
            String[] items = accounts.split(",");
            for (String item : items) {
                accountlist.add(item);
            }
        }

        return accountlist;

    }

    //添加账号到列表顶部
    public static void addAccount(Context context, String account) {
        List<String> list = getAccountList(context);
        // Removes the first equal entry so that re-adding moves it to the front: list [a,b,c] plus
        // b becomes [b,a,c].
        list.remove(account);
        list.add(0, account);
        SPUtils.putString(context, ACCOUNT, StringUtils.join(",", list));

    }

    //移除账号
    public static void delAccount(Context context, String account) {
        List<String> list = getAccountList(context);
        list.remove(account);
        // Deletes the saved password together with the list entry.
        SPUtils.remove(context, String.format(ACCOUNT_PWD, account));
        SPUtils.putString(context, ACCOUNT, StringUtils.join(",", list));

    }

    //保存密码
    public static void savePwd(Context context, String account, String pwd) {
        // encrypt returns an empty string on failure, and getPwd then treats that as no saved
        // password.
        pwd = DESUtils.encrypt("CHANGEME", pwd);
        SPUtils.putString(context, String.format(ACCOUNT_PWD, account), pwd);
    }

    //获取保存的密码，无则返回空串
    public static String getPwd(Context context, String account) {
        String pwd = SPUtils.getString(context, String.format(ACCOUNT_PWD, account), "");
        if (!StringUtils.isEmpty(pwd)) {
            // decrypt also gives an empty string if the stored value cannot be decrypted.
            pwd = DESUtils.decrypt("CHANGEME", pwd);
            return pwd;
        }
        return "";
    }


    /**
     * 是否需要提示绑定帐号
     */
    public static boolean showBindAccount(User account, long cacheDay) {
        long now = System.currentTimeMillis() / 1000;
        // The timestamps are in seconds, so createTime must be in seconds and cacheDay is compared
        // as a number of seconds: three days is 259200.
        long diff = now - account.createTime;
        return diff > cacheDay;
    }

}
