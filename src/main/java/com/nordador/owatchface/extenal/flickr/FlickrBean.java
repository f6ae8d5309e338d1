/*
 * Carries a Flickr user's full name, user name, id, profile image and access token with its secret
 * as plain fields, each filled through its own setter, with no other logic.
 */
package com.nordador.owatchface.extenal.flickr;

/**
 * The signed-in Flickr user that FlickrApp hands to onSuccess.
 */
public class FlickrBean {
    private String fullName;
    private String accessToken;
    /**
     * The secret that goes with accessToken; OAuth 1 request signing needs both together.
     */
    private String accessTokenSecret;
    private String id;
    private String userName;
    private String profileImg;

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }
}
