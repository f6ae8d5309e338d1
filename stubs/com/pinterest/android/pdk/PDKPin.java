/*
 * Stand-in for the Pinterest SDK's pin (the SDK is not served here).
 */
package com.pinterest.android.pdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PDKPin {
    private final String uid;
    private final String url;
    private final String imageUrl;
    private final Date createdAt;

    PDKPin(JSONObject pin) throws JSONException {
        uid = pin.getString("id");
        url = pin.getString("url");
        imageUrl = pin.getJSONObject("image").getJSONObject("original").getString("url");
        try {
            createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(pin.getString("created_at"));
        } catch (ParseException e) {
            throw new JSONException(e.toString());
        }
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
