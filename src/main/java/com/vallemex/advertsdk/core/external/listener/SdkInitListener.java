/*
 * Receives the outcome of SDK initialization: success, or failure with its exception.
 */
package com.vallemex.advertsdk.core.external.listener;

public interface SdkInitListener {

    void onInitSuccess();

    void onInitFailed(Exception e);
}
