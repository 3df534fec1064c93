/*
 * Base RxJava observer for SDK requests that hides the shared wait dialog when a stream ends, and
 * on failure also logs and toasts the error message.
 */
package com.cylavio.sdk.http.observer;

import android.util.Log;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.util.MessageUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class CustomObserver<T> implements Observer<T> {
    private static String TAG = CustomObserver.class.getSimpleName();

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    /**
     * Subclasses that override onError or onComplete must call super, or the wait dialog stays up.
     */
    @Override
    public void onError(Throwable e) {
        Log.d(TAG, String.valueOf(e.getMessage()));
        MessageUtils.showToast(CylavioSDK.getInstance().getContext(), e.getMessage());
        WaitDialog.hideWaitDialog();
    }

    @Override
    public void onComplete() {
        WaitDialog.hideWaitDialog();
    }
}
