/*
 * The payment contract for a channel plug-in, which TpSdkTools.pay calls with the game's
 * PayParams.
 */
package com.belsatec.tpsdktools.interfaces;

import com.belsatec.tpsdktools.impl.PayParams;

/** A channel's payment. */
public interface IPay {
    void pay(PayParams data);
}
