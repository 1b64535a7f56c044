/*
 * Drives FirebaseMessagingService directly with RemoteMessages and inspects what it posts through
 * the shadow notification manager. The post helper delivers one message and checks the
 * notification under id 0 for its title, its text and a tap target that must be an immutable
 * PendingIntent. The data helper builds data-only messages from key and value pairs. The last test
 * checks that a new FCM token reaches the stub server's user record once signed in.
 */
package com.ralmerel.android.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.service.SurveyLoadingService;
import com.ralmerel.android.ui.events.EventsActivity;
import com.ralmerel.android.ui.gallery.FullScreenShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * Both fields are built per test, since JUnit makes a new instance for each test method.
     */
    private final FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void notificationPayloadShowsItsTitleOrTheAppName() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.body", "Body");
        bundle.putString("gcm.n.e", "1");
        // The bundle has only a body, so the expected title is the fallback Seyu. The same bundle
        // is then reused with a title added.
        post(new RemoteMessage(bundle), "Seyu", "Body", EventsActivity.class);
        bundle.putString("gcm.notification.title", "News");
        post(new RemoteMessage(bundle), "News", "Body", EventsActivity.class);
    }

    @Test
    public void dataMessagesPostTheirTextAndTapTarget() {
        // A message with neither notification keys nor a type posts nothing.
        service.onMessageReceived(data("pressageId", "5"));
        assertEquals(0, notifications.size());

        // Two tokens show that each approval carries its own imageToken into the tap intent.
        for (String token : new String[]{"img-1", "img-2"}) {
            Intent share = post(data("type", "image-approved", "imageToken", token), "Seyu",
                    "Your photo was approved. Tap to share it!", FullScreenShareActivity.class);
            assertEquals(token, share.getStringExtra("imageToken"));
        }
        post(data("type", "image-disapproved"), "Seyu", "Sorry, your photo was not approved.", EventsActivity.class);
        post(data("type", "led-publish", "color", "#FF0000", "title", "On the LED", "message", "Look up!"),
                "On the LED", "Look up!", EventsActivity.class);
        // Every post here is read back under id 0, so each check sees the latest notification.
        // With a colour the LED notification has a large icon.
        assertNotNull(notifications.getNotification(0).getLargeIcon());
        post(data("type", "led-publish", "message", "No colour"), "Seyu", "No colour", EventsActivity.class);
        // The same message type without a colour posts with no large icon.
        assertNull(notifications.getNotification(0).getLargeIcon());
        // An amount of 12500 is shown grouped as 12,500 CR. DEPOSIT gives the added wording;
        // REFUNDED gives the generic transaction line with its status.
        post(data("type", "transaction", "amount", "12500", "status", "DEPOSIT"), "Seyu",
                "12,500 CR was added to your balance.", EventsActivity.class);
        post(data("type", "transaction", "amount", "1500", "status", "REFUNDED"), "Seyu",
                "Transaction of 1,500 CR: refunded", EventsActivity.class);
        post(data("type", "invitation", "eventName", "Eagles - Sharks"), "Seyu",
                "You are invited to Eagles - Sharks.", EventsActivity.class);

        // A quiz tap opens SurveyLoadingService rather than a screen, and the surveyId string 7
        // arrives as the long extra 7.
        Intent quiz = post(data("type", "quiz", "surveyId", "7", "message", "Quiz time"), "Seyu", "Quiz time",
                SurveyLoadingService.class);
        assertEquals(7L, quiz.getLongExtra("surveyId", 0));
        // isServiceIntent confirms the PendingIntent was created for a service.
        assertTrue(shadowOf(notifications.getNotification(0).contentIntent).isServiceIntent());
    }

    @Test
    public void newTokenReachesTheServerWhileSignedIn() {
        TestSupport.signIn();
        service.onNewToken("fcm-2");
        // The token reaches the server asynchronously, so await idles the looper until the user's
        // firebaseToken equals fcm-2, or fails after ten seconds.
        TestSupport.await(() -> {
            JsonElement token = TestSupport.server().user(TestSupport.USER_TOKEN).get("firebaseToken");
            return token != null && token.getAsString().equals("fcm-2");
        });
    }

    private static RemoteMessage data(String... pairs) {
        // Pairs are read two at a time as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x@gcm.googleapis.com").setMessageId("1");
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addData(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    /** Delivers the message and checks the posted notification; returns its tap intent. */
    private Intent post(RemoteMessage message, String title, String text, Class<?> target) {
        service.onMessageReceived(message);
        Notification notification = notifications.getNotification(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is the one wrapped by the PendingIntent, so its component is the screen
        // or service a tap starts.
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertEquals(target.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertTrue("Android 12+ requires a mutability flag", tap.isImmutable());
        return tap.getSavedIntent();
    }
}
