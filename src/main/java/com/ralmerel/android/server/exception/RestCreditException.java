/*
 * A RestException that also carries the user's credit count and the count the request needs, such
 * as 3 against 5; any catch of RestException also catches it.
 */
package com.ralmerel.android.server.exception;

/**
 * The user's credits are too few for the request.
 */
public class RestCreditException extends RestException {

    private final int currentCredits;
    private final int creditsNeeded;

    public RestCreditException(int status, int currentCredits, int creditsNeeded, String message) {
        super(status, message);
        this.currentCredits = currentCredits;
        this.creditsNeeded = creditsNeeded;
    }

    public int getCurrentCredits() {
        return currentCredits;
    }

    public int getCreditsNeeded() {
        return creditsNeeded;
    }
}
