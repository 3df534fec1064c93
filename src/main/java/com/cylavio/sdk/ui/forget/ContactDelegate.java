/*
 * Fills the contact screen: it sets the title and shows the app config's contact text, turning
 * each literal backslash-n pair into a real line break.
 */
package com.cylavio.sdk.ui.forget;

import android.util.Log;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.util.ResourceUtils;

public class ContactDelegate extends AppDelegate {

    private static String TAG = "ContactDelegate";

    @Override
    public void initWidget() {
        super.initWidget();

        TextView tvTitle = get("tv_title");
        tvTitle.setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_contact"));

        TextView tvContact = get("tv_contact_content");
        Log.d(TAG, "tvContact:" + CylavioSDK.getInstance().getAppConfig().contact);
        // The config carries line breaks as the two characters \ and n; for example "Tel\nMail"
        // shows on two lines.
        tvContact.setText(CylavioSDK.getInstance().getAppConfig().contact.replace("\\n", "\n"));
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_contact");
    }

}
