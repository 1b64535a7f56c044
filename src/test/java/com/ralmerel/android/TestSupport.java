package com.ralmerel.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;



import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.app.TestSeyuApplication;
import com.ralmerel.android.data.AuthTokenData;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.data.LoginResponse;
import com.ralmerel.android.server.data.SocialProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: waiting for the backend stand-in's answers on the main looper,
 * signing in its seeded user and following the screens that an activity starts.
 */
public final class TestSupport {

    public static final String USER_TOKEN = "google-test-token";

    private TestSupport() {
    }

    public static StubServer server() {
        return TestSeyuApplication.server();
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds, its clock moving on
     * as the time passes (Picasso, for one, delivers its results after a delay).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Signs the seeded user in at the stand-in and stores the account as the login screen does. */
    public static void signIn() {
        AuthTokenData data = new AuthTokenData("fan@example.com", "Test Fan", null, SocialProvider.GOOGLE, USER_TOKEN, null);
        LoginResponse[] result = new LoginResponse[1];
        AuthHandler.get().login(data, new RestCallback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                result[0] = response.body();
            }
        });
        await(() -> result[0] != null);
        AuthHandler.get().initAuthUser(data, result[0].getRefreshToken());
        AuthHandler.get().setAccessToken(result[0].getAccessToken());
    }

    /** The next screen started from the app, of the expected class, created and resumed. */
    public static <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    /** As next, with the controller that takes the screen through the rest of its life. */
    public static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
