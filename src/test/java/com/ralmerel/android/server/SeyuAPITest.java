/*
 * Runs SeyuAPI calls against the stub server and checks both the answers and the user record the
 * server keeps. The call helper wraps a request in a RestCallback and waits on the main looper
 * until it answers or errs. It returns the body and leaves any error in the error field. Tests
 * cover concurrent calls that share an expired access token, a refused refresh after logout, calls
 * no screen makes, and RestCallback retrying a network failure once.
 */
package com.ralmerel.android.server;

import com.google.gson.JsonObject;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.server.data.EventPhotoInfo;
import com.ralmerel.android.server.data.FanMessage;
import com.ralmerel.android.server.data.Image;
import com.ralmerel.android.server.data.Profile;
import com.ralmerel.android.server.exception.RestException;
import com.ralmerel.android.ui.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.ralmerel.android.TestSupport.USER_TOKEN;
import static com.ralmerel.android.TestSupport.await;
import static com.ralmerel.android.TestSupport.server;
import static com.ralmerel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeyuAPITest {

    private final SeyuAPI api = SeyuAPI.get();
    /**
     * Reset at the start of each call, so after call returns it holds only that request's error,
     * or null.
     */
    private Throwable error;

    /** Runs the call through a RestCallback until it answers; its body, or null with the error kept. */
    private <T> T call(Consumer<Callback<T>> request) {
        // One-element arrays let the anonymous callback hand its results to the enclosing method,
        // since captured locals must be effectively final.
        Object[] body = new Object[1];
        boolean[] done = new boolean[1];
        error = null;
        request.accept(new RestCallback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body[0] = response.body();
                done[0] = true;
            }

            @Override
            protected void onError(Call<T> call, Throwable t) {
                // Calling super keeps RestCallback's own error handling; the logout test asserts
                // the toast and the login screen that follow a 401.
                super.onError(call, t);
                error = t;
                done[0] = true;
            }
        });
        // Completion is tracked by done, not by the body, because a successful Void call leaves
        // the body null.
        await(() -> done[0]);
        @SuppressWarnings("unchecked") T result = (T) body[0];
        return result;
    }

    private static JsonObject user() {
        return server().user(USER_TOKEN);
    }

    @Test
    public void callsSentAtOnceWithAnExpiredAccessTokenAreRefreshedAndAllSucceed() {
        // A negative lifetime makes the access token issued at sign-in already expired. Restoring
        // 3,600,000 ms lets the refreshed tokens stay valid for an hour.
        server().setAccessTokenLifetimeMillis(-1);
        signIn();
        server().setAccessTokenLifetimeMillis(3600_000);
        String expired = AuthHandler.get().getAccessToken();

        // Each 401 runs its own refresh; every retry must still pass with the token it carries.
        List<Object> answers = new ArrayList<>();
        // All four calls are enqueued before any answer arrives, so they meet the expired token
        // together.
        for (int i = 0; i < 4; i++) {
            api.getProfile(new RestCallback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    answers.add(response.body().getCity());
                }

                @Override
                protected void onError(Call<Profile> call, Throwable t) {
                    answers.add(t);
                }
            });
        }
        await(() -> answers.size() == 4);

        // Any failure would be added as a Throwable and break the equality with four copies of the
        // profile's city.
        assertEquals(Collections.nCopies(4, "Budapest"), answers);
        assertNotNull(AuthHandler.get().getAccount());
        assertNotEquals(expired, AuthHandler.get().getAccessToken());
        // The token now held must be one the server has on record for the user.
        assertTrue(user().getAsJsonObject("accessTokens").has(AuthHandler.get().getAccessToken()));
    }

    @Test
    public void afterLogoutTheRefreshIsRefusedAndLoginOpensWithNoAccount() {
        signIn();
        call(api::logout);
        // Logout empties the user's access tokens, so the next call is refused and its refresh
        // fails too.
        assertEquals(0, user().getAsJsonObject("accessTokens").size());

        call(api::getProfile);

        // The cast expects a RestException; another error type throws ClassCastException here.
        assertEquals(401, ((RestException) error).getStatus());
        assertNull(AuthHandler.get().getAccount());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.unauthorized)));
    }

    @Test
    @Config(qualifiers = "hu")
    public void callsNoScreenMakesReachTheServer() throws Exception {
        signIn();
        call(api::acceptTerms);
        assertTrue(user().get("acceptedTerms").getAsBoolean());

        // The type argument is given explicitly because the lambda alone does not fix T.
        this.<Void>call(cb -> api.sendParentEmail("not-an-email", cb));
        // The toast joins the server's error code and the HTTP status, and the rejected address is
        // not stored.
        assertTrue(ShadowToast.showedToast("INVALID_EMAIL (code: 400)"));
        assertFalse(user().has("parentEmail"));
        this.<Void>call(cb -> api.sendParentEmail("parent@example.com", cb));
        assertEquals("parent@example.com", user().get("parentEmail").getAsString());

        assertEquals("avatar-1", call(api::getProfilePicture));
        EventPhotoInfo selfie = call(cb -> api.getSelfieData(1L, cb));
        assertEquals("selfie-sponsor-1", selfie.getSelfieSponsorToken());
        assertTrue(selfie.isHasMessages());
        Image preview = call(cb -> api.getPreviewImage(2L, cb));
        assertEquals("img-1", preview.getPreviewToken());
        List<FanMessage> messages = call(cb -> api.listFanMessages(1L, cb));
        assertEquals("Hajrá Oroszlánok!", messages.get(0).getMessage());

        // sendSelectedPartners is a blocking call that throws IOException. It runs on its own
        // thread, and join waits for it, so the list is stored before the assertion.
        Thread saving = new Thread(() -> {
            try {
                api.sendSelectedPartners(Arrays.asList(1L, 3L));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        saving.start();
        saving.join();
        // The ids are stored as a JSON array, whose string form is [1,3].
        assertEquals("[1,3]", user().get("selectedPartners").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNetworkFailureIsRetriedOnceThenReported() {
        int[] enqueued = new int[1];
        // A dynamic proxy implements Call. It counts enqueue calls, returns itself from clone so a
        // retry on a clone is still counted, and returns null from every other method.
        Call<Void> call = (Call<Void>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("enqueue")) enqueued[0]++;
                    return method.getName().equals("clone") ? proxy : null;
                });
        RestCallback<Void> callback = new RestCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }
        };

        // The first IOException is retried once; a second failure on the same callback is not
        // enqueued again and is reported.
        callback.onFailure(call, new IOException("reset"));
        assertEquals(1, enqueued[0]);
        callback.onFailure(call, new IOException("reset"));
        assertEquals(1, enqueued[0]);
        // The connection-error toast may appear only after the looper runs, so await idles it
        // until one exists.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_connecting_to_server),
                ShadowToast.getTextOfLatestToast());
    }
}
