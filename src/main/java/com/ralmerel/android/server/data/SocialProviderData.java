package com.ralmerel.android.server.data;

/**
 * A social account to link, with the token its sign-in gave.
 */
public class SocialProviderData {

    private SocialProvider socialProvider;
    private String token;

    public SocialProviderData(SocialProvider socialProvider, String token) {
        this.socialProvider = socialProvider;
        this.token = token;
    }
}
