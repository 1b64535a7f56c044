package com.ralmerel.android.server.exception;

import java.io.IOException;

/**
 * A non-successful server response, with its HTTP status and the server's message. An IOException,
 * so it can be thrown from an OkHttp interceptor.
 */
public class RestException extends IOException {

    private final int status;

    public RestException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
