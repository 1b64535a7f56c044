/*
 * Exercises the login screen's handling of a Google sign-in result and the sign-out from the
 * events drawer. The signInWithGoogle helper clicks the Google button and feeds back a result for
 * the intent the screen started. On RESULT_OK that result is an account whose tokenId is the
 * seeded user's token; otherwise it is an empty intent. Success must store an account and tokens
 * matching the server's record and open FavouritesActivity with the welcome dialog. A cancel must
 * leave no account, and sign-out must clear it and reopen login in a cleared task.
 */
package com.ralmerel.android.ui.auth;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.ui.events.EventsActivity;
import com.ralmerel.android.ui.favourites.FavouritesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralmerel.android.TestSupport.USER_TOKEN;
import static com.ralmerel.android.TestSupport.await;
import static com.ralmerel.android.TestSupport.server;
import static com.ralmerel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Clicks the Google button and hands the host's sign-in result back to the screen. */
    private static LoginActivity signInWithGoogle(int resultCode) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.button_google_login).performClick();
        // The started intent is the sign-in request. receiveResult matches the result to the
        // request code the screen used for it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent();
        if (resultCode == Activity.RESULT_OK) {
            // The tokenId is USER_TOKEN, the same key the stub server's user record is looked up
            // by in the assertions below.
            result.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g1\",\"email\":\"fan@example.com\","
                            + "\"displayName\":\"Test Fan\",\"tokenId\":\"" + USER_TOKEN + "\",\"photoUrl\":\"https://example.com/fan.png\","
                            + "\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}"))
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        }
        // With RESULT_CANCELED the result intent carries no extras.
        shadowOf(activity).receiveResult(started, resultCode, result);
        return activity;
    }

    @Test
    public void googleSignInStoresTheAccountAndOpensFavouritesWithTheWelcome() throws Exception {
        LoginActivity activity = signInWithGoogle(Activity.RESULT_OK);
        // Sign-in finishes asynchronously, and the screen finishing marks the end of the flow.
        await(activity::isFinishing);

        AuthHandler auth = AuthHandler.get();
        JsonObject user = server().user(USER_TOKEN);
        assertEquals("fan@example.com", auth.getEmail());
        assertEquals("Test Fan", auth.getFullName());
        assertEquals("https://example.com/fan.png", auth.getPhotoUrl().toString());
        // The stored access token must be one the server issued to this user, and the refresh
        // token must equal the server's.
        assertTrue(user.getAsJsonObject("accessTokens").has(auth.getAccessToken()));
        assertEquals(user.get("refreshToken").getAsString(), auth.getRefreshToken());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavouritesActivity.class.getName(), next.getComponent().getClassName());
        // The extra marks that the screen is opened right after login.
        assertTrue(next.hasExtra(FavouritesActivity.EXTRA_AFTER_LOGIN));
        // Created only: the partner logos' crop offsets fail on a low-density screen.
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class, next).create().get();
        // Creating the screen is enough for the welcome dialog, read from Robolectric's record of
        // the latest dialog.
        assertEquals(favourites.getString(R.string.welcome_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cancelledSignInStoresNothing() throws Exception {
        LoginActivity activity = signInWithGoogle(Activity.RESULT_CANCELED);
        // The failure toast arrives asynchronously.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(AuthHandler.get().getAccount());
        // After a cancel the login screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signOutFromTheDrawerClearsTheAccountsAndOpensLogin() {
        signIn();
        EventsActivity events = Robolectric.setupActivity(EventsActivity.class);
        NavigationView navigation = events.findViewById(R.id.navigation);
        // Runs the drawer's logout item as a tap would, without opening the drawer.
        navigation.getMenu().performIdentifierAction(R.id.menu_logout, 0);

        await(() -> AuthHandler.get().getAccount() == null);
        Intent login = shadowOf(events).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is checked by mask because other flags may be set as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(events.isFinishing());
    }
}
