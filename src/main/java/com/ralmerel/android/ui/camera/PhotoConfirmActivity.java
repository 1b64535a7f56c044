/*
 * Shows a captured photo for confirmation and uploads it with event and message data. onCreate
 * loads the image file named by the imageURI extra and shows the chosen fan message. It then opens
 * a non-cancelable confirm dialog: accepting it, or pressing the share button, goes through
 * sendMessage, while cancelling returns to the events list. sendMessage reads the event, message
 * and display type extras and may first collect an email in a dialog, then starts SendImageTask,
 * which shows a progress dialog, builds the PhotoData and hands the file to SeyuAPI. Success opens
 * PhotoSuccessActivity with the same extras, and a credit error reopens the confirm dialog.
 */
package com.ralmerel.android.ui.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmerel.android.R;
import com.ralmerel.android.app.WhitelabelHelper;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.DisplayType;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.server.data.FanMessage;
import com.ralmerel.android.server.data.PhotoData;
import com.ralmerel.android.server.data.PublicationType;
import com.ralmerel.android.server.exception.RestCreditException;
import com.ralmerel.android.ui.events.EventsActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

public class PhotoConfirmActivity extends BasePhotoActivity {
    private static final String TAG = "PhotoConfirmActivity";

    /**
     * Intent extra key for the optional serialized FanMessage; sendMessage reads it again as well.
     */
    static final String EXTRA_MESSAGE = "message";

    private Button shareButton;
    private ImageView imageView;
    private TextView footerTextView;
    private ProgressDialog progressDialog;
    /**
     * Used only to fill the footer text; sendMessage reads the extra afresh instead of using this
     * field.
     */
    private FanMessage fanMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_confirm);

        imageView = findViewById(R.id.image_view);
        // The activity relies on the imageURI extra being set, and loads its path as a local file.
        Uri uri = Uri.parse(getIntent().getStringExtra("imageURI"));
        // Clears Picasso's cached bitmap for this URI so that a file rewritten at the same path is
        // decoded again rather than shown from memory.
        Picasso.get().invalidate(uri);
        Picasso.get()
                .load(new File(uri.getPath()))
                .fit()
                .centerCrop()
                .into(imageView);

        footerTextView = findViewById(R.id.text_footer_message);
        fanMessage = (FanMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        if (fanMessage != null) {
            footerTextView.setText(fanMessage.getMessage());
        }

        progressDialog = new ProgressDialog(this);
        shareButton = findViewById(R.id.button_share);

        // The share button is a second way into sendMessage once the confirm dialog has gone.
        shareButton.setOnClickListener((view) -> {
            sendMessage();
        });

        showConfirmDialog();
    }

    /**
     * Non-cancelable, so the user must choose either upload or a return to the events list.
     * SendImageTask also shows it again when the server reports too few credits.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_confirm_title))
                .setMessage(getString(R.string.photo_confirm_message))
                .setPositiveButton(
                        getString(R.string.photo_confirm_button),
                        (dialogInterface, i) -> {
                            sendMessage();
                        }
                )
                .setNegativeButton(
                        getString(R.string.cancel),
                        (dialogInterface, i) -> {
                            onCancel();
                        }
                )
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * Finishes this screen before starting the events list with the reorder-to-front, new-task and
     * clear-task flags.
     */
    private void onCancel() {
        Intent startPage = new Intent(this, EventsActivity.class);
        startPage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PhotoConfirmActivity.this.finish();
        startActivity(startPage);
    }

    /**
     * Collects the upload inputs from the intent and takes one of three paths. Test-user events
     * ask for a validated email that may be skipped, the whitelabel branch asks for emails without
     * validation, and every other case uploads at once with no email. Each path ends in
     * sendImageFn, which starts one SendImageTask.
     */
    private void sendMessage() {
        EventInfo eventInfo = (EventInfo)getIntent().getSerializableExtra("event");
        FanMessage fanMessage = (FanMessage)getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // With no message extra, both the id and the text are null, and SendImageTask then passes
        // the null text as the custom message.
        Long messageId = fanMessage != null ? fanMessage.getId() : null;
        String fanMessageText = fanMessage != null ? fanMessage.getMessage() : null;

        DisplayType displayType = (DisplayType)getIntent().getSerializableExtra("displayType");

        // This stupid code block insures the email setting action (that happens in a dialog) completes before the task is executed
        Callback<String> sendImageFn = (email) -> {
            // Runs on the thread-pool executor rather than the default serial one. The event extra
            // must be present, since its id is read here and its test flag below.
            new SendImageTask(progressDialog, eventInfo.getId(), messageId, fanMessageText, getIntent().getStringExtra("imageURI"), displayType, email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        };

        // A null test flag counts as false, so only an explicit true opens the email prompt.
        if (eventInfo.isTestUser() != null && eventInfo.isTestUser() == true) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            final EditText editText = new EditText(this);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);

            builder.setTitle(R.string.parental_alert_title)
                    .setMessage("Please type in the fan's email address!")
                    .setView(editText)
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Skip", (dialogInterface, i) -> { sendImageFn.accept(null); });

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            // show() comes before getButton, because the dialog's buttons are only available once
            // it has been shown.
            alertDialog.show();

            Callback<Editable> sendEmailFn = (email) -> {
                // Empty or malformed input sends nothing and leaves the dialog open, so an entry
                // like "fan@" fails the pattern and can be corrected.
                if (!TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    alertDialog.dismiss();
                    sendImageFn.accept(email.toString());
                }
            };

            // The keyboard's Go action submits the same way as pressing OK.
            editText.setOnEditorActionListener((textView, id, keyEvent) -> {
                if (id == EditorInfo.IME_ACTION_GO) {
                    sendEmailFn.accept(editText.getText());
                    return true;
                }

                return false;
            });

            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Replacing the button's click handler keeps the dialog open on invalid input, instead
            // of letting it dismiss on every click.
            button.setOnClickListener(v -> {
                sendEmailFn.accept(editText.getText());
            });
        } else if (WhitelabelHelper.get() == WhitelabelHelper.Whitelabel.TIPPMIX) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            final EditText editText = new EditText(this);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);

            builder.setTitle("Résztvevők e-mail címe(i)")
                    .setMessage("Kérlek, add meg minden személy email címét aki a képen szerepel veled, vesszővel elválasztva, adatkezelési tájékoztatás céljából és hogy csoportos játékban vehessetek részt!\n\nHajrá, Magyarok!")
                    .setView(editText)
                    .setPositiveButton("Küldés", null);

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Callback<Editable> sendEmailFn = (email) -> {
                alertDialog.dismiss();
                sendImageFn.accept(email.toString());
            };

            // Go on the keyboard submits the same way as the send button.
            editText.setOnEditorActionListener((textView, id, keyEvent) -> {
                if (id == EditorInfo.IME_ACTION_GO) {
                    alertDialog.dismiss();
                    sendEmailFn.accept(editText.getText());
                    return true;
                }

                return false;
            });

            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                sendEmailFn.accept(editText.getText());
            });
        } else {
            // No prompt is needed here, so the upload starts at once with a null email.
            sendImageFn.accept(null);
        }

    }

    /**
     * Single-method callback that defers the upload until a dialog supplies its value.
     */
    private interface Callback<T> {
        public void accept(T t);
    }

    /**
     * An inner class, so its callbacks can use the activity's getString, getIntent and
     * startActivity. It keeps the upload inputs passed at construction.
     */
    class SendImageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private Long eventId;
        private Long fanMessageId;
        private String customMessage;
        private String imageUri;
        private DisplayType targetDisplay;
        private String email;

        public SendImageTask(ProgressDialog progressDialog, Long eventId, Long fanMessageId, String customMessage, String imageUri, DisplayType targetDisplay, String email) {
            this.progressDialog = progressDialog;
            this.eventId = eventId;
            this.fanMessageId = fanMessageId;
            this.customMessage = customMessage;
            this.imageUri = imageUri;
            this.targetDisplay = targetDisplay;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the shared progress dialog is
            // visible while the request is made.
            progressDialog.setMessage(getString(R.string.image_sending_in_progress));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Uri uri = Uri.parse(imageUri);
            // The custom text is sent only when there is no usable message id: a null or negative
            // id such as -1 sends the text, while an id of 5 sends null.
            PhotoData photoData = new PhotoData(eventId, PublicationType.ARENA_SOCIAL_MEDIA, fanMessageId, fanMessageId == null || fanMessageId < 0 ? customMessage : null, targetDisplay);
            // The same email string goes into participant emails for the whitelabel variant and
            // into the single email field otherwise.
            if (WhitelabelHelper.get() == WhitelabelHelper.Whitelabel.TIPPMIX) {
                photoData.setParticipantEmails(email);
            } else {
                photoData.setEmail(email);
            }
            // The file is read from the URI's path. Both callbacks below dismiss the progress
            // dialog shown in onPreExecute.
            SeyuAPI.get().sendImage(new File(uri.getPath()), photoData, new RestCallback<Void>(3) {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    progressDialog.dismiss();

                    Intent startPage = new Intent(PhotoConfirmActivity.this, PhotoSuccessActivity.class);
                    // Copies all of this activity's extras, including imageURI, which
                    // PhotoSuccessActivity reads to show the same photo.
                    startPage.putExtras(getIntent());
                    startActivity(startPage);
                }

                @Override
                public void onError(Call<Void> call, Throwable t) {
                    progressDialog.dismiss();

                    // A credit shortage reopens the confirm dialog so the user can retry or
                    // cancel. Other errors only show a toast and stay on this screen, where the
                    // share button can send again.
                    if (t instanceof RestCreditException) {
                        String msg = getString(R.string.photo_confirm_error_not_enough_credits);
                        Toast.makeText(PhotoConfirmActivity.this, msg, Toast.LENGTH_LONG).show();
                        showConfirmDialog();
                    } else {
                        Toast.makeText(PhotoConfirmActivity.this, R.string.image_sending_unsuccess, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Returns at once, because the outcome arrives through the callback rather than
            // through onPostExecute.
            return null;
        }
    }
}
