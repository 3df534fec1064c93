package com.fenteria.fenteria;

import android.app.Activity;

import com.fenteria.fenteria.billingnew.GooglePayUtil;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.view.NewRichDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.FenteRiaServer;
import support.Robo;

/** A game activity, the FenteRia SDK with the game's listener, and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class FenteRiaTestBase {
    protected FenteRiaServer server;
    protected Activity game;
    /** The action codes the game's listener received, and the map of the last of each. */
    protected final List<Integer> actions = new ArrayList<>();
    protected final Map<Integer, Map<String, String>> results = new HashMap<>();
    protected final FenteRiaSDKListener listener = (action, map) -> {
        actions.add(action);
        results.put(action, map);
    };

    @Before
    public void startSdk() throws Exception {
        server = new FenteRiaServer();
        System.setProperty("fenteria.http_url", server.url());
        Robo.setStatic(FenteRiaSDKPlatform.class, "instance", null);
        Robo.setStatic(GooglePayUtil.class, "instance", null);
        Robo.setStatic(GooglePayUtil.class, "orderNoMap", new HashMap<String, String>());
        Robo.setStatic(NewRichDialogUtils.class, "dialog", null);
        Robo.setStatic(MyToast.class, "toast", null);
        Robo.setStatic(MViewUtils.class, "lastClickTime", 0L);
        Robo.setStatic(FaceBookUtils.class, "instance", null);
        Robo.setStatic(GoogleUtils.class, "instance", null);
        // a normal permission, granted at install on a device (Facebook's dialogs check it)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.INTERNET);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FenteRiaSDKPlatform.getInstance().setListener(listener);
    }

    @After
    public void stopServer() {
        server.close();
        System.clearProperty("fenteria.http_url");
    }

    /** init as the game calls it; its sys/init reply is awaited. */
    protected void initSdk() {
        FenteRiaSDKPlatform.getInstance().init();
        Robo.idleUntil(() -> !com.fenteria.fenteria.utils.SPUtils.getString("protocolUrl").isEmpty());
    }

    /** Waits for an action code to reach the game. */
    protected void await(int action) {
        try {
            Robo.idleUntil(() -> actions.contains(action));
        } catch (AssertionError e) {
            throw new AssertionError("no action " + action + " among " + actions, e);
        }
    }

    /** A player who logged in with an account: the session stored as the login screen stores it. */
    protected void loggedIn() {
        server.addAccount("player01", "secret01");
        initSdk();
        FenteRiaSDKPlatform.getInstance().doLogin();
        com.fenteria.fenteria.activity.LoginActivity login = Robo.openNext(com.fenteria.fenteria.activity.LoginActivity.class);
        ((android.widget.EditText) Robo.find(login, "et_login_account")).setText("player01");
        ((android.widget.EditText) Robo.find(login, "et_login_password")).setText("secret01");
        Robo.click(login, "btn_login");
        await(3);
        actions.clear();
    }
}
