package com.ralmerel.android.server.data.survey;

/**
 * A quiz in the list of quizzes. Soon ones are announced but not openable yet.
 */
public class SurveyRecord {

    private Long id;
    private String surveyName;
    private boolean openable;
    private boolean soon;

    public Long getId() {
        return id;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public boolean isOpenable() {
        return openable;
    }

    public boolean isSoon() {
        return soon;
    }
}
