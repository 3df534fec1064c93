/*
 * Fragment counterpart of DataBindActivity: a subclass supplies a DataBinder that pushes models
 * into the view delegate.
 */
package com.cylavio.sdk.mvp.databind;

import android.os.Bundle;
import android.view.View;

import com.cylavio.sdk.mvp.model.IModel;
import com.cylavio.sdk.mvp.presenter.FragmentPresenter;
import com.cylavio.sdk.mvp.view.IDelegate;

public abstract class DataBindFragment<T extends IDelegate> extends FragmentPresenter<T> {


    protected DataBinder binder;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound in onViewCreated, so notifyModelChanged calls made before the view exists, or with
        // a null binder, are dropped.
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
