/*
 * Shows one server image full screen in immersive mode and urges the user to share it: a prompt
 * slides back and forth, a share button shares on tap, and a share starts by itself eight seconds
 * after first creation. shareIt reuses the display request to load the bitmap into a Target,
 * getLocalBitmapUri writes it as a JPEG into the cache and turns it into a content URI, and the
 * system share chooser opens. Back does not return to the previous screen but opens the events
 * screen and finishes the rest of the task.
 */
package com.ralmerel.android.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import com.facebook.CallbackManager;
import com.ralmerel.android.R;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.ui.FullScreenActivity;
import com.ralmerel.android.ui.events.EventsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FullScreenShareActivity extends FullScreenActivity {

    static final String EXTRA_IMAGE_TOKEN = "imageToken";
    private static final String TAG = "FullScreenShareActivity";

    private View backView;
    private ImageView imageView;
    private View shareItView;
    /**
     * Kept so that shareIt loads the same URL that is displayed.
     */
    private RequestCreator requestCreator;
    private String imageToken;
    private CallbackManager callbackManager;
    /**
     * Picasso holds a Target weakly, so the share target is kept here until its image loads.
     */
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_share);

        callbackManager = CallbackManager.Factory.create();

        goFullScreen();

        backView = findViewById(R.id.button_close);
        imageView = findViewById(R.id.image_view);
        shareItView = findViewById(R.id.button_wrapper);

        imageToken = getIntent().getStringExtra(EXTRA_IMAGE_TOKEN);

        requestCreator = Picasso.get()
                .load(SeyuAPI.get().getImageURL(imageToken));

        requestCreator
                .placeholder(R.drawable.progress_animation)
                .into(imageView);

        backView.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.button_share).setOnClickListener((v) -> shareIt());

        // Runs only on first creation, so a recreated activity, for example after rotation, does
        // not share again. The lifecycle check skips the share when the screen was stopped or
        // destroyed within the 8000 ms.
        if (savedInstanceState == null) {
            new Handler().postDelayed(() -> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    shareIt();
                    // Stops the sliding prompt once the share has started.
                    shareItView.clearAnimation();
                }
            }, 8000);
        }

        animateShareItText();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void animateShareItText() {
        // Slides the prompt from 50 pixels left into its place over 500 ms, then back, forever.
        TranslateAnimation anim = new TranslateAnimation(-50.0f, 0.0f, 0.0f, 0.0f);
        anim.setDuration(500);
        anim.setRepeatCount(TranslateAnimation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        shareItView.startAnimation(anim);
    }

    private void shareIt() {
        requestCreator.into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ShareCompat.IntentBuilder.from(FullScreenShareActivity.this)
                        .setType("image/jpeg")
                        .addStream(getLocalBitmapUri(bitmap))
                        .startChooser();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e("GALLERY", "", e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Do nothing
            }
        });
    }

    private void goFullScreen() {
        final View decorView = getWindow().getDecorView();
        // Lays content out under the bars, hides the status and navigation bars, and keeps them
        // hidden, with a swipe showing them only briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
        // When the fullscreen flag is cleared, the same flags are set again.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
    }

    private Uri getLocalBitmapUri(Bitmap bmp) {
        return getLocalBitmapUri(bmp, this);
    }

    /**
     * Each call overwrites the same cache file, so only the latest shared image is kept there.
     * getUriForFile turns the file into a content URI under the given authority, which other apps
     * can read through the share intent. On IOException the stack trace is printed and null is
     * returned.
     */
    public static Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        Log.i("FULLSCREENSHARE", "getLocalBitmapUri");
        Uri bmpUri = null;
        try {
            File file = new File(context.getCacheDir(), "share_image.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Log.i("FULLSCREENSHARE", file.getAbsolutePath());

            bmpUri = FileProvider.getUriForFile(context, "com.ralmerel.android.fileprovider", file);

            Log.i("FULLSCREENSHARE", bmpUri.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this screen and the ones below it in the task, leaving only the
        // events screen that was just started.
        startActivity(new Intent(this, EventsActivity.class));
        finishAffinity();
    }

}
