package com.fenteria.fenteria.utils;

public class MStringUtils {

    /** True for null or for a value whose text is empty. */
    public static boolean isNullOrEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
