/*
 * Robolectric tests that drive the game through TpSdkTools on top of the FenteRia SDK. They check
 * the result codes and JSON that reach the game's Unity object, the requests the server receives,
 * and what is logged. loginThroughTheScreen is the shared login path. Results pile up in received
 * during a test, so a test either clears the list or reads the first match when a code repeats.
 */
package com.belsatec.poc.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.belsatec.tpsdktools.impl.ActivityCallBackAdapter;
import com.belsatec.tpsdktools.impl.GameData;
import com.belsatec.tpsdktools.impl.PayParams;
import com.belsatec.tpsdktools.impl.TpSdkTools;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import support.Robo;

public class GameTest extends GameTestBase {

    /**
     * Registers an account on the server, starts login, fills in and submits the login screen, and
     * returns the first result with code 4.
     */
    private JSONObject loginThroughTheScreen() {
        server.addAccount("player01", "secret01");
        TpSdkTools.getInstance().login();
        LoginActivity login = Robo.openNext(LoginActivity.class);
        ((EditText) Robo.find(login, "et_login_account")).setText("player01");
        ((EditText) Robo.find(login, "et_login_password")).setText("secret01");
        Robo.click(login, "btn_login");
        return awaitResult(4);
    }

    @Test
    public void startCreatesThePluginsInitsFenteRiaAndHandsOnTheLifecycle() {
        assertEquals("potc", TpSdkTools.getInstance().channelType());
        // Waits until exactly one sys/init request has reached the server.
        Robo.idleUntil(() -> server.count("sys/init") == 1);
        List<String> events = new ArrayList<>();
        // The adapter is added after setup, so create and start never reach it and the list starts
        // at pause.
        TpSdkTools.getInstance().addActivityCallbacks(new ActivityCallBackAdapter() {
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
        });
        controller.pause().resume();
        Intent share = new Intent("share");
        activity.startActivityForResult(share, 64207);
        // The result comes back cancelled with null data, and the callback records it as "result
        // 64207".
        Shadows.shadowOf(activity).receiveResult(share, android.app.Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();
        // Events must arrive in exactly this order, each once.
        assertEquals(Arrays.asList("pause", "resume", "result 64207", "pause", "stop", "destroy"), events);
        // Only the opening text of the first PotcSdk log line is compared.
        assertTrue(ShadowLog.getLogsForTag("PotcSdk").get(0).msg.startsWith("msg:初始化成功回调"));
        List<String> player = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) player.add(item.msg);
        // containsAll checks presence only, not order or count.
        assertTrue(player.containsAll(Arrays.asList("start", "resume", "pause", "stop", "destroy")));
        assertFalse(player.contains("addPhoneCallListener")); // MyUnityPlayer skips it from API 31 on
    }

    @Test
    public void loginGivesFourWithTheLoginResultAndAStoredSessionNeedsNoScreen() throws Exception {
        JSONObject result = loginThroughTheScreen();
        assertEquals("potc", result.getString("platform"));
        JSONObject login = new JSONObject(result.getString("data"));
        assertEquals("potc", login.getString("channel"));
        assertEquals("potc", login.getString("platform"));
        JSONObject expansion = new JSONObject(login.getString("expansion"));
        // The login's sid and token must equal the userId and token inside expansion.
        assertEquals(expansion.getString("userId"), login.getString("sid"));
        assertEquals(expansion.getString("token"), login.getString("token"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PotcSdk")) {
            // The token must not appear in any PotcSdk log line; the line itself is the failure
            // message.
            assertFalse(item.msg, item.msg.contains(login.getString("token")));
        }
        assertEquals("player01", expansion.getString("loginName"));
        assertEquals("potc", expansion.getString("platform"));

        // Clearing makes awaitResult wait for a new code 4 instead of returning the first login's
        // result.
        received.clear();
        TpSdkTools.getInstance().login();
        awaitResult(4);
        // No activity was started, so the stored session answered without the login screen.
        assertNull(Robo.nextStarted());
    }

    @Test
    public void leavingTheLoginScreenGivesFive() {
        TpSdkTools.getInstance().login();
        Robo.click(Robo.openNext(LoginActivity.class), "iv_login_back");
        // optString also gives "" for a missing key, so this accepts either empty data or no data
        // field.
        assertEquals("", awaitResult(5).optString("data"));
    }

    @Test
    public void logoutSwitchExitAndChannel() {
        loginThroughTheScreen();
        TpSdkTools.getInstance().logout();
        // Logout gives code 8, switchAccount opens some activity, and exit gives code 17.
        awaitResult(8);
        TpSdkTools.getInstance().switchAccount();
        Robo.idleUntil(() -> Robo.nextStarted() != null);
        TpSdkTools.getInstance().exit();
        awaitResult(17);
        assertEquals("potc", TpSdkTools.getInstance().channelType());
    }

    @Test
    public void payOrdersWithTheGamesParamsAndGetsElevenFromAnUnpaidStore() {
        loginThroughTheScreen();
        PayParams pay = new PayParams();
        pay.setProductID("gem_60");
        pay.setProductName("60 寶石");
        pay.setOrderId("game-order-7");
        pay.setServerId("1001");
        pay.setRoleId("r1");
        pay.setRoleName("勇者");
        pay.setRoleLevel(12);
        TpSdkTools.getInstance().pay(pay);
        awaitResult(11);
        // Exactly one order request must reach the server.
        Robo.idleUntil(() -> server.count("order/v2/getOrderNo") == 1);
        Map<String, String> order = server.lastParams.get("order/v2/getOrderNo");
        // The game's order id travels as extendInfo, the server id as zoneId, and the int level 12
        // as the string "12".
        assertEquals("game-order-7", order.get("extendInfo"));
        assertEquals("1001", order.get("zoneId"));
        assertEquals("12", order.get("roleLevel"));
        assertEquals("gem_60", order.get("productId"));
        // No party was set, so partyName is sent as an empty string.
        assertEquals("", order.get("partyName"));
        // Code 10 must never have arrived.
        assertTrue(!codes().contains(10));
    }

    @Test
    public void enterGameSendsTheRoleLevelUpReportsAndOtherTypesSendNothing() {
        loginThroughTheScreen();
        GameData data = new GameData();
        data.setDataType(GameData.TYPE_ENTER_GAME);
        data.setRoleID("r1");
        data.setRoleName("勇者");
        data.setServerId(1001);
        data.setServerName("S1");
        data.setLevel(12);
        data.setVipLevel("3");
        TpSdkTools.getInstance().submitGameData(data);
        // Entering the game posts the role to user/settingUserInfo; the wait ends on the success
        // log line.
        Robo.idleUntil(() -> ShadowLog.getLogsForTag("PotcSdk").stream().anyMatch(l -> l.msg.startsWith("msg:设置角色信息成功回调")));
        Map<String, String> role = server.lastParams.get("user/settingUserInfo");
        assertEquals("1001", role.get("zoneId"));
        assertEquals("12", role.get("roleLevel"));
        assertEquals("3", role.get("roleVipLevel"));
        assertEquals("S1", role.get("zoneName"));
        // loginName comes from the earlier login, not from the GameData.
        assertEquals("player01", role.get("loginName"));

        ShadowLog.clear();
        data.setDataType(GameData.TYPE_LEVEL_UP);
        TpSdkTools.getInstance().submitGameData(data);
        // Checked without waiting, so a level-up logs at once.
        assertTrue(ShadowLog.getLogsForTag("PotcSdk").get(0).msg.startsWith("msg:角色等级升级成功回调"));
        // This local count shadows the field, hence this.received below.
        int received = this.received.size();
        data.setDataType("createRole");
        TpSdkTools.getInstance().submitGameData(data);
        Robo.idleUntil(() -> true);
        // Neither the level-up nor the unknown "createRole" type sent another request.
        assertEquals(1, server.count("user/settingUserInfo"));
        // The unknown type logged nothing, so only the level-up line remains after the clear.
        assertEquals(1, ShadowLog.getLogsForTag("PotcSdk").size());
        assertEquals(received, this.received.size());
    }

    @Test
    public void fenteRiaActionsMapToTheGamesCodes() throws Exception {
        Map<String, String> login = new HashMap<>();
        login.put("userId", "100001");
        login.put("token", "tok");
        login.put("loginName", "p1");
        login.put("platform", "0");
        // Of these twelve actions, only action 3 carries a map, the login data.
        for (int action : new int[]{1, 2, 3, 4, 7, 8, 31, 32, 34, 41, 45, 53}) {
            FenteRiaSDKPlatform.getInstance().setCallBack(action, action == 3 ? login : null);
        }
        // Only six actions reach the game, as codes 4, 5, 10, 11, 8 and 9 in that order, and
        // nothing else may arrive before them.
        assertEquals(Arrays.asList(4, 5, 10, 11, 8, 9), codes());
        JSONObject result = new JSONObject(received.get(0).getString("data"));
        assertEquals("100001", result.getString("sid"));
        assertEquals("tok", result.getString("token"));
        // The platform "0" from the map becomes "potc". The whole string is compared, so the key
        // order loginName, userId, platform, token matters.
        assertEquals("{\"loginName\":\"p1\",\"userId\":\"100001\",\"platform\":\"potc\",\"token\":\"tok\"}", result.getString("expansion"));
    }
}
