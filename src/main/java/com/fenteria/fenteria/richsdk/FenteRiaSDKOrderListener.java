package com.fenteria.fenteria.richsdk;

import java.util.Map;

/**
 * Receives the order the server gives for a payment (action 43).
 */
public interface FenteRiaSDKOrderListener {
    void onCallBack(int action, Map<String, String> map);
}
