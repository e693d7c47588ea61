/*
 * Turns an OkHttp outcome into one of two callbacks. onCallResult sorts the result by its type.
 * onSuccess(Call, Response) parses the response, always closes its body, and then passes on the
 * parsed value or the parse error.
 */
package com.vallemex.advertsdk.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of one SDK HTTP call: the response is parsed, then handed on as a result or an error.
 */
public abstract class AdListener<T> {

    public abstract T parseResponse(Call call, Response response) throws IOException;

    public abstract void onSuccess(Object result);

    public abstract void onFailure(Call call, Exception e);

    public void onSuccess(Call call, Response response) {
        T result;
        try {
            result = parseResponse(call, response);
        } catch (Exception e) {
            onFailure(call, e);
            return;
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
        // Called outside the try, so an exception thrown by the success handler propagates instead
        // of being reported as a failure.
        onSuccess(result);
    }

    /** The result is a Response when the call succeeded, otherwise the Exception. */
    public void onCallResult(Call call, Object result) {
        if (result instanceof Response) {
            onSuccess(call, (Response) result);
        } else if (result instanceof Exception) {
            onFailure(call, (Exception) result);
        } else {
            // Any other value, including null, becomes an AdException holding its string form, for
            // example "null".
            onFailure(call, new AdException(String.valueOf(result)));
        }
    }
}
