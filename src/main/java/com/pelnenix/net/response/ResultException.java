package com.pelnenix.net.response;

import java.io.IOException;

/**
 * Thrown when response content can't be read as a result.
 */
public class ResultException extends IOException {
    private static final long serialVersionUID = 1L;

    public ResultException(String message, Throwable cause) {
        super(message, cause);
    }
}
