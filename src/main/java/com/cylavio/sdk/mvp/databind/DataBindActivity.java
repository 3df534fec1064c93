/*
 * Activity presenter that pushes a model into its view delegate through a DataBinder supplied by
 * the subclass.
 */
package com.cylavio.sdk.mvp.databind;

import android.os.Bundle;

import com.cylavio.sdk.mvp.model.IModel;
import com.cylavio.sdk.mvp.presenter.ActivityPresenter;
import com.cylavio.sdk.mvp.view.IDelegate;

public abstract class DataBindActivity<T extends IDelegate> extends ActivityPresenter<T> {

    protected DataBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here after super.onCreate; until then, or if getDataBinder returns null,
        // notifyModelChanged does nothing.
        binder = getDataBinder();
    }

    public abstract DataBinder getDataBinder();

    public <D extends IModel> void notifyModelChanged(D model) {
        if (null == binder) {
            return;
        }
        binder.viewBindModel(viewDelegate, model);
    }

}
