/*
 * Holds the settings for an update check and can be created only through UpdateOptionsBuilder. The
 * builder starts from GET, 5000 ms read and connect timeouts, automatic download off, and no URL
 * or parser, and build() copies its current values into a new instance. The header and parameter
 * maps are kept by reference, so later changes to a caller's map show through the built options.
 */
package com.qy.kktv.home.update;

import android.content.Context;

import java.util.Map;

/**
 * <b>UpdateOptions</b> : 配置参数
 */

public final class UpdateOptions {

    /**
     * Read through shouldAutoUpdate by UpdateManager to decide whether a found update starts
     * downloading at once.
     */
    private final boolean autoUpdate;

    private final String checkUrl;

    private final Context context;

    /**
     * The caller's map itself, not a copy; null when addHttpHeaders was never called.
     */
    private final Map<String, String> headers;

    private final Map<String, String> postParams;

    private final String requestMethod;

    private final UpdateParser parser;

    private int connectTimeout;

    private int readTimeout;

    public Context getContext() {
        return context;
    }

    public UpdateParser getParser() {
        return parser;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * 检测到新版本时是否自动开始下载
     */
    public boolean shouldAutoUpdate() {
        return autoUpdate;
    }

    /**
     * Private, so options come only from build(); nothing is validated, so a null checkUrl or
     * parser passes through unchanged.
     */
    private UpdateOptions(UpdateOptionsBuilder builder) {
        this.autoUpdate = builder.autoUpdate;
        this.checkUrl = builder.checkUrl;
        this.context = builder.context;
        this.headers = builder.headers;
        this.postParams = builder.postParams;
        this.requestMethod = builder.requestMethod;
        this.parser = builder.parser;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public static class UpdateOptionsBuilder {

        private boolean autoUpdate = false;

        private String checkUrl = null;

        private int readTimeout = 5000;
        private int connectTimeout = 5000;

        private String requestMethod = "GET";

        private Context context = null;

        private UpdateParser parser;

        private Map<String, String> headers;
        private Map<String, String> postParams;

        /**
         * Keeps the application context rather than the one given, so options held by a running
         * check do not keep an activity alive; a null context throws here.
         */
        public UpdateOptionsBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public UpdateOptionsBuilder autoUpdate(boolean autoUpdate) {
            this.autoUpdate = autoUpdate;
            return this;
        }

        public UpdateOptionsBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public UpdateOptionsBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Replaces rather than merges, so a second call drops the first map.
         */
        public UpdateOptionsBuilder addHttpHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Stored whatever the request method is; doGet does not clear it.
         */
        public UpdateOptionsBuilder setPostParams(Map<String, String> postParams) {
            this.postParams = postParams;
            return this;
        }

        public UpdateOptionsBuilder doGet() {
            this.requestMethod = "GET";
            return this;
        }

        public UpdateOptionsBuilder doPost() {
            this.requestMethod = "POST";
            return this;
        }

        public UpdateOptionsBuilder checkUrl(String checkUpdateUrl) {
            this.checkUrl = checkUpdateUrl;
            return this;
        }

        public UpdateOptionsBuilder setParser(UpdateParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Accepts any string; doGet and doPost just set GET or POST, and the last of these calls
         * wins.
         */
        public UpdateOptionsBuilder setRequestMethod(String requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        /**
         * Each call makes a new UpdateOptions from the builder's current values, so one builder
         * can produce several instances.
         */
        public UpdateOptions build() {
            return new UpdateOptions(this);
        }
    }
}
