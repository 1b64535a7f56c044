package com.ralmerel.android.server.data.survey;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's answers to a quiz, one entry per question.
 */
public class SurveyResponse {

    private Long surveyId;
    private List<SurveyResponseQuestion> questionResponses = new ArrayList<>();

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    public List<SurveyResponseQuestion> getQuestionResponses() {
        return questionResponses;
    }
}
