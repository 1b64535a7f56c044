/*
 * Checks where MainActivity routes at launch. With no stored account it starts LoginActivity. Once
 * TestSupport.signIn has stored the seeded user, it starts EventsActivity and keeps a VIEW
 * intent's link in SessionData.invitationUri.
 */
package com.ralmerel.android;

import android.content.Intent;
import android.net.Uri;

import com.ralmerel.android.data.SessionData;
import com.ralmerel.android.ui.auth.LoginActivity;
import com.ralmerel.android.ui.events.EventsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutAccountOpensLogin() {
        Robolectric.setupActivity(MainActivity.class);
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void withAccountOpensEventsAndKeepsTheAppLink() {
        TestSupport.signIn();
        Uri link = Uri.parse("https://api.eventshare.example/event?eventId=2&token=abc");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // The Uri is compared by equality with the one the intent carried, and it is set before
        // the next screen is taken from the queue.
        assertEquals(link, SessionData.invitationUri);
        TestSupport.next(EventsActivity.class);
    }
}
