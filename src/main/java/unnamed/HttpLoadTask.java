/*
 * Calls buildRequest, executes the request synchronously on RetrofitClient's OkHttpClient, and
 * gives the outcome to parseResponse, which is the only source of the result.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A blocking request on the calling thread: builds the request, runs it on the shared client and
 * parses the answer. A failed call reaches parseResponse with a null response and the exception.
 */
public abstract class HttpLoadTask<I, O> {

    protected abstract Request buildRequest(I... input);

    protected abstract O parseResponse(Response response, Exception e);

    @SuppressWarnings("unchecked")
    public O start(I... input) {
        Response response = null;
        try {
            Request request = buildRequest(input);
            response = RetrofitClient.getInstance().getOkHttpClient().newCall(request).execute();
            // If parseResponse throws here, the catch calls it again with a null response and that
            // exception.
            return parseResponse(response, null);
        } catch (Exception e) {
            return parseResponse(null, e);
        } finally {
            // The response is closed after parseResponse returns, so parseResponse must read the
            // body first. A Response it returns, or a body it has not read yet, will already be
            // closed.
            if (response != null) {
                response.close();
            }
        }
    }
}
