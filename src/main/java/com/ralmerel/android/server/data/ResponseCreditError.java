/*
 * Extends ResponseError with the user's current credits and the credits needed, both boxed. The
 * two-argument constructor passes code and message up to ResponseError and leaves both counts null
 * until they are set.
 */
package com.ralmerel.android.server.data;

public class ResponseCreditError extends ResponseError {

    private Integer currentCredits;
    private Integer creditsNeeded;

    public ResponseCreditError() {
    }

    public ResponseCreditError(int code, String message) {
        super(code, message);
    }

    public Integer getCurrentCredits() {
        return currentCredits;
    }

    public void setCurrentCredits(Integer currentCredits) {
        this.currentCredits = currentCredits;
    }

    public Integer getCreditsNeeded() {
        return creditsNeeded;
    }

    public void setCreditsNeeded(Integer creditsNeeded) {
        this.creditsNeeded = creditsNeeded;
    }

}
