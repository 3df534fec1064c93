/*
 * Tests the SDK jobs that open another screen and get their answer back through an activity
 * result: account binding, Facebook sharing, the integrated share page and the invitation page.
 * Robolectric shadows take each started-for-result intent and send back a result, either canceled
 * or one built with Facebook's NativeProtocol. The game's listener collects action codes, while a
 * separate share listener collects only its own codes in shares. The server's lists and counts
 * decide which rows, images and buttons the pages show.
 */
package com.fenteria.fenteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatec.poc.alpha.GameTestBase;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.fenteria.fenteria.activity.AmwayInvitationActivity;
import com.fenteria.fenteria.activity.BindAccountActivity;
import com.fenteria.fenteria.activity.FacebookIntegratedActivity;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.FenteRiaSDKShareListener;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import support.Robo;

/** The jobs whose third-party screens answer through the game's activity result. */
public class FenteRiaShareTest extends GameTestBase {
    /**
     * Codes received by the share listener, in order; they are kept apart from the game's actions.
     */
    private final List<Integer> shares = new ArrayList<>();

    @Before
    public void listen() {
        // Both listeners are set, and the cast picks the share-listener overload of setListener
        // for the lambda.
        FenteRiaSDKPlatform.getInstance().setListener(listener);
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKShareListener) (action, map) -> shares.add(action));
    }

    /** Facebook's share screen answers: shared, cancelled, or failed. */
    private static void answer(Activity host, int resultCode, Bundle shared, FacebookException error) {
        // peek leaves the intent in place, so polling does not use it up before the Facebook
        // screen shows up.
        Robo.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null
                && FacebookActivity.class.getName().equals(shadowOf(host).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult share = shadowOf(host).getNextStartedActivityForResult();
        // The result intent carries either the shared Bundle or the error, the two cases that tell
        // shared from failed.
        shadowOf(host).receiveResult(share.intent, resultCode, NativeProtocol.createProtocolResultIntent(share.intent, shared, error));
    }

    /**
     * Returns the resource id that the view's background, or the ImageView's image, was created
     * from. This lets the tests check which picture a row shows.
     */
    private static int resId(View view, boolean background) {
        return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bindAccountChecksThenBindsTheSignedInAccount() {
        // Before any login, bindAccount reports 49 and opens nothing.
        FenteRiaSDKPlatform.getInstance().bindAccount();
        await(49);
        loggedIn();
        FenteRiaSDKPlatform.getInstance().bindAccount();
        Robo.idleUntil(Robo::started);
        Activity bind = Robo.openNext(BindAccountActivity.class);
        Robo.click(bind, "btn_bind_facebook");
        // A canceled Facebook sign-in reports 46 and keeps the bind screen open for another try.
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        await(46);
        Robo.click(bind, "btn_bind_google");
        // A Google sign-in for account g-9 reports 47, and the server then records the binding as
        // "2:g-9".
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_OK, Robo.googleSignedIn("g-9"));
        await(47);
        assertEquals("2:g-9", server.binding("player01"));
        assertTrue(bind.isFinishing());

        // Drains every started intent so that the started() check at the end sees only what the
        // next bindAccount opens.
        while (Robo.nextStarted() != null) {
            // the sign-in screens started above
        }
        FenteRiaSDKPlatform.getInstance().bindAccount(); // already bound: nothing opens
        // The third bindingCheck is the answer this call acts on.
        Robo.idleUntil(() -> server.count("user/bindingCheck") == 3);
        // An always-true condition, so the wait returns at once before the check that nothing was
        // started.
        Robo.idleUntil(() -> true);
        assertFalse(Robo.started());
    }

    @Test
    public void doShareOpensFacebooksDialogAndItsResultReachesTheGame() {
        // Before any login, doShare reports 36.
        FenteRiaSDKPlatform.getInstance().doShare(activity, new HashMap<>());
        await(36);
        loggedIn();
        FenteRiaSDKPlatform.getInstance().doShare(activity, new HashMap<>());
        // A share that comes back with a Bundle and no error reports 35.
        answer(activity, Activity.RESULT_OK, new Bundle(), null);
        await(35);
        FenteRiaSDKPlatform.getInstance().setShare(activity, "quote", server.url() + "web/share.html", new HashMap<>());
        // A cancel reports 30.
        answer(activity, Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException());
        await(30);
        // Clearing the list means the 36 awaited next can only come from the failed share, not
        // from the one before login.
        actions.clear();
        FenteRiaSDKPlatform.getInstance().setShareAct(activity, "quote", server.url() + "web/share.html", new HashMap<>());
        answer(activity, Activity.RESULT_OK, null, new FacebookException("share failed"));
        await(36);
    }

    @Test
    public void shareIntegratedListsTheActivitiesAndItsSharesReachTheShareListener() {
        // Before any login, doShareIntegrated reports 30.
        FenteRiaSDKPlatform.getInstance().doShareIntegrated(new HashMap<>());
        await(30);
        loggedIn();
        JsonArray activities = server.activities;
        // With no activities on the server the page does not open, as the checks below show; the
        // list is put back afterwards.
        server.activities = new JsonArray();
        FenteRiaSDKPlatform.getInstance().doShareIntegrated(new HashMap<>());
        Robo.idleUntil(() -> server.count("activity/getAllActivitys") == 2);
        Robo.idleUntil(() -> true);
        assertFalse(Robo.started());

        server.activities = activities;
        FenteRiaSDKPlatform.getInstance().doShareIntegrated(new HashMap<>());
        Robo.idleUntil(Robo::started);
        Activity page = Robo.openNext(FacebookIntegratedActivity.class);
        RecyclerView likes = Robo.find(page, "rv_like_gift");
        // Row status images follow the server's list: the first like row is completed and the
        // second is still undone.
        assertEquals(R.mipmap.iv_completed, resId(likes.getChildAt(0).findViewById(R.id.iv_status), true));
        assertEquals(R.mipmap.iv_undone, resId(likes.getChildAt(1).findViewById(R.id.iv_status), true));
        RecyclerView invitations = Robo.find(page, "rv_invitation");
        View reached = invitations.getChildAt(0).findViewById(R.id.btn_invitation); // needs 5, 12 likes
        // The reached invitation button is drawn gray and the one not yet reached is drawn blue.
        assertEquals(R.drawable.shape_solid_4_gray, resId(reached, true));
        assertEquals(R.drawable.shape_solid_4_blue, resId(invitations.getChildAt(1).findViewById(R.id.btn_invitation), true));
        // Clicking the reached button sends activity/toInvitation.
        reached.performClick();
        Robo.idleUntil(() -> server.count("activity/toInvitation") == 1);

        Robo.click(page, "btn_integrated_share");
        answer(page, Activity.RESULT_OK, new Bundle(), null);
        // A successful share from the page sends activity/toShare once and gives 51 to the share
        // listener.
        Robo.idleUntil(() -> shares.contains(51));
        assertEquals(1, server.count("activity/toShare"));
        Robo.click(page, "btn_integrated_share");
        answer(page, Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException());
        // A canceled share gives 52 to the share listener.
        assertEquals(52, (int) shares.get(shares.size() - 1));
    }

    @Test
    public void amwayInvitationListsRewardsAndPlayersAndClaimsARow() {
        loggedIn();
        Map<String, String> game = new HashMap<>();
        game.put("roleId", "r1");
        // doAmwayInvitation puts the login name into the map the caller passed in and sends it as
        // JSON in the started intent.
        FenteRiaSDKPlatform.getInstance().doAmwayInvitation(game);
        assertEquals("player01", game.get("loginName"));
        Intent opened = Robo.nextStarted();
        assertTrue(opened.getStringExtra(MyApp.EXTRA_JSON).contains("\"loginName\":\"player01\""));
        // nextStarted consumed the intent, so the page is built by hand with it.
        Activity page = org.robolectric.Robolectric.buildActivity(AmwayInvitationActivity.class, opened).setup().get();
        RecyclerView rewards = Robo.find(page, "rv_amway_award");
        RecyclerView players = Robo.find(page, "rv_amway_nvit");
        // Waits until both lists have loaded from the server: three reward rows and two players.
        Robo.idleUntil(() -> rewards.getChildCount() == 3 && players.getChildCount() == 2);
        // The expected image for each reward row, in row order: received, can claim, and not yet
        // claimable.
        int[] shown = {R.mipmap.iv_btn_received, R.mipmap.iv_btn_draw, R.mipmap.iv_btn_not_draw};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], resId(rewards.getChildAt(i).findViewById(R.id.item_iv_btn_draw), false));
        }
        assertEquals("小明", ((TextView) players.getChildAt(0).findViewById(R.id.item_tv_name)).getText().toString());
        assertEquals("Lv.35", ((TextView) players.getChildAt(0).findViewById(R.id.item_tv_level)).getText().toString());

        rewards.getChildAt(0).findViewById(R.id.item_iv_btn_draw).performClick(); // received: nothing to claim
        // Claiming row 1 sends invite/toReward for activity 12, moves that reward to status 2 on
        // the server, and redraws the row as received.
        View claim = rewards.getChildAt(1).findViewById(R.id.item_iv_btn_draw);
        claim.performClick();
        Robo.idleUntil(() -> resId(claim, false) == R.mipmap.iv_btn_received);
        assertEquals(1, server.count("invite/toReward"));
        assertEquals("12", server.lastParams.get("invite/toReward").get("activityId"));
        assertEquals(2, (int) server.rewardStatus("12"));
    }
}
