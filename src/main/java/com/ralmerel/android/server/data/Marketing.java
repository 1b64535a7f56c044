package com.ralmerel.android.server.data;

/**
 * Whether the user has already answered the marketing consent question.
 */
public class Marketing {

    private boolean answered;

    public boolean isAnswered() {
        return answered;
    }
}
