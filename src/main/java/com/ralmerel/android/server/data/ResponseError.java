package com.ralmerel.android.server.data;

/**
 * Error body sent by the server with a non-successful status.
 */
public class ResponseError {

    private int code;
    private String message;

    public ResponseError() {
    }

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
