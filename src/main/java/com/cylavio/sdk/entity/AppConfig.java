/*
 * Mutable app settings holder for platform sign-in entries, page links, feature switches, payment
 * type and product ids. The initializers make every switch false, payType 1 and bindAccountTime 0
 * unless they are overwritten.
 */
package com.cylavio.sdk.entity;

import java.util.List;

public class AppConfig extends Base {
    public Integer id;
    public List<Platform> platforms;
    public String userUrl;
    public String privateUrl;
    public String contact;
    public Boolean debug = false;
    public Boolean bindPhone = false;
    public Boolean bindEmail =false;
    public Boolean bindIdCard = false;
    public Boolean openAd = false;
    public int payType = 1;
    public String adUnitId;
    public Boolean openRegister = false;
    public Boolean openForget = false;
    public List<String> productIds;
    public Long bindAccountTime = 0L;
}
