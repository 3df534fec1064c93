/*
 * Contract for copying one model type's data into one view delegate type.
 */
package com.cylavio.sdk.mvp.databind;

import com.cylavio.sdk.mvp.model.IModel;
import com.cylavio.sdk.mvp.view.IDelegate;

public interface DataBinder<T extends IDelegate, D extends IModel> {
    void viewBindModel(T viewDelegate, D model);
}
