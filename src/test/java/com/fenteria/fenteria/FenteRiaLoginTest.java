/*
 * Covers init and every login path of the SDK on top of the test server and Robolectric
 * activities. Init reports code 1, saves the protocol URL built from the server base, and resends
 * pay requests that earlier runs left in SPUtils. The account and one-click screens are opened
 * through doLogin and driven by view id, and their outcome reaches the game as code 3 with a
 * result map. The session SPUtils keeps is checked by a later doLogin, and ending it is checked
 * through changeAccount and loginOut.
 */
package com.fenteria.fenteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.activity.OneClickRegistrationActivity;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.SPUtils;
import com.fenteria.fenteria.view.RichDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Robo;

public class FenteRiaLoginTest extends FenteRiaTestBase {

    @Test
    public void initReportsOneStoresTheProtocolUrlAndResendsUnfinishedOrders() {
        // left by an earlier run: the server's URL, and a doGooglePay that did not get through
        SPUtils.putString("http_url", server.url());
        // Two identical entries leave a list of one, so addPayMap does not store the same order
        // twice.
        SPUtils.addPayMap(new PaySpPutBean("GPA.11", "{\"orderNo\":\"FR1\",\"orderNoGoogle\":\"GPA.11\"}"));
        SPUtils.addPayMap(new PaySpPutBean("GPA.11", "{\"orderNo\":\"FR1\",\"orderNoGoogle\":\"GPA.11\"}"));
        assertEquals(1, SPUtils.getPayMapList().size());
        initSdk();
        // Init reports code 1 as the first action.
        assertEquals(1, (int) actions.get(0));
        assertEquals(server.url() + "web/protocol.html", SPUtils.getString("protocolUrl"));
        // Init resends the stored entry and drops it once the server has answered.
        Robo.idleUntil(() -> SPUtils.getPayMapList().isEmpty());
        assertEquals(1, server.count("order/v2/doGooglePay"));
        assertEquals("GPA.11", server.lastParams.get("order/v2/doGooglePay").get("orderNoGoogle"));
    }

    @Test
    public void accountLoginStoresTheSessionAndReportsThree() {
        // The wrong password is tried first on the same screen, so the test also shows that a
        // failed login keeps the screen open and sends no 3.
        server.addAccount("player01", "secret01");
        initSdk();
        FenteRiaSDKPlatform.getInstance().doLogin();
        LoginActivity login = Robo.openNext(LoginActivity.class);

        ((EditText) Robo.find(login, "et_login_account")).setText("player01");
        ((EditText) Robo.find(login, "et_login_password")).setText("wrong001");
        Robo.click(login, "btn_login");
        // The server's refusal is shown to the player as this toast text.
        Robo.idleUntil(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(actions.contains(3));

        ((EditText) Robo.find(login, "et_login_password")).setText("secret01");
        Robo.click(login, "btn_login");
        await(3);
        // The result map for code 3 holds the login name, platform "0", and the token and userId
        // now stored in SPUtils.
        assertEquals("player01", results.get(3).get("loginName"));
        assertEquals("0", results.get(3).get("platform"));
        assertEquals(SPUtils.getToken(), results.get(3).get("token"));
        assertFalse(SPUtils.getToken().isEmpty());
        assertEquals(SPUtils.getUserID(), results.get(3).get("userId"));
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
        // the password went as its MD5
        assertEquals(MD5Utils.getMD5Str("secret01"), server.lastParams.get("user/touristLogin").get("password"));
    }

    @Test
    public void leavingTheLoginScreenReportsFour() {
        initSdk();
        FenteRiaSDKPlatform.getInstance().doLogin();
        LoginActivity login = Robo.openNext(LoginActivity.class);
        // The back button reports 4 right away and closes the screen, with no server call in
        // between.
        Robo.click(login, "iv_login_back");
        assertEquals(Arrays.asList(1, 4), actions);
        assertTrue(login.isFinishing());
    }

    @Test
    public void oneClickRegistrationShowsTheAccountAndEntersTheGame() {
        initSdk();
        FenteRiaSDKPlatform.getInstance().doLogin();
        LoginActivity login = Robo.openNext(LoginActivity.class);
        Robo.click(login, "tv_one_click_registration");
        OneClickRegistrationActivity one = Robo.openNext(OneClickRegistrationActivity.class);
        TextView account = Robo.find(one, "tv_onclick_registration_account");
        TextView password = Robo.find(one, "tv_onclick_registration_password");
        // The account text has a three-character label in front of an account that begins with
        // "fr".
        Robo.idleUntil(() -> account.getText().toString().startsWith("帳號：fr"));
        // The password stays masked until the player answers the dialog.
        assertEquals("密碼：******", password.getText().toString());

        Robo.click(one, "btn_iknow");
        RichDialog dialog = (RichDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing the negative button unmasks the password, shows the note to write the details
        // down, and relabels the button.
        dialog.findViewById(R.id.btn_dialog_negative).performClick();
        TextView prompt = Robo.find(one, "tv_onclick_registration_prompt");
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("請自行記錄您的帳號密碼", prompt.getText().toString());
        assertFalse(password.getText().toString().contains("*"));
        assertEquals("进入游戏", ((TextView) Robo.find(one, "btn_iknow")).getText().toString());

        // the player leaves the app and comes back: the same account and prompt stay
        String shown = account.getText().toString();
        // Stopping and restarting the activity makes no second createUser call and keeps the
        // account and prompt on screen.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(one);
        instrumentation.callActivityOnRestart(one);
        instrumentation.callActivityOnStart(one);
        assertEquals(1, server.count("user/createUser"));
        assertEquals(shown, account.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());

        Robo.click(one, "btn_iknow");
        await(3);
        // Removing the three-character label leaves the login name that the game receives.
        assertEquals(account.getText().toString().substring(3), results.get(3).get("loginName"));
        assertTrue(one.isFinishing());

        // turned before the new account came, so nothing was saved: the account is asked for again
        OneClickRegistrationActivity turned = Robolectric.buildActivity(OneClickRegistrationActivity.class).setup(new Bundle()).get();
        // A rebuild with an empty saved-state Bundle asks the server for an account again and
        // fills the field.
        Robo.idleUntil(() -> ((TextView) Robo.find(turned, "tv_onclick_registration_account")).getText().toString().startsWith("帳號：fr"));
    }

    @Test
    public void oneClickRegistrationSavesToTheAlbumOrGoesBack() {
        initSdk();
        FenteRiaSDKPlatform.getInstance().doLogin();
        Robo.click(Robo.openNext(LoginActivity.class), "tv_one_click_registration");
        OneClickRegistrationActivity one = Robo.openNext(OneClickRegistrationActivity.class);
        // Waits until the created account is on screen, which means more text than the
        // three-character label.
        Robo.idleUntil(() -> server.count("user/createUser") == 1 && ((TextView) Robo.find(one, "tv_onclick_registration_account")).length() > 3);
        Robo.click(one, "btn_iknow");
        // The positive button goes the album route, where the two clicks below take the picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Robo.click(one, "tv_onclick_registration_account"); // two seconds on: the picture is taken
        Robo.click(one, "tv_onclick_registration_account");
        TextView prompt = Robo.find(one, "tv_onclick_registration_prompt");
        // After the picture, the prompt shows and the button reads the enter-game label, as on the
        // negative route.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("进入游戏", ((TextView) Robo.find(one, "btn_iknow")).getText().toString());

        Robo.click(one, "iv_onclick_back");
        assertTrue(one.isFinishing());
        // Going back finishes this screen and opens the account login screen again.
        Robo.openNext(LoginActivity.class);
    }

    @Test
    public void storedSessionLogsInWithoutAScreenElseTheScreenOpens() {
        loggedIn();
        // A stored, valid session is enough: doLogin gives 3 and starts no screen.
        FenteRiaSDKPlatform.getInstance().doLogin();
        await(3);
        assertEquals("player01", results.get(3).get("loginName"));
        assertNull(Robo.nextStarted());

        SPUtils.putString("token", "expired");
        FenteRiaSDKPlatform.getInstance().doLogin();
        // Once the stored token is not one the server knows, doLogin checks it through
        // user/loginInit and then opens the login screen.
        Robo.idleUntil(() -> server.count("user/loginInit") == 2 && Robo.nextStarted() != null);
    }

    @Test
    public void changeAccountAndLoginOutEndTheSession() {
        loggedIn();
        FenteRiaSDKPlatform.getInstance().changeAccount();
        // changeAccount calls user/loginOut, clears the stored login name, and opens the login
        // screen.
        Robo.idleUntil(() -> server.count("user/loginOut") == 1 && SPUtils.getLoginName().isEmpty());
        Robo.openNext(LoginActivity.class);

        loggedIn();
        FenteRiaSDKPlatform.getInstance().loginOut();
        // loginOut reports 31 and empties the stored token, after a second user/loginOut request.
        await(31);
        assertTrue(SPUtils.getToken().isEmpty());
        assertEquals(2, server.count("user/loginOut"));
    }
}
