/*
 * Read by LoginActivity, which stores the refresh token with the signed-in account and sets the
 * access token in AuthHandler.
 */
package com.ralmerel.android.server.data;

/**
 * Tokens returned by a successful login.
 */
public class LoginResponse {

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
