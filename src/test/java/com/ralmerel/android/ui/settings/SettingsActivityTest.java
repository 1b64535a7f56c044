/*
 * Robolectric tests of the settings screen for a signed-in user. One checks that the profile
 * fields load and that editing one field writes only that field; the other checks the
 * social-accounts list. Both get the server's JSON objects for the user and change them directly
 * to set up what the next load sees. Both use TestSupport.await to wait for the asynchronous
 * loads.
 */
package com.ralmerel.android.ui.settings;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void fieldsLoadAndEachEditSavesThatFieldAlone() {
        TestSupport.signIn();
        JsonObject profile = TestSupport.server().user(TestSupport.USER_TOKEN).getAsJsonObject("profile");
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        EditText country = activity.findViewById(R.id.edit_my_country);
        EditText city = activity.findViewById(R.id.edit_my_city);
        EditText age = activity.findViewById(R.id.edit_age);
        EditText externalId = activity.findViewById(R.id.edit_external_id);
        // The city appearing shows the profile load has finished, so the other fields are then
        // checked without waiting.
        TestSupport.await(() -> city.getText().toString().equals("Budapest"));
        assertEquals("Test Fan", ((TextView) activity.findViewById(R.id.text_profile_name)).getText().toString());
        assertEquals("fan@example.com", ((TextView) activity.findViewById(R.id.text_email)).getText().toString());
        assertEquals("Hungary", country.getText().toString());
        assertEquals("30", age.getText().toString());
        assertEquals("EXT-1", externalId.getText().toString());
        assertFalse(city.isEnabled());

        activity.findViewById(R.id.field_my_city).findViewById(R.id.button_edit).performClick();
        assertTrue(city.isEnabled());
        city.setText("Szeged");
        // Country is changed on the server only after the new city is typed. Seeing Austria on
        // screen afterwards shows the profile is reloaded once the edit is saved, and age still at
        // 30 shows only the city was written.
        profile.addProperty("country", "Austria");
        city.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.await(() -> country.getText().toString().equals("Austria"));
        assertEquals("Szeged", profile.get("city").getAsString());
        assertEquals(30, profile.get("age").getAsInt());
        assertFalse(city.isEnabled());

        activity.findViewById(R.id.field_age).findViewById(R.id.button_edit).performClick();
        // An emptied age is saved when the field loses focus, and the server is expected to get 0,
        // while the city keeps its earlier saved value.
        age.setText("");
        age.clearFocus();
        TestSupport.await(() -> profile.get("age").getAsInt() == 0);
        assertEquals("Szeged", profile.get("city").getAsString());
    }

    @Test
    public void socialListOffersConnectAndRemovesALinkedAccount() {
        TestSupport.signIn();
        JsonObject providers = TestSupport.server().user(TestSupport.USER_TOKEN).getAsJsonObject("providers");
        ListView list = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.list_social);
        TestSupport.await(() -> list.getAdapter() != null);
        assertRow(list, 0, "Facebook", "Connect");
        assertRow(list, 1, "Google", null);

        // Linking Facebook on the server and opening a fresh activity makes both providers linked,
        // so Google now offers Remove.
        providers.addProperty("FACEBOOK", "facebook-token");
        ListView linked = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.list_social);
        TestSupport.await(() -> linked.getAdapter() != null);
        assertRow(linked, 1, "Google", "Remove");
        row(linked, 0).findViewById(R.id.button_action).performClick();
        // After Facebook is removed, Google is the only linked provider, and the test expects its
        // button to be hidden.
        TestSupport.await(() -> !providers.has("FACEBOOK") && row(linked, 1).findViewById(R.id.button_action).getVisibility() == View.GONE);
    }

    /**
     * Builds the row fresh from the adapter with no view to recycle, so it reflects the adapter's
     * current data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A row with its name and button text, or no button for null. */
    private static void assertRow(ListView list, int position, String name, String button) {
        View row = row(list, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        Button action = row.findViewById(R.id.button_action);
        assertEquals(button == null ? View.GONE : View.VISIBLE, action.getVisibility());
        if (button != null) {
            assertEquals(button, action.getText().toString());
        }
    }
}
