/*
 * Checks the SDK's lower layers under Robolectric: init against the fake server, how the HTTP
 * layer turns a refusal into an error and sends the cached token, the input rules, and closing the
 * SDK's screens. Tests call CylavioSDK, Api, InputUtils and UIMgr directly rather than through
 * screens, and wait with Robo.idleUntil for replies delivered on the main thread.
 */
package com.cylavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cylavio.sdk.entity.BaseRequest;
import com.cylavio.sdk.entity.HeartBeatRequest;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.exception.CodeException;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.ui.register.PrivaceActivity;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import support.Robo;

public class CylavioPlumbingTest extends CylavioTestBase {

    @Test
    public void initReachesSuccessAndHoldsTheServersConfig() {
        CylavioSDK.getInstance().init(game, listener);
        // The wait dialog is already showing before any idling, so it appears before the reply.
        assertTrue("wait dialog during init", ShadowDialog.getLatestDialog().isShowing());
        Robo.idleUntil(() -> !events.isEmpty());

        assertEquals(Arrays.asList("onInitSuccess"), events);
        assertTrue(CylavioSDK.getInstance().isInit());
        // The product ids and bindPhone come from the server's config.
        assertEquals(Arrays.asList("gem_60", "gem_300"), CylavioSDK.getInstance().getAppConfig().productIds);
        assertTrue(CylavioSDK.getInstance().getAppConfig().bindPhone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the request carried the game's appId and the device
        assertEquals("demo-app", server.lastBody.get("/api/app/init").get("appId").getAsString());
        assertFalse(server.lastBody.get("/api/app/init").get("deviceId").getAsString().isEmpty());
    }

    @Test
    public void initWithTheServerDownReachesFail() {
        // With the server closed, init reports failure.
        server.close();
        initSdk();
        assertEquals(Arrays.asList("onInitFail"), events);
        assertFalse(CylavioSDK.getInstance().isInit());
        // a login asked for after the failed init ends in a failure, not in a wait without end
        CylavioSDK.getInstance().loginOption();
        Robo.idleUntil(() -> events.contains("onLoginFail"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedReplyReachesObserverAsCodeExceptionAndCachedTokenIsSent() {
        initSdk();
        List<Throwable> errors = new ArrayList<>();
        // Right after init no token is cached, so get_user_info is refused, and the recorded call
        // ends in null.
        Api.request().get_user_info(new BaseRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        errors.add(e);
                    }
                });
        Robo.idleUntil(() -> !errors.isEmpty());
        // The observer's onError gets a CodeException holding the server's code as a string and
        // its message.
        CodeException refused = (CodeException) errors.get(0);
        assertEquals("40100", refused.code());
        assertEquals("登录已失效，请重新登录", refused.getMessage());
        assertTrue(server.calls.contains("/api/auth/get_user_info null"));

        // Once a token is cached under CACHE_TOKEN, the next request carries it, as the recorded
        // call shows.
        SPUtils.putString(game, "CACHE_TOKEN", "abc123");
        Api.request().heart_beat(new HeartBeatRequest()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomObserver<Object>());
        Robo.idleUntil(() -> server.count("/api/user/heart_beat") == 1);
        assertTrue(server.calls.contains("/api/user/heart_beat sdk abc123"));
    }

    @Test
    public void inputRules() {
        // Accounts and passwords share one rule: 6 to 20 letters or digits. Five or 21 characters,
        // a space, an underscore, Chinese characters, empty and null all fail.
        for (String ok : new String[]{"abc123", "ABCDEF", "a1b2c3d4e5f6g7h8i9j0"}) {
            assertTrue(ok, InputUtils.checkAccount(ok));
            assertTrue(ok, InputUtils.checkPassword(ok));
        }
        for (String bad : new String[]{"", null, "abc12", "a1b2c3d4e5f6g7h8i9j0k", "abc 123", "abc_123", "账号123456"}) {
            assertFalse(bad, InputUtils.checkAccount(bad));
            assertFalse(bad, InputUtils.checkPassword(bad));
        }
        // An email needs both an at sign and a dot after it.
        assertTrue(InputUtils.checkEmail("player.one@example.com"));
        assertFalse(InputUtils.checkEmail("player.example.com"));
        assertFalse(InputUtils.checkEmail("player@example"));
        // An 11-digit phone passes; five digits or a letter fails.
        assertTrue(InputUtils.checkPhone("13800138000"));
        assertFalse(InputUtils.checkPhone("12345"));
        assertFalse(InputUtils.checkPhone("1380013800a"));
        // A name needs at least two Chinese characters; Latin letters fail.
        assertTrue(InputUtils.checkName("张三"));
        assertFalse(InputUtils.checkName("张"));
        assertFalse(InputUtils.checkName("Zhang San"));
        // ID numbers pass at 15 or 18 characters, with X allowed last; 16 characters or a final Y
        // fail.
        assertTrue(InputUtils.checkIDCard("11010519491231002X"));
        assertTrue(InputUtils.checkIDCard("110105491231002"));
        assertFalse(InputUtils.checkIDCard("1101051949123100"));
        assertFalse(InputUtils.checkIDCard("11010519491231002Y"));
    }

    @Test
    public void closingTheSdkScreensKeepsTheGamesActivity() {
        initSdk();
        CylavioSDK.getInstance().showPrivace();
        Activity privacy = Robo.openNext(PrivaceActivity.class);
        // While shown, the SDK screen is the current activity.
        assertSame(privacy, UIMgr.getInstance().currentActivity());

        // finishAllActivity closes the SDK screens only: the game stays open, becomes current
        // again, and nothing new is started.
        UIMgr.getInstance().finishAllActivity();
        assertTrue(privacy.isFinishing());
        assertFalse(game.isFinishing());
        assertSame(game, UIMgr.getInstance().currentActivity());
        assertNull(Robo.nextStarted());
    }
}
