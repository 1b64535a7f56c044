/*
 * Shows the uploaded photo after a successful send and leads back to the events list. onCreate
 * loads the local file named by the imageURI extra, which PhotoConfirmActivity supplies by copying
 * its own extras. The OK button and the back key both go through onBackPressed, which finishes
 * this screen and starts EventsActivity in a cleared task.
 */
package com.ralmerel.android.ui.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.ui.events.EventsActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoSuccessActivity extends BasePhotoActivity {
    private static final String TAG = "PhotoActivity";

    static final String EXTRA_IMAGE_URI = "imageURI";

    private ImageButton okButton;
    private EventInfo photoInfo;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_success);

        imageView = findViewById(R.id.image_view);
        // footerView is a field inherited from BasePhotoActivity.
        footerView = findViewById(R.id.text_default_message);
        okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener((view) -> {
            onBackPressed();
        });

        Uri uri = Uri.parse(getIntent().getStringExtra(EXTRA_IMAGE_URI));
        Picasso.get().invalidate(uri);
        Picasso.get()
                .load(new File(uri.getPath()))
                .fit()
                .centerCrop()
                .into(imageView);
    }

    @Override
    protected void initUI(EventInfo event) {
        super.initUI(event);
        // Keeps the base behaviour and additionally stores the event in photoInfo.
        photoInfo = event;
    }

    @Override
    public void onBackPressed() {
        Intent startPage = new Intent(this, EventsActivity.class);
        startPage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.finish();
        startActivity(startPage);
    }
}
