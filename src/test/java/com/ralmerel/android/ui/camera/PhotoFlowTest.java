/*
 * Walks the photo-sharing screens for a signed-in user against the stub server. It covers the
 * location choice, the camera, the preview, the fan-message list and the confirm dialog that
 * uploads. Each screen is started directly with the extras its predecessor passes, and the test
 * checks the intent it starts next. Events come from the server through getEventData, and the
 * photo helper writes a small file and builds the preview's intent around it. Upload tests read
 * the user's credits and last stored image back from the server's record.
 */
package com.ralmerel.android.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.DisplayType;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.server.data.FanMessage;
import com.ralmerel.android.ui.events.EventsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import static com.ralmerel.android.TestSupport.USER_TOKEN;
import static com.ralmerel.android.TestSupport.await;
import static com.ralmerel.android.TestSupport.next;
import static com.ralmerel.android.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * Shared by the helpers for the files folder, permission grants and the queue of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every screen starts with a stored account.
     */
    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    /**
     * Fetches the event and waits until a body arrives. A null body is never seen as done, so
     * await fails after ten seconds.
     */
    private static EventInfo event(long id) {
        EventInfo[] result = new EventInfo[1];
        SeyuAPI.get().getEventData(id, null, new RestCallback<EventInfo>() {
            @Override
            public void onResponse(Call<EventInfo> call, Response<EventInfo> response) {
                result[0] = response.body();
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** The intent the camera gives the preview, with a written photo. */
    private Intent photo(long eventId) throws IOException {
        // The file name is fixed, so each call overwrites the previous photo in the app's files
        // folder.
        File file = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return new Intent().putExtra("event", event(eventId)).putExtra("displayType", DisplayType.CUBE)
                .putExtra(PhotoActivity.EXTRA_IMAGE_URI, Uri.fromFile(file).toString());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass makes the intent explicit for the given screen, and setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private Intent nextIntent() {
        // Takes the intent off the queue, so a later call sees the next started screen, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void locationPicksTheDisplayAndForwardsExtras() {
        EventInfo event = event(1);
        // With EXTRA_LOCATION the arena button shows that name instead of the default In the
        // arena, and the name is passed on to the camera.
        Intent in = new Intent().putExtra("event", event).putExtra(LocationActivity.EXTRA_LOCATION, "Lion Dome");
        Button arena = start(LocationActivity.class, in).findViewById(R.id.button_arena);
        assertEquals("Lion Dome", arena.getText().toString());
        arena.performClick();
        Intent camera = nextIntent();
        assertEquals(FotoApparatActivity.class.getName(), camera.getComponent().getClassName());
        // The arena choice asks for the CUBE display; the home choice below asks for LED_PANEL.
        assertEquals(DisplayType.CUBE, camera.getSerializableExtra("displayType"));
        assertEquals("Lion Dome", camera.getStringExtra("location"));
        assertEquals(event.getId(), ((EventInfo) camera.getSerializableExtra("event")).getId());

        LocationActivity plain = start(LocationActivity.class, new Intent().putExtra("event", event));
        assertEquals("In the arena", ((Button) plain.findViewById(R.id.button_arena)).getText().toString());
        plain.findViewById(R.id.button_home).performClick();
        assertEquals(DisplayType.LED_PANEL, nextIntent().getSerializableExtra("displayType"));
    }

    private FotoApparatActivity camera() {
        // The camera permission is granted before start, so the screen opens with it already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return start(FotoApparatActivity.class, new Intent().putExtra("event", event(2)));
    }

    @Test
    @Config(qualifiers = "land")
    public void shutterWritesThePhotoAndOpensThePreview() {
        // The landscape layout has the shutter and the camera-switch buttons; the portrait test
        // finds no shutter.
        FotoApparatActivity activity = camera();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_change_camera).getVisibility());
        activity.findViewById(R.id.button_take_picture).performClick();
        // peekNextStartedActivity leaves the intent queued, so nextIntent can still take it after
        // the wait.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent preview = nextIntent();
        File file = new File(app.getFilesDir(), "photo.jpg");
        // The shutter writes to the same photo.jpg path the photo helper uses, and the file must
        // not be empty.
        assertTrue(file.length() > 0);
        assertEquals(PhotoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Uri.fromFile(file).toString(), preview.getStringExtra(PhotoActivity.EXTRA_IMAGE_URI));
        assertEquals(2L, (long) ((EventInfo) preview.getSerializableExtra("event")).getId());
    }

    @Test
    @Config(qualifiers = "land")
    public void flashCyclesAutoOnOff() {
        ImageButton flash = camera().findViewById(R.id.button_flash);
        // Icons in tap order: three taps go on, off and back to auto, the mode the camera starts
        // in.
        int[] icons = {R.drawable.icon_flash_on, R.drawable.icon_flash_off, R.drawable.icon_flash_auto};
        for (int icon : icons) {
            flash.performClick();
            // getCreatedFromResId tells which drawable resource the button shows after the tap.
            assertEquals(icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void portraitShowsOnlyCancelAndDeniedPermissionCloses() {
        // Without the land qualifier the portrait layout is used, which has no shutter, so
        // findViewById returns null.
        FotoApparatActivity activity = start(FotoApparatActivity.class, new Intent().putExtra("event", event(2)));
        assertNull(activity.findViewById(R.id.button_take_picture));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        // A denied camera request shows the permission toast and finishes the screen.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_request), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewGoesToConfirmWithoutMessagesElseToMessagesAndRetakes() throws IOException {
        // Event 2 has no fan messages, so forward reads Share, the default message shows, and
        // forward opens confirm. Event 1 has messages, so forward opens the message list.
        PhotoActivity plain = start(PhotoActivity.class, photo(2));
        Button forward = plain.findViewById(R.id.button_forward);
        assertEquals("Share", forward.getText().toString());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.text_default_message).getVisibility());
        forward.performClick();
        assertEquals(PhotoConfirmActivity.class.getName(), nextIntent().getComponent().getClassName());

        PhotoActivity withMessages = start(PhotoActivity.class, photo(1));
        withMessages.findViewById(R.id.button_forward).performClick();
        assertEquals(FanMessageActivity.class.getName(), nextIntent().getComponent().getClassName());
        Button back = withMessages.findViewById(R.id.button_back);
        assertEquals("Retake", back.getText().toString());
        // The back button, labelled Retake, finishes the preview.
        back.performClick();
        assertTrue(withMessages.isFinishing());
    }

    @Test
    public void tappedFanMessageIsCarriedToConfirm() throws IOException {
        FanMessageActivity activity = start(FanMessageActivity.class, photo(1));
        RecyclerView list = activity.findViewById(R.id.list_messages);
        // The first row starts selected.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layout_selected_bg).getVisibility());
        list.getChildAt(1).performClick();
        // The selection redraw is asynchronous, so await waits until the old row's background is
        // INVISIBLE rather than GONE.
        await(() -> list.getChildAt(0).findViewById(R.id.layout_selected_bg).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.layout_selected_bg).getVisibility());
        activity.findViewById(R.id.button_forward).performClick();
        Intent confirm = nextIntent();
        assertEquals(PhotoConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The second row's message has id 12, and the display type, image URI and event are passed
        // along with it.
        assertEquals(12L, (long) ((FanMessage) confirm.getSerializableExtra("message")).getId());
        assertEquals(DisplayType.CUBE, confirm.getSerializableExtra("displayType"));
        assertTrue(confirm.hasExtra(PhotoActivity.EXTRA_IMAGE_URI) && confirm.hasExtra("event"));
    }

    /** Confirms the dialog and returns the test-user email prompt. */
    private androidx.appcompat.app.AlertDialog confirm(Intent intent) {
        // Starting confirm shows a platform AlertDialog. Its positive button leads to an appcompat
        // AlertDialog prompt, awaited by type.
        start(PhotoConfirmActivity.class, intent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JsonObject lastUpload() {
        JsonObject user = server().user(USER_TOKEN);
        int count = user.getAsJsonArray("images").size();
        // Images are appended on the server, so the last entry is the newest upload; an empty list
        // gives index -1 and throws.
        return user.getAsJsonArray("images").get(count - 1).getAsJsonObject().getAsJsonObject("photoData");
    }

    @Test
    public void confirmedUploadIsChargedAndOpensSuccess() throws IOException {
        Intent intent = photo(1);
        // Attaches the first message of event 1, whose id 11 the upload must carry.
        intent.putExtra("message", ((EventInfo) intent.getSerializableExtra("event")).getMessages().get(0));
        androidx.appcompat.app.AlertDialog prompt = confirm(intent);
        // The email field is the first child of the prompt's custom view.
        EditText email = (EditText) ((ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        email.setText("not-an-email");
        // An invalid address is refused both through the positive button and through the
        // keyboard's Go action, and the prompt stays open.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        email.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(prompt.isShowing());
        email.setText("fan@example.com");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The upload is charged, and afterwards the server's credit count for the user must read
        // 23.
        assertEquals(23, server().user(USER_TOKEN).get("credits").getAsInt());
        JsonObject data = lastUpload();
        assertEquals(1, data.get("eventId").getAsInt());
        assertEquals("ARENA_SOCIAL_MEDIA", data.get("publicationType").getAsString());
        assertEquals(11, data.get("fanMessageId").getAsInt());
        assertEquals("CUBE", data.get("targetDisplay").getAsString());
        assertEquals("fan@example.com", data.get("email").getAsString());

        next(PhotoSuccessActivity.class).findViewById(R.id.button_ok).performClick();
        // Both flags must be set on the intent the OK button starts.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Peeking leaves the intent queued for next to take and build.
        assertEquals(clearTask, shadowOf(app).peekNextStartedActivity().getFlags() & clearTask);
        next(EventsActivity.class);
    }

    @Test
    public void customMessageIsSentAsTypedAndRefusedEmpty() throws IOException {
        FanMessageActivity activity = start(FanMessageActivity.class, photo(1));
        EditText text = activity.findViewById(R.id.edit_text_custom_message);
        // The custom text field stays hidden until the third row, the custom option, is tapped.
        assertEquals(View.GONE, text.getVisibility());
        ((RecyclerView) activity.findViewById(R.id.list_messages)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        activity.findViewById(R.id.button_forward).performClick();
        // Forwarding with empty custom text shows the give_message toast and starts nothing.
        assertEquals(app.getString(R.string.give_message), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());

        text.setText("Roar, Lions!");
        activity.findViewById(R.id.button_forward).performClick();
        // The negative button sends without an email, as in the skip test.
        confirm(nextIntent()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Roar, Lions!", lastUpload().get("customMessage").getAsString());
    }

    @Test
    public void skipSendsWithoutEmail() throws IOException {
        confirm(photo(2)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Credits fall once the upload is stored, so polling for 27 also waits for the upload.
        await(() -> server().user(USER_TOKEN).get("credits").getAsInt() == 27);
        assertFalse(lastUpload().has("email"));
    }

    @Test
    public void tooFewCreditsShowsTheToastAndTheDialogAgain() throws IOException {
        Intent intent = photo(2);
        // With zero credits in the server's record, the charged upload is refused.
        server().user(USER_TOKEN).addProperty("credits", 0);
        confirm(intent).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // This dialog is taken right after the click, before the toast, so the next check shows
        // that a fresh dialog was shown afterwards.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.photo_confirm_error_not_enough_credits), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No success screen was started.
        assertNull(nextIntent());
    }
}
