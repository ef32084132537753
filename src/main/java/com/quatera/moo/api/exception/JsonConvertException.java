/*
 * Unchecked wrapper for a JSON conversion error, so callers need not declare it.
 */
package com.quatera.moo.api.exception;

public class JsonConvertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonConvertException(Throwable throwable) {
        super(throwable);
    }
}
