package com.ralmerel.android.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Starts cls with the given intent flags added, then finishes this screen when finish is true.
     */
    protected void goToActivity(Class<?> cls, boolean finish, int... flags) {
        Intent intent = new Intent(this, cls);
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        startActivity(intent);
        if (finish) {
            finish();
        }
    }
}
