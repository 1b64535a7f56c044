/*
 * Lets the user pick where the photo will be shown before the camera opens. The arena button sends
 * DisplayType.CUBE and the home button sends DisplayType.LED_PANEL to FotoApparatActivity, along
 * with every extra this screen received. Cancel acts as a back press.
 */
package com.ralmerel.android.ui.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.DisplayType;
import com.ralmerel.android.ui.FullScreenActivity;

public class LocationActivity extends FullScreenActivity {
    private static final String TAG = LocationActivity.class.getSimpleName();
    public static final String EXTRA_LOCATION = "location";
    static final String EXTRA_TARGET_DISPLAY = "displayType";

    private Button arenaButton;
    private Button homeButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);

        arenaButton = findViewById(R.id.button_arena);
        String locationName = getIntent().getStringExtra(EXTRA_LOCATION);

        // An absent or empty location name falls back to the default arena label.
        CharSequence buttonText = (locationName == null || locationName.isEmpty())
                ? getString(R.string.cheering_arena_button) : locationName;
        arenaButton.setText(buttonText);
        arenaButton.setOnClickListener(v -> chooseDisplayType(DisplayType.CUBE));

        homeButton = findViewById(R.id.button_home);
        homeButton.setOnClickListener(v -> chooseDisplayType(DisplayType.LED_PANEL));

        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> onBackPressed());
    }

    private void chooseDisplayType(DisplayType displayType) {
        Intent cameraIntent = new Intent(this, FotoApparatActivity.class);
        // Copies all incoming extras first so they travel on; the display type is added after
        // them.
        cameraIntent.putExtras(getIntent());
        cameraIntent.putExtra(EXTRA_TARGET_DISPLAY, displayType);
        startActivity(cameraIntent);
    }
}
