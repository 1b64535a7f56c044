/*
 * Robolectric test of the favourites screen for the signed-in test user. It waits for three
 * partners to load, with the second already selected, and for the first row's logo to become a
 * BitmapDrawable. It then toggles the first two partners, presses back and checks that the screen
 * finishes, that the server stored one selected partner id and that a confirmation toast was
 * shown.
 */
package com.ralmerel.android.ui.favourites;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.server.data.Partner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// The logos' crop needs real bitmaps: legacy graphics give a rotated bitmap the wrong size.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesActivityTest {

    @Test
    public void toggledSelectionIsSavedOnBack() {
        TestSupport.signIn();
        FavouritesActivity activity = Robolectric.setupActivity(FavouritesActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        TestSupport.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(((Partner) list.getAdapter().getItem(0)).isSelected());
        assertTrue(((Partner) list.getAdapter().getItem(1)).isSelected());
        ImageView logo = list.getChildAt(0).findViewById(R.id.image_view_logo);
        TestSupport.await(() -> logo.getDrawable() instanceof BitmapDrawable);

        // The rows are created fresh with a null convertView; the test relies on their clicks
        // toggling the Partner items the adapter holds, so the first becomes selected and the
        // second not.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        activity.onBackPressed();
        TestSupport.await(activity::isFinishing);
        // The saved selection is compared as parsed JSON, so it must hold exactly one id.
        assertEquals(JsonParser.parseString("[1]"), TestSupport.server().user(TestSupport.USER_TOKEN).get("selectedPartners"));
        assertEquals("Favourites saved.", ShadowToast.getTextOfLatestToast());
    }
}
