/*
 * Captcha data pairing a key with its captcha value.
 */
package com.cylavio.sdk.entity;

public class Captcha extends Base {
    public String key;
    public String captcha;
}
