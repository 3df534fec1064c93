/*
 * Loads the contact layout and fills it with the configured contact text.
 */
package com.cylavio.sdk.ui.forget;

import android.util.Log;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.util.ResourceUtils;

public class ForgetPasswordDelegate extends AppDelegate {
    private static String TAG = "ForgetPasswordDelegate";

    @Override
    public void initWidget() {
        super.initWidget();
        TextView tvContact = get("tv_content");
        // Logs the raw contact text before its "\n" sequences are converted.
        Log.d(TAG, "tvContact:" + CylavioSDK.getInstance().getAppConfig().contact);
        // the configured contact text carries literal "\n" sequences
        tvContact.setText(CylavioSDK.getInstance().getAppConfig().contact.replace("\\n", "\n"));
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_forget_password");
    }
}
