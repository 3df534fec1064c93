/*
 * Drives the game-facing calls of FenteRiaSDKPlatform and its helpers against the test server,
 * then checks three things: which numeric action codes the game hears back, what the server
 * receives, and what SPUtils keeps on the device. Role info is covered, then ordering and pay,
 * then the daily pay counter, push token, events and version. The HTTP helper's error paths and
 * unfinished-order store come last, followed by the guard in clearUserInfo. Most tests log in
 * first, and pay and login outcomes are forced through the stored "token", "http_url" and
 * "rich_payfrequency" values.
 */
package com.fenteria.fenteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenteria.fenteria.billingnew.GooglePayUtil;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MOtherUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import support.Robo;

/**
 * Numeric codes in actions are compared only by value. Each test pins down which calls produce
 * which codes and in what order.
 */
public class FenteRiaAccountTest extends FenteRiaTestBase {

    /**
     * A new map on each call, so a test can add gameCode or drop roleLevel from its copy without
     * changing the next role() result.
     */
    private static Map<String, String> role() {
        Map<String, String> map = new HashMap<>();
        map.put("roleId", "r1");
        map.put("roleName", "勇者");
        map.put("zoneId", "1");
        map.put("roleLevel", "7");
        return map;
    }

    @Test
    public void roleInfoLevelAndNameReachTheGame() {
        // Before any login, setRoleInfo yields the single code 42.
        FenteRiaSDKPlatform.getInstance().setRoleInfo(role());
        assertEquals(Arrays.asList(42), actions);

        // The final assertion starts at 41, so after loggedIn the list no longer holds the 42 from
        // before the login.
        loggedIn();
        Map<String, String> withCode = role();
        withCode.put("gameCode", "INV123");
        // Adding gameCode starts the invite steps checked below, on top of the settingUserInfo
        // report.
        FenteRiaSDKPlatform.getInstance().setRoleInfo(withCode);
        await(41);
        // The role name reaches the server unchanged, non-ASCII text included.
        assertEquals("勇者", server.lastParams.get("user/settingUserInfo").get("roleName"));
        // first row status 0: invite, then claim its reward
        Robo.idleUntil(() -> server.count("invite/toReward") == 1);
        assertEquals(1, server.count("invite/toInvite"));
        // The reward is claimed for activity "1", with isFirst "0".
        assertEquals("1", server.lastParams.get("invite/toReward").get("activityId"));
        assertEquals("0", server.lastParams.get("invite/toReward").get("isFirst"));

        // The final list orders these calls: an upgrade with a level gives 39, one without
        // roleLevel gives 40, and a name update gives 37.
        FenteRiaSDKPlatform.getInstance().onRoleLevelUpgrade(role());
        Map<String, String> noLevel = role();
        noLevel.remove("roleLevel");
        FenteRiaSDKPlatform.getInstance().onRoleLevelUpgrade(noLevel);
        FenteRiaSDKPlatform.getInstance().onRoleNameUpdate(role());
        await(37);
        // Once the stored token is not one the server knows, the same name update gives 38 instead
        // of 37.
        SPUtils.putString("token", "expired");
        FenteRiaSDKPlatform.getInstance().onRoleNameUpdate(role());
        await(38);
        assertEquals(Arrays.asList(41, 39, 40, 37, 38), actions);
    }

    @Test
    public void payOrdersThenBillingAnswersUnpaid() {
        loggedIn();
        List<Map<String, String>> orders = new ArrayList<>();
        Map<String, String> pay = new HashMap<>();
        pay.put("productId", "gem_60");
        pay.put("extendInfo", "game-order-1");
        FenteRiaSDKPlatform.getInstance().doPay(game, pay);
        // the pay helper takes the order (43) from the server, the store is not there: the game gets 8
        Robo.idleUntil(() -> server.count("order/v2/getOrderNo") == 1 && actions.size() >= 2);
        assertEquals("gem_60", server.lastParams.get("order/v2/getOrderNo").get("productId"));
        // The order request carries payChannelCode "1" next to the product.
        assertEquals("1", server.lastParams.get("order/v2/getOrderNo").get("payChannelCode"));
        assertTrue(actions.contains(8));
        assertFalse(actions.contains(7));
        // The pay request is kept under rich_orderInfo as JSON and can be read back into a map.
        assertEquals("gem_60", JsonUtils.getMap(SPUtils.getString("rich_orderInfo")).get("productId"));
        // the order (43) reached the pay helper with its MD5 sign
        Map<String, String> order = Robo.field(GooglePayUtil.getInstance(), "orderNoMap");
        assertTrue(order.get("orderNo").startsWith("FR"));
        // 32 lowercase hex digits, the form an MD5 hex digest takes.
        assertTrue(order.get("orderSign").matches("[0-9a-f]{32}"));
    }

    @Test
    public void refusedOrderCountsAFailureAndTheFifthSendsPaymentTipsOnce() {
        loggedIn();
        String today = MOtherUtils.getCurrentDate();
        SPUtils.putString("rich_payfrequency", today + "|4|0");
        SPUtils.putString("token", "expired"); // the order is refused
        Map<String, String> pay = new HashMap<>();
        pay.put("productId", "gem_60");
        FenteRiaSDKPlatform.getInstance().doPay(game, pay);
        Robo.idleUntil(() -> server.count("order/v2/paymentTips") == 1);
        // The count goes from 4 to 5 and the flag from 0 to 1 once paymentTips has been sent.
        Robo.idleUntil(() -> (today + "|5|1").equals(SPUtils.getString("rich_payfrequency")));
        assertTrue(actions.contains(8));
        // With the flag already at 1, a further payFrequency call leaves the record as it is and
        // sends no second paymentTips.
        FenteRiaSDKPlatform.getInstance().payFrequency();
        assertEquals(today + "|5|1", SPUtils.getString("rich_payfrequency"));
        assertEquals(1, server.count("order/v2/paymentTips"));
    }

    @Test
    public void payFrequencyCountsByDay() {
        String today = MOtherUtils.getCurrentDate();
        // With no record stored, the first call writes today|1|0.
        FenteRiaSDKPlatform.getInstance().payFrequency();
        assertEquals(today + "|1|0", SPUtils.getString("rich_payfrequency"));
        FenteRiaSDKPlatform.getInstance().payFrequency();
        assertEquals(today + "|2|0", SPUtils.getString("rich_payfrequency"));
        // A record from another day is dropped: the count restarts at 1 and the flag returns to 0.
        SPUtils.putString("rich_payfrequency", "2000-01-01|4|1");
        FenteRiaSDKPlatform.getInstance().payFrequency();
        assertEquals(today + "|1|0", SPUtils.getString("rich_payfrequency"));
        // An empty count field also restarts at 1 and does not fail.
        SPUtils.putString("rich_payfrequency", today + "||0");
        FenteRiaSDKPlatform.getInstance().payFrequency();
        assertEquals(today + "|1|0", SPUtils.getString("rich_payfrequency"));
    }

    @Test
    public void pushTokenOnceVersionDeleteAndEvents() {
        loggedIn();
        Map<String, String> push = new HashMap<>();
        push.put("pushToken", "t1");
        FenteRiaSDKPlatform.getInstance().setReportPushObject(push);
        // An equal copy of the same token sends no second report, as the final count of 1 shows.
        FenteRiaSDKPlatform.getInstance().setReportPushObject(new HashMap<>(push));
        Robo.idleUntil(() -> server.count("message/push/reportPushObject") == 1);
        // Between them, the version, delete and event calls below leave exactly the codes 34 and
        // 53.
        FenteRiaSDKPlatform.getInstance().getVersion(game);
        FenteRiaSDKPlatform.getInstance().deleteAccount();
        FenteRiaSDKPlatform.getInstance().setEvent("fb_mobile_complete_registration");
        FenteRiaSDKPlatform.getInstance().setEvent("level", "1.0.0");
        FenteRiaSDKPlatform.getInstance().setEventPurchase(30.0, "TWD");
        assertEquals(Arrays.asList(34, 53), actions);
        assertEquals(1, server.count("message/push/reportPushObject"));
    }

    @Test
    public void httpErrorsReachOnError() {
        List<String> got = new ArrayList<>();
        PackOkHttpUtils.HttpCallBackListener<HttpBaseBean> listener = new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            public void onSuccess(HttpBaseBean o, String s) { got.add("success"); }
            public void onError(String error) { got.add("error"); }
        };
        // http_url in SPUtils sets the base URL that postHttp posts to, so pointing it at the test
        // server sends the request there.
        SPUtils.putString("http_url", server.url());
        // Without any login in this test, the server's answer to user/loginOut ends in onError.
        PackOkHttpUtils.postHttp(game, HttpBaseBean.class, "user/loginOut", false, new HashMap<>(), listener);
        Robo.idleUntil(() -> got.size() == 1);
        SPUtils.putString("http_url", server.url() + "web/"); // an HTML page: not a bean
        PackOkHttpUtils.postHttp(game, HttpBaseBean.class, "x", false, new HashMap<>(), listener);
        Robo.idleUntil(() -> got.size() == 2);
        // Both the refused reply and the unparsable page reach onError, never onSuccess.
        assertEquals(Arrays.asList("error", "error"), got);
    }

    @Test
    public void postPaySavesOnTransportFailureAndDropsOnAnyReply() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", "FR9");
        params.put("orderNoGoogle", "GPA.9");
        List<String> got = new ArrayList<>();
        PackOkHttpUtils.HttpCallBackListener<HttpBaseBean> listener = new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            public void onSuccess(HttpBaseBean o, String s) { got.add("success"); }
            public void onError(String error) { got.add("error"); }
        };
        // A loopback port that refuses the connection, so the request fails before any reply.
        SPUtils.putString("http_url", "http://127.0.0.1:9/");
        PackOkHttpUtils.postPay(3, params, listener);
        // A transport failure stores the request for a later resend.
        Robo.idleUntil(() -> !SPUtils.getPayMapList().isEmpty());
        PaySpPutBean saved = SPUtils.getPayMapList().get(0);
        // The stored entry is keyed by the store's order number, orderNoGoogle, and keeps the full
        // params as JSON.
        assertEquals("GPA.9", saved.getOrderNoSky());
        assertEquals("FR9", JsonUtils.getMap(saved.getUpMapStr()).get("orderNo"));

        SPUtils.putString("http_url", server.url());
        PackOkHttpUtils.postPay(0, params, listener); // refused: unknown order, still dropped
        Robo.idleUntil(() -> got.contains("error"));
        // A reply of any kind, a refusal included, removes the stored entry.
        assertTrue(SPUtils.getPayMapList().isEmpty());
    }

    @Test
    public void clearUserInfoKeepsANewerLogin() {
        SPUtils.putString("loginName", "p1");
        SPUtils.putString("rich_login_time", "200");
        SPUtils.clearUserInfo("100"); // an older login's clear
        assertEquals("p1", SPUtils.getLoginName());
        // The matching time clears loginName to the empty string.
        SPUtils.clearUserInfo("200");
        assertEquals("", SPUtils.getLoginName());
        SPUtils.putString("loginName", "p2");
        // Called with an empty time, it still clears the name just stored.
        SPUtils.clearUserInfo("");
        assertEquals("", SPUtils.getLoginName());
    }

    @Test
    public void unparsableUnfinishedOrderDropsTheList() {
        SPUtils.putString("http_url", server.url());
        SPUtils.addPayMap(new PaySpPutBean("GPA.1", "not json"));
        SPUtils.addPayMap(new PaySpPutBean("GPA.2", "{\"orderNo\":\"FR2\"}"));
        initSdk();
        assertTrue(SPUtils.getString("payList").isEmpty());
        assertEquals(0, server.count("order/v2/doGooglePay"));
    }
}
