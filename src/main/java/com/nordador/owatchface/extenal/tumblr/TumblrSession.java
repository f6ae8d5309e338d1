/*
 * Keeps the signed-in Tumblr user's name, OAuth token, token secret and avatar URL in the app's
 * default shared preferences, behind one process-wide instance. A non-null stored token is what
 * counts as logged in.
 */
package com.nordador.owatchface.extenal.tumblr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TumblrSession {
    private static TumblrSession instance = null;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    private TumblrSession(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    /**
     * Only the first context is used; later calls return that instance whatever context they pass.
     */
    public static TumblrSession getInstance(Context context) {
        if (instance == null) {
            instance = new TumblrSession(context);
        }
        return instance;
    }

    public void store(String userName, String oauthToken, String oauthTokenSecret, String userProfileImage) {
        editor.putString("tumblr_name", userName);
        editor.putString("tumblr_oauth_token", oauthToken);
        editor.putString("tumblr_oauth_token_secret", oauthTokenSecret);
        editor.putString("tumblr_user_profile", userProfileImage);

        // commit writes to disk before returning, on whichever thread calls store.
        editor.commit();
    }

    public void resetAccessToken() {
        // A null value removes each key, so isLogin turns false afterwards.
        editor.putString("tumblr_name", null);
        editor.putString("tumblr_oauth_token", null);
        editor.putString("tumblr_oauth_token_secret", null);
        editor.putString("tumblr_user_profile", null);

        editor.commit();
    }


    public String getUserName() {
        return sharedPref.getString("tumblr_name", null);
    }

    public String getAccessTokenSecret() {
        return sharedPref.getString("tumblr_oauth_token_secret", null);
    }

    public String getAccessToken() {
        return sharedPref.getString("tumblr_oauth_token", null);
    }

    public String getUserProfileImage() {
        return sharedPref.getString("tumblr_user_profile", null);
    }

    public boolean isLogin() {
        // Only the token is checked; the other three values are not required.
        return sharedPref.getString("tumblr_oauth_token", null) != null;
    }
}
