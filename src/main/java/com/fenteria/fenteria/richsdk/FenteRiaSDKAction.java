/*
 * Defines the integer codes that report the outcome of SDK operations such as init, login,
 * payment, sharing, account binding and account deletion, so a caller can pass and compare one int
 * per result. Every value in the interface is distinct, and most operations pair a success code
 * with a failure code one higher.
 */
package com.fenteria.fenteria.richsdk;

public interface FenteRiaSDKAction {
    public final static int ACTION_INIT_SUCCESS = 1;
    public final static int ACTION_INIT_FAILURE = 2;
    public final static int ACTION_LOGIN_SUCCESS = 3;
    public final static int ACTION_LOGIN_FAILURE = 4;
    /**
     * Codes 5 and 6 are not defined here, so payment results start at 7.
     */
    public final static int ACTION_PAY_SUCCESS = 7;
    public final static int ACTION_PAY_FAILURE = 8;
    public final static int ACTION_LOGIN_OUT_SUCCESS = 31;
    public final static int ACTION_LOGIN_OUT_FAILURE = 32;
    public final static int ACTION_UPDATE_EXIT_GAME = 33;
    public final static int ACTION_UPDATE_FAILURE = 34;
    public final static int ACTION_FBSHARE_SUCCESS = 35;
    public final static int ACTION_FBSHARE_FAILURE = 36;
    public final static int ACTION_NAMEUPDATE_SUCCESS = 37;
    public final static int ACTION_NAMEUPDATE_FAILURE = 38;
    public final static int ACTION_LEVELUPGRADE_SUCCESS = 39;
    public final static int ACTION_LEVELUPGRADE_FAILURE = 40;
    public final static int ACTION_ROLEINFO_SUCCESS = 41;
    public final static int ACTION_ROLEINFO_FAILURE = 42;
    public final static int ACTION_GET_ORDER_SUCCESS = 43;
    public final static int ACTION_GET_ORDER_FAILURE = 44;
    /**
     * Binding has one failure code, 46, shared by both providers, but a separate success code for
     * each: 45 for Facebook and 47 for Google.
     */
    public final static int ACTION_BIND_ACCOUNT_FACEBOOK_SUCCESS = 45;
    public final static int ACTION_BIND_ACCOUNT_FAILURE = 46;
    public final static int ACTION_BIND_ACCOUNT_GOOGLE_SUCCESS = 47;
    public final static int ACTION_BIND_ACCOUNT_NOT_ALLOWED = 49;
    public final static int ACTION_SHARE_SUCCESS = 51;
    public final static int ACTION_SHARE_FAILURE = 52;
    public final static int ACTION_APPLETO_DELETE_ACCOUNT = 53;
    public final static int ACTION_CANCAL_DELETE_ACCOUNT = 54;

    /**
     * The share-cancel code 30 falls below the 31 to 54 block that holds the other share and
     * account codes.
     */
    public final static int ACTION_FBSHARE_CANCEL = 30;
}
