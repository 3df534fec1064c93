/*
 * Hosts the e-mail binding screen and leaves validation and network work to BindEmailDelegate.
 * Clicks on the code button, the back and close icons and the bind button are told apart by view
 * id. On destroy it cancels the delegate's countdown timer, so the timer stops updating a view
 * that is going away.
 */
package com.cylavio.sdk.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;

public class BindEmailActivity extends ActivityPresenter<BindEmailDelegate> implements View.OnClickListener {

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //把bundle对象assign给Intent
        intent.setClass(context, BindEmailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // onClick looks up each of these names again on every click, so they must match views in
        // the delegate's layout.
        viewDelegate.setOnClickListener(this, new String[]{"tv_get_sms_code", "img_title_close", "img_title_back", "btn_bind"});
    }

    @Override
    public void onClick(View view) {
        // Back and close both just end the screen; nothing is sent.
        if (viewDelegate.get("img_title_back").getId() == view.getId() || viewDelegate.get("img_title_close").getId() == view.getId()) {
            finish();
        }

        if (viewDelegate.get("tv_get_sms_code").getId() == view.getId()) {
            viewDelegate.getCode();
        }

        if (viewDelegate.get("btn_bind").getId() == view.getId()) {
            viewDelegate.bindEmail();
        }
    }

    @Override
    protected Class<BindEmailDelegate> getDelegateClass() {
        return BindEmailDelegate.class;
    }

    @Override
    protected void onDestroy() {
        // The timer field is only assigned in the delegate's initWidget, so this cancel relies on
        // that method having run; cancelling happens before super.onDestroy.
        viewDelegate.timer.cancel();
        super.onDestroy();
    }


}
