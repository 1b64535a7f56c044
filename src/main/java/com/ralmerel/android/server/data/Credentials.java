/*
 * Login request body filled from a sign-in result; the constructor takes the four sign-in values,
 * while device id and language stay null until their setters are called.
 */
package com.ralmerel.android.server.data;

/**
 * Login request: the social sign-in result plus this device's Firebase token, id and language.
 */
public class Credentials {

    private SocialProvider socialProvider;
    private String token;
    private String authCode;
    private String firebaseToken;
    private String deviceId;
    private String language;

    public Credentials(SocialProvider socialProvider, String token, String authCode, String firebaseToken) {
        this.socialProvider = socialProvider;
        this.token = token;
        this.authCode = authCode;
        this.firebaseToken = firebaseToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
