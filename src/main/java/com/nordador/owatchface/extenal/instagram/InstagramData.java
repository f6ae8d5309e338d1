package com.nordador.owatchface.extenal.instagram;

/**
 * Client id and secret used for the login and the signed requests, plus the callback that
 * InstagramDialog watches for.
 */
public class InstagramData {

    public static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /**
     * Any WebView navigation whose URL starts with this value is treated as the login redirect.
     */
    public static final String CALLBACK_URL = "http://127.0.0.1/instagram";
}
