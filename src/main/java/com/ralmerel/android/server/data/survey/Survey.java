package com.ralmerel.android.server.data.survey;

import java.io.Serializable;
import java.util.List;

/**
 * A quiz with its questions in order. Serializable, as it is passed in an Intent extra.
 */
public class Survey implements Serializable {

    private Long id;
    private String surveyName;
    private List<Question> questions;

    public Long getId() {
        return id;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
