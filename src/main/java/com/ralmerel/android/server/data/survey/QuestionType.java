package com.ralmerel.android.server.data.survey;

/**
 * ONECORRECT and MORECORRECT are answered from a list; TIP is answered with a number.
 */
public enum QuestionType {
    ONECORRECT,
    MORECORRECT,
    TIP;

    public boolean hasChoices() {
        return this != TIP;
    }
}
