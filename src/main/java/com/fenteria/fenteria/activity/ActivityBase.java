/*
 * Gives each screen a fixed start: the subclass names its layout, the base inflates it, then hands
 * over to initViews.
 */
package com.fenteria.fenteria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens: sets the layout, then initViews.
 */
public abstract class ActivityBase extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set first, or findViewById in initViews returns null.
        setContentView(getContentViewID());
        initViews(savedInstanceState);
    }

    protected abstract int getContentViewID();

    protected abstract void initViews(Bundle savedInstanceState);

    public void startAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
