package com.ralmerel.android.ui.camera;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.ui.FullScreenActivity;

/**
 * Base of the photo screens. Setting the layout binds the back button and the footer, where the
 * layout has them, and runs initUI with the "event" extra.
 */
public abstract class BasePhotoActivity extends FullScreenActivity {

    protected Button backButton;
    protected TextView footerView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        backButton = findViewById(R.id.button_back);
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackPressed());
        }
        footerView = findViewById(R.id.text_default_message);
        initUI((EventInfo) getIntent().getSerializableExtra("event"));
    }

    protected void initUI(EventInfo eventInfo) {
        if (footerView != null) {
            footerView.setVisibility(eventInfo.isFooterShown() ? View.VISIBLE : View.GONE);
        }
    }
}
