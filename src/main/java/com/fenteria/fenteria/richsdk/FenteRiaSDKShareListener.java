package com.fenteria.fenteria.richsdk;

import java.util.Map;

/**
 * Receives the results of shares made from the activities page (51 or 52).
 */
public interface FenteRiaSDKShareListener {
    void onCallBack(int action, Map<String, String> map);
}
