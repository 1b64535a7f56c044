/*
 * Turns a Google or Facebook sign-in into AuthTokenData, sends it to the server through
 * AuthHandler, then stores the returned refresh and access tokens and replaces itself with the
 * next screen. BuildConfig.SHOW_FAVOURITES decides whether that screen is favourites or the events
 * list.
 */
package com.ralmerel.android.ui.auth;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.data.AuthTokenData;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.data.LoginResponse;
import com.ralmerel.android.server.data.SocialProvider;
import com.ralmerel.android.ui.LoginSupportActivity;
import com.ralmerel.android.ui.events.EventsActivity;
import com.ralmerel.android.ui.favourites.FavouritesActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sign-in screen. The social sign-in result is sent to the server; on success the account and
 * tokens are stored and favourites (after login) or the events list opens.
 */
public class LoginActivity extends LoginSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.button_google_login).setOnClickListener(v -> loginWithGoogle());
        findViewById(R.id.button_facebook_login).setOnClickListener(v -> loginWithFacebook());
    }

    @Override
    protected void onGoogleLogin(GoogleSignInAccount account) {
        // The account may have no photo, so the URL stays null instead of calling toString on
        // null.
        String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
        login(new AuthTokenData(account.getEmail(), account.getDisplayName(), photoUrl,
                SocialProvider.GOOGLE, account.getIdToken(), account.getServerAuthCode()));
    }

    @Override
    protected void onFacebookLogin(LoginResult loginResult, JSONObject jsonObject) {
        // The picture comes as {"picture": {"data": {"url": ...}}}.
        JSONObject picture = jsonObject.optJSONObject("picture");
        JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
        String photoUrl = pictureData != null ? pictureData.optString("url", null) : null;
        // optString with a null fallback gives null for a missing email or name instead of an
        // empty string. Facebook gives no server auth code, so null is passed.
        login(new AuthTokenData(jsonObject.optString("email", null), jsonObject.optString("name", null), photoUrl,
                SocialProvider.FACEBOOK, loginResult.getAccessToken().getToken(), null));
    }

    private void login(AuthTokenData data) {
        // Only onResponse is overridden here, so failures take RestCallback's own handling and the
        // user stays on this screen.
        AuthHandler.get().login(data, new RestCallback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse body = response.body();
                // The refresh token is stored together with the sign-in data, and the access token
                // is set separately.
                AuthHandler.get().initAuthUser(data, body.getRefreshToken());
                AuthHandler.get().setAccessToken(body.getAccessToken());

                Intent intent = new Intent(LoginActivity.this, BuildConfig.SHOW_FAVOURITES ? FavouritesActivity.class : EventsActivity.class);
                // Only the favourites screen gets the after-login flag.
                if (BuildConfig.SHOW_FAVOURITES) {
                    intent.putExtra(FavouritesActivity.EXTRA_AFTER_LOGIN, true);
                }
                startActivity(intent);
                // Finishing keeps the sign-in screen off the back stack.
                finish();
            }
        });
    }
}
