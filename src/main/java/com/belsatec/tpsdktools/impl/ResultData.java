package com.belsatec.tpsdktools.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result for the game: its code, the channel platform and the data (often JSON itself).
 */
public class ResultData {
    private final int code;
    private final String platform;
    private final String data;

    public ResultData(int code, String platform, String data) {
        this.code = code;
        this.platform = platform;
        this.data = data;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("platform", platform);
            json.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
