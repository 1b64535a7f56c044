/*
 * Robolectric tests of sharing a gallery image. The first signs in, expects one image in the grid,
 * opens it full screen and shares it. The second starts the share screen directly and checks that
 * its chooser starts only after eight seconds, and that back opens the events screen. Both share
 * paths are checked the same way: a chooser wrapping a JPEG send intent whose stream is the file
 * provider URI of share_image.jpg, with that file present and non-empty in the cache directory.
 */
package com.ralmerel.android.ui.gallery;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.server.data.Image;
import com.ralmerel.android.ui.events.EventsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void listsMyImagesAndSharesOneFromFullScreen() {
        TestSupport.signIn();
        GridView grid = Robolectric.setupActivity(GalleryActivity.class).findViewById(R.id.grid_view);
        TestSupport.await(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("img-1", ((Image) grid.getAdapter().getItem(0)).getThumbnailToken());

        // Clicking position 0 must start the full-screen activity with the image's token as an
        // extra.
        grid.performItemClick(null, 0, 0);
        FullScreenGalleryActivity full = TestSupport.next(FullScreenGalleryActivity.class);
        assertEquals("img-1", full.getIntent().getStringExtra(FullScreenGalleryActivity.EXTRA_IMAGE_TOKEN));
        full.findViewById(R.id.button_share).performClick();
        assertSharedImage(awaitStarted());
    }

    @Test
    public void shareScreenOpensTheChooserAfterEightSecondsAndBackOpensEvents() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenShareActivity.class)
                .putExtra(FullScreenShareActivity.EXTRA_IMAGE_TOKEN, "img-1");
        FullScreenShareActivity activity = Robolectric.buildActivity(FullScreenShareActivity.class, intent).setup().get();
        // After seven seconds of main-looper time nothing has started; one more second, eight in
        // all, starts the chooser.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSharedImage(awaitStarted());

        activity.onBackPressed();
        // Back both starts the events screen and finishes the share screen.
        assertEquals(EventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static Intent awaitStarted() {
        // A one-element array lets the lambda store the intent it reads, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // Each retry reads with getNextStartedActivity, which removes the intent, so the first
        // non-null intent is the one kept.
        TestSupport.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertSharedImage(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.ralmerel.android.fileprovider/shared/share_image.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share writes the image to share_image.jpg in the cache directory, and a length of 0
        // would mean the file is missing or empty.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share_image.jpg").length() > 0);
    }
}
