package com.ralmerel.android.server.data.survey;

import java.io.Serializable;
import java.util.List;

/**
 * One quiz question. Choice questions carry answers, TIP questions a correct number instead.
 */
public class Question implements Serializable {

    private Long id;
    private String question;
    private String imageToken;
    private QuestionType type;
    private List<Answer> answers;
    /**
     * In seconds. Null means no time limit.
     */
    private Integer timeout;
    private Integer correctTip;

    public Long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getImageToken() {
        return imageToken;
    }

    public QuestionType getType() {
        return type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Integer getCorrectTip() {
        return correctTip;
    }
}
