/*
 * Keeps the Pinterest login in the app's default SharedPreferences behind one shared instance:
 * store writes four keys, resetAccessToken removes them, and the getters read them back. isLogin
 * is true exactly when the token key holds a value.
 */
package com.nordador.owatchface.extenal.pinterest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A single shared instance over the default SharedPreferences that holds the Pinterest login.
 */
public class PinterestSession {
    private static PinterestSession instance = null;
    private SharedPreferences sharedPref;
    /**
     * One editor is made once and reused; each write method ends with commit, which saves
     * synchronously.
     */
    private SharedPreferences.Editor editor;

    private PinterestSession(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    /**
     * The first caller's context creates the instance, and later contexts are ignored.
     */
    public static PinterestSession getInstance(Context context) {
        // The first caller's context creates the instance, and later contexts are ignored.
        if (instance == null)
            instance = new PinterestSession(context);

        return instance;
    }

    public void store(String userName, String userProfileImage, String oauthToken, String uid) {
        editor.putString("pinterest_username", userName);
        editor.putString("pinterest_user_profile", userProfileImage);
        // PinterestApp hands this token back to PDKClient before loading page 0.
        editor.putString("pinterest_oauth_token", oauthToken);
        editor.putString("pinterest_uid", uid);
        editor.commit();
    }

    public void resetAccessToken() {
        // putString with null removes each key, so isLogin turns false afterwards.
        editor.putString("pinterest_username", null);
        editor.putString("pinterest_user_profile", null);
        editor.putString("pinterest_oauth_token", null);
        editor.putString("pinterest_uid", null);
        editor.commit();
    }

    public String getUserName() {
        return sharedPref.getString("pinterest_username", null);
    }

    public String getUserProfileImage() {
        return sharedPref.getString("pinterest_user_profile", null);
    }

    public String getAccessToken() {
        return sharedPref.getString("pinterest_oauth_token", null);
    }

    public boolean isLogin() {
        return sharedPref.getString("pinterest_oauth_token", null) != null;
    }
}
