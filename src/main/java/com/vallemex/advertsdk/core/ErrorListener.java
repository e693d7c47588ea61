/*
 * A single-method failure callback that accepts any Throwable, errors included.
 */
package com.vallemex.advertsdk.core;

public interface ErrorListener {
    void onFailure(Throwable e);
}
