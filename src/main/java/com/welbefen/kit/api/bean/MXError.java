package com.welbefen.kit.api.bean;

/**
 * A failed kit request: errors holds the HTTP status, or -1 when the server could not be reached,
 * and message the text to show.
 */
public class MXError {
    private int errors;
    private String message;

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
