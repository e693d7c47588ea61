/*
 * Wraps another OkHttp request body and gzips its bytes on the fly while OkHttp writes the
 * request. The media type is passed through from the wrapped body unchanged.
 */
package com.vallemex.advertsdk.core;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Sends another request body gzip-compressed. The compressed length is not known beforehand.
 */
public class GzipRequestBody extends RequestBody {
    private final RequestBody body;

    public GzipRequestBody(RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // Returning -1 marks the length unknown, so OkHttp streams the body without a
        // Content-Length.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(gzipSink);
        // Closing finishes the gzip stream and writes its trailer; without it the receiver gets a
        // cut-off body.
        gzipSink.close();
    }
}
