/*
 * Builds the text blocks that LoggingInterceptor logs for each request and response. The builder's
 * Level decides how much goes in. A URL/method or status line comes first, headers are added from
 * HEADERS up, and bodies only at BODY; file variants never include a body. Every block is framed
 * and sent either to the builder's HttpLogger or, when there is none, to logcat, with the
 * builder's type as priority.
 */
package com.qy.kktv.home.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import unnamed.LoggingInterceptor;

/**
 * Prints requests and responses for LoggingInterceptor, to the builder's logger or else to logcat,
 * as much as the builder's level asks for.
 */
public class LogPrinter {
    /**
     * Separator line drawn above and below every printed block.
     */
    private static final String LINE = "────────────────────────────────────────";

    public static void printJsonRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ").append(request.url()).append('\n');
        sb.append("Method: @").append(request.method()).append('\n');
        // HEADERS and BODY both include headers, so the levels form a ladder.
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            sb.append("Headers:\n").append(request.headers().toString());
        }
        if (builder.getLevel() == Level.BODY) {
            // Only at BODY is the request body serialized, through bodyToString, and then
            // pretty-printed when it is JSON.
            sb.append("Body:\n").append(getJsonString(bodyToString(request)));
        }
        print(builder, true, sb.toString());
    }

    public static void printFileRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("URL: ").append(request.url()).append('\n');
        sb.append("Method: @").append(request.method()).append('\n');
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            sb.append("Headers:\n").append(request.headers().toString());
        }
        // The body of a file request is never read; only a note that it exists is printed.
        if (builder.getLevel() == Level.BODY && request.body() != null) {
            sb.append("Body: (file or binary content omitted)");
        }
        print(builder, true, sb.toString());
    }

    public static void printJsonResponse(LoggingInterceptor.Builder builder, long tookMs, boolean isSuccessful,
                                         int code, String headers, String body, List<String> segments) {
        StringBuilder sb = new StringBuilder();
        // The response line is built from the path segments. For example, segments [api, login],
        // 120 ms and code 200 print "/api/login - is success: true - Received in: 120ms - Status
        // Code: 200".
        sb.append("/").append(join(segments)).append(" - is success: ").append(isSuccessful)
                .append(" - Received in: ").append(tookMs).append("ms - Status Code: ").append(code).append('\n');
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            sb.append("Headers:\n").append(headers);
        }
        if (builder.getLevel() == Level.BODY) {
            sb.append("Body:\n").append(body);
        }
        print(builder, false, sb.toString());
    }

    public static void printFileResponse(LoggingInterceptor.Builder builder, long tookMs, boolean isSuccessful,
                                         int code, String headers, List<String> segments) {
        StringBuilder sb = new StringBuilder();
        sb.append("/").append(join(segments)).append(" - is success: ").append(isSuccessful)
                .append(" - Received in: ").append(tookMs).append("ms - Status Code: ").append(code).append('\n');
        if (builder.getLevel() == Level.HEADERS || builder.getLevel() == Level.BODY) {
            sb.append("Headers:\n").append(headers);
        }
        // Unlike printJsonResponse, no body is printed at any level.
        print(builder, false, sb.toString());
    }

    /** Indents JSON text for reading; text that is not JSON comes back unchanged. */
    public static String getJsonString(String msg) {
        if (msg == null) {
            return "";
        }
        // Leading whitespace is ignored when detecting JSON, but text that is not JSON is returned
        // in its original, untrimmed form.
        String trimmed = msg.trim();
        try {
            if (trimmed.startsWith("{")) {
                // The argument 3 indents each nesting level by three spaces. A parse error falls
                // through to returning msg unchanged.
                return new JSONObject(trimmed).toString(3);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(3);
            }
        } catch (Exception ignored) {
        }
        return msg;
    }

    private static String bodyToString(Request request) {
        try {
            // The body comes from a rebuilt copy of the request. writeTo fills a local Buffer, and
            // that buffer is decoded as UTF-8.
            RequestBody body = request.newBuilder().build().body();
            if (body == null) {
                return "";
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (Exception e) {
            // On failure the result is shaped like a JSON object, so getJsonString can still
            // indent it in most cases.
            return "{\"err\": \"" + e.getMessage() + "\"}";
        }
    }

    /**
     * A null or empty list joins to "", which leaves the response line starting with a bare "/".
     */
    private static String join(List<String> segments) {
        StringBuilder sb = new StringBuilder();
        if (segments != null) {
            for (String s : segments) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    private static void print(LoggingInterceptor.Builder builder, boolean isRequest, String text) {
        String tag = builder.getTag(isRequest);
        // The block is framed as "Request" or "Response", a separator, the text, and a closing
        // separator.
        String msg = (isRequest ? "Request\n" : "Response\n") + LINE + "\n" + text + "\n" + LINE;
        HttpLogger logger = builder.getLogger();
        if (logger != null) {
            // The builder's type serves as the level for the custom logger and as the Log priority
            // in the logcat path.
            logger.log(builder.getType(), tag, msg);
        } else {
            Log.println(builder.getType(), tag, msg);
        }
    }
}
