/*
 * Holds a null-or-empty test and a joiner that puts the separator only between items.
 */
package com.cylavio.sdk.util;

import java.util.List;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String join(String separator, List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // Example: "," with [a, b, c] gives "a,b,c"; an empty list gives "".
            if (i > 0) builder.append(separator);
            builder.append(items.get(i));
        }
        return builder.toString();
    }
}
