/*
 * Robolectric tests of the events screen, each run with the test user signed in on the fake server
 * from TestSupport. They cover the split into the active and "MYSEYU" lists and the search across
 * both, opening an event by tap or app link, the invitation request, the marketing and tutorial
 * popups, the mobile data warning, the drawer's targets and the inactive countdown text. Most
 * tests begin with start(), which waits for both list loads so later assertions see the resumed
 * data. Lists are compared by adapter item ids, and started activities are read from the
 * application shadow, where each read with getNextStartedActivity removes that intent.
 */
package com.ralmerel.android.ui.events;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.data.SessionData;
import com.ralmerel.android.server.DateSerializer;
import com.ralmerel.android.server.data.Event;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.ui.camera.InvitationActivity;
import com.ralmerel.android.ui.camera.LocationActivity;
import com.ralmerel.android.ui.credits.CreditsActivity;
import com.ralmerel.android.ui.favourites.FavouritesActivity;
import com.ralmerel.android.ui.gallery.GalleryActivity;
import com.ralmerel.android.ui.report.FeedbackActivity;
import com.ralmerel.android.ui.report.OffendingActivity;
import com.ralmerel.android.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static com.ralmerel.android.TestSupport.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    /**
     * The application shadow records started activities, popup windows and the connectivity
     * service shared by the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    /**
     * Event 2 is the only one in the MYSEYU list; the search is matched case-insensitively across
     * both lists, as "BUDAPEST" and "hocKey" show.
     */
    @Test
    public void listSplitsByMySeyuAndSearchFiltersBothLists() {
        EventsActivity a = start();
        assertLists(a, asList(1L, 3L, 4L, 5L), asList(2L));
        Button tab = a.findViewById(R.id.button_coming_soon);
        assertEquals("MYSEYU", tab.getText().toString());
        // The tab swaps which swipe container is visible: MYSEYU hides the active one, and the
        // trending button hides the inactive one again.
        tab.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.swipe_active).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.swipe_inactive).getVisibility());
        a.findViewById(R.id.button_trending_events).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.swipe_inactive).getVisibility());

        SearchView search = a.findViewById(R.id.edit_text_search);
        search.setQuery("BUDAPEST", false);
        assertLists(a, asList(1L, 5L), asList());
        search.setQuery("dome", false);
        assertLists(a, asList(3L), asList());
        search.setQuery("hocKey", false);
        assertLists(a, asList(4L), asList());
        search.setQuery("sharks", false);
        assertLists(a, asList(), asList(2L));
        // An empty query restores both full lists.
        search.setQuery("", false);
        assertLists(a, asList(1L, 3L, 4L, 5L), asList(2L));

        // Removing the fifth event on the server and refreshing drops id 5 from the active list,
        // so onRefresh reloads from the server.
        TestSupport.server().state().getAsJsonArray("events").remove(4);
        a.onRefresh();
        assertLists(a, asList(1L, 3L, 4L), asList(2L));
    }

    /**
     * Events 1 and 2 open the location screen, while event 5 only shows the not-enough-credits
     * toast and starts nothing.
     */
    @Test
    public void openingAnEventByTapOrAppLinkStartsTheDisplayChoiceUnlessCreditsAreShort() {
        EventsActivity a = start();
        tap(a.findViewById(R.id.active_list_view), 1);
        assertDisplayChoiceOpens(1);
        tap(a.findViewById(R.id.inactive_list_view), 2);
        assertDisplayChoiceOpens(2);
        tap(a.findViewById(R.id.active_list_view), 5);
        await(() -> a.getString(R.string.events_error_not_enough_credits).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Setting the invitation URI before setup acts as an app link: the new screen clears the
        // URI and opens the location screen for event 3.
        SessionData.invitationUri = Uri.parse("https://api.eventshare.example/event?eventId=3&token=VIP-3");
        Robolectric.buildActivity(EventsActivity.class).setup();
        assertNull(SessionData.invitationUri);
        assertDisplayChoiceOpens(3);
    }

    /**
     * Event 3 first shows the no-permission text; the request closes the screen with a toast and
     * stores 3 in the user's invitationRequests, and a second tap shows the already-requested text
     * with the request button hidden.
     */
    @Test
    public void invitationIsRequestedThenPending() {
        EventsActivity a = start();
        tap(a.findViewById(R.id.active_list_view), 3);
        InvitationActivity invitation = nextScreen(InvitationActivity.class);
        assertEquals(a.getString(R.string.token_error_nopermission), text(invitation, R.id.text_invitation));
        invitation.findViewById(R.id.button_token_request).performClick();
        await(invitation::isFinishing);
        assertEquals(a.getString(R.string.token_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(user().getAsJsonArray("invitationRequests").contains(new JsonPrimitive(3)));

        tap(a.findViewById(R.id.active_list_view), 3);
        invitation = nextScreen(InvitationActivity.class);
        assertEquals(a.getString(R.string.token_error_already_requested), text(invitation, R.id.text_invitation));
        assertEquals(View.GONE, invitation.findViewById(R.id.button_token_request).getVisibility());
    }

    /**
     * After the answer is stored, a second start opens no new popup, so the latest popup window is
     * still the first one.
     */
    @Test
    public void marketingAnswerIsSentOnce() {
        start();
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.button_yes).performClick();
        await(() -> !popup.isShowing());
        assertEquals(new JsonPrimitive(true), user().get("marketing"));
        start();
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
    }

    /**
     * A disconnected mobile network shows no dialog, a connected one shows the warning, and once
     * it is accepted a further setup shows no new dialog.
     */
    @Test
    public void dataWarningShowsOnMobileUntilOk() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_MOBILE, 0, true, false));
        Robolectric.buildActivity(EventsActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        connectivity.setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_MOBILE, 0, true, true));
        Robolectric.buildActivity(EventsActivity.class).setup();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(app.getMainLooper()).idle();
        assertFalse(warning.isShowing());
        Robolectric.buildActivity(EventsActivity.class).setup();
        assertSame(warning, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        EventsActivity a = Robolectric.buildActivity(EventsActivity.class).setup().get();
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation)).getMenu();
        // items and screens are parallel arrays: the menu item at index i must start the activity
        // at the same index.
        int[] items = {R.id.menu_profile, R.id.menu_favourites, R.id.menu_feedback, R.id.menu_credits, R.id.menu_report_content, R.id.menu_gallery};
        Class<?>[] screens = {SettingsActivity.class, FavouritesActivity.class, FeedbackActivity.class, CreditsActivity.class, OffendingActivity.class, GalleryActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            // getNextStartedActivity removes the intent it returns, so each loop pass reads the
            // activity started by its own menu item.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.menu_faq, 0);
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Uri.parse(a.getString(R.string.url_faq)), faq.getData());
    }

    @Test
    public void tutorialPopupMarksTheTutorialShownWhenClosed() {
        // With the marketing answer already set the marketing popup is not shown, so the latest
        // popup window is the tutorial.
        user().addProperty("marketing", true);
        EventsActivity a = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_tutorial, 0);
        shadowOf(app.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.close_button).performClick();
        assertFalse(popup.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(a.getString(R.string.tutorial_shown), false));
    }

    /**
     * With opening at 1,000,000,000,000 ms, 3 days and 1 hour before shows "3 days", 3,725,000 ms
     * before (1 h 2 min 5 s) shows "01:02:05", and any time past opening shows "00:00:00".
     */
    @Test
    public void inactiveCountdownShowsDaysElseClockElseZero() {
        long opens = 1_000_000_000_000L;
        // The Gson instance registers DateSerializer so the millisecond values in the JSON become
        // the event's Dates.
        Event event = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create()
                .fromJson("{startDate:0,imageSendStartDate:" + opens + "}", Event.class);
        View row = new InactiveEventAdapter(Collections.singletonList(event)).getView(0, null, new FrameLayout(app));
        // The adapter keeps its view holder in the row's tag, which is how the test reaches
        // updateTimeRemaining.
        InactiveEventAdapter.InactiveEventViewHolder holder = (InactiveEventAdapter.InactiveEventViewHolder) row.getTag();
        TextView countdown = row.findViewById(R.id.text_view_countdown);
        holder.updateTimeRemaining(opens - 3 * 86_400_000L - 3_600_000L);
        assertEquals("3 days", countdown.getText().toString());
        holder.updateTimeRemaining(opens - 3_725_000L);
        assertEquals("01:02:05", countdown.getText().toString());
        holder.updateTimeRemaining(opens + 1);
        assertEquals("00:00:00", countdown.getText().toString());
    }

    /** Sets the screen up, waiting for both list loads (create and resume) in turn. */
    private EventsActivity start() {
        // Only create runs first, so the adapter from the create load can be captured before
        // resume triggers the second load.
        ActivityController<EventsActivity> controller = Robolectric.buildActivity(EventsActivity.class).create();
        ListView list = controller.get().findViewById(R.id.active_list_view);
        await(() -> list.getAdapter() != null);
        ListAdapter first = list.getAdapter();
        controller.start().postCreate(null).resume().visible();
        // The resume load is taken as finished once the list holds an adapter other than the one
        // from create.
        await(() -> list.getAdapter() != first);
        return controller.get();
    }

    private void assertLists(EventsActivity a, List<Long> events, List<Long> mine) {
        // Both lists must match the expected ids in order at the same time; await retries until
        // they do.
        await(() -> ids(a.findViewById(R.id.active_list_view)).equals(events) && ids(a.findViewById(R.id.inactive_list_view)).equals(mine));
    }

    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    private static void tap(ListView list, long eventId) {
        // The position is looked up from the id, so an id missing from the list gives position -1;
        // no row view is passed.
        list.performItemClick(null, ids(list).indexOf(eventId), eventId);
    }

    private void assertDisplayChoiceOpens(long eventId) {
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // that follows.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent choice = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), choice.getComponent().getClassName());
        // The location screen receives the chosen event as a serializable EventInfo under the
        // "event" extra.
        assertEquals(eventId, (long) ((EventInfo) choice.getSerializableExtra("event")).getId());
    }

    private <T extends Activity> T nextScreen(Class<T> type) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return TestSupport.next(type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject user() {
        return TestSupport.server().user(TestSupport.USER_TOKEN);
    }
}
