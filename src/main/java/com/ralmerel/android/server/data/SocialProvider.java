/*
 * Names the three social login providers used by the auth provider endpoints.
 */
package com.ralmerel.android.server.data;

public enum SocialProvider {
    FACEBOOK,
    GOOGLE,
    INSTAGRAM
}
