package com.ralmerel.android.server.data.survey;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one question: the chosen answer ids, or the tip for a TIP question.
 */
public class SurveyResponseQuestion {

    private Long questionId;
    private List<Long> answerIds = new ArrayList<>();
    private Integer tip;
    /**
     * Milliseconds from showing the question to submitting it.
     */
    private Long fillInDuration;

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public List<Long> getAnswerIds() {
        return answerIds;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public void setFillInDuration(Long fillInDuration) {
        this.fillInDuration = fillInDuration;
    }
}
