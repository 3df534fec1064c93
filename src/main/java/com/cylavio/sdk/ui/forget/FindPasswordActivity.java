/*
 * Hosts the find-password flow, whose delegate does the work. The activity passes the int type
 * from the launch intent to the delegate. It routes clicks for back/close, next step, SMS code,
 * submit and password visibility to delegate methods, and cancels the delegate's timer when
 * destroyed.
 */
package com.cylavio.sdk.ui.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;

public class FindPasswordActivity extends ActivityPresenter<FindPasswordDelegate> implements View.OnClickListener {

    /**
     * Extra key shared by startActivity and onCreate.
     */
    private static String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setType runs before super.onCreate; a launch without the extra gives type 0.
        int type = getIntent().getIntExtra(TYPE, 0);
        viewDelegate.setType(type);
        super.onCreate(savedInstanceState);
    }

    public static void startActivity(Context context, int type) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, FindPasswordActivity.class);
        bundle.putInt(TYPE, type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this, new String[]{
                "img_title_back", "img_title_close", "btn_next_step", "tv_get_sms_code", "btn_submit", "tv_view"});
    }

    @Override
    public void onClick(View v) {

        // Back and close share one path through the delegate's back().
        if (viewDelegate.get("img_title_back").getId() == v.getId() || viewDelegate.get("img_title_close").getId() == v.getId()) {
            viewDelegate.back();
        } else if (viewDelegate.get("btn_next_step").getId() == v.getId()) {
            viewDelegate.nextStep();
        } else if (viewDelegate.get("tv_get_sms_code").getId() == v.getId()) {
            viewDelegate.getCode();
        } else if (viewDelegate.get("btn_submit").getId() == v.getId()) {
            viewDelegate.changePwd();
        } else if (viewDelegate.get("tv_view").getId() == v.getId()) {
            viewDelegate.showOrHidePassword();
        }

    }

    @Override
    protected Class<FindPasswordDelegate> getDelegateClass() {
        return FindPasswordDelegate.class;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the delegate's timer here stops it from firing after the activity is
        // destroyed.
        viewDelegate.timer.cancel();
        super.onDestroy();
    }
}
