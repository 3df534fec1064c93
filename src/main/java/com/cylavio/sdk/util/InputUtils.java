package com.cylavio.sdk.util;

import java.util.regex.Pattern;

/**
 * The input rules; the strings of the toasts that go with them state the same rules.
 */
public class InputUtils {
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,20}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");

    private static boolean matches(Pattern pattern, String input) {
        return input != null && pattern.matcher(input).matches();
    }

    /** 6 to 20 letters or digits. */
    public static boolean checkAccount(String account) {
        return matches(ACCOUNT, account);
    }

    /** 6 to 20 letters or digits. */
    public static boolean checkPassword(String password) {
        return matches(PASSWORD, password);
    }

    public static boolean checkEmail(String email) {
        return matches(EMAIL, email);
    }

    /** 6 to 15 digits. */
    public static boolean checkPhone(String phone) {
        return matches(PHONE, phone);
    }

    /** 2 to 20 Chinese characters (a middle dot allowed). */
    public static boolean checkName(String name) {
        return matches(NAME, name);
    }

    /** 15 digits, or 17 digits and a digit or X. */
    public static boolean checkIDCard(String idCard) {
        return matches(ID_CARD, idCard);
    }
}
