/*
 * Holds the user fields that InstagramApp parses from the token response, filled through setters;
 * the same values are also stored by InstagramSession.
 */
package com.nordador.owatchface.extenal.instagram;

/**
 * The signed-in Instagram user that InstagramApp hands to onSuccess.
 */
public class InstagramBean {
    private String accessToken;
    private String id;
    private String userName;
    /**
     * Filled with optString, so it is an empty string, not null, when the response lacks the
     * field.
     */
    private String fullName;
    private String profileImg;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }
}
