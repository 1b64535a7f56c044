package com.ralmerel.android.server.data.survey;

import java.io.Serializable;
import java.util.Objects;

/**
 * A choice of a question. Two answers are equal when their ids are.
 */
public class Answer implements Serializable {

    private Long id;
    private String text;
    private boolean correct;

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Answer && Objects.equals(id, ((Answer) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
