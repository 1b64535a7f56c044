/*
 * Holds one Google or Facebook sign-in result as LoginActivity builds it and AuthHandler receives
 * it; every field is set once by the constructor and only read afterwards, since there are no
 * setters.
 */
package com.ralmerel.android.data;

import com.ralmerel.android.server.data.SocialProvider;

/**
 * What a social sign-in gives: the user's details and the provider's token and auth code.
 */
public class AuthTokenData {

    private String email;
    private String name;
    /**
     * Null when the provider gave no picture.
     */
    private String photoUrl;
    private SocialProvider socialProvider;
    private String token;
    /**
     * Null for Facebook sign-ins, where LoginActivity passes none.
     */
    private String authCode;

    public AuthTokenData(String email, String name, String photoUrl, SocialProvider socialProvider, String token, String authCode) {
        this.email = email;
        this.name = name;
        this.photoUrl = photoUrl;
        this.socialProvider = socialProvider;
        this.token = token;
        this.authCode = authCode;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public SocialProvider getSocialProvider() {
        return socialProvider;
    }

    public String getToken() {
        return token;
    }

    public String getAuthCode() {
        return authCode;
    }
}
