package com.dortefen.crm.qudao.logic.mx.core;

/**
 * A failed service call: the server's res_message, or the transport error's text (may be null).
 */
public class ServiceError {

    private final String message;

    public ServiceError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
