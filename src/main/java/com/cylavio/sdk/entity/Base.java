/*
 * Empty supertype extended by AppConfig, Captcha, Code, Platform and User.
 */
package com.cylavio.sdk.entity;

public class Base {
}
