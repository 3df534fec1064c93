/*
 * Behaves like WebDelegate in every way except its layout, which is looked up by name through the
 * SDK's context.
 */
package com.cylavio.sdk.ui.web;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.util.ResourceUtils;

/**
 * The full-screen web page.
 */
public class WebFullDelegate extends WebDelegate {

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_web_full");
    }
}
