/*
 * Contract for a view delegate: create gets an inflater, parent and saved state, and the root
 * view, toolbar, options-menu id and widget setup are exposed.
 */
package com.cylavio.sdk.mvp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public interface IDelegate {
    void create(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState);

    int getOptionsMenuId();

    View getRootView();

    Toolbar getToolbar();

    void initWidget();

}
