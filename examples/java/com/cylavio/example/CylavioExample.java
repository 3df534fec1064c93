package com.cylavio.example;

import android.app.Activity;

import com.cylavio.sdk.ui.register.PrivaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.CylavioServer;
import support.Robo;

/**
 * Start command of the Cylavio SDK's example (see README): the stand-in server, then the host
 * activity under Robolectric; writes PNGs of what shows to target/ and prints the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CylavioExample {

    @Test
    public void start() throws Exception {
        try (CylavioServer server = new CylavioServer()) {
            System.setProperty("cylavio.host", server.url());
            ExampleHostActivity host;
            synchronized (server) { // holds the server's reply to init while the wait dialog is drawn
                host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
                System.out.println("[example] wait dialog showing during init: " + ShadowDialog.getLatestDialog().isShowing()
                        + ", " + Robo.png(host, "cylavio-example-init").getAbsolutePath());
            }
            Robo.idleUntil(() -> !host.callbacks.isEmpty());
            Activity privacy = Robo.openNext(PrivaceActivity.class);
            System.out.println("[example] screen: " + privacy.getClass().getSimpleName() + ", "
                    + Robo.png(privacy, "cylavio-example").getAbsolutePath());
            System.out.println("[example] callbacks: " + host.callbacks);
        }
    }
}
