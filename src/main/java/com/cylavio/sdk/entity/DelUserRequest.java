/*
 * Request carrying a single integer platform number alongside the base fields.
 */
package com.cylavio.sdk.entity;

public class DelUserRequest extends BaseRequest{
    public int platform;
}
