/*
 * Hosts the ID-card binding screen. The back and close icons finish it, and the bind button hands
 * off to BindIDCardDelegate.bindIDCard, which validates the input and calls the server.
 */
package com.cylavio.sdk.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;

public class BindIDCardActivity extends ActivityPresenter<BindIDCardDelegate> implements View.OnClickListener {

    /**
     * Starts this screen from any Context with an empty bundle, so no extras are read.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //把bundle对象assign给Intent
        intent.setClass(context, BindIDCardActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Only these three views are wired; the fields themselves are read by the delegate when
        // bind is pressed.
        viewDelegate.setOnClickListener(this, new String[]{"img_title_close", "img_title_back", "btn_bind"});
    }

    @Override
    public void onClick(View view) {
        // Back and close both end the screen without sending anything.
        if (viewDelegate.get("img_title_back").getId() == view.getId() || viewDelegate.get("img_title_close").getId() == view.getId()) {
            finish();
        }

        if (viewDelegate.get("btn_bind").getId() == view.getId()) {
            viewDelegate.bindIDCard();
        }
    }

    @Override
    protected Class<BindIDCardDelegate> getDelegateClass() {
        return BindIDCardDelegate.class;
    }


}
