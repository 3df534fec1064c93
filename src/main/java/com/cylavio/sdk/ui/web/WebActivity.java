/*
 * Shows a URL in a web page delegate with no title bar; callers open it through startActivity,
 * which carries the URL as an intent extra. onCreate reads that extra and hands it to WebDelegate.
 * The back key and clicks on the views named vi_web_back and btn_iknow all go to the delegate's
 * back(). File chooser results come back through onActivityResult and are passed to the upload
 * callback that the delegate holds.
 */
package com.cylavio.sdk.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.cylavio.sdk.mvp.presenter.ActivityPresenter;

public class WebActivity extends ActivityPresenter<WebDelegate> implements View.OnClickListener {

    /**
     * Extra key that startActivity writes and onCreate reads.
     */
    public static final String URL = "url";

    public static void startActivity(Context context, String url) {

        Intent intent = new Intent();
        intent.putExtra(WebActivity.URL, url);
        Bundle mBundle = new Bundle();
        intent.setClass(context, WebActivity.class);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android only accepts window features before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; it is passed to loadUrl unchanged.
        String url = getIntent().getStringExtra(URL);
        viewDelegate.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WebDelegate.FILECHOOSER_RESULTCODE) {
            if (null == viewDelegate.getUploadMessage()) return;
            // A cancelled chooser or a missing intent sends null, so the page learns that nothing
            // was picked.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            viewDelegate.getUploadMessage().onReceiveValue(result);
            // Cleared so that a later result cannot answer the same callback twice.
            viewDelegate.setUploadMessage(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewDelegate.back();
            // Returning true consumes the key, so the system does not finish the activity; the
            // delegate's back() decides what happens.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by looking each name up through the delegate and comparing ids; both
        // registered names lead to back().
        if (viewDelegate.get("vi_web_back").getId() == v.getId()) {
            viewDelegate.back();
        } else if (viewDelegate.get("btn_iknow").getId() == v.getId()) {
            viewDelegate.back();
        }
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Registers this activity for the two view names that onClick checks, after the base class
        // has bound its own listeners.
        viewDelegate.setOnClickListener(this, "vi_web_back", "btn_iknow");
    }

    @Override
    protected Class<WebDelegate> getDelegateClass() {
        return WebDelegate.class;
    }

}
