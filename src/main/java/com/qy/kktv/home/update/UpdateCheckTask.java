/*
 * Fetches update information over HTTP and turns the response body into an UpdateEntity using the
 * parser supplied in UpdateOptions. runInBackground checks the options, then opens a request
 * through getConnection, which follows a single 301, 302 or 303 redirect by hand. It then reads
 * the body, unzipping it when Content-Encoding mentions gzip, and passes the text to the parser.
 * Each failure is sent to callback.onError from within runInBackground, followed by a null result.
 * A parsed entity is handed on by afterRun to onUpdateReturned.
 */
package com.qy.kktv.home.update;

import android.webkit.URLUtil;

import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class UpdateCheckTask extends SafeAsyncTask<UpdateOptions, Integer, UpdateEntity> {
    private final UpdateCallback callback;
    private int bufferSize = 4096;

    public UpdateCheckTask(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Only one redirect hop is followed. If Location is not an http or https URL, the original
     * connection is returned, and its non-200 code is then reported by runInBackground.
     */
    private HttpURLConnection getConnection(UpdateOptions options) throws IOException {
        URL url = new URL(options.getCheckUrl());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        setConnectionUpdateOptions(conn, options);

        // Reading the response code sends the request, so the options must already be applied by
        // this point.
        final int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            final String location = conn.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(location)) {
                // cookies set by the redirecting response are forwarded to the new request
                final String cookies = conn.getHeaderField("Set-Cookie");
                url = new URL(location);
                conn = (HttpURLConnection) url.openConnection();

                // The new connection is unconfigured, so method, timeouts and headers must be
                // applied again before the cookie is added.
                setConnectionUpdateOptions(conn, options);

                if (cookies != null && !cookies.isEmpty()) {
                    conn.setRequestProperty("Cookie", cookies);
                }
            }
        }

        return conn;
    }

    private void onError(Throwable e) {
        if (null != callback) {
            callback.onError(e);
        }
    }

    private void setConnectionUpdateOptions(HttpURLConnection conn, UpdateOptions updateOptions) throws IOException {
        conn.setRequestMethod(updateOptions.getRequestMethod());
        conn.setConnectTimeout(updateOptions.getConnectTimeout());
        conn.setReadTimeout(updateOptions.getReadTimeout());

        Map<String, String> headers = updateOptions.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addRequestProperty appends to any existing value for the key rather than
                // replacing it.
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    protected void afterRun(UpdateEntity updateEntity) {
        if (null != callback) {
            // A null entity means the error was already reported in runInBackground, so nothing
            // more is sent here.
            if (updateEntity != null) {
                callback.onUpdateReturned(updateEntity);
            }
        }
    }

    @Override
    protected UpdateEntity runInBackground(UpdateOptions... options) {
        // Each precondition failure reports a coded UpdateException and returns null before any
        // network access.
        if (options.length <= 0) {
            onError(new UpdateException(2));
            return null;
        }

        final UpdateOptions updateOptions = options[0];
        if (!URLUtil.isNetworkUrl(updateOptions.getCheckUrl())) {
            onError(new UpdateException(2));
            return null;
        }

        UpdateParser parser = updateOptions.getParser();
        if (parser == null) {
            onError(new UpdateException(3));
            return null;
        }

        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            HttpURLConnection conn = getConnection(updateOptions);
            // On an already connected request this returns the stored code and sends nothing new.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                out = new ByteArrayOutputStream();

                String encoding = conn.getHeaderField("Content-Encoding");
                if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    in = new GZIPInputStream(conn.getInputStream());
                } else {
                    in = conn.getInputStream();
                }

                byte[] buffer = new byte[bufferSize];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                // ByteArrayOutputStream.toString() decodes with the platform default charset; the
                // response's Content-Type charset is not consulted.
                String json = out.toString();
                UpdateEntity updateEntity = parser.parse(json);
                if (updateEntity != null) {
                    return updateEntity;
                } else {
                    onError(new UpdateException(4));
                }
            } else {
                // Any status other than 200, redirects included, is reported with the numeric code
                // in the message.
                onError(new UpdateException("response code error, code :" + conn.getResponseCode()));
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first; both
            // are wrapped the same way.
            onError(new UpdateException(1, e));
        } catch (IOException e) {
            onError(new UpdateException(1, e));
        } catch (UpdateException e) {
            // An UpdateException thrown inside the try is passed on unchanged rather than wrapped.
            onError(e);
        } finally {
            // Both streams are closed in every case; out is still null when the status was not
            // 200.
            IoUtils.closeSafely(out);
            IoUtils.closeSafely(in);
        }
        return null;
    }

}
