package com.cylavio.sdk.mvp.presenter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cylavio.sdk.mvp.view.IDelegate;
import com.cylavio.sdk.ui.UIMgr;

/**
 * Base of the SDK's screens. The view delegate exists from construction on, so a subclass may hand
 * it data before super.onCreate; onCreate has it build its view, then initWidget and
 * bindEvenListener run.
 */
public abstract class ActivityPresenter<T extends IDelegate> extends AppCompatActivity {
    protected T viewDelegate;

    public ActivityPresenter() {
        try {
            viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIMgr.getInstance().addActivity(this);
        viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        viewDelegate.initWidget();
        bindEvenListener();
    }

    protected void bindEvenListener() {
    }

    @Override
    protected void onDestroy() {
        UIMgr.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract Class<T> getDelegateClass();
}
