/*
 * Builds the page from two JSON extras: the activities list fills the like gift and invitation
 * lists, and the share parameters become shareMap, which every server request here starts from.
 * The share button hands the like gift's content and link to FenteRiaSDKPlatform. The share result
 * comes back through onShareResult, which reports success only after the server has counted the
 * share. Invitation requests and share counts both go through post, which shows the server's
 * message on success.
 */
package com.fenteria.fenteria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.adapter.InvitationPackageAdapter;
import com.fenteria.fenteria.adapter.LikeGiftPackageAdapter;
import com.fenteria.fenteria.entity.AllActivitysBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.SPluginWrapper;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The activities page (Facebook integrated): the like gift packages, the invitation packages and the
 * share, from the activities and share parameters it is given as JSON.
 */
public class FacebookIntegratedActivity extends ActivityBase {
    private Map<String, String> shareMap;
    /**
     * Set only when a like gift activity appears in the list; the share button and the invitation
     * praise count both read it.
     */
    private AllActivitysBean.DataBean likeGift;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_facebook_integrated;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        AllActivitysBean activities = JsonUtils.fromJson(getIntent().getStringExtra(MyApp.EXTRA_JSON), AllActivitysBean.class);
        shareMap = JsonUtils.getMap(getIntent().getStringExtra(MyApp.EXTRA_SHARE_JSON));
        // When JsonUtils.getMap gives null, requests go out with no share parameters.
        if (shareMap == null) shareMap = new HashMap<>();
        findViewById(R.id.iv_integrated_back).setOnClickListener(view -> finish());
        RecyclerView likeList = findViewById(R.id.rv_like_gift);
        likeList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView invitationList = findViewById(R.id.rv_invitation);
        invitationList.setLayoutManager(new LinearLayoutManager(this));
        // Activities of any other type are skipped; if a type appears twice, the later one's title
        // and adapter replace the earlier.
        for (AllActivitysBean.DataBean activity : activities.getData()) {
            if (activity.getType() == AllActivitysBean.TYPE_LIKE_GIFT) {
                likeGift = activity;
                ((TextView) findViewById(R.id.tv_like_gift_title)).setText(activity.getTitle());
                likeList.setAdapter(new LikeGiftPackageAdapter(this, activity.getChList()));
            } else if (activity.getType() == AllActivitysBean.TYPE_INVITATION) {
                ((TextView) findViewById(R.id.tv_invitation_list_title)).setText(activity.getTitle());
                // Depends on list order: with a like gift (praiseNum 12) before an invitation
                // (praiseNum 3), the invitation list gets 12; with the invitation first, likeGift
                // is still null and it gets 3.
                int praiseNum = likeGift != null ? likeGift.getPraiseNum() : activity.getPraiseNum();
                invitationList.setAdapter(new InvitationPackageAdapter(this, activity.getChList(), praiseNum));
            }
        }
        findViewById(R.id.btn_integrated_share).setOnClickListener(view -> {
            // Until a like gift has been found, the button does nothing.
            if (!MViewUtils.isFastClick() && likeGift != null) {
                FenteRiaSDKPlatform.getInstance().setShareAct(this, likeGift.getContent(), likeGift.getLinkUrl(), shareMap);
            }
        });
    }

    /** An invitation package's button: asks the server to invite for it. */
    public void onClickRequestButton() {
        // With no follow-up, a failed invitation request reports nothing to the share listener.
        post(ApiConfig.ACTIVITY_TOINVITATION, null);
    }

    /** The share dialog's result: a share counts with the server, then reaches the share listener. */
    public void onShareResult(boolean shared) {
        if (shared) {
            // Success reaches the share listener only once the server has accepted the share; if
            // that request fails, post reports failure instead.
            post(ApiConfig.ACTIVITY_TOSHARE, () -> FenteRiaSDKPlatform.getInstance().setShareBack(FenteRiaSDKAction.ACTION_SHARE_SUCCESS, null));
        } else {
            FenteRiaSDKPlatform.getInstance().setShareBack(FenteRiaSDKAction.ACTION_SHARE_FAILURE, null);
        }
    }

    /**
     * A non-null onSuccess marks a share request, and only then is failure reported on error.
     */
    private void post(String path, final Runnable onSuccess) {
        PackOkHttpUtils.postHttp(this, HttpBaseBean.class, path, true, new HashMap<>(shareMap),
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean response, String data) {
                        MyToast.showMessage(response.getMsg());
                        if (onSuccess != null) onSuccess.run();
                    }

                    @Override
                    public void onError(String error) {
                        if (onSuccess != null) FenteRiaSDKPlatform.getInstance().setShareBack(FenteRiaSDKAction.ACTION_SHARE_FAILURE, null);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
