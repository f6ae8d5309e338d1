/*
 * Stand-in for the Pinterest SDK's response (the SDK is not served here): the user or the pins of
 * one page, and the link to the next page.
 */
package com.pinterest.android.pdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PDKResponse {
    private final JSONObject body;

    PDKResponse(JSONObject body) {
        this.body = body;
    }

    public PDKUser getUser() {
        return new PDKUser(body.optJSONObject("data"));
    }

    public List<PDKPin> getPinList() {
        List<PDKPin> pins = new ArrayList<>();
        JSONArray data = body.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            try {
                pins.add(new PDKPin(data.getJSONObject(i)));
            } catch (JSONException e) {
                // skip malformed pins
            }
        }
        return pins;
    }

    public boolean hasNext() {
        return nextUrl() != null;
    }

    public void loadNext(PDKCallback callback) {
        PDKClient.get(nextUrl(), callback);
    }

    private String nextUrl() {
        JSONObject page = body.optJSONObject("page");
        return page == null || page.isNull("next") ? null : page.optString("next", null);
    }
}
