/*
 * Shows the ID-card binding form, checks a name and an ID number with InputUtils, and sends both
 * as an IDCardRequest. The name is checked first, so only the first failing field is reported and
 * nothing is sent until both pass. On success a toast is shown and the hosting activity is closed,
 * with the call made on an IO thread and the reply handled on the main thread.
 */
package com.cylavio.sdk.ui.register;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.entity.Base;
import com.cylavio.sdk.entity.IDCardRequest;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.dialog.WaitDialog;
import com.cylavio.sdk.util.InputUtils;
import com.cylavio.sdk.util.MessageUtils;
import com.cylavio.sdk.util.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindIDCardDelegate extends AppDelegate {
    private static String TAG = "BindIDCardDelegate";

    @Override
    public void initWidget() {
        super.initWidget();
        get("img_title_back").setVisibility(View.VISIBLE);
        ((TextView) get("tv_title")).setText(ResourceUtils.getStringId(CylavioSDK.getInstance().getContext(), "skw_sdk_str_bind_id_card"));
    }


    @Override
    public int getRootLayoutId() {
        // Layout resolved by name against the SDK context, so the resource name must match
        // exactly.
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_bind_id_card");
    }

    public void bindIDCard() {
        // Input is trimmed, so surrounding spaces do not affect validation or the sent value.
        String name = ((EditText) get("edit_text_name")).getText().toString().trim();

        Log.d(TAG, "## enter name:" + name);
        if (!InputUtils.checkName(name)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_name_error"));
            return;
        }

        String idCard = ((EditText) get("edit_text_id_card")).getText().toString().trim();
        // The ID number is checked only after the name has passed.
        if (!InputUtils.checkIDCard(idCard)) {
            MessageUtils.showToast(getActivity(), ResourceUtils.getStringId(getActivity(), "skw_sdk_str_id_card_error"));
            return;
        }
        // Unlike the e-mail and phone requests, no account is set here; the request holds only the
        // name and ID number.
        IDCardRequest request = new IDCardRequest();
        request.name = name;
        request.idCard = idCard;
        // The wait dialog covers the request and is hidden in onNext after the server accepts it.
        WaitDialog.showWaitDialog();
        Api.request().bind_id_card(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<Response<Base>>() {
                    @Override
                    public void onNext(Response<Base> obj) {
                        MessageUtils.showToast(getActivity(), "绑定成功！");
                        getActivity().finish();
                        WaitDialog.hideWaitDialog();
                    }
                });
    }

}
