/*
 * Collects one channel login through setters and serialises it as a flat JSON object with the keys
 * channel, platform, sid, token and expansion.
 */
package com.belsatec.tpsdktools.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel login for the game: channel, platform, the channel's user id (sid), its token and the
 * channel's own data (expansion).
 */
public class LoginResult {
    private String channel;
    private String platform;
    private String sid;
    private String token;
    private String expansion;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpansion(String expansion) {
        this.expansion = expansion;
    }

    /**
     * A field never set is null, and org.json's put with a null value removes the key, so unset
     * fields are absent from the output rather than written as null.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("platform", platform);
            json.put("sid", sid);
            json.put("token", token);
            json.put("expansion", expansion);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur with
            // these string fields, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
