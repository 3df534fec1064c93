/*
 * Groups shared keys and numeric codes: cache key names, account type codes 0 to 2,
 * verification-code purposes 1 and 2, and recovery channel codes 0 and 1.
 */
package com.cylavio.sdk.constant;

public class Constants {
    public static final String NAME_SPASE = "SKW_GAME";
    public static final String CACHE_TOKEN = "CACHE_TOKEN";
    public static final String CACHE_LOGINTYPE = "CACHE_LOGINTYPE";

    public static final String CLIENT_DES_KEY = "CHANGEME";

    public static final Integer TYPE_ACCOUNT = 0;
    public static final Integer TYPE_EMAIL = 1;
    public static final Integer TYPE_PHONE = 2;

    public static final Integer CODE_TYPE_BIND = 1;
    public static final Integer CODE_TYPE_FORGET = 2;

    public static final Integer FIND_TYPE_PHONE = 0;
    public static final Integer FIND_TYPE_EMAIL = 1;
}
