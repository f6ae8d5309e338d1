/*
 * Keeps the Facebook login state in the default shared preferences: the access token serialized to
 * JSON with Gson, plus the user's name and profile image URL. A single instance is shared and tied
 * to the context from the first getIntance call. isLogin reconciles the SDK's current token with
 * the stored copy, saving a valid token and clearing an expired or missing one.
 */
package com.nordador.owatchface.extenal.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;

public class FacebookSession {

    private Context context;
    private static FacebookSession instance = null;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    private FacebookSession(Context context) {
        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
    }

    /**
     * Any context passed after the first call is ignored.
     */
    public static FacebookSession getIntance(Context context) {
        if (instance == null) {
            instance = new FacebookSession(context);
        }
        return instance;
    }

    public void storeAccessToken(AccessToken accessToken) {
        Gson gObj = new Gson();
        String token = gObj.toJson(accessToken);

        // commit writes synchronously, so the token is persisted when this method returns.
        editor.putString("facebook_access_token", token).commit();
    }

    public AccessToken getAccessToken() {
        String token = sharedPref.getString("facebook_access_token", null);

        if (token == null) {
            return null;
        } else {
            Gson gObj = new Gson();
            return gObj.fromJson(token, AccessToken.class);
        }
    }

    public void resetAccessToken() {
        // Putting null removes the key, so getAccessToken then returns null.
        editor.putString("facebook_access_token", null).commit();
    }

    /**
     * Prefers the SDK's current token and falls back to the stored JSON copy only if reading the
     * current token throws. In both paths a valid token is stored again and a missing or expired
     * one is cleared, so every call writes to preferences.
     */
    public boolean isLogin() {
        boolean isLogin = true;
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                isLogin = false;
                resetAccessToken();
            } else {
                storeAccessToken(accessToken);
            }
        } catch (Exception e) {
            AccessToken accessToken = getAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                isLogin = false;
                resetAccessToken();
            } else {
                storeAccessToken(accessToken);
            }
        }
        return isLogin;
    }

    public void setUserName(String userName){
        editor.putString("facebook_user_name", userName).commit();
    }

    public String getUserName(){
        return sharedPref.getString("facebook_user_name", null);
    }

    public void setUserProfileImage(String url){
        editor.putString("facebook_user_profile", url).commit();
    }

    public String getUserProfileImage(){
        return sharedPref.getString("facebook_user_profile", null);
    }
}
