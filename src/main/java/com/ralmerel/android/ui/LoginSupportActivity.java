/*
 * Base for sign-in screens: onCreate prepares a Google client and registers a Facebook callback,
 * the subclass starts either flow through loginWithGoogle or loginWithFacebook, and
 * onActivityResult routes the returned result to the right provider. A Google account goes
 * straight to onGoogleLogin, while a Facebook login first fetches the profile through the Graph
 * API before onFacebookLogin runs. onCreate must have run before either login method is called or
 * a result arrives, as both use the objects it builds.
 */
package com.ralmerel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.R;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs in with Google or Facebook and hands the result to the subclass. Failures and cancels
 * only show a toast.
 */
public abstract class LoginSupportActivity extends BaseActivity {

    /**
     * Marks the Google result in onActivityResult; every other request code goes to Facebook.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestIdToken makes the signed-in account carry the ID token that LoginActivity sends
        // as the token; email and profile fill the account's details.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(BuildConfig.GOOGLE_CLIENT_ID)
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, options);

        // Facebook results reach the callback below only through the
        // callbackManager.onActivityResult call in onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile fields come from the Graph API, then go to the subclass with the
                // login result.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    if (response.getError() != null) {
                        showToast(R.string.login_failed);
                    } else {
                        onFacebookLogin(loginResult, object);
                    }
                });
                Bundle parameters = new Bundle();
                // Asks for the id plus the fields LoginActivity reads: name, email and the nested
                // picture.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                showToast(R.string.login_cancelled);
            }

            @Override
            public void onError(FacebookException error) {
                showToast(R.string.login_failed);
            }
        });
    }

    protected void loginWithGoogle() {
        startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    protected void loginWithFacebook() {
        // The email permission is needed for the Graph request to return an email.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            // A cancelled sign-in is a failed task as well.
            try {
                // getResult throws ApiException when the task failed, which lands in the catch.
                onGoogleLogin(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                showToast(R.string.login_failed);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called only after a successful Google sign-in.
     */
    protected abstract void onGoogleLogin(GoogleSignInAccount account);

    /**
     * jsonObject is the Graph API profile; called only when that request had no error.
     */
    protected abstract void onFacebookLogin(LoginResult loginResult, JSONObject jsonObject);
}
