/*
 * Callbacks an app registers through setAdStatusListener to follow a single ad; onFailed carries
 * the cause.
 */
package com.vallemex.advertsdk.core.external.listener;

/**
 * Reports how an ad goes: fetched, displaying, and one of its ends
 * (failed, finished, closed, terminated, skipped).
 */
public interface OnAdStatusListener {

    void onFetch();

    void onDisplaying();

    void onFailed(Throwable e);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();
}
