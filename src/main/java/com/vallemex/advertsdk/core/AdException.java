/*
 * An unchecked exception for ad SDK failures, with constructors for a message, a cause or both.
 */
package com.vallemex.advertsdk.core;

public class AdException extends RuntimeException {

    public AdException(String message) {
        super(message);
    }

    public AdException(Throwable cause) {
        super(cause);
    }

    public AdException(String message, Throwable cause) {
        super(message, cause);
    }
}
