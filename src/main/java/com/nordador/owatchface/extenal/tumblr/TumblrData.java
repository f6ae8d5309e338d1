/*
 * Consumer key, consumer secret and OAuth callback URL shared by the sign-in and API calls.
 */
package com.nordador.owatchface.extenal.tumblr;

public class TumblrData {
    public static final String CLIENT_ID = "YOUR_TUMBLR_CONSUMER_KEY";
    public static final String CLIENT_SECRET = "YOUR_TUMBLR_CONSUMER_SECRET";
    public static final String CALLBACK_URL = "http://127.0.0.1/";
}
