/*
 * Receives the outcome of a QR code fetch: onSuccess with the key, the content and its seconds, or
 * onFail.
 */
package com.qy.kktv.home.fuabc;

/**
 * Result of fetching a login QR code: the request key, the QR content (url) and its lifetime in
 * seconds.
 */
public interface QrFetchCallback {
    void onSuccess(String uid, String content, long timeout);

    void onFail();
}
