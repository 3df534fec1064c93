package com.cylavio.sdk;

import android.app.Activity;

import com.cylavio.sdk.config.CylavioConfig;
import com.cylavio.sdk.entity.User;
import com.cylavio.sdk.facebook.FacebookLogin;
import com.cylavio.sdk.google.GoogleBilling;
import com.cylavio.sdk.google.GoogleLogin;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.listener.CylavioListener;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CylavioServer;
import support.Robo;

/** A game activity, the SDK set up as a game sets it up, and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class CylavioTestBase {
    protected CylavioServer server;
    protected Activity game;
    /** The callbacks the game received, in order. */
    protected final List<String> events = new ArrayList<>();
    protected final CylavioListener listener = new CylavioListener() {
        public void onInitSuccess() { events.add("onInitSuccess"); }
        public void onInitFail() { events.add("onInitFail"); }
        public void onLoginSuccess(User user) { events.add("onLoginSuccess:" + user.account); }
        public void onLoginFail() { events.add("onLoginFail"); }
        public void onLogoutSuccess() { events.add("onLogoutSuccess"); }
        public void onLogoutFail() { events.add("onLogoutFail"); }
        public void onPaySuccess() { events.add("onPaySuccess"); }
        public void onPayFail() { events.add("onPayFail"); }
        public void onDelAccountSuccess() { events.add("onDelAccountSuccess"); }
        public void onDelAccoutFail() { events.add("onDelAccoutFail"); }
    };

    @Before
    public void startSdk() throws Exception {
        server = new CylavioServer();
        System.setProperty("cylavio.host", server.url());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        newStart();
    }

    /** Fresh SDK singletons set up as the game sets them up, as on a new start; what the game saved stays. */
    protected void newStart() {
        Robo.setStatic(CylavioSDK.class, "instance", null);
        Robo.setStatic(UIMgr.class, "instance", null);
        Robo.setStatic(Api.class, "instance", null);
        Robo.setStatic(WaitDialog.class, "waitDialog", null);
        Robo.setStatic(ViewUtils.class, "lastClickTime", 0L);
        Robo.setStatic(GoogleBilling.class, "instance", null);
        Robo.setStatic(GoogleLogin.class, "mInstance", null);
        Robo.setStatic(FacebookLogin.class, "mInstance", null);
        CylavioSDK.getInstance().setSdkConfig(CylavioConfig.newBuilder().setAppId("demo-app").builder());
    }

    @After
    public void stopServer() {
        server.close();
        System.clearProperty("cylavio.host");
    }

    /** Types into an EditText found by id name, which must have a width on screen for the player to use it. */
    protected static void type(Activity screen, String idName, String text) {
        android.widget.EditText field = Robo.find(screen, idName);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertTrue(idName + " has no width on screen", field.getWidth() > 0);
        field.setText(text);
    }

    /** init, then a login through the SDK's login screen with an account the server has. */
    protected void loggedIn(String account, String password) {
        server.addUser(account, password);
        if (!CylavioSDK.getInstance().isInit()) initSdk();
        com.cylavio.sdk.ui.login.LoginActivity.startActivity(game);
        Activity login = Robo.openNext(com.cylavio.sdk.ui.login.LoginActivity.class);
        type(login, "edit_text_account", account);
        type(login, "edit_text_password", password);
        Robo.click(login, "btn_login");
        Robo.idleUntil(() -> events.contains("onLoginSuccess:" + account));
    }

    /** init as the game calls it, until the listener hears back. */
    protected void initSdk() {
        CylavioSDK.getInstance().init(game, listener);
        Robo.idleUntil(() -> events.contains("onInitSuccess") || events.contains("onInitFail"));
    }
}
