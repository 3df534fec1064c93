/*
 * Sets the recovery-menu title and shows the phone and email options only when the app config
 * enables them.
 */
package com.cylavio.sdk.ui.forget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.util.ResourceUtils;

public class ForgetOptionDelegate extends AppDelegate {
    @Override
    public void initWidget() {
        super.initWidget();
        TextView title = get("tv_title");
        title.setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_forget_password"));
        LinearLayout layout_phone = get("ll_phone");
        LinearLayout layout_email = get("ll_email");
        // With `bindPhone` false, ll_phone is GONE, which also removes its space in the layout;
        // `bindEmail` does the same for ll_email.
        layout_phone.setVisibility(CylavioSDK.getInstance().getAppConfig().bindPhone?View.VISIBLE:View.GONE);
        layout_email.setVisibility(CylavioSDK.getInstance().getAppConfig().bindEmail?View.VISIBLE:View.GONE);
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_forget_option");
    }
}
