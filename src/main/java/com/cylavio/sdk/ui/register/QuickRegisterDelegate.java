/*
 * Displays the new account and password and drives a two-tap button. The first tap reveals the
 * tips text and relabels the button from str_confirm to str_enter_game. The second tap reports
 * login success to the SDK's listener with the user that CylavioSDK holds, then calls UIMgr's
 * finishAllActivity. RegisterDelegate stores that user before this screen opens.
 */
package com.cylavio.sdk.ui.register;

import android.view.View;
import android.widget.TextView;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.ui.UIMgr;
import com.cylavio.sdk.util.ResourceUtils;

public class QuickRegisterDelegate extends AppDelegate {

    private static String TAG = QuickRegisterDelegate.class.getSimpleName();

    /**
     * QuickRegisterActivity sets these before the widgets are initialised, and initWidget only
     * reads them.
     */
    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private boolean confirm;// 快速注册完成按钮/登录游戏按钮

    @Override
    public void initWidget() {
        super.initWidget();
        TextView tv_account = get("tv_account");
        TextView tv_password = get("tv_password");
        tv_account.setText(account);
        tv_password.setText(password);
        // confirm is reset to true on each initWidget, so afterwards the button shows str_confirm.
        confirm = true;
        TextView btn_iknow = get("btn_iknow");
        btn_iknow.setText(confirm ? ResourceUtils.getStringId(getActivity(), "str_confirm") :
                ResourceUtils.getStringId(getActivity(), "str_enter_game"));
    }

    @Override
    public int getRootLayoutId() {
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_quick_register");
    }

    public void saveOrEnterGame() {
        // For example, the first tap sees confirm as true, flips it to false and updates the
        // label. The second tap sees false and ends the flow.
        if (confirm) {
            confirm = false;
            TextView textView = get("tv_tips");
            textView.setVisibility(View.VISIBLE);
            TextView btn_iknow = get("btn_iknow");
            btn_iknow.setText(confirm ? ResourceUtils.getStringId(getActivity(), "str_confirm") :
                    ResourceUtils.getStringId(getActivity(), "str_enter_game"));
        } else {
            CylavioSDK.getInstance().getLienter().onLoginSuccess(CylavioSDK.getInstance().getUser());
            UIMgr.getInstance().finishAllActivity();
        }
    }

}
