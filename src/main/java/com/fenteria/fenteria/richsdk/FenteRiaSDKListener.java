package com.fenteria.fenteria.richsdk;

import java.util.Map;

/**
 * The game's listener: FenteRiaSDKAction codes, with a map of results where the action has some.
 */
public interface FenteRiaSDKListener {
    void onCallBack(int action, Map<String, String> map);
}
