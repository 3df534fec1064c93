/*
 * Shared request fields and a signing string built by reflection.
 */
package com.cylavio.sdk.entity;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class BaseRequest {
    public String appId;
    public String device;
    public String deviceId;

    /**
     * Collects each non-null public field, inherited ones included, into a TreeMap keyed by field
     * name, then joins the values in name order with no separator. Primitive fields are boxed, so
     * they are never skipped. Example: a LoginRequest with account "u", appId "a", type 0 and the
     * rest null gives "ua0".
     */
    public String sign() {
        Map<String, Object> sortedMap = new TreeMap<>();
        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                String name = field.getName();
                Object value = field.get(this);
                if (value != null) {
                    sortedMap.put(name, value);
                }
                Log.d("sign", String.format("name:%s", name));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Object o : sortedMap.values()) {
            stringBuilder.append(o);
        }
        return stringBuilder.toString();
    }
}
