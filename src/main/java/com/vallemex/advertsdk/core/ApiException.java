/*
 * Being an AdException, it is unchecked.
 */
package com.vallemex.advertsdk.core;

/**
 * The ad server answered with a code other than 200.
 */
public class ApiException extends AdException {

    public ApiException(String message) {
        super(message);
    }
}
