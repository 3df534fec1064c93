/*
 * Tests the SDK's entry screens under Robolectric: the privacy prompt, login options, tourist and
 * one-key registration, the account login screen, automatic login with a cached token, logout and
 * account deletion, the heart beat and the web pages. Most tests init the SDK, open a screen with
 * Robo.openNext, act on views by id name, and check toasts, started intents, SPUtils storage, the
 * fake server and the events list. Links are checked against the config the fake server answered
 * init with, read through config(), rather than against fixed strings.
 */
package com.cylavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavio.sdk.ui.login.LoginActivity;
import com.cylavio.sdk.ui.login.LoginOptionActivity;
import com.cylavio.sdk.ui.register.BindAccountActivity;
import com.cylavio.sdk.ui.register.BindPhoneActivity;
import com.cylavio.sdk.ui.register.PrivaceActivity;
import com.cylavio.sdk.ui.register.QuickRegisterActivity;
import com.cylavio.sdk.ui.register.RegisterActivity;
import com.cylavio.sdk.ui.web.WebActivity;
import com.cylavio.sdk.ui.web.WebFullActivity;
import com.cylavio.sdk.util.AccountUtils;
import com.cylavio.sdk.util.SPUtils;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Robo;

public class CylavioLoginTest extends CylavioTestBase {

    /**
     * Reads a string from the fake server's init config; a missing key gives null from get, so
     * getAsString then throws NullPointerException.
     */
    private String config(String key) {
        return server.config.get(key).getAsString();
    }

    /**
     * Takes the next started intent and reads the page address it hands to the web screen.
     */
    private String nextUrl() {
        return Robo.nextStarted().getStringExtra(WebActivity.URL);
    }

    @Test
    public void privacyAgreeOpensOptionsLinksOpenPagesDisagreeEndsTheGame() {
        initSdk();
        CylavioSDK.getInstance().showPrivace();
        Activity privacy = Robo.openNext(PrivaceActivity.class);
        // Each link opens the web screen with its address from the config.
        Robo.click(privacy, "user_text");
        assertEquals(config("userUrl"), nextUrl());
        Robo.click(privacy, "privacy_text");
        assertEquals(config("privateUrl"), nextUrl());
        // Agreeing closes the prompt and opens the login options.
        Robo.click(privacy, "btn_agree");
        assertTrue(privacy.isFinishing());
        Robo.openNext(LoginOptionActivity.class);

        CylavioSDK.getInstance().showPrivace();
        Activity again = Robo.openNext(PrivaceActivity.class);
        // Disagreeing closes the prompt and also finishes the game's own activity.
        Robo.click(again, "btn_disagree");
        assertTrue(again.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void loginOptionsFollowTheConfigAndWantTheAgreementTicked() {
        // With a single platform listed, only the Google button stays visible.
        server.config.add("platforms", JsonParser.parseString("[{platType:1}]"));
        initSdk();
        CylavioSDK.getInstance().loginOption();
        Activity options = Robo.openNext(LoginOptionActivity.class);
        assertEquals(View.VISIBLE, Robo.find(options, "btn_google_login").getVisibility());
        assertEquals(View.GONE, Robo.find(options, "btn_facebook_login").getVisibility());

        // Pressing login with the agreement unticked opens the privacy page and ticks the box, so
        // the second press goes on to the login screen.
        Robo.click(options, "ll_login_vip");
        assertEquals(config("privateUrl"), nextUrl());
        assertTrue(((CheckBox) Robo.find(options, "sign_checkbox")).isChecked());
        Robo.click(options, "tv_sign_deal");
        assertEquals(config("privateUrl"), nextUrl());
        Robo.click(options, "ll_login_vip");
        Robo.openNext(LoginActivity.class);
    }

    @Test
    public void touristQuickRegistersThenEntersTheGame() {
        initSdk();
        CylavioSDK.getInstance().loginOption();
        Activity options = Robo.openNext(LoginOptionActivity.class);
        ((CheckBox) Robo.find(options, "sign_checkbox")).setChecked(true);
        Robo.click(options, "ll_login_tourist");
        // Tourist registration waits for the server before any screen is started.
        Robo.idleUntil(Robo::started);
        Activity quick = Robo.openNext(QuickRegisterActivity.class);
        String account = ((TextView) Robo.find(quick, "tv_account")).getText().toString();
        // The shown password matches the one the server stored for the generated account.
        assertEquals(server.user(account).get("password").getAsString(), ((TextView) Robo.find(quick, "tv_password")).getText().toString());

        // The first press only shows the tip and relabels the button as enter game; only the
        // second press logs in.
        Robo.click(quick, "btn_iknow");
        assertEquals(View.VISIBLE, Robo.find(quick, "tv_tips").getVisibility());
        assertEquals("进入游戏", ((TextView) Robo.find(quick, "btn_iknow")).getText().toString());
        assertFalse(events.contains("onLoginSuccess:" + account));
        Robo.click(quick, "btn_iknow");
        // Exactly these two events, in order, show that the tourist login was reported once.
        assertEquals(Arrays.asList("onInitSuccess", "onLoginSuccess:" + account), events);
        assertTrue(quick.isFinishing() && options.isFinishing());
    }

    @Test
    public void loginScreenFillsPicksClearsShowsAndLogsIn() {
        server.addUser("player01", "secret01");
        server.addUser("player02", "secret02");
        // Accounts are saved before init; the one added last, player01 with a wrong password,
        // fills the fields at start.
        AccountUtils.addAccount(game, "player02");
        AccountUtils.savePwd(game, "player02", "secret02");
        AccountUtils.addAccount(game, "player01");
        AccountUtils.savePwd(game, "player01", "wrong001");
        initSdk();
        LoginActivity.startActivity(game);
        LoginActivity login = Robo.openNext(LoginActivity.class);
        EditText account = Robo.find(login, "edit_text_account");
        EditText password = Robo.find(login, "edit_text_password");
        assertEquals("player01", account.getText().toString());
        assertEquals("wrong001", password.getText().toString());

        Robo.click(login, "tv_delete");
        // Joining both texts checks that both fields are empty at once.
        assertEquals("", account.getText().toString() + password.getText());
        Robo.click(login, "iv_down");
        // The popup is reached in two reflection steps, first the delegate and then its field.
        ListPopupWindow popup = Robo.field(Robo.field(login, "viewDelegate"), "listPopupWindow");
        ListView list = popup.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Position one holds player02, and picking it fills both fields from storage.
        list.performItemClick(null, 1, 1);
        assertEquals("player02", account.getText().toString());
        assertEquals("secret02", password.getText().toString());

        Robo.click(login, "iv_password_see");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        Robo.click(login, "iv_password_see");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // An empty account fails the account rule and a three-character password fails the
        // password rule; neither reaches the server.
        account.setText("");
        Robo.click(login, "btn_login");
        assertEquals("账号须为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        account.setText("player01");
        password.setText("abc");
        Robo.click(login, "btn_login");
        assertEquals("密码须为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("/api/auth/login"));
        password.setText("wrong001");
        Robo.click(login, "btn_login");
        // The wrong saved password is refused by the server.
        Robo.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        password.setText("secret01");
        Robo.click(login, "btn_login");
        Robo.idleUntil(() -> events.contains("onLoginSuccess:player01"));
        // A successful login caches the server's token under CACHE_TOKEN and saves the working
        // password over the wrong one.
        assertEquals(server.user("player01").get("token").getAsString(), SPUtils.getString(game, "CACHE_TOKEN", ""));
        assertEquals("secret01", AccountUtils.getPwd(game, "player01"));
        assertTrue(login.isFinishing());
        Robo.openNext(BindPhoneActivity.class); // the config asks for a phone; no ID card
    }

    @Test
    public void registerFromTheLoginScreenAndTheRegisterScreen() {
        initSdk();
        LoginActivity.startActivity(game);
        Activity login = Robo.openNext(LoginActivity.class);
        // Registering from the login screen uses the typed fields and logs the new account in.
        type(login, "edit_text_account", "newbie01");
        type(login, "edit_text_password", "secret01");
        Robo.click(login, "tv_account_register");
        Robo.idleUntil(() -> events.contains("onLoginSuccess:newbie01"));
        assertEquals("secret01", server.user("newbie01").get("password").getAsString());

        RegisterActivity.startActivity(game);
        Activity register = Robo.openNext(RegisterActivity.class);
        EditText password = Robo.find(register, "edit_text_password");
        Robo.click(register, "tv_view");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        Robo.click(register, "tv_user_protocol");
        assertEquals(config("userUrl"), nextUrl());
        // An empty account fails before any request.
        Robo.click(register, "btn_register");
        assertEquals("请输入6-20位字母或数字的账号", ShadowToast.getTextOfLatestToast());
        type(register, "edit_text_account", "newbie02");
        password.setText("secret02");
        Robo.click(register, "btn_register");
        Robo.idleUntil(() -> events.contains("onLoginSuccess:newbie02"));
        assertTrue(register.isFinishing());

        // one-key: the generated account and password are shown, and entering the game logs in
        RegisterActivity.startActivity(game);
        Robo.click(Robo.openNext(RegisterActivity.class), "tv_one_key_register");
        Robo.idleUntil(Robo::started);
        Activity quick = Robo.openNext(QuickRegisterActivity.class);
        String account = ((TextView) Robo.find(quick, "tv_account")).getText().toString();
        assertEquals(server.user(account).get("password").getAsString(), ((TextView) Robo.find(quick, "tv_password")).getText().toString());
        // Three events so far: init and the logins from the two registrations; the quick screen
        // adds nothing until its second press.
        assertEquals(3, events.size());
        Robo.click(quick, "btn_iknow");
        Robo.click(quick, "btn_iknow");
        assertEquals("onLoginSuccess:" + account, events.get(3));
    }

    @Test
    public void autoLoginWithTheCachedTokenElseFailsAndClears() {
        loggedIn("player01", "secret01");
        // createTime is set eight days back in seconds: now divided by 1000, minus 8 × 86400.
        server.user("player01").addProperty("createTime", System.currentTimeMillis() / 1000 - 8 * 86400);
        // Takes the screen opened by the first login, so the next intents seen are those from the
        // automatic login.
        Robo.nextStarted();
        // With the user cleared but the token still cached, loginOption logs in with the token
        // instead of showing a screen.
        CylavioSDK.getInstance().setUser(null);
        events.clear();
        CylavioSDK.getInstance().loginOption();
        Robo.idleUntil(() -> events.contains("onLoginSuccess:player01"));
        // the newest first: bind account (no openId, older than bindAccountTime), then the phone
        assertEquals(BindAccountActivity.class.getName(), Robo.nextStarted().getComponent().getClassName());
        assertEquals(BindPhoneActivity.class.getName(), Robo.nextStarted().getComponent().getClassName());

        SPUtils.putString(game, "CACHE_TOKEN", "expired");
        CylavioSDK.getInstance().loginOption();
        Robo.idleUntil(() -> events.contains("onLoginFail"));
        // A failed token login leaves the cache set to empty, which the "x" default tells apart
        // from a missing key.
        assertEquals("", SPUtils.getString(game, "CACHE_TOKEN", "x"));
        assertNull(CylavioSDK.getInstance().getUser());
    }

    @Test
    public void loginOptionBeforeInitWaitsForIt() {
        // loginOption called right after init, before its reply, is held until init succeeds and
        // then opens the options screen.
        CylavioSDK.getInstance().init(game, listener);
        CylavioSDK.getInstance().loginOption();
        Robo.idleUntil(() -> events.contains("onInitSuccess"));
        Robo.idleUntil(Robo::started);
        Robo.openNext(LoginOptionActivity.class);
    }

    @Test
    public void logoutAndDeleteAccount() {
        initSdk();
        // Without a login, delete is refused locally and nothing is sent.
        CylavioSDK.getInstance().delUser();
        assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("/api/user/del_user"));

        loggedIn("player01", "secret01");
        CylavioSDK.getInstance().logout();
        assertTrue(events.contains("onLogoutSuccess"));
        // Logout empties the cached token and drops the user.
        assertEquals("", SPUtils.getString(game, "CACHE_TOKEN", "x"));
        assertNull(CylavioSDK.getInstance().getUser());

        loggedIn("player02", "secret02");
        String token = SPUtils.getString(game, "CACHE_TOKEN", "");
        SPUtils.putString(game, "CACHE_TOKEN", "expired");
        // With the expired token the delete fails; restoring the real token lets it succeed, and
        // the server then has no such user.
        CylavioSDK.getInstance().delUser();
        Robo.idleUntil(() -> events.contains("onDelAccoutFail"));
        SPUtils.putString(game, "CACHE_TOKEN", token);
        CylavioSDK.getInstance().delUser();
        Robo.idleUntil(() -> events.contains("onDelAccountSuccess"));
        assertNull(server.user("player02"));
    }

    @Test
    public void heartBeatRunsOnItsIntervalWhileLoggedIn() {
        TestScheduler clock = new TestScheduler();
        // Any interval on the computation scheduler now moves only when the test advances this
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // subscriptions made at once, so the interval starts at the login and not later on an io thread
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            loggedIn("player01", "secret01");
            // No beat at 299 s, one at 300 s; after logout another 600 s add none, so the beat
            // stops with the session.
            clock.advanceTimeBy(299, TimeUnit.SECONDS);
            Robo.idleUntil(() -> true);
            assertEquals(0, server.count("/api/user/heart_beat"));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Robo.idleUntil(() -> server.count("/api/user/heart_beat") == 1);
            CylavioSDK.getInstance().logout();
            clock.advanceTimeBy(600, TimeUnit.SECONDS);
            Robo.idleUntil(() -> true);
            assertEquals(1, server.count("/api/user/heart_beat"));
        } finally {
            // Resetting restores the real schedulers even if an assertion failed.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void webPagesLoadGoBackAndReturnTheChosenFile() {
        initSdk();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL, "http://127.0.0.1/a");
        // The page is built directly with its URL extra, not through the SDK.
        Activity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView web = Robo.find(page, "web_view");
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/a"); // the page went on to b
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        // With two history entries, back goes back inside the page and leaves the screen open;
        // btn_iknow then closes it.
        Robo.click(page, "vi_web_back");
        assertFalse(page.isFinishing());
        Robo.click(page, "btn_iknow");
        assertTrue(page.isFinishing());

        List<Uri[]> chosen = new ArrayList<>();
        // The callback is chosen::add, so the Uri array handed back lands in chosen.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picker's result carries one data URI, which comes back as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Uri.parse("content://files/1"), chosen.get(0)[0]);

        Intent full = new Intent(RuntimeEnvironment.getApplication(), WebFullActivity.class).putExtra(WebFullActivity.URL, "http://127.0.0.1/c");
        Activity fullPage = Robolectric.buildActivity(WebFullActivity.class, full).setup().get();
        assertEquals("http://127.0.0.1/c", shadowOf((WebView) Robo.find(fullPage, "web_view")).getLastLoadedUrl());
        // Back on the full-screen page, with no history pushed, closes it.
        Robo.click(fullPage, "vi_web_back");
        assertTrue(fullPage.isFinishing());
    }
}
