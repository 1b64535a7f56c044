/*
 * Sets up process-wide services when the app starts. onCreate first installs the account handler,
 * then returns early in the ":sync" process, so only the other processes set up Facebook app
 * events, the Picasso image loader with its OkHttp client, and Firebase messaging. firebaseInit
 * reports the device's Firebase token to the server when a user is signed in and resets news topic
 * subscriptions to match the device language. getAppContext exposes the application context stored
 * in onCreate.
 */
package com.ralmerel.android.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.firebase.FirebaseMessagingService;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;

public class SeyuApplication extends Application {
    /**
     * Account type and sync authority come from the build config, so AuthHandler and the sync
     * setup share the same values.
     */
    public static final String ACCOUNT_TYPE = BuildConfig.ACCOUNT_TYPE;
    public final static String AUTHORITY = BuildConfig.AUTHORITY;

    private static final String TAG = "APP";
    private static final boolean CLEAR_DATA = false;
    private static final boolean ADD_DEMO_DATA = false;

    /**
     * Null until onCreate runs; it holds the application context, which lives as long as the
     * process.
     */
    private static Context context;


    @Override
    public void onCreate() {
        super.onCreate();

        // A builder with no detections set builds an empty VM policy, which replaces whatever
        // policy was active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        context = getApplicationContext();

        // Initialize the handler of the app's accounts and auth tokens
        AuthHandler.init(this);

        // Runs after AuthHandler.init, so the sync process still has the account handler; the loop
        // finds this process by pid to read its name.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                String name = process.processName;
                if (!TextUtils.isEmpty(name) && name.endsWith(":sync")) {
                    //Don't initialize our code in sync process
                    return;
                }
            }
        }

        AppEventsLogger.activateApp(this);


        // Connections give up after 10 seconds, while reads and writes may take up to 5 minutes;
        // failed connections are retried.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();


        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build();

        // Must happen before anything asks Picasso for its default instance, because
        // setSingletonInstance throws IllegalStateException once a singleton exists.
        Picasso.setSingletonInstance(picasso);

        Log.i(TAG, Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        firebaseInit();
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }


    private void firebaseInit() {
        Log.d(TAG, "Firebase token: " + FirebaseInstanceId.getInstance().getToken());
        // The token is sent only while an account exists; a failed send is logged and not retried
        // here.
        if (AuthHandler.get().getAccount() != null) {
            SeyuAPI.get().sendFirebaseToken(FirebaseInstanceId.getInstance().getToken(), new RestCallback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {}

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.w(TAG, "Firebase token not set.", t);
                }
            });
        }

        // The "-dev" topic names are built only so that they can be unsubscribed below.
        String topic = FirebaseMessagingService.TOPIC + "-dev";

        // Languages that have their own news topic; any other device language falls back to the
        // plain TOPIC.
        Set<String> activeLanguages = new HashSet<>();
        activeLanguages.add("hu");
        activeLanguages.add("de");
        activeLanguages.add("es");

        // Drop all previous news subscriptions, then subscribe to the one matching the device language
        FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseMessagingService.TOPIC);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

        // Unsubscribing from every language variant clears a subscription left by an earlier
        // locale, e.g. after the device switches from de to hu, only TOPIC-hu remains subscribed.
        for (String language : activeLanguages) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseMessagingService.TOPIC + "-" + language);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "-" + language);
        }

        // Example: with a device language of es this subscribes to TOPIC-es, and with fr it
        // subscribes to the plain TOPIC.
        if (activeLanguages.contains(Locale.getDefault().getLanguage())) {
            String languageTopic = FirebaseMessagingService.TOPIC + "-" + Locale.getDefault().getLanguage();
            FirebaseMessaging.getInstance().subscribeToTopic(languageTopic);
            Log.i(TAG, "Subscribed to " + languageTopic + ".");
        }
        else{
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseMessagingService.TOPIC);
            Log.i(TAG, "Subscribed to " + FirebaseMessagingService.TOPIC + ".");
        }
    }

}
