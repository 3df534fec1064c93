package com.fenteria.fenteria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MOtherUtils {

    /** Today, as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The moment of a login, stored to tell one login's session from the next. */
    public static String getRichLoginTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A picture's file name from the time, "yyyyMMddHHmmss". */
    public static String getPictureStorageTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
