/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and sends refreshed
 * registration tokens to the backend. onMessageReceived shows a message that has a notification
 * payload with that payload's title and body. For a data-only message it builds the text from the
 * payload's type key. Both paths end in sendNotification, which uses the data map it receives to
 * choose what a tap opens: the survey loading service for quiz data, the full-screen share screen
 * for other typed data, and the events screen when there is no data or no type. onNewToken passes
 * the token to SeyuAPI, but only while AuthHandler holds an account.
 */
package com.ralmerel.android.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.service.SurveyLoadingService;
import com.ralmerel.android.ui.events.EventsActivity;
import com.ralmerel.android.ui.gallery.FullScreenShareActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    /**
     * Built with the default locale's pattern, so amounts get digit grouping: 12345 shows as
     * 12,345 under an English locale. It is created once when the class loads, so a later locale
     * change does not reach it.
     */
    private static final NumberFormat NF = new DecimalFormat();
    public static final String TOPIC_HU = "news-hu";
    public static final String TOPIC = "news";
    public static final String TOPIC_ES = "news-es";
    public static final String TOPIC_DE = "news-de";

    /**
     * The notification builder and the channel created on Android O and later both use this one
     * ID, so the two must match for notifications to land in this channel.
     */
    private static final String CHANNEL_ID = "SEYU-CHANNEL";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A non-empty data payload only triggers logging and handleNow here; the branches below
        // read its content.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            handleNow();
        }

        // A notification payload takes precedence over the type dispatch. Its data map, which may
        // be empty, is still passed on, so a type key in it still picks the tap target in
        // sendNotification.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The app name is used when the sender gave no title.
            String title = remoteMessage.getNotification().getTitle();
            if ( title == null ) {
                title = getString(R.string.app_name);
            }

            sendNotification(title, remoteMessage.getNotification().getBody(), remoteMessage.getData(), null);
        } else {
            // Data message, dispatched by its 'type'
            Map<String, String> data = remoteMessage.getData();
            String type = data.get("type");
            // pressageId is only consulted when type is absent, and then it is only logged.
            String pressageId = data.get("pressageId");

            // A type that matches none of the branches below falls through with no notification
            // and no log line.
            if ( type != null ) {
                // Among data-only types, only this branch and quiz pass the data map on. Here the
                // non-null type sends the tap to the full-screen share screen, with every data
                // entry as an extra.
                if ("image-approved".equals(type)) {
                    sendNotification(getString(R.string.app_name), getString(R.string.notification_image_approved), remoteMessage.getData(), null);
                } else if ("image-disapproved".equals(type)) {
                    // With null data the tap opens the events screen.
                    sendNotification(getString(R.string.app_name), getString(R.string.notification_image_disapproved), null, null);
                } else if ("led-publish".equals(type)) {
                    // Title and message come straight from the payload, so a missing message
                    // reaches the builder as null text. Null data again makes the tap open the
                    // events screen.
                    String color = data.get("color");
                    String title = data.get("title");
                    String message = data.get("message");

                    if ( title == null ) {
                        title = getString(R.string.app_name);
                    }

                    // A 100x100 square filled with the given colour becomes the notification's
                    // large icon. Without a colour Color can read, there is no large icon.
                    Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);
                    try {
                        canvas.drawColor(Color.parseColor(color));
                    } catch (RuntimeException e) {
                        Log.w(TAG, "Unreadable LED colour: " + color, e);
                        icon = null;
                    }

                    sendNotification(title, message, null, icon);
                } else if ("transaction".equals(type)) {
                    // Both keys are required. parseInt throws NumberFormatException on a missing
                    // or non-integer amount, and the switch below throws NullPointerException on a
                    // missing status.
                    String am = data.get("amount");
                    String status = data.get("status");

                    Integer amount = Integer.parseInt(am);
                    String statusStr;

                    // statusStr only feeds the non-deposit text below; any status not listed
                    // becomes the literal text UNKNOWN.
                    switch (status) {
                        case "DEPOSIT":
                            statusStr = getString(R.string.transaction_status_deposit);
                            break;
                        case "WITHDRAWN":
                            statusStr = getString(R.string.transaction_status_withdrawn);
                            break;
                        case "PAID":
                            statusStr = getString(R.string.transaction_status_paid);
                            break;
                        case "PENDING":
                            statusStr = getString(R.string.transaction_status_pending);
                            break;
                        case "REFUNDED":
                            statusStr = getString(R.string.transaction_status_refunded);
                            break;
                        default:
                            statusStr = "UNKNOWN";
                    }

                    // A deposit uses its own text, which holds only the formatted amount. Every
                    // other status uses a text that takes both the amount and the status label;
                    // for example, amount 1500 with PAID inserts 1,500 and the paid label under an
                    // English locale.
                    if ("DEPOSIT".equals(status)) {
                        sendNotification(getString(R.string.app_name), getString(R.string.notification_transaction_deposit, NF.format(amount)), null, null);
                    } else {
                        sendNotification(getString(R.string.app_name), getString(R.string.notification_transaction, NF.format(amount), statusStr), null, null);
                    }
                } else if ("invitation".equals(type)) {
                    // The event name is inserted into the invitation text; with no data passed,
                    // the tap opens the events screen.
                    String eventName = data.get("eventName");

                    sendNotification(getString(R.string.app_name), getString(R.string.notification_invitation, eventName), null, null);
                } else if ("quiz".equals(type)) {
                    String title = data.get("title");
                    String message = data.get("message");

                    if ( title == null ) {
                        title = getString(R.string.app_name);
                    }

                    // Passing the data map lets sendNotification see type quiz and start the
                    // survey loading service for the given surveyId.
                    sendNotification(title, message, remoteMessage.getData(), null);
                }

            } else if ( pressageId != null ) {
                Log.i(TAG, "Not supporting pressages!");
            } else {
                // With neither type nor pressageId, no notification is shown and only the full
                // payload is logged.
                Log.w(TAG, "Unsupported data message: there's no 'type' defined. " + remoteMessage.getData());
            }
        }

    }

    /**
     * Only logs; no work is done on the data payload here.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, Map<String, String> data, Bitmap largeIcon) {

        // intent stays null unless data carries a type. startActivity turns false only for quiz,
        // whose target is a service rather than an activity.
        Intent intent = null;
        boolean startActivity = true;

        if ( data != null ) {
            String type = data.get("type");
            if ("quiz".equals(type) ) {

                intent = new Intent(this, SurveyLoadingService.class);
                // surveyId must be a decimal long. Long.parseLong throws NumberFormatException on
                // a missing or malformed value before any notification is built.
                intent.putExtra("surveyId", Long.parseLong(data.get("surveyId")));
                startActivity = false;

            } else if ( type != null ) {

                // Every data entry, type included, is copied as a String extra for the share
                // screen.
                intent = new Intent(this, FullScreenShareActivity.class);
                for (Map.Entry<String, String> datum : data.entrySet()) {
                    intent.putExtra(datum.getKey(), datum.getValue());
                }
            }
        }

        if ( intent == null ) {
            intent = new Intent(this, EventsActivity.class);
        }

        // For the activity targets, CLEAR_TOP closes the activities above an existing instance of
        // the target in its task instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        if ( startActivity ) {
            // FLAG_ONE_SHOT lets the pending intent be sent only once; it is cancelled after the
            // first tap. FLAG_UPDATE_CURRENT gives a still pending one this message's extras.
            pendingIntent = PendingIntent.getActivity(this, 0, /* Request code */ intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // A quiz tap starts the service through getService instead of opening a screen. Every
            // path uses request code 0, so only the target component and the activity or service
            // kind tell these pending intents apart.
            pendingIntent = PendingIntent.getService(this, 0, /* Request code */ intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Priority HIGH and the default sound take effect below Android O; from O on, the
        // channel's importance governs. setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created again for every notification, before notify, so it always
            // exists when the notification is posted.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.seyu_messages),
                    NotificationManager.IMPORTANCE_HIGH);

            manager.createNotificationChannel(channel);
        }

        // The fixed ID 0 means each new notification replaces the one still shown instead of
        // adding another.
        manager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The new token reaches the server only through sendRegistrationToServer.
        Log.d(TAG, "Refreshed token: " + token);

        // Send the new token to the app server.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // Without a signed-in account the token is not sent, and nothing in this class sends it
        // later.
        if (AuthHandler.get().getAccount() != null) {
            // The default RestCallback gives one retry on connection failures and shows a toast on
            // errors, so only success needs handling here.
            SeyuAPI.get().sendFirebaseToken(token, new RestCallback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.d(TAG, "Firebase token set.");
                }

            });
        }
    }

}
