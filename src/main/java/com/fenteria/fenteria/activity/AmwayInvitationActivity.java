/*
 * Reads the game parameters from the JSON extra, then sends two independent requests with copies
 * of them. One fills the reward list and the other the invited players list, in whichever order
 * the replies come. setToRewardData sends the same parameters plus the row's activityId and marks
 * that row as received only on success. A failed request leaves its list or row as it was.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.adapter.AmwayCodeAwardAdapter;
import com.fenteria.fenteria.adapter.AmwayNvitAdapter;
import com.fenteria.fenteria.entity.GetInviteActivitysBean;
import com.fenteria.fenteria.entity.GetInviteNvitListBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The invitation page: the invite activity's reward rows and the players the user invited. It is
 * opened with the game's map as JSON.
 */
public class AmwayInvitationActivity extends ActivityBase {
    /**
     * The base parameters for every request here; this map is never sent itself, only copied.
     */
    private Map<String, String> gameMap;
    private RecyclerView rv_amway_award;
    private RecyclerView rv_amway_nvit;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_amway_invitation;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        gameMap = JsonUtils.getMap(getIntent().getStringExtra(MyApp.EXTRA_JSON));
        // When JsonUtils.getMap gives null, an empty map is used so the copies below still work
        // and the requests go out without game parameters.
        if (gameMap == null) gameMap = new HashMap<>();
        findViewById(R.id.iv_amway_back).setOnClickListener(view -> finish());
        rv_amway_award = findViewById(R.id.rv_amway_award);
        rv_amway_award.setLayoutManager(new LinearLayoutManager(this));
        rv_amway_nvit = findViewById(R.id.rv_amway_nvit);
        rv_amway_nvit.setLayoutManager(new LinearLayoutManager(this));
        // Each request gets its own copy, so nothing done to one request's map reaches gameMap or
        // the other request.
        PackOkHttpUtils.postHttp(this, GetInviteActivitysBean.class, ApiConfig.INVITE_GETINVITEACTIVITYS, true, new HashMap<>(gameMap),
                new PackOkHttpUtils.HttpCallBackListener<GetInviteActivitysBean>() {
                    @Override
                    public void onSuccess(GetInviteActivitysBean response, String data) {
                        // The adapter gets this activity along with the rows from the reply.
                        rv_amway_award.setAdapter(new AmwayCodeAwardAdapter(AmwayInvitationActivity.this, response.getData().getList()));
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        PackOkHttpUtils.postHttp(this, GetInviteNvitListBean.class, ApiConfig.INVITE_GETINVITELIST, false, new HashMap<>(gameMap),
                new PackOkHttpUtils.HttpCallBackListener<GetInviteNvitListBean>() {
                    @Override
                    public void onSuccess(GetInviteNvitListBean response, String data) {
                        rv_amway_nvit.setAdapter(new AmwayNvitAdapter(AmwayInvitationActivity.this, response.getData()));
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    /** Claims a row's reward; the row shows as received once the server agrees. */
    public void setToRewardData(final ImageView button, final GetInviteActivitysBean.DataBean.ListBean bean) {
        // The activityId goes into a copy, so it never ends up in gameMap or in later requests.
        Map<String, String> map = new HashMap<>(gameMap);
        map.put("activityId", String.valueOf(bean.getId()));
        PackOkHttpUtils.postHttp(this, HttpBaseBean.class, ApiConfig.INVITE_TOREWARD, true, map,
                new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean response, String data) {
                        // Status 2 is set on the row's own bean, so the data reads as received and
                        // matches the icon set next.
                        bean.setStatus(2);
                        button.setImageResource(R.mipmap.iv_btn_received);
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }
}
