/*
 * Per-platform sign-in settings: a platform type number plus client and app ids.
 */
package com.cylavio.sdk.entity;

public class Platform extends Base {
    public Integer platType;
    public String oauthClientId;
    public String bundleId;
    public String serverClientId;
    public String platAppId;
}
