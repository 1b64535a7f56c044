package com.ralmerel.android.app;

import androidx.core.content.FileProvider;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.data.SessionData;
import com.ralmerel.android.server.SeyuAPI;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Robolectric uses in place of SeyuApplication: static singletons of the
 * app and its libraries are reset, the backend stand-in is started once per JVM (reset for every
 * test) and set as the app's base URL, and, as on a device, Retrofit finds Android and the
 * manifest's init providers run.
 */
public class TestSeyuApplication extends SeyuApplication {

    private static StubServer server;

    public static StubServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("seyu.api.url", server.url());
        }
        server.reset();
        // This host has no advertising-id service: Facebook's SDK would wait for it forever on
        // AsyncTask's pool, which the app's uploads use too.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        FirebaseApp.clearInstancesForTest();
        clearStatic(Picasso.class, "singleton", null);
        clearStatic(FacebookSdk.class, "sdkInitialized", false);
        clearStatic(FacebookSdk.class, "sdkFullyInitialized", false);
        clearStatic(Storage.class, null, null);
        clearStatic(AuthHandler.class, "instance", null);
        clearStatic(SeyuAPI.class, "api", null);
        // FileProvider keeps the first test's cache folder as its root.
        clearStatic(FileProvider.class, "sCache", new HashMap<>());
        SessionData.invitationUri = null;

        // A device's VM is Dalvik, and Retrofit then delivers its callbacks on the main thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }

        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ralmerel.android.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ralmerel.android.FacebookInitProvider");
        super.onCreate();
    }

    /**
     * The app's calls still under way end within the test that made them, so that no answer
     * reaches the next test's main looper.
     */
    @Override
    public void onTerminate() {
        SeyuAPI api = (SeyuAPI) field(SeyuAPI.class, "api", null);
        if (api != null) {
            Dispatcher calls = ((OkHttpClient) ((Retrofit) field(SeyuAPI.class, "retrofit", api)).callFactory()).dispatcher();
            TestSupport.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        }
        super.onTerminate();
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the named static field, or with no name the static field of the class's own type.
     */
    private static void clearStatic(Class<?> type, String name, Object value) {
        try {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && (name != null ? field.getName().equals(name) : field.getType() == type)) {
                    field.setAccessible(true);
                    field.set(null, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
