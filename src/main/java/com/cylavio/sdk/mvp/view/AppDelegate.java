/*
 * A base delegate that inflates its layout by resource id and finds views by id name through
 * ResourceUtils, so subclasses refer to views by string. create must run before get,
 * setOnClickListener or getActivity, because each of them uses rootView.
 */
package com.cylavio.sdk.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.cylavio.sdk.util.ResourceUtils;

/**
 * A delegate that inflates getRootLayoutId() and finds its views by id name.
 */
public abstract class AppDelegate implements IDelegate {
    protected View rootView;

    public abstract int getRootLayoutId();

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false. ActivityPresenter passes a null container and then
        // sets this view as its content itself.
        rootView = inflater.inflate(getRootLayoutId(), container, false);
    }

    @Override
    public int getOptionsMenuId() {
        // 0 means the delegate declares no options menu.
        return 0;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void initWidget() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(String idName) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) rootView.findViewById(ResourceUtils.getId(rootView.getContext(), idName));
    }

    public void setOnClickListener(View.OnClickListener listener, String... idNames) {
        // If a name finds no view, this throws at that name, and the names before it keep the
        // listener.
        for (String idName : idNames) {
            get(idName).setOnClickListener(listener);
        }
    }

    public Activity getActivity() {
        Context context = rootView.getContext();
        // Unwraps wrapper contexts, such as a theme wrapper from inflation, until an Activity is
        // found. If the chain ends without one, the cast below throws ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
