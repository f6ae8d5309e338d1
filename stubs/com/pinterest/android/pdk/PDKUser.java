/*
 * Stand-in for the Pinterest SDK's user (the SDK is not served here).
 */
package com.pinterest.android.pdk;

import org.json.JSONObject;

public class PDKUser {
    private final JSONObject user;

    PDKUser(JSONObject user) {
        this.user = user;
    }

    public String getUid() {
        return user.optString("id");
    }

    public String getUsername() {
        return user.optString("username");
    }

    public String getImageUrl() {
        JSONObject image = user.optJSONObject("image");
        return image == null ? null : image.optJSONObject("60x60").optString("url");
    }
}
