/*
 * Implements IGameData by passing each submitted GameData straight to the PotcSdk singleton, which
 * forwards only enter-game and level-up records to FenteRia.
 */
package com.belsatec.sdks.potc;

import android.app.Activity;

import com.belsatec.tpsdktools.impl.GameData;
import com.belsatec.tpsdktools.interfaces.IGameData;

public class PotcData implements IGameData {

    private Activity mActivity;
    private String mPlatform;

    public PotcData(Activity context, String platform) {
        mActivity = context;
        mPlatform = platform;
    }

    @Override
    public void submitGameData(GameData data) {
        PotcSdk.getInstance().submitGameData(data);
    }
}
