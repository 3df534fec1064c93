/*
 * Generic reply wrapper: a typed data payload plus key, code and message strings.
 */
package com.cylavio.sdk.entity;

public class Response<T> {
    public T data;
    public String key;
    public String code;
    public String msg;
}
