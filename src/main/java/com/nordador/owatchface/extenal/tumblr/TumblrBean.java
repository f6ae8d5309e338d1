/*
 * Holds a Tumblr user's name, profile image and OAuth token with its secret as plain fields, each
 * with one getter and one setter and no other logic.
 */
package com.nordador.owatchface.extenal.tumblr;

/**
 * The signed-in Tumblr user that TumblrApp stores and hands to onSuccess.
 */
public class TumblrBean {
    private String name;
    private String oauthToken;
    /**
     * The secret that goes with oauthToken; OAuth 1 request signing needs both together.
     */
    private String oauthTokenSecret;
    private String profileImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
