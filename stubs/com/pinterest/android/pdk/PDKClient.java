/*
 * Stand-in for the Pinterest SDK's client (the SDK is not served here): only the members that the
 * app calls. Sign-in is plain: login() opens the authorize page for a result, and
 * onOauthResponse() takes the token from the redirect the result carries. Data calls go to
 * api.pinterest.com, which the photo services' stand-in server answers here.
 */
package com.pinterest.android.pdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

public class PDKClient {
    public static final String PDKCLIENT_PERMISSION_READ_PUBLIC = "read_public";
    public static final int PDKCLIENT_REQUEST_CODE = 8772;
    public static final String PDKCLIENT_EXTRA_RESULT = "PDKCLIENT_EXTRA_RESULT";
    static final String API_URL = "https://api.pinterest.com/v1/";
    private static final String AUTHORIZE_URL = "https://api.pinterest.com/oauth/";

    private static PDKClient instance;
    private static String oauthToken;
    private String appId;
    private PDKCallback loginCallback;

    /**
     * This stub ignores the context argument and keeps only the app id, whereas the SDK also keeps
     * the context for its saved session.
     */
    public static PDKClient configureInstance(Context context, String appId) {
        getInstance().appId = appId;
        return instance;
    }

    public static PDKClient getInstance() {
        if (instance == null) {
            instance = new PDKClient();
        }
        return instance;
    }

    public static String getOauthToken() {
        return oauthToken;
    }

    public static void setOauthToken(String token) {
        oauthToken = token;
    }

    /**
     * The SDK restores its saved session here; this stand-in keeps none of its own.
     */
    public void onConnect(Context context) {
    }

    public void login(Context context, List<String> permissions, PDKCallback callback) {
        loginCallback = callback;
        Uri uri = Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("client_id", appId)
                .appendQueryParameter("redirect_uri", "pdk" + appId + "://")
                .appendQueryParameter("scope", TextUtils.join(",", permissions))
                .build();
        ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), PDKCLIENT_REQUEST_CODE);
    }

    /**
     * The result of login(): its extra is the redirect, pdk{appId}://?access_token=...
     */
    public void onOauthResponse(int requestCode, int resultCode, Intent data) {
        if (requestCode != PDKCLIENT_REQUEST_CODE || loginCallback == null) {
            return;
        }
        PDKCallback callback = loginCallback;
        loginCallback = null;
        String result = data == null ? null : data.getStringExtra(PDKCLIENT_EXTRA_RESULT);
        String token = result == null ? null : Uri.parse(result).getQueryParameter("access_token");
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onFailure(new PDKException("Authentication failed"));
            return;
        }
        oauthToken = token;
        get(API_URL + "me/?fields=id,username,image", callback);
    }

    /**
     * Only the token held in memory is dropped here; the SDK also clears the copy it saved.
     */
    public void logout() {
        oauthToken = null;
    }

    public void getMyPins(String fields, PDKCallback callback) {
        get(API_URL + "me/pins/?fields=" + Uri.encode(fields), callback);
    }

    /**
     * Fetches on a worker thread and answers on the main thread, as the SDK does.
     */
    static void get(final String url, final PDKCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PDKResponse response = null;
                String error;
                try {
                    String withToken = url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(oauthToken);
                    HttpURLConnection connection = (HttpURLConnection) new URL(withToken).openConnection();
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    error = status < 400 ? null : body;
                    if (error == null) {
                        response = new PDKResponse(new JSONObject(body));
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final PDKResponse finalResponse = response;
                final String finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResponse != null) {
                            callback.onSuccess(finalResponse);
                        } else {
                            callback.onFailure(new PDKException(finalError));
                        }
                    }
                });
            }
        }).start();
    }
}
