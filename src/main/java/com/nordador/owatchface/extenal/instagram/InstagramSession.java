/*
 * Keeps the Instagram login in the app's default SharedPreferences behind one shared instance:
 * storeAccessToken writes five keys, resetAccessToken removes them, and the getters read them
 * back. isLogin is true exactly when the token key holds a value.
 */
package com.nordador.owatchface.extenal.instagram;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A single shared instance over the default SharedPreferences that holds the Instagram login.
 */
public class InstagramSession {
    private static InstagramSession instance = null;
    private SharedPreferences sharedPref;
    /**
     * One editor is made once and reused for every write; each write method ends with commit,
     * which saves synchronously.
     */
    private SharedPreferences.Editor editor;

    private InstagramSession(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    /**
     * The first caller's context creates the instance, and later contexts are ignored.
     */
    public static InstagramSession getInstance(Context context) {
        if (instance == null)
            instance = new InstagramSession(context);

        return instance;
    }

    public void storeAccessToken(String accessToken, String id, String username, String name, String profileUrl) {
        // Keys carry an instagram_ prefix, so they sit in the same default preferences as
        // PinterestSession's pinterest_ keys without clashing.
        editor.putString("instagram_access_token", accessToken);
        editor.putString("instagram_id", id);
        editor.putString("instagram_username", username);
        editor.putString("instagram_name", name);
        editor.putString("instagram_profile_url", profileUrl);
        editor.commit();
    }

    /**
     * putString with null removes the key, which makes isLogin false.
     */
    public void resetAccessToken() {
        editor.putString("instagram_access_token", null);
        editor.putString("instagram_id", null);
        editor.putString("instagram_username", null);
        editor.putString("instagram_name", null);
        editor.putString("instagram_profile_url", null);
        editor.commit();
    }

    public String getUsername() {
        return sharedPref.getString("instagram_username", null);
    }

    public String getProfileUrl() {
        return sharedPref.getString("instagram_profile_url", null);
    }

    public String getAccessToken() {
        return sharedPref.getString("instagram_access_token", null);
    }

    /**
     * Only the token key is checked, so a stored user name with no token still reads as logged
     * out.
     */
    public boolean isLogin() {
        return sharedPref.getString("instagram_access_token", null) != null;
    }
}
