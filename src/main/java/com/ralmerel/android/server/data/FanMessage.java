package com.ralmerel.android.server.data;

import java.io.Serializable;

/**
 * A fan message offered for a photo. An id of zero or below stands for the user's own text.
 */
public class FanMessage implements Serializable {

    private Long id;
    private String message;

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
