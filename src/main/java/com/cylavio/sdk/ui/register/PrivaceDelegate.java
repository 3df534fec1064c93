/*
 * Builds the agreement screen's view. It loads the skw_sdk_user_protocol layout, hides the title
 * bar's back and close icons, sets the title from a string resource and lets the agreement text
 * scroll inside its TextView.
 */
package com.cylavio.sdk.ui.register;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.util.ResourceUtils;

public class PrivaceDelegate extends AppDelegate {

    @Override
    public void initWidget() {
        super.initWidget();
        get("img_title_back").setVisibility(View.GONE);
        get("img_title_close").setVisibility(View.GONE);
        ((TextView) get("tv_title")).setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(),"skw_sdk_str_user_tip"));

        ((TextView)get("tv_contact_content")).setMovementMethod(new ScrollingMovementMethod());//设置可滚动
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_user_protocol");
    }

}
