package com.belsatec.poc.alpha;

import android.app.Activity;

import com.belsatec.tpsdktools.impl.TpSdkTools;
import com.fenteria.fenteria.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.FenteRiaServer;
import support.Robo;

/**
 * Start command of the game (see README): the FenteRia stand-in server, then the launcher
 * UnityPlayerActivity under Robolectric. It does the Unity game's part and no more: it names its
 * game object and calls login. PNGs of the game and of the login screen over it go to target/;
 * what the game's object receives is printed by the Unity stand-in ([UnitySendMessage] lines).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameStart {

    @Test
    public void start() throws Exception {
        try (FenteRiaServer server = new FenteRiaServer()) {
            System.setProperty("fenteria.http_url", server.url());
            UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            System.out.println("[game] started: " + Robo.png(game, "game-start").getAbsolutePath());
            game.setUnityGameObjectName("SdkManager");
            TpSdkTools.getInstance().login();
            Robo.idleUntil(() -> server.count("sys/init") == 1);
            Activity login = Robo.openNext(LoginActivity.class);
            System.out.println("[game] screen: " + login.getClass().getName() + ", " + Robo.png(login, "game-login").getAbsolutePath());
        }
    }
}
