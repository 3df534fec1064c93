package com.cylavio.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.cylavio.sdk";
  public static final String BUILD_TYPE = "release";
  public static final Boolean DEBUG_MODE = false;
  public static final String HOST = "https://sdk.vendor.example";
}
