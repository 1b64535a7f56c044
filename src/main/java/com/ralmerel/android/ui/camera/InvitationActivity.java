/*
 * Shows why the user cannot take a photo yet, based on an InvitationError passed in the intent,
 * and offers an invitation request where that error allows it. The request button is shown only
 * for NOT_INVITED and SENT_ALREADY. Pressing it calls SeyuAPI.requestInvitation with the event id
 * extra, then shows feedback and leaves the screen. Cancel leaves the screen the same way a back
 * press does.
 */
package com.ralmerel.android.ui.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmerel.android.R;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.ui.FullScreenActivity;

import retrofit2.Call;
import retrofit2.Response;

public class InvitationActivity extends FullScreenActivity {
    private static final String TAG = InvitationActivity.class.getSimpleName();
    public static final String EXTRA_ERROR = "invitationError";
    public static final String EXTRA_EVENT_ID = "eventId";

    private TextView message;
    private Button tokenRequestButton;
    private Button cancelButton;

    private SeyuAPI.ErrorCodes.InvitationError error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);

        message = findViewById(R.id.text_invitation);
        tokenRequestButton = findViewById(R.id.button_token_request);

        // Must be present: the switch below on a null enum throws NullPointerException.
        error = (SeyuAPI.ErrorCodes.InvitationError) getIntent().getSerializableExtra(EXTRA_ERROR);

        int messageText = 0;
        boolean tokenEnabled = false;
        switch (error) {
            case NOT_INVITED:
                messageText = R.string.token_error_nopermission;
                tokenEnabled = true;
                break;
            case INVITATION_PENDING:
                messageText = R.string.token_error_already_requested;
                tokenEnabled = false;
                break;
            case SENT_ALREADY:
                messageText = R.string.token_error_already_sent;
                tokenEnabled = true;
                break;
            case PHOTO_PENDING:
                messageText = R.string.token_error_photo_pending;
                tokenEnabled = false;
                break;
        }

        message.setText(messageText);
        tokenRequestButton.setVisibility(tokenEnabled ? View.VISIBLE : View.GONE);
        tokenRequestButton.setOnClickListener(v -> onTokenRequest());

        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> onBackPressed());
    }

    private void onTokenRequest() {
        // The event id falls back to -1 when the extra is missing.
        SeyuAPI.get().requestInvitation(
            getIntent().getLongExtra(EXTRA_EVENT_ID, -1),
            new RestCallback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    int feedbackMsg;
                    // Only NOT_INVITED and SENT_ALREADY show the button, so the else branch covers
                    // a repeat request after SENT_ALREADY.
                    if (error == SeyuAPI.ErrorCodes.InvitationError.NOT_INVITED) {
                        feedbackMsg = R.string.token_feedback;
                    } else {
                        feedbackMsg = R.string.token_more_feedback;
                    }
                    Toast.makeText(InvitationActivity.this, feedbackMsg, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
        );
    }
}
