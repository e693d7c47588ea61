/*
 * An OkHttp interceptor that first merges headers configured on its Builder into every request.
 * When logging is on and the level is not NONE, it prints the request and the response through
 * LogPrinter. Text-like bodies (json, xml, plain, html subtypes) use the JSON printers, and
 * anything else uses the file printers. A text response body is read fully for logging and
 * replaced by a new body, so the caller can still read it. Builder holds the settings, and the
 * interceptor reads them on every call.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.qy.kktv.home.utils.Level;
import com.qy.kktv.home.utils.LogPrinter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor
        implements Interceptor {

    /**
     * The live Builder is kept, so headers and level changed on it after build() still affect this
     * interceptor.
     */
    private Builder config;
    /**
     * Copied once at construction, so a later loggable() call on the Builder has no effect here.
     */
    private boolean loggable;

    private LoggingInterceptor(Builder builder) {
        this.config = builder;
        this.loggable = builder.loggable;
    }

    @Override
    public Response intercept(Chain chain)
            throws IOException {

        Request request = chain.request();

        // Configured headers go first, the request's own headers are appended after them
        if (config.buildHeaders().size() > 0) {
            final Headers headers = request.headers();
            final Iterator<String> it = headers.names().iterator();
            final Request.Builder builder = request.newBuilder();
            // headers() replaces all request headers with the configured set, and the loop then
            // re-adds each original name once with the value headers.get returns for it.
            builder.headers(config.buildHeaders());
            while (it.hasNext()) {
                final String key = it.next();
                builder.addHeader(key, headers.get(key));
            }
            request = builder.build();
        }

        // When disabled, the request still carries the merged headers but nothing is printed or
        // buffered.
        if (!loggable || config.getLevel() == Level.NONE) {
            return chain.proceed(request);
        }

        final RequestBody requestBody = request.body();
        final MediaType mediaType = requestBody != null ? request.body().contentType() : null;
        final String subtype = mediaType != null ? mediaType.subtype() : null;
        // The subtype is the part after '/', so "application/json; charset=utf-8" gives "json" and
        // is logged as text, while "x-www-form-urlencoded" or a missing body goes to the file
        // printer.
        if (subtype != null && (subtype.contains("json") ||
                subtype.contains("xml") ||
                subtype.contains("plain") ||
                subtype.contains("html"))) {
            LogPrinter.printJsonRequest(config, request);
        } else {
            LogPrinter.printFileRequest(config, request);
        }

        // Timing starts after the request is printed, so tookMs covers only the network call and
        // later interceptors.
        final long requestNs = System.nanoTime();
        Response originalResponse = chain.proceed(request);

        // The request tag must be a Request; its encoded path segments label the response log.
        final List<String> pathSegments = ((Request) request.tag()).url().encodedPathSegments();

        final Response response;

        final String bodyString;

        final long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - requestNs);
        final String headersString = originalResponse.headers().toString();
        final int code = originalResponse.code();
        final boolean isSuccessful = originalResponse.isSuccessful();

        final ResponseBody body = originalResponse.body();
        final MediaType contentType = body.contentType();
        final String bodySubtype = contentType != null ? contentType.subtype() : null;
        if (bodySubtype != null && (bodySubtype.contains("json") ||
                bodySubtype.contains("xml") ||
                bodySubtype.contains("plain") ||
                bodySubtype.contains("html"))) {
            // The body can only be read once, so it is rebuilt for the caller after logging
            bodyString = body.string();
            final String responseString = LogPrinter.getJsonString(bodyString);
            LogPrinter.printJsonResponse(config, tookMs, isSuccessful, code, headersString, responseString, pathSegments);

            // The consumed body is rebuilt from the logged string with the same content type, and
            // the response is rebuilt around it.
            final ResponseBody resBody = ResponseBody.create(contentType, bodyString);
            response = originalResponse.newBuilder().body(resBody).build();
        } else {
            LogPrinter.printFileResponse(config, tookMs, isSuccessful, code, headersString, pathSegments);
            // Non-text bodies pass through unread, so they are never buffered into memory.
            response = originalResponse;
        }

        return response;
    }

    /**
     * Collects the headers, tags, level, logger and log priority that LoggingInterceptor and
     * LogPrinter read.
     */
    public static class Builder {

        /**
         * Static, so tag() changes the fallback tag for every Builder and every interceptor built
         * from one.
         */
        private static String defaultTag = "x";
        private String requestTag;
        private String responseTag;
        private Level level = Level.BASIC;
        private Headers.Builder headerBuilder;
        private com.qy.kktv.home.utils.HttpLogger logger;
        /**
         * False by default, so nothing is logged unless loggable(true) is called before build().
         */
        private boolean loggable;
        private int logType;

        public Builder() {
            logType = Log.INFO;
            headerBuilder = new Headers.Builder();
        }

        public Builder addHeader(String name, String value) {
            // set replaces any earlier value for the same name, so adding one name twice keeps
            // only the last value.
            headerBuilder.set(name, value);
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }

        public Level getLevel() {
            return level;
        }

        public com.qy.kktv.home.utils.HttpLogger getLogger() {
            return logger;
        }

        /**
         * An empty or unset direction tag falls back to the shared default, for example no
         * requestTag gives "x".
         */
        public String getTag(boolean isRequest) {
            String str;
            if (isRequest) {
                str = !TextUtils.isEmpty(requestTag) ? requestTag : defaultTag;
            } else {
                str = !TextUtils.isEmpty(responseTag) ? responseTag : defaultTag;
            }
            return str;
        }

        public int getType() {
            return logType;
        }

        public Builder log(int type) {
            logType = type;
            return this;
        }

        public Builder loggable(boolean flag) {
            loggable = flag;
            return this;
        }

        public Builder logger(com.qy.kktv.home.utils.HttpLogger newLogger) {
            logger = newLogger;
            return this;
        }

        public Builder request(String tag) {
            requestTag = tag;
            return this;
        }

        /**
         * Builds a new Headers object on each call, which the interceptor does twice per request.
         */
        Headers buildHeaders() {
            return headerBuilder.build();
        }

        public Builder response(String tag) {
            responseTag = tag;
            return this;
        }

        public Builder setLevel(Level newLevel) {
            level = newLevel;
            return this;
        }

        public Builder tag(String tag) {
            defaultTag = tag;
            return this;
        }
    }
}
