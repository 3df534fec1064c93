/*
 * Request carrying a third-party access token and open id for binding.
 */
package com.cylavio.sdk.entity;

public class BindAccountRequest extends BaseRequest {
    public String accessToken;
    public String openId;
}
