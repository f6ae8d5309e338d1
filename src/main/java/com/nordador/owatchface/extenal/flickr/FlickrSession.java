/*
 * Keeps the Flickr login in the app's default shared preferences under six "flickr_" keys and
 * exposes it through one process-wide instance. FlickrApp writes it after a successful token
 * exchange and reads the token pair for signed calls, and isLogin depends only on whether the
 * token key is set.
 */
package com.nordador.owatchface.extenal.flickr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FlickrSession {
    /**
     * Created lazily by the first getInstance call and reused afterwards; later context arguments
     * are ignored.
     */
    private static FlickrSession instance = null;
    private SharedPreferences sharedPref;
    /**
     * One editor, created once and reused for every write.
     */
    private SharedPreferences.Editor editor;

    private FlickrSession(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    /**
     * Not synchronized: two threads calling it for the first time at once could each construct an
     * instance.
     */
    public static FlickrSession getInstance(Context context) {
        if (instance == null)
            instance = new FlickrSession(context);

        return instance;
    }

    /**
     * Writes all six values in one commit, which saves synchronously before returning.
     */
    public void storeAccessToken(String fullname, String accessToken, String accessTokenSecret,String userId, String userName, String profileImaget) {
        editor.putString("flickr_fullname", fullname);
        editor.putString("flickr_oauth_token", accessToken);
        editor.putString("flickr_oauth_token_secret", accessTokenSecret);
        editor.putString("flickr_user_nsid", userId);
        editor.putString("flickr_username", userName);
        editor.putString("flickr_user_profile", profileImaget);
        editor.commit();
    }

    /**
     * Putting null removes each key, so isLogin and every getter return false or null afterwards.
     */
    public void resetAccessToken() {
        editor.putString("flickr_fullname", null);
        editor.putString("flickr_oauth_token", null);
        editor.putString("flickr_oauth_token_secret", null);
        editor.putString("flickr_user_nsid", null);
        editor.putString("flickr_username", null);
        editor.putString("flickr_user_profile", null);
        editor.commit();
    }

    public String getUsername() {
        return sharedPref.getString("flickr_username", null);
    }

    public String getFullName() {
        return sharedPref.getString("flickr_fullname", null);
    }

    public String getUserProfileImage() {
        return sharedPref.getString("flickr_user_profile", null);
    }

    public String getAccessTokenSecret() {
        return sharedPref.getString("flickr_oauth_token_secret", null);
    }

    public String getAccessToken() {
        return sharedPref.getString("flickr_oauth_token", null);
    }

    /**
     * Only the token key is checked, so a stored token counts as logged in whatever the other keys
     * hold.
     */
    public boolean isLogin(){
        return sharedPref.getString("flickr_oauth_token", null) != null;
    }
}
