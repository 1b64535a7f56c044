/*
 * Runs a quiz one question at a time. The survey arrives as an intent extra, and each question
 * shows either a selectable answer list or a numeric tip field, with an optional countdown.
 * Submitting stops the countdown, records the answer and the elapsed time in responseQuestions,
 * and reveals the correct result. Three seconds later it either moves to the next question or, on
 * the last one, uploads all collected responses together and closes. actQuestionIndex, start and
 * counter are shared state: initQuestion sets them and the submit path reads them, so a question
 * must be initialised before it can be submitted.
 */
package com.ralmerel.android.ui.survey;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmerel.android.R;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.survey.Answer;
import com.ralmerel.android.server.data.survey.Question;
import com.ralmerel.android.server.data.survey.QuestionType;
import com.ralmerel.android.server.data.survey.Survey;
import com.ralmerel.android.server.data.survey.SurveyResponse;
import com.ralmerel.android.server.data.survey.SurveyResponseQuestion;
import com.ralmerel.android.ui.FullScreenActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Kvíz megoldó oldal.
 */
public class SurveyActivity extends FullScreenActivity {

    /**
     * Intent extra key. Its value must be a Serializable Survey, which onCreate reads once.
     */
    public static final String EXTRA_SURVEY = "survey";

    private static final String TAG = "teszt";

    TextView headerTextView;
    Button buttonRight;
    TextView countdownTimerTextView;
    TextView questionTextView;
    ListView listView;
    ImageView imageViewLogo;
    EditText answerTipEditText;
    TextView correctTipTextView;

    private Survey survey;
    SurveysAdapter adapter;
    /**
     * Null means no question has been shown yet. loadNextQuestion turns it into 0 on the first
     * call and increments it afterwards.
     */
    private Integer actQuestionIndex = null;
    /**
     * Holds one entry per submitted question, in answer order. sendResponse uploads them all in a
     * single request.
     */
    private List<SurveyResponseQuestion> responseQuestions = new ArrayList<SurveyResponseQuestion>();
    /**
     * Countdown for the current question, created by initQuestion only when the question has a
     * timeout. It is cancelled on submit, on back and in onDestroy so onFinish cannot submit
     * again.
     */
    private CountDownTimer counter;
    /**
     * Time the current question was shown. saveQuestionResponse subtracts it from the submit time
     * to get the fill-in duration in milliseconds.
     */
    private Date start;
    /**
     * Runs the delayed advance after a submit on the main thread. onDestroy removes its pending
     * callbacks.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        survey = (Survey)getIntent().getSerializableExtra(EXTRA_SURVEY);

        final ImageButton backIconImageButton = findViewById(R.id.button_back);
        backIconImageButton.setOnClickListener(view -> {
            // Cancelling first keeps the timer's onFinish from submitting after the screen is
            // left.
            if (counter != null) counter.cancel();
            onBackPressed();
        });

        headerTextView = findViewById(R.id.text_header);
        buttonRight = findViewById(R.id.button_right);
        // Stays disabled until updateSendButtonState sees a selected answer or typed tip text.
        buttonRight.setEnabled(false);
        questionTextView = findViewById(R.id.text_question);
        countdownTimerTextView = findViewById(R.id.text_countdown_timer);
        listView = findViewById(R.id.list_view);
        imageViewLogo = findViewById(R.id.image_view_logo);
        imageViewLogo.setImageResource(R.drawable.image_login_top);
        answerTipEditText = findViewById(R.id.edit_survey_tip);
        correctTipTextView = findViewById(R.id.text_correct_survey_tip);

        answerTipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so emptying the field disables the button again.
                updateSendButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            final Answer answer = (Answer) adapterView.getItemAtPosition(i);
            // select either toggles or replaces the selection, depending on whether the question
            // allows several answers.
            adapter.select(answer);
            updateSendButtonState();
        });

        buttonRight.setOnClickListener(view -> {
            onQuestionSubmit();
        });

        loadData();
    }

    private void loadData() {
        if (survey != null) {
            headerTextView.setText(survey.getSurveyName());
        }
        loadNextQuestion();
    }

    private void onQuestionSubmit() {
        if (counter != null) {
            counter.cancel();
        }

        // Disabled while the results show, so a second tap cannot submit the question again.
        buttonRight.setEnabled(false);
        saveQuestionResponse();
        showCorrect();

        // The delay keeps the revealed correct answer on screen for three seconds before moving
        // on.
        handler.postDelayed(() -> {
            // The label chosen by initQuestion decides the branch: only the last question carries
            // the send label, so that question uploads instead of advancing.
            if (getString(R.string.send_button).contentEquals(buttonRight.getText())) {
                sendResponse();
            } else {
                loadNextQuestion();
            }

        }, 3000);
    }

    private void initQuestion() {
        start = new Date();
        final Question question = survey.getQuestions().get(actQuestionIndex);
        final QuestionType type = question.getType();

        // clear drops the previous question's selection and result colouring before the new
        // answers are bound.
        if (adapter != null) adapter.clear();
        answerTipEditText.setText("");

        // Re-enables whichever input showCorrect locked on the previous question.
        if (question.getType().hasChoices())
            listView.setEnabled(true);
        else {
            answerTipEditText.setEnabled(true);
            correctTipTextView.setVisibility(View.GONE);
        }

        questionTextView.setText(question.getQuestion());

        Picasso.get()
                .load(SeyuAPI.get().getImageURL(question.getImageToken()))
                .fit()
                .centerInside()
                .into(imageViewLogo);

        answerTipEditText.setVisibility(type.hasChoices() ? View.GONE : View.VISIBLE);
        correctTipTextView.setVisibility(View.GONE);
        listView.setVisibility(type.hasChoices() ? View.VISIBLE : View.GONE);

        if (type.hasChoices()) {
            if (adapter == null) {
                // MORECORRECT questions allow several selected answers. Every other choice type
                // keeps a single selection.
                adapter = new SurveysAdapter(question.getAnswers(), type == QuestionType.MORECORRECT);
                listView.setAdapter(adapter);
            } else {
                // The existing adapter is reused. Its selection was already emptied by clear
                // above.
                adapter.setAdapterData(question.getAnswers(), type == QuestionType.MORECORRECT);
            }
        }

        // Example: with five questions, indices 0 to 3 show the next label and index 4 shows the
        // send label.
        buttonRight.setText(actQuestionIndex < survey.getQuestions().size() -1 ? R.string.next : R.string.send_button);

        // The timeout is in seconds: 30 becomes 30000 ms, ticking every 1000 ms. Without a timeout
        // no timer is started and the countdown text is hidden.
        Long cdTime = question.getTimeout() != null ? question.getTimeout() * 1000L : null;
        countdownTimerTextView.setVisibility(cdTime != null ? View.VISIBLE : View.GONE);
        if (cdTime != null) {
            // start a new countdown
            counter = new CountDownTimer(cdTime, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Shows the whole seconds left, rounded down, e.g. 29500 ms displays 29.
                    countdownTimerTextView.setText("" + (millisUntilFinished / 1000));
                }

                public void onFinish() {
                    // When time runs out the answer is submitted as it stands, even if nothing was
                    // chosen.
                    onQuestionSubmit();
                }
            };
            counter.start();
        }

        // Runs last so the button reflects the cleared tip field and emptied selection.
        updateSendButtonState();
    }

    private void loadNextQuestion() {

        // next question
        if (actQuestionIndex == null) {
            actQuestionIndex = 0;
        } else {
            actQuestionIndex++;
        }

        initQuestion();
    }

    private void saveQuestionResponse() {
        final SurveyResponseQuestion qr = new SurveyResponseQuestion();
        qr.setQuestionId(survey.getQuestions().get(actQuestionIndex).getId());
        if (survey.getQuestions().get(actQuestionIndex).getType() == QuestionType.TIP) {
            // An empty field stores a null tip. Otherwise the text is parsed as an integer.
            qr.setTip(!answerTipEditText.getText().toString().equals("") ? Integer.parseInt(answerTipEditText.getText().toString()) : null);
        } else {
            // Ids are added in selection order, because the adapter keeps its selection in a
            // LinkedHashSet.
            for (Answer item: adapter.getSelection()) {
                qr.getAnswerIds().add(item.getId());
            }
        }
        // Milliseconds between initQuestion and this submit.
        qr.setFillInDuration((new Date()).getTime() - start.getTime());
        responseQuestions.add(qr);
    }

    private void sendResponse() {
        SurveyResponse surveyResponse = new SurveyResponse();
        surveyResponse.setSurveyId(survey.getId());
        surveyResponse.getQuestionResponses().addAll(responseQuestions);
        SeyuAPI.get().saveSurveyResponse(surveyResponse, new RestCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Keeps the button disabled so the finished quiz cannot be submitted again before
                // the screen closes.
                buttonRight.setEnabled(false);
                Toast.makeText(getApplicationContext(), R.string.quiz_send_succeeded, Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    private void showCorrect() {

        // Choice questions lock the list and switch the adapter to result colouring. Tip questions
        // lock the field and show the correct tip instead.
        if (survey.getQuestions().get(actQuestionIndex).getType().hasChoices()) {
            listView.setEnabled(false);
            adapter.setShowResults(true);
        } else {
            answerTipEditText.setEnabled(false);
            correctTipTextView.setText(getString(R.string.quiz_correct_answer, survey.getQuestions().get(actQuestionIndex).getCorrectTip()));
            correctTipTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving the screen stops its countdown and the pending move to the next question.
     */
    @Override
    protected void onDestroy() {
        if (counter != null) counter.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void updateSendButtonState() {
        // Enabled when any answer is selected or the tip field has text. The adapter stays null
        // until the first choice question.
        buttonRight.setEnabled((adapter != null && !adapter.getSelection().isEmpty()) || answerTipEditText.getText().length() > 0);
    }
}
