/*
 * Shows one server image, named by the token in the intent, fitted inside the screen, and shares
 * it on request. The same request is reused for sharing: the bitmap is loaded into a Target,
 * written to the cache through FullScreenShareActivity's static helper, and offered through the
 * system share chooser. The close button runs the normal back behaviour.
 */
package com.ralmerel.android.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ShareCompat;

import com.ralmerel.android.R;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Image;
import com.ralmerel.android.ui.FullScreenActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class FullScreenGalleryActivity extends FullScreenActivity {

    /**
     * Intent extra key holding the image token that is passed to the server's image URL builder.
     */
    static final String EXTRA_IMAGE_TOKEN = "imageToken";

    private Image image;
    /**
     * Picasso holds a Target weakly, so the share target is kept here until its image loads.
     */
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_gallery);

        ImageView imageView = findViewById(R.id.image_view);
        View shareView = findViewById(R.id.button_share);
        View backView = findViewById(R.id.button_close);

        String imageToken = getIntent().getStringExtra(EXTRA_IMAGE_TOKEN);
        RequestCreator requestCreator = Picasso.get()
                .load(SeyuAPI.get().getImageURL(imageToken));

        requestCreator
                .fit()
                .centerInside()
                .placeholder(R.drawable.progress_animation)
                .into(imageView);

        shareView.setOnClickListener((v) -> {
            // Assigning to the field keeps the Target reachable; each tap replaces the previous
            // one.
            requestCreator.into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ShareCompat.IntentBuilder.from(FullScreenGalleryActivity.this)
                            .setType("image/jpeg")
                            .addStream(getLocalBitmapUri(bitmap))
                            .startChooser();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // A failed load is only logged, so no chooser appears.
                    Log.e("GALLERY", "", e);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Do nothing
                }
            });
        });

        backView.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Delegates so the cache file and content URI are made in one place.
     */
    final Uri getLocalBitmapUri(Bitmap bmp) {
        return FullScreenShareActivity.getLocalBitmapUri(bmp, this);
    }

}
