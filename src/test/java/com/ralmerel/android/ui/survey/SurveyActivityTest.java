/*
 * Robolectric tests of the quiz flow: choosing a quiz from the events menu, loading it through
 * SurveyLoadingService, answering, sending, timing out, and the result colours of SurveysAdapter.
 * Every test signs in first. openQuiz runs the loading service for survey 1 and keeps the
 * controller of the started SurveyActivity in quizController, so a test can drive that activity's
 * lifecycle. Sent answers are read from the server's surveyResponses, and the main looper is
 * advanced with idleFor to let timed steps run.
 */
package com.ralmerel.android.ui.survey;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralmerel.android.R;
import com.ralmerel.android.TestSupport;
import com.ralmerel.android.server.data.survey.Answer;
import com.ralmerel.android.server.data.survey.Survey;
import com.ralmerel.android.service.SurveyLoadingService;
import com.ralmerel.android.ui.events.EventsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralmerel.android.TestSupport.await;
import static com.ralmerel.android.TestSupport.server;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openQuiz, so only tests that call it may use it.
     */
    private ActivityController<SurveyActivity> quizController;

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    @Test
    public void quizMenuPicksAmongQuizzesOrStartsTheOnlyOne() {
        EventsActivity a = Robolectric.buildActivity(EventsActivity.class).setup().get();
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation)).getMenu();
        menu.performIdentifierAction(R.id.menu_quiz, 0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Two quizzes are offered and the second is marked coming soon. Picking it starts the
        // service with survey id 2, which the server refuses, so the service shows the error as a
        // toast and stops itself.
        assertEquals("[Match quiz, Season quiz - COMING SOON]", Arrays.toString(picker.getItems()));
        picker.clickOnItem(1);
        Intent picked = startedService();
        assertEquals(2L, picked.getLongExtra("surveyId", 0));
        SurveyLoadingService service = Robolectric.buildService(SurveyLoadingService.class, picked).create().startCommand(0, 1).get();
        await(() -> "SURVEY_NOT_OPEN (code: 400)".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // With one quiz left, the menu starts it directly with no picker; with none left, a toast
        // says there is nothing to show.
        server().state().getAsJsonArray("surveys").remove(1);
        menu.performIdentifierAction(R.id.menu_quiz, 0);
        assertEquals(1L, startedService().getLongExtra("surveyId", 0));

        server().state().getAsJsonArray("surveys").remove(0);
        menu.performIdentifierAction(R.id.menu_quiz, 0);
        await(() -> a.getString(R.string.no_quiz_to_display).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serviceOpensTheQuizAndTheAnswersAreSent() {
        SurveyActivity quiz = openQuiz();
        ListView list = quiz.findViewById(R.id.list_view);
        Button send = quiz.findViewById(R.id.button_right);
        assertFalse(send.isEnabled());
        // On the first question, two taps on different answers still send a single id. On the
        // second, taps at positions 0, 1, 1, 2 toggle position 1 on and off again, so two ids are
        // sent: [4,6].
        tap(list, 1);
        tap(list, 0);
        submit(send);
        tap(list, 0);
        tap(list, 1);
        tap(list, 1);
        tap(list, 2);
        submit(send);
        // After the last question the button becomes the send button. The third answer carries the
        // typed tip and a fill-in duration.
        assertEquals(quiz.getString(R.string.send_button), send.getText().toString());
        ((EditText) quiz.findViewById(R.id.edit_survey_tip)).setText("42");
        submit(send);

        JsonArray answers = sentAnswers();
        assertEquals("[1]", answers.get(0).getAsJsonObject().get("answerIds").toString());
        assertEquals("[4,6]", answers.get(1).getAsJsonObject().get("answerIds").toString());
        JsonObject tip = answers.get(2).getAsJsonObject();
        assertEquals(42, tip.get("tip").getAsInt());
        assertTrue(tip.has("fillInDuration"));
        await(quiz::isFinishing);
        assertEquals(quiz.getString(R.string.quiz_send_succeeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingDuringTheResultsMovesNoFurther() {
        SurveyActivity quiz = openQuiz();
        TextView question = quiz.findViewById(R.id.text_question);
        String first = question.getText().toString();
        tap(quiz.findViewById(R.id.list_view), 1);
        quiz.findViewById(R.id.button_right).performClick();
        // Leaving and destroying the activity while the first results show must stop the timed
        // advance, so two minutes later the question text is unchanged.
        quiz.onBackPressed();
        quizController.pause().stop().destroy();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(first, question.getText().toString());
    }

    @Test
    public void timedOutQuestionsAreSentEmpty() {
        openQuiz();
        // Two minutes with no tap let every question time out, so all three answers are sent with
        // no ids and no tip.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMinutes(2));
        JsonArray answers = sentAnswers();
        assertEquals(3, answers.size());
        for (JsonElement answer : answers) {
            assertEquals(0, answer.getAsJsonObject().getAsJsonArray("answerIds").size());
            assertFalse(answer.getAsJsonObject().has("tip"));
        }
    }

    @Test
    public void resultsMarkCorrectAndWronglyChosenAnswers() {
        // Answers 4 and 6 are correct. Selecting positions 0, 1, 2, 2 turns position 2 off again,
        // so only the first two rows show the selection colour. Once results show, the selection
        // overlay is hidden. Position 0 is marked right, position 1 wrong because it was chosen
        // but is incorrect, position 2 right though not chosen, and position 3 stays unmarked.
        List<Answer> answers = new Gson().fromJson("[{id:4,correct:true},{id:5},{id:6,correct:true},{id:7}]",
                new TypeToken<List<Answer>>() { }.getType());
        SurveysAdapter adapter = new SurveysAdapter(answers, true);
        for (int i : new int[]{0, 1, 2, 2}) {
            adapter.select(answers.get(i));
        }
        int chosen = app.getColor(R.color.colorAccent), right = app.getColor(R.color.surveyCorrectBg), wrong = app.getColor(R.color.surveyIncorrectBg);
        assertEquals(asList(chosen, chosen, "-", "-"), marks(adapter, R.id.layout_selected_bg));
        adapter.setShowResults(true);
        assertEquals(asList("-", "-", "-", "-"), marks(adapter, R.id.layout_selected_bg));
        assertEquals(asList(right, wrong, right, "-"), marks(adapter, R.id.layout_correct_bg));
    }

    private SurveyActivity openQuiz() {
        Intent intent = new Intent(app, SurveyLoadingService.class).putExtra("surveyId", 1L);
        SurveyLoadingService service = Robolectric.buildService(SurveyLoadingService.class, intent).create().startCommand(0, 1).get();
        // The service is expected to start the activity and then stop itself once the survey is
        // loaded.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        quizController = TestSupport.nextController(SurveyActivity.class);
        SurveyActivity quiz = quizController.get();
        assertEquals(3, ((Survey) quiz.getIntent().getSerializableExtra(SurveyActivity.EXTRA_SURVEY)).getQuestions().size());
        return quiz;
    }

    private Intent startedService() {
        Intent[] intent = {null};
        // Polls until a started service with a component turns up. The one-element array lets the
        // lambda keep the intent it found.
        await(() -> (intent[0] = shadowOf(app).getNextStartedService()) != null && intent[0].getComponent() != null);
        assertEquals(SurveyLoadingService.class.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private void submit(Button send) {
        assertTrue(send.isEnabled());
        send.performClick();
        assertFalse(send.isEnabled());
        // Sending disables the button at once; three seconds of looper time then pass so the
        // screen can move to its next step.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static JsonArray sentAnswers() {
        JsonArray sent = server().state().getAsJsonArray("surveyResponses");
        // Waits for exactly one response and checks that it belongs to survey 1, the one openQuiz
        // opened.
        await(() -> sent.size() == 1);
        JsonObject response = sent.get(0).getAsJsonObject();
        assertEquals(1, response.get("surveyId").getAsInt());
        return response.getAsJsonArray("questionResponses");
    }

    private List<Object> marks(SurveysAdapter adapter, int overlay) {
        List<Object> marks = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, new FrameLayout(app)).findViewById(overlay);
            // A visible overlay is reported by its background colour and a hidden one as a dash,
            // so the list compares directly with the expected colours.
            marks.add(view.getVisibility() == View.VISIBLE ? ((ColorDrawable) view.getBackground()).getColor() : "-");
        }
        return marks;
    }
}
