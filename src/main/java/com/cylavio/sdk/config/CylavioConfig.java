/*
 * Immutable holder for the SDK app id. newBuilder creates a Builder, setAppId chains, and
 * builder() copies the id into a new config.
 */
package com.cylavio.sdk.config;

public final class CylavioConfig {

    private final String appId;


    public static CylavioConfig.Builder newBuilder() {
        return new CylavioConfig.Builder();
    }


    public CylavioConfig(Builder builder) {
        this.appId = builder.appId;
    }

    public String getAppId() {
        return appId;
    }


    public static final class Builder {

        private String appId;


        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public CylavioConfig builder() {
            return new CylavioConfig(this);
        }
    }
}
