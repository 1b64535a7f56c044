package com.ralmerel.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.data.SessionData;
import com.ralmerel.android.ui.auth.LoginActivity;
import com.ralmerel.android.ui.events.EventsActivity;

/**
 * A launcher activity, that redirects the user to LoginActivity or EventsActivity.
 *
 * The intent's data uri is stored in SessionData.invitationUri.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * AuthHandler.get() throws unless SeyuApplication has already run init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Class activityClass = AuthHandler.get().getAccount() != null
                ? EventsActivity.class
                : LoginActivity.class;

        startActivity(new Intent(this, activityClass));

        // Set after startActivity, yet still seen by the next activity, because its onCreate runs
        // only after this method returns.
        SessionData.invitationUri = getIntent().getData();
        finish();
    }
}
