/*
 * Robolectric tests of the two report screens for a signed-in user: the feedback screen and the
 * offending-content screen. Each test types a message, sends it, and checks the one report the
 * server received and the toast shown. Both read that report through awaitReport, which first
 * waits for the activity to finish and then expects exactly one report, so each test may send only
 * once.
 */
package com.ralmerel.android.ui.report;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void feedbackIsSentWithDeviceDetailsOnlyWithText() {
        TestSupport.signIn();
        ReportActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        View send = activity.findViewById(R.id.button_right);
        EditText text = activity.findViewById(R.id.edit_text_message);
        // Plain feedback hides the warning, and while the text is empty the send button is
        // disabled and drawn at half opacity.
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_warning).getVisibility());
        assertFalse(send.isEnabled());
        assertEquals(0.5f, send.getAlpha(), 0);

        text.setText("Great app");
        assertTrue(send.isEnabled());
        assertEquals(1f, send.getAlpha(), 0);
        send.performClick();
        JsonObject report = awaitReport(activity);
        assertEquals("FEEDBACK", report.get("reportType").getAsString());
        // The sent text is the typed message, a line of underscores, then the app version and the
        // SDK level. The expected version text is fixed here, so it must match what the build
        // reports.
        assertTrue(report.get("reportText").getAsString().startsWith("Great app\n___________________________\n"
                + "Version: 2.1.30-production (290)\nAndroid version: " + Build.VERSION.SDK_INT + "\n"));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offendingReportShowsTheWarningAndIsSentAsOffensive() {
        TestSupport.signIn();
        ReportActivity activity = Robolectric.setupActivity(OffendingActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_warning).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_text_message)).setText("Rude photo");
        activity.findViewById(R.id.button_right).performClick();
        assertEquals("OFFENSIVE_CONTENT", awaitReport(activity).get("reportType").getAsString());
        assertEquals("Thank you, we will check it.", ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject awaitReport(ReportActivity activity) {
        // The activity finishing is taken as the sign that sending is done; reading the reports
        // before that could find the list still empty.
        TestSupport.await(activity::isFinishing);
        JsonArray reports = TestSupport.server().state().getAsJsonArray("reports");
        assertEquals(1, reports.size());
        return reports.get(0).getAsJsonObject();
    }
}
