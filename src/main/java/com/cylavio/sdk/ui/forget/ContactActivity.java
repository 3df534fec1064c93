/*
 * Shows the contact screen. Its back arrow and close icon act the same way: this activity is
 * closed and the forget-option screen opens in its place.
 */
package com.cylavio.sdk.ui.forget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.ui.UIMgr;

public class ContactActivity extends ActivityPresenter<ContactDelegate> implements View.OnClickListener {
    /**
     * Takes no arguments; the bundle stays empty.
     */
    public static void startActivity(Context context) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, ContactActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Both ids share one branch in onClick, so they behave identically.
        viewDelegate.setOnClickListener(this, new String[]{"iv_title_back", "img_title_close"});
    }

    @Override
    public void onClick(View v) {
        if (viewDelegate.get("iv_title_back").getId() == v.getId() || viewDelegate.get("img_title_close").getId() == v.getId()) {
            UIMgr.getInstance().finishActivity(this);
            // The forget-option screen is started from this activity before finish() runs.
            ForgetOptionActivity.startActivity(this);
            finish();
        }
    }

    @Override
    protected Class<ContactDelegate> getDelegateClass() {
        return ContactDelegate.class;
    }
}
