/*
 * Implements IPay by handing each PayParams to the PotcSdk singleton, which turns it into a
 * FenteRia payment request.
 */
package com.belsatec.sdks.potc;

import android.app.Activity;

import com.belsatec.tpsdktools.impl.PayParams;
import com.belsatec.tpsdktools.interfaces.IPay;

public class PotcPay implements IPay {

    private Activity mActivity;
    private String mPlatform;

    public PotcPay(Activity context, String platform) {
        mActivity = context;
        mPlatform = platform;
    }

    @Override
    public void pay(PayParams data) {
        PotcSdk.getInstance().pay(data);
    }
}
