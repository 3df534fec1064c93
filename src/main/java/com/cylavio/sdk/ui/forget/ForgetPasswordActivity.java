/*
 * Hosts the contact-information screen; the back arrow and the acknowledge button both close it
 * through `UIMgr`.
 */
package com.cylavio.sdk.ui.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.UIMgr;

public class ForgetPasswordActivity extends ActivityPresenter<ForgetPasswordDelegate> implements View.OnClickListener {

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, ForgetPasswordActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Only these two views get this activity as click listener, so `onClick` checks just their
        // ids.
        viewDelegate.setOnClickListener(this, "iv_title_back", "tv_iknow");
    }

    @Override
    public void onClick(View v) {
        if (viewDelegate.get("iv_title_back").getId() == v.getId() || viewDelegate.get("tv_iknow").getId() == v.getId()) {
            UIMgr.getInstance().finishActivity(this);
        }
    }

    @Override
    protected Class<ForgetPasswordDelegate> getDelegateClass() {
        return ForgetPasswordDelegate.class;
    }
}
