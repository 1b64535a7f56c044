/*
 * Shows the user's events in two swipe-refreshable lists with a two-button tab switch and a search
 * box, and runs the side drawer, the marketing consent popup, quiz selection and app-link entry
 * into an event. onCreate wires the views, starts the first load and handles any pending
 * invitation link. loadData fetches all events and splits them across the two lists. In the
 * VANILLA whitelabel the split uses isMySeyu, and both lists use the active layout. Otherwise the
 * split uses isActive, and the second list gets a countdown adapter whose timer must be stopped
 * whenever that adapter is replaced or the activity is destroyed. Tapping an event calls
 * gotoEvent, which shows the spinner until the event fetch answers.
 */
package com.ralmerel.android.ui.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.ralmerel.android.BuildConfig;
import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.app.WhitelabelHelper;
import com.ralmerel.android.data.SessionData;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Event;
import com.ralmerel.android.server.data.EventInfo;
import com.ralmerel.android.server.data.Marketing;
import com.ralmerel.android.server.data.survey.SurveyRecord;
import com.ralmerel.android.server.exception.RestCreditException;
import com.ralmerel.android.server.exception.RestException;
import com.ralmerel.android.service.SurveyLoadingService;
import com.ralmerel.android.ui.BaseActivity;
import com.ralmerel.android.ui.auth.LoginActivity;
import com.ralmerel.android.ui.camera.InvitationActivity;
import com.ralmerel.android.ui.camera.LocationActivity;
import com.ralmerel.android.ui.credits.CreditsActivity;
import com.ralmerel.android.ui.favourites.FavouritesActivity;
import com.ralmerel.android.ui.gallery.GalleryActivity;
import com.ralmerel.android.ui.report.FeedbackActivity;
import com.ralmerel.android.ui.report.OffendingActivity;
import com.ralmerel.android.ui.settings.SettingsActivity;
import com.ralmerel.android.util.AndroidUtils;
import com.ralmerel.android.util.MaskTransformation;
import com.ralmerel.android.util.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EventsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Declared with a wildcard because it holds an ActiveEventAdapter in VANILLA and an
     * InactiveEventAdapter otherwise. Each successful loadData replaces it.
     */
    private AbstractEventAdapter<?> inactiveAdapter;
    /**
     * Stays null until the first event list arrives; the search listener checks it before
     * filtering.
     */
    private ActiveEventAdapter activeAdapter;
    private SwipeRefreshLayout activeSwipeLayout;
    private SwipeRefreshLayout inactiveSwipeLayout;
    View relativeLayout;
    private ListView activeListView;
    private ListView inactiveListView;
    /**
     * Full-screen overlay that showSpinner fades in and out while an event is being fetched.
     */
    View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        progressOverlay = findViewById(R.id.progress_overlay);

        // Runs before anything else is built, so any data warning is shown on first display.
        UiUtils.showDataWarnIfNeeded(this);

        relativeLayout = findViewById(R.id.relative_layout);

        Button trendingButton = findViewById(R.id.button_trending_events);
        Button commingSoonButton = findViewById(R.id.button_coming_soon);

        // VANILLA relabels the second tab because that tab lists MySeyu events rather than
        // upcoming ones.
        if (WhitelabelHelper.get() == WhitelabelHelper.Whitelabel.VANILLA) {
            commingSoonButton.setText("MYSEYU");
        }

        // One listener instance serves both tab buttons and tells them apart by the clicked view.
        SliderOnClickListener sliderOnClickListener = new SliderOnClickListener(trendingButton, commingSoonButton);
        trendingButton.setOnClickListener(sliderOnClickListener);
        commingSoonButton.setOnClickListener(sliderOnClickListener);

        initDrawer();

        final View defaultLayout = findViewById(R.id.layout_default);
        final ImageView searchImageView = findViewById(R.id.image_view_search);
        final SearchView searchView = findViewById(R.id.edit_text_search);

        // The SearchView's inner text field has no id in this app's R class, so its platform id is
        // looked up by name at runtime to restyle it.
        EditText editText = searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setTextColor(Color.parseColor("#FFFFFF"));
        editText.setHintTextColor(Color.parseColor("#7FFFFFFF"));

        // Tapping the search icon swaps the default header for the search field and focuses it.
        searchImageView.setOnClickListener(v -> {
            defaultLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.requestFocusFromTouch();
        });

        activeSwipeLayout = findViewById(R.id.swipe_active);
        activeSwipeLayout.setOnRefreshListener(this); // Refresh data on swipe

        inactiveSwipeLayout = findViewById(R.id.swipe_inactive);
        inactiveSwipeLayout.setOnRefreshListener(this); // Refresh data on swipe

        activeListView = findViewById(R.id.active_list_view);

        // Shows the spinner before the fetch. gotoEvent's success and error callbacks are what
        // hide it again.
        AdapterView.OnItemClickListener eventItemClickListener = (adapterView, view, pos, id) -> {
            Event item = (Event) adapterView.getAdapter().getItem(pos);
            showSpinner(true);
            gotoEvent(item.getId(), null);
        };

        activeListView.setOnItemClickListener(eventItemClickListener);

        inactiveListView = findViewById(R.id.inactive_list_view);

        // Outside VANILLA the second list gets no click listener, so its countdown events cannot
        // be opened from the list.
        if (WhitelabelHelper.get() == WhitelabelHelper.Whitelabel.VANILLA) {
            inactiveListView.setOnItemClickListener(eventItemClickListener);
        }

        // The first fetch starts here. onResume runs right after onCreate and fetches again.
        loadData();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text means the search was cleared, so the default header comes back after
                // a short 50 ms delay.
                if (newText == null || newText.isEmpty()) {
                    // hide searchView with delay
                    new Handler().postDelayed(() -> {
                        defaultLayout.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                        searchView.clearFocus();
                    }, 50);
                }

                // Filters both lists with the same text, so switching tabs shows results for the
                // same query. Nothing is filtered before the first load has set the adapters.
                if (activeAdapter != null) {
                    activeAdapter.getFilter().filter(newText);
                    inactiveAdapter.getFilter().filter(newText);
                }

                return true;
            }
        });

        if (!BuildConfig.SHOW_FAVOURITES) {
            UiUtils.showTutorialVideoIfNeeded(this, relativeLayout);
        }

        showMarketingDialogIfNeeded();

        // A pending invitation link is read from the shared session data and handled once.
        if (SessionData.invitationUri != null) {
            Log.i("APPLINK", SessionData.invitationUri.toString());
            Uri uri = SessionData.invitationUri;
            String id = uri.getQueryParameter("eventId");
            try {
                // A missing eventId gives a null string, and Long.parseLong(null) throws
                // NumberFormatException, so that case only logs a warning.
                long eventId = Long.parseLong(id);
                gotoEvent(eventId, uri.getQueryParameter("token"));
            } catch (NumberFormatException e) {
                Log.w("APPLINK", "No eventId found in appLink");
            }
            // Cleared whether or not parsing worked, so a later onCreate does not open the same
            // link again.
            SessionData.invitationUri = null;
        }
    }

    /**
     * Fetches the event, passing the invitation token when the activity was opened from an app
     * link (null otherwise). On success, opens the display choice, and through it the camera
     * screen, with the EventInfo as the "event" extra. A credit error shows a toast. A 400 whose
     * message names an InvitationError opens InvitationActivity. Anything else goes to the default
     * RestCallback handling.
     */
    private void gotoEvent(Long eventId, String token) {
        SeyuAPI.get().getEventData(eventId, token, new RestCallback<EventInfo>() {

            @Override
            public void onResponse(Call<EventInfo> call, Response<EventInfo> response) {
                showSpinner(false);
                // The intent is started from the application context rather than this activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is needed.
                Intent intent = new Intent(EventsActivity.this, LocationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("event", response.body());
                SeyuApplication.getAppContext().startActivity(intent);
            }

            @Override
            protected void onError(Call<EventInfo> call, Throwable throwable) {
                showSpinner(false);
                if (throwable instanceof RestCreditException) {
                    String msg = getString(R.string.events_error_not_enough_credits);
                    Toast.makeText(EventsActivity.this, msg, Toast.LENGTH_LONG).show();
                    // Returns so the default RestCallback error handling does not run as well.
                    return;
                } else if (throwable instanceof RestException) {
                    RestException exception = (RestException) throwable;
                    if (exception.getStatus() == 400) {
                        try {
                            // valueOf throws when the message is null or is not the name of an
                            // enum constant. The catch below sends those cases on to the default
                            // handling.
                            SeyuAPI.ErrorCodes.InvitationError invitationError =
                                    SeyuAPI.ErrorCodes.InvitationError.valueOf(exception.getMessage());
                            Intent intent = new Intent(EventsActivity.this, InvitationActivity.class);
                            intent.putExtra("eventId", eventId);
                            intent.putExtra("invitationError", invitationError);
                            startActivity(intent);
                            return;
                        } catch (Exception e) {
                            // not an invitation error
                        }
                    }
                }
                // Reached for non-credit errors, non-400 statuses, and 400s whose message is not
                // an invitation error.
                super.onError(call, throwable);
            }
        });
    }

    /**
     * Builds the side drawer: the open and close buttons, the menu margins, the profile header,
     * the menu items shown for this build, and their actions.
     */
    private void initDrawer() {
        final DrawerLayout drawerLayout = findViewById(R.id.activity_main);

        ImageView leftMenuImageView = findViewById(R.id.image_view_menu);
        leftMenuImageView.setOnClickListener(view -> drawerLayout.openDrawer(Gravity.START));

        NavigationView navigationView = findViewById(R.id.navigation);

        // Assumes the first child of the NavigationView is its menu list view, and casts it so its
        // layout params can be changed.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) navigationMenuView.getLayoutParams();

        TextView copyrightTextView = findViewById(R.id.text_copyright);
        copyrightTextView.setText(String.format("\u00a9 %s - %d. ", "Example Apps Ltd.", Calendar.getInstance().get(Calendar.YEAR)) + getString(R.string.all_rights_reserved) + ".");
        // Measuring with 0 specs means "unspecified", which gives a measured height before layout.
        // The bottom margin below is that height, already in pixels.
        copyrightTextView.measure(0, 0);

        layoutParams.setMargins(layoutParams.leftMargin, UiUtils.dpToPx(146), layoutParams.rightMargin,
                copyrightTextView.getMeasuredHeight());

        // Needed so the new margins are applied to a view that may already be laid out.
        navigationMenuView.requestLayout();

        View navigationHeader = findViewById(R.id.navigation_header);

        TextView profileNameTextView = navigationHeader.findViewById(R.id.text_profile_name);
        profileNameTextView.setText(AuthHandler.get().getFullName());

        TextView emailTextView = navigationHeader.findViewById(R.id.text_email);
        emailTextView.setText(AuthHandler.get().getEmail());

        // The avatar is loaded only when a photo URL exists. It is scaled to 50×50 dp,
        // center-cropped and masked with the avatar drawable.
        if (AuthHandler.get().getPhotoUrl() != null) {
            ImageView avatarImageView = navigationHeader.findViewById(R.id.image_avatar);
            Picasso.get().load(AuthHandler.get().getPhotoUrl())
                    .resize(UiUtils.dpToPx(50), UiUtils.dpToPx(50))
                    .centerCrop()
                    .transform(new MaskTransformation(this, R.drawable.avatar_mask, 2)).into(avatarImageView);
        }

        navigationHeader.findViewById(R.id.image_menu_close).setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        View mainLayout = findViewById(R.id.layout_main);

        Menu menu = navigationView.getMenu();
        // The build flags decide which menu entries appear, so hidden entries can never be
        // selected.
        menu.findItem(R.id.menu_favourites).setVisible(BuildConfig.SHOW_FAVOURITES);
        menu.findItem(R.id.menu_credits).setVisible(BuildConfig.SHOW_CREDITS);

        navigationView.setNavigationItemSelectedListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_profile:
                            goToActivity(SettingsActivity.class, false);
                            break;
                        case R.id.menu_favourites:
                            goToActivity(FavouritesActivity.class, false);
                            break;
                        case R.id.menu_feedback:
                            goToActivity(FeedbackActivity.class, false);
                            break;
                        case R.id.menu_quiz:
                            listQuiz();
                            break;
                        case R.id.menu_credits:
                            goToActivity(CreditsActivity.class, false);
                            break;
                        case R.id.menu_report_content:
                            goToActivity(OffendingActivity.class, false);
                            break;
                        case R.id.menu_gallery:
                            goToActivity(GalleryActivity.class, false);
                            break;
                        case R.id.menu_faq:
                            drawerLayout.closeDrawer(Gravity.START);
                            // FAQ opens the URL from resources in an external viewer.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_faq)));
                            startActivity(browserIntent);
                            break;
                        case R.id.menu_tutorial:
                            drawerLayout.closeDrawer(Gravity.START);
                            UiUtils.showTutorialVideo(this, mainLayout);
                            break;
                        // finishAffinity closes this task's activities, and the login screen is
                        // then started with CLEAR_TASK, so back navigation cannot return to the
                        // logged-in screens.
                        case R.id.menu_logout:
                            AuthHandler.get().logout(this);
                            finishAffinity();
                            goToActivity(LoginActivity.class, true, Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            drawerLayout.closeDrawer(Gravity.START);
                            break;
                    }

                    // Closes the drawer after every item. Returning false leaves the item unmarked
                    // as selected.
                    drawerLayout.closeDrawer(Gravity.START);
                    return false;
                }
        );

    }

    /**
     * Both directions use AndroidUtils.animateView with the same duration argument of 200. Only
     * the target visibility and the alpha argument differ.
     */
    private void showSpinner(boolean show) {
        if (show) {
            AndroidUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
        } else {
            AndroidUtils.animateView(progressOverlay, View.GONE, 0f, 200);
        }
    }

    /**
     * Asks the server whether the marketing question has been answered and, if not, shows a bottom
     * popup whose two buttons send the user's choice.
     */
    private void showMarketingDialogIfNeeded() {
        SeyuAPI.get().getMarketing(new RestCallback<Marketing>() {
            @Override
            public void onResponse(Call<Marketing> call, Response<Marketing> response) {
                Marketing marketing = response.body();
                if (!marketing.isAnswered()) {
                    // Posted to the content view so the popup is created and shown once that view
                    // can supply a window token; showAtLocation needs one.
                    findViewById(android.R.id.content).post(() -> {
                        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout marketingView = (LinearLayout) inflater.inflate(R.layout.marketing_window, null);

                        marketingView.setClipToOutline(true);

                        // Full width, content height.
                        final PopupWindow window = new PopupWindow(marketingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setOutsideTouchable(false);

                        final Button yes = marketingView.findViewById(R.id.button_yes);
                        final Button no = marketingView.findViewById(R.id.button_no);

                        View.OnClickListener listener = view -> {
                            // The choice is decided by which button instance was tapped: true only
                            // for the yes button.
                            final boolean agree = view == yes;
                            SeyuAPI.get().sendMarketingResponse(agree, new RestCallback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    // The popup closes only after the server call ends, on success
                                    // here and on failure below, so the user is never left with a
                                    // stuck popup.
                                    window.dismiss();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    super.onFailure(call, t);
                                    window.dismiss();
                                }
                            });
                        };

                        yes.setOnClickListener(listener);
                        no.setOnClickListener(listener);

                        window.update();
                        window.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

                        // Called after showAtLocation, since the popup must be showing before the
                        // content behind it can be dimmed.
                        UiUtils.dimBehind(window);
                    });
                }
            }
        });
    }

    /**
     * Shows both refresh indicators, fetches all events and rebuilds both adapters from the
     * result. Failure only clears the indicators and keeps the old lists.
     */
    private void loadData() {
        activeSwipeLayout.setRefreshing(true);
        inactiveSwipeLayout.setRefreshing(true);

        SeyuAPI.get().listEvents(new RestCallback<List<Event>>() {
            @Override
            public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                List<Event> activeEvents = new ArrayList<>();
                List<Event> inactiveEvents = new ArrayList<>();

                // Example: in VANILLA, an event with isMySeyu true goes to the second list even if
                // it is active. Elsewhere, only isActive decides, so an inactive event goes to the
                // countdown list.
                if (WhitelabelHelper.get() == WhitelabelHelper.Whitelabel.VANILLA) {
                    for (Event event : response.body()) {
                        if (event.isMySeyu()) {
                            inactiveEvents.add(event);
                        } else {
                            activeEvents.add(event);
                        }
                    }
                } else {
                    for (Event event : response.body()) {
                        if (event.isActive()) {
                            activeEvents.add(event);
                        } else {
                            inactiveEvents.add(event);
                        }
                    }
                }

                activeAdapter = new ActiveEventAdapter(activeEvents);
                activeListView.setAdapter(activeAdapter);

                // The countdown adapter being replaced stops its timer.
                stopInactiveCountdown();

                if (WhitelabelHelper.get() == WhitelabelHelper.Whitelabel.VANILLA) {
                    inactiveAdapter = new ActiveEventAdapter(inactiveEvents);
                    inactiveListView.setAdapter(inactiveAdapter);
                } else {
                    inactiveAdapter = new InactiveEventAdapter(inactiveEvents);
                    inactiveListView.setAdapter(inactiveAdapter);
                }

                activeSwipeLayout.setRefreshing(false);
                inactiveSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Event>> call, Throwable t) {
                super.onFailure(call, t);
                // Runs after the default failure handling so the indicators do not keep spinning.
                activeSwipeLayout.setRefreshing(false);
                inactiveSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen returns to the foreground, so lists changed on other
        // screens are current.
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Without this, the countdown timer would keep posting updates after the screen is gone.
        stopInactiveCountdown();
        super.onDestroy();
    }

    /**
     * Only the countdown adapter runs a timer; the active-event layout has none.
     */
    private void stopInactiveCountdown() {
        if (inactiveAdapter instanceof InactiveEventAdapter) {
            ((InactiveEventAdapter) inactiveAdapter).stopUpdateTimer();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes every activity in this task's affinity rather than returning to any screen below.
        finishAffinity();
    }

    /**
     * Fetches the survey list. An empty or null list shows a toast. A single openable survey opens
     * directly. Any other case shows a picker dialog.
     */
    private void listQuiz() {

        SeyuAPI.get().listSurveys(new RestCallback<List<SurveyRecord>>() {

            @Override
            public void onResponse(Call<List<SurveyRecord>> call, Response<List<SurveyRecord>> response) {
                final List<SurveyRecord> surveys = response.body();
                if (surveys == null || surveys.isEmpty()) {
                    Toast.makeText(EventsActivity.this, R.string.no_quiz_to_display, Toast.LENGTH_LONG).show();
                    return;
                }

                int enabledCount = 0;
                for (SurveyRecord survey : surveys) {
                    if (survey.isOpenable()) {
                        enabledCount++;
                    }
                }

                // Example: one survey that is openable starts the loading service at once. One
                // survey that is not openable, or two surveys of any kind, shows the dialog.
                if (enabledCount == 1 && surveys.size() == 1) {
                    Intent intent = new Intent(EventsActivity.this, SurveyLoadingService.class);
                    intent.putExtra("surveyId", surveys.get(0).getId());
                    startService(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EventsActivity.this);
                    List<String> strings = new ArrayList<>();
                    for (SurveyRecord survey : surveys) {
                        // Surveys marked as soon get an upper-cased "coming soon" suffix. Their
                        // order matches surveys, so the dialog index picks the right record.
                        strings.add(survey.getSurveyName() + (survey.isSoon() ? " - " + getString(R.string.quiz_coming_soon).toUpperCase() : ""));
                    }
                    // Every listed item, including one labelled coming soon, starts the loading
                    // service with that survey's id.
                    builder.setItems(strings.toArray(new String[0]), (dialog, which) -> {
                        SurveyRecord surveyRecord = surveys.get(which);
                        Intent intent = new Intent(EventsActivity.this, SurveyLoadingService.class);
                        intent.putExtra("surveyId", surveyRecord.getId());
                        startService(intent);
                    });

                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    // The dialog's buttons exist only after show(), so the cancel button is
                    // centered after it is shown.
                    Button cancelButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    cancelButton.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Switches between the two lists: it styles the tapped button as selected, the other as
     * unselected, and shows only the matching refresh layout.
     */
    private class SliderOnClickListener implements View.OnClickListener {
        private Button trendingButton;
        /**
         * Index 0 is the selected text color and index 1 the unselected one, resolved from theme
         * attributes.
         */
        int[] sliderColors = UiUtils.getColorsFromAttrs(EventsActivity.this, R.attr.colorEventActiveTopButtonText, R.attr.colorEventInactiveTopButtonText);
        private Button commingSoonButton;

        public SliderOnClickListener(Button trendingButton, Button commingSoonButton) {
            this.trendingButton = trendingButton;
            this.commingSoonButton = commingSoonButton;
        }

        @Override
        public void onClick(View view) {
            Button[] allButtons = {trendingButton, commingSoonButton};

            for (Button button : allButtons) {
                if (button == view) {
                    button.setBackground(getDrawable(R.drawable.background_slider_button_enabled));
                    button.setTextColor(sliderColors[0]);
                } else {
                    // A fully transparent background removes the selected drawable from the button
                    // that was not tapped.
                    button.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    button.setTextColor(sliderColors[1]);
                }
            }

            // Any view other than the trending button counts as the second tab.
            activeSwipeLayout.setVisibility(view == trendingButton ? View.VISIBLE : View.GONE);
            inactiveSwipeLayout.setVisibility(view == trendingButton ? View.GONE : View.VISIBLE);
        }
    }
}
