/*
 * Flickr consumer key and secret for OAuth signing, plus the callback URL the dialog watches.
 */
package com.nordador.owatchface.extenal.flickr;

public class FlickrData {

    public static final String CLIENT_ID = "YOUR_FLICKR_API_KEY";
    public static final String CLIENT_SECRET = "YOUR_FLICKR_API_SECRET";
    public static final String CALLBACK_URL = "http://127.0.0.1";
}
