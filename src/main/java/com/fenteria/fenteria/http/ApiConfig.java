/*
 * Holds the backend's base address and its relative endpoint paths as string constants.
 * PackOkHttpUtils builds each POST address by appending a path to API_URL, or to a base address
 * stored under "http_url" when one is set. Callers pass most paths in, while postRepeat and
 * postPay use USER_SETTING_INFO and DO_GOOGLE_PAY directly.
 */
package com.fenteria.fenteria.http;

/**
 * Constants only. No path starts with a slash because the base address already ends with one.
 */
public class ApiConfig {

    // cdn
    public static final String CDN_INIT = "";
    // 服务器地址
    public static final String API_URL = "https://game-api.example/";

    //初始化配置
    public static final String SYS_INIT = "sys/init";
    /**
     * 获取app版本号
     */
    public static final String SYS_GETVERSION = "sys/getVersion";


    // 创建用户
    public static final String USER_CREATELOGIN="user/createUser";
    //游客登录
    public static final String USER_TOURISTLOGIN = "user/touristLogin";

    //FB登录
    public static final String USER_FBLOGIN = "user/fbLogin";


    // 手机号注册
    public static final String USER_REGISTER = "user/register";

    /**
     * 登录初始化
     */
    public static final String USER_LOGIN_INIT = "user/loginInit";
    /**
     * 退出登录
     */
    public static final String USER_LOGINOUT = "user/loginOut";


    public static final String USER_GETUSERINFO = "user/getUserInfo";

    //获取邀请列表
    public static final String INVITE_GETINVITELIST = "invite/getInviteList";

    //获取邀请活动
    public static final String INVITE_GETINVITEACTIVITYS = "invite/getInviteActivitys";

    /**
     * getParamsMap adds the shared fields, including the stored token, to every request, so these
     * paths need no session parameters of their own.
     */
    public static final String INVITE_TOINVITE = "invite/toInvite";
    //奖励领取
    public static final String INVITE_TOREWARD = "invite/toReward";
    /**
     * 获取订单号
     */
    public static final String ORDER_GET_ORDERNO = "order/v2/getOrderNo";

    /**
     * 设置玩家个人信息
     */
    public static final String USER_SETTING_INFO = "user/settingUserInfo";
/**
 * 文案提示接口
 */
   public static final String ORDER_PAYMENTTIPS="order/v2/paymentTips"; 

    // 谷歌登录
    public static final String USER_GOOGLELOGIN = "user/googleLogin";
    //平台登录
    public static final String USER_PLATFORMLOGIN="user/platformLogin";

    /**
     * Unlike the single-segment user and invite paths, this one has two segments before the action
     * name.
     */
    public static final String PUSH_REPORTPUSHOBJECT="message/push/reportPushObject";

    // 获取验证码
    public static final String USER_GETVERIFYCODE = "user/getVerifyCode";

    //获取分享信息
    public static final String USER_GETSHARE = "user/getShare";

    //分享任务完成接口
    public static final String USER_DOFBSHARE = "user/doFbShare";

    // 绑定
    public static final String USER_BINDING = "user/binding";

    //绑定校验
    public static final String USER_BINDINGCHECK = "user/bindingCheck";

    // 修改密码
    public static final String USER_UPDATEPASSWORD = "user/updatePassword";

    //修改角色名
    public static final String USER_UPDATEROLENAME = "user/updateRoleName";

    /*********************
     * 谷歌支付结果通知服务端
     **************/
    public static final String DO_GOOGLE_PAY = "order/v2/doGooglePay";

    //活动信息接口
    public static final String ACTIVITY_GETALLACTIVITYS = "activity/getAllActivitys";

    //前往领取接口
    public static final String ACTIVITY_TOINVITATION = "activity/toInvitation";

    /**
     * Like every path here it is relative. getHttp is the only request method shown that uses its
     * URL as given, so a path sent through it needs the base prepended by the caller.
     */
    public static final String ACTIVITY_TOSHARE = "activity/toShare";

}
