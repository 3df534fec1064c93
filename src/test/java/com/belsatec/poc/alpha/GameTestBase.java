/*
 * Sets up each game test. It clears the TpSdkTools and PotcSdk singletons, taps System.out to
 * collect the game's results, launches UnityPlayerActivity, and names its game object. The game's
 * results are read back from printed UnitySendMessage lines, parsed as JSON, and collected in
 * received in arrival order.
 */
package com.belsatec.poc.alpha;

import com.belsatec.sdks.potc.PotcSdk;
import com.belsatec.tpsdktools.impl.TpSdkTools;
import com.fenteria.fenteria.FenteRiaTestBase;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.Robo;

/** The game's launcher with its Unity game object named, over the FenteRia stand-in server. */
public abstract class GameTestBase extends FenteRiaTestBase {
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;
    /** The results the game's object received through UnitySendMessage, as JSON. */
    protected final List<JSONObject> received = new ArrayList<>();
    /**
     * The real System.out, echoed to by the tap and restored after each test.
     */
    private PrintStream stdout;

    @Before
    public void startGame() {
        // Nulling both singleton fields makes each test build fresh instances instead of reusing
        // state from an earlier test.
        Robo.setStatic(TpSdkTools.class, "instance", null);
        Robo.setStatic(PotcSdk.class, "instance", null);
        stdout = System.out;
        // Every byte is echoed to the real output, and bytes are gathered until a newline ends the
        // line.
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                stdout.write(b);
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                // Decoding the whole line at once keeps multi-byte UTF-8 characters intact even
                // though they arrive one byte at a time.
                String text = line.toString(StandardCharsets.UTF_8);
                line.reset();
                String prefix = "[UnitySendMessage] SdkManager.OnResult ";
                // The prefix matches the object name set below, so only OnResult messages for
                // "SdkManager" are parsed.
                if (text.startsWith(prefix)) {
                    try {
                        received.add(new JSONObject(text.substring(prefix.length())));
                    } catch (Exception e) {
                        // A matching line that is not valid JSON fails the test from inside the
                        // print call.
                        throw new AssertionError(text, e);
                    }
                }
            }
        }, true));
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // The name is set after setup has already created, started and resumed the activity.
        activity.setUnityGameObjectName("SdkManager");
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** The first result with the code, once the game has it. */
    protected JSONObject awaitResult(int code) {
        Robo.idleUntil(() -> codes().contains(code));
        // indexOf finds the first match, and received only grows, so that index in codes lines up
        // with received.
        return received.get(codes().indexOf(code));
    }

    protected List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        // Iterating a copy keeps a result added during the loop from breaking it; a result without
        // a code counts as 0.
        for (JSONObject result : new ArrayList<>(received)) codes.add(result.optInt("code"));
        return codes;
    }
}
