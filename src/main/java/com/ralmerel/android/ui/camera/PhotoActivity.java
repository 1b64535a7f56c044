/*
 * Previews the photo saved by FotoApparatActivity and sends the user on, forwarding all intent
 * extras either way. The next screen is FanMessageActivity when the event info has messages,
 * otherwise PhotoConfirmActivity, whose button reads Share. initUI stores the EventInfo that
 * onCreate reads.
 */
package com.ralmerel.android.ui.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.EventInfo;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoActivity extends BasePhotoActivity {
    private static final String TAG = PhotoActivity.class.getSimpleName();
    static final String EXTRA_IMAGE_URI = "imageURI";

    private ProgressDialog progressDialog;

    private ImageView imageView;
    private TextView footerView;
    private Button forwardButton;

    private EventInfo photoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        progressDialog = new ProgressDialog(this);

        imageView = findViewById(R.id.image_view);
        footerView = findViewById(R.id.text_default_message);
        forwardButton = findViewById(R.id.button_forward);

        backButton.setText(R.string.retake);

        // photoInfo must already have been set by initUI at this point, or the calls here fail.
        boolean hasMessages = (photoInfo.getMessages() != null) && !(photoInfo.getMessages().isEmpty());
        if (!hasMessages) {
            forwardButton.setText(getString(R.string.share));
        }
        footerView.setVisibility(hasMessages ? View.GONE : View.VISIBLE);

        forwardButton.setOnClickListener(v -> {
            // hasMessages is fixed once in onCreate and used by every later click.
            if (hasMessages) {
                Intent showActivityIntent = new Intent(this, FanMessageActivity.class);
                showActivityIntent.putExtras(getIntent());

                startActivity(showActivityIntent);
            } else {
                Intent showActivityIntent = new Intent(this, PhotoConfirmActivity.class);
                showActivityIntent.putExtras(getIntent());

                startActivity(showActivityIntent);
            }
        });

        Uri imageURI = Uri.parse(getIntent().getStringExtra(EXTRA_IMAGE_URI));
        // The camera reuses one file name, so Picasso's cached bitmap for this URI is dropped to
        // make it show the new shot.
        Picasso.get().invalidate(imageURI);
        // Loads from the file path and fits the image into the view, center-cropped.
        Picasso.get().load(new File(imageURI.getPath()))
                .fit().centerCrop().into(imageView);
    }

    @Override
    protected void initUI(EventInfo eventInfo) {
        super.initUI(eventInfo);
        this.photoInfo = eventInfo;
    }
}
