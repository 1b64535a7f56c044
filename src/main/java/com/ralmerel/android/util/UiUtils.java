/*
 * UI helpers for activities: a one-time mobile-data warning, a one-time tutorial video popup,
 * window dimming for popups, dp and pixel conversion, and theme color lookup. Both one-time flows
 * read a boolean from the default shared preferences, keyed by a string resource, and set it to
 * true only after the user has closed the dialog or popup. The tutorial flow builds a popup
 * holding an ExoPlayer view, shows it once the anchor can host it, reveals the video when playback
 * is ready, and releases the player and records the flag on dismissal.
 */
package com.ralmerel.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.R;

public class UiUtils {

    /**
     * With no mobile network connected or connecting, nothing is shown or stored, so the check
     * repeats on the next call.
     */
    public static void showDataWarnIfNeeded(AppCompatActivity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean shown = preferences.getBoolean(activity.getString(R.string.key_data_warn_shown), false);

        if (!shown) {
            ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mMobile != null && mMobile.isConnectedOrConnecting()) {
                // The dialog is not cancelable, so only the OK button closes it, and that button
                // is the only place the flag is written; commit writes synchronously.
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.warn_data_usage))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok_button), (dialog, which) -> {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            editor.putBoolean(activity.getString(R.string.key_data_warn_shown), true);
                            editor.commit();
                        }).create()
                        .show();
            }
        }
    }

    /**
     * Reads the flag that the popup's dismiss listener sets, so the video is offered again until
     * it has been closed once.
     */
    public static void showTutorialVideoIfNeeded(AppCompatActivity activity, View anchorView) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean shown = preferences.getBoolean(activity.getString(R.string.tutorial_shown), false);
        if (!shown) {
            showTutorialVideo(activity, anchorView);
        }
    }

    public static void showTutorialVideo(AppCompatActivity activity, View anchorView) {
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup sizes the content by WRAP_CONTENT rather than by
        // the layout root's own params.
        final FrameLayout customView = (FrameLayout) layoutInflater.inflate(R.layout.tutorial_window, null);
        customView.setClipToOutline(true);
        ProgressBar progressBar = customView.findViewById(R.id.progress);
        ImageButton closeButton = customView.findViewById(R.id.close_button);

        // The final true makes the popup focusable, so it receives key events such as back.
        final PopupWindow popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        // Consume every touch except those on the close button area
        popupWindow.setTouchInterceptor((view, motionEvent) -> {
            // Coordinates are relative to the popup: with a 600 px wide popup and a 48x48 close
            // button, touches pass through only for x from 552 to 600 and y from 1 to 47.
            final int x = (int) motionEvent.getX();
            final int y = (int) motionEvent.getY();
            return (
                    customView.getWidth() - closeButton.getWidth() > x ||
                            x > customView.getWidth() ||
                            y <= 0 || y >= closeButton.getHeight()
            );
        });
        PlayerView playerView = customView.findViewById(R.id.video_view);
        playerView.setControllerAutoShow(false);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                activity, Util.getUserAgent(activity, BuildConfig.APP_NAME));

        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        MediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse("https://media.app.example/video/tutorial-720p.mp4"));

        // prepare starts loading the source now; playback waits for setPlayWhenReady in the posted
        // block below.
        player.prepare(mediaSource);
        playerView.setPlayer(player);

        // Posting defers the show until the anchor's queue runs, so showAtLocation gets an anchor
        // that is attached and has a window token.
        anchorView.post(() -> {
            popupWindow.update();
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            // dimBehind must follow showAtLocation, because only a shown popup's root view carries
            // window layout params.
            dimBehind(popupWindow);
            player.setPlayWhenReady(true);
        });

        // The video and the close button stay hidden behind the progress bar until the READY
        // handler reveals them.
        playerView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        player.setForegroundMode(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    // Reveals one second after READY, on the looper of the thread running this
                    // callback; READY can recur, for example after rebuffering, and each time
                    // posts the same reveal.
                    new Handler().postDelayed(() -> {
                        progressBar.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                    }, 1000);
                } else if (playbackState == Player.STATE_ENDED) {
                    // Reaching the end closes the popup; the dismiss listener then releases the
                    // player and records the flag.
                    player.stop();
                    popupWindow.dismiss();
                }
            }
        });

        closeButton.setOnClickListener(view -> {
            player.stop();
            player.release();
            popupWindow.dismiss();
        });

        // Every dismissal releases the player and marks the tutorial as shown; apply writes in the
        // background.
        popupWindow.setOnDismissListener(() -> {
            player.release();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putBoolean(activity.getString(R.string.tutorial_shown), true);
            editor.apply();
        });
    }

    /**
     * Adds FLAG_DIM_BEHIND with a 0.3 dim amount to the popup's window by rewriting its layout
     * params through the WindowManager.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        WindowManager wm = (WindowManager)popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    /**
     * The integer cast truncates: at density 2.75, 100 px gives 36 dp. Uses the system display
     * metrics, not a context's.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates the same way: at density 2.75, 10 dp gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Resolves each attribute in order into one shared TypedValue, following references, and keeps
     * its data field, which is the color for a color attribute; no arguments yield an empty array.
     */
    public static int[] getColorsFromAttrs(Context context, int... attributeIds) {
        int count = attributeIds.length;

        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        int[] ret = new int[count];
        for (int i = 0; i < count; i++) {
            theme.resolveAttribute(attributeIds[i], value, true);
            ret[i] = value.data;
        }
        return ret;
    }
}
