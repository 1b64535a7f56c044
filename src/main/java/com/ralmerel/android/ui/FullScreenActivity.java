package com.ralmerel.android.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen without the status bar, when its requested orientation is one of
 * fullScreenOrientations().
 */
public class FullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int orientation : fullScreenOrientations()) {
            if (orientation == getRequestedOrientation()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * The requested orientations (ActivityInfo constants) in which the window goes full screen.
     */
    protected int[] fullScreenOrientations() {
        return new int[]{ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
    }
}
