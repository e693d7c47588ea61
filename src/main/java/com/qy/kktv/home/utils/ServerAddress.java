/*
 * Lets one system property redirect built-in server addresses: base reads and trims the property
 * on every call, and rewrite splices that base onto the path part of a url. Nothing is cached, so
 * a property set at run time takes effect on the next call.
 */
package com.qy.kktv.home.utils;

/**
 * The one setting that points the app's server addresses at another machine.
 * When the system property {@code kktv.server} is set (for example "http://127.0.0.1:8090"),
 * {@link #rewrite(String)} replaces the scheme, host and port of a built-in address with it and
 * keeps the path and query. When it is not set, the built-in addresses are used unchanged.
 */
public final class ServerAddress {
    public static final String PROPERTY = "kktv.server";

    private ServerAddress() {
    }

    /** The configured base ("scheme://host[:port]", no trailing slash), or null when not set. */
    public static String base() {
        String value = System.getProperty(PROPERTY);
        // A blank or whitespace-only value counts as unset, so rewrite leaves urls alone.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        value = value.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * "http://203.0.113.10:5001/user/aaa" with kktv.server=http://127.0.0.1:8090 becomes
     * "http://127.0.0.1:8090/user/aaa".
     */
    public static String rewrite(String url) {
        String base = base();
        if (base == null || url == null) {
            return url;
        }
        // A url without "://", such as a relative path, is returned unchanged.
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int pathStart = url.length();
        for (int i = scheme + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        // Any userinfo in the old address is dropped together with its host and port.
        return base + url.substring(pathStart);
    }
}
