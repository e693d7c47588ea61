/*
 * Downloads the file at the first execute argument into the app's files directory and reports to a
 * DownloadListener on the main thread. doInBackground never calls the listener itself. It posts
 * Handler messages that the main-looper handler turns into dnPro or dnFail calls. A file already
 * saved under the final name with more than one byte skips the network and is reported as
 * complete. New bytes are streamed to a temporary file, which is renamed to the final name when
 * progress reaches 100, or after the stream ends when no length is known.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private String logTag = "dnfiles:";
    private DownloadListener listener = null;
    private File apkFile = null;
    /**
     * A file with this name and more than one byte counts as finished on every later run.
     */
    private String apkFileName="dnok.apk";

    public ApkDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * The handler reads the listener each time it handles a message, so messages that arrive
     * before this is set are dropped.
     */
    public void setDownloadChangeUi(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... sParam) {
        URL url;
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            apkFile=new File(context.getFilesDir(), apkFileName);
            // An already finished download is reported as complete
            if (apkFile.exists() && apkFile.isFile() && apkFile.length() > 1) {
                handler.obtainMessage(0).sendToTarget();
                return "";
            }
            // Only the first argument is used; with no arguments the array access throws, and the
            // catch reports that as a failure.
            url = new URL(sParam[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // Any status other than 200 becomes an IOException, so it reaches the listener through
            // message 2.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Server fail " + connection.getResponseCode() + " " + connection.getResponseMessage());
            // This is -1 when the server sends no length, and then no per-chunk progress is
            // posted.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();

            File file = new File(context.getFilesDir(), "dn_temp.apk");
            output = new FileOutputStream(file.getAbsolutePath());
            byte data[] = new byte[1024 * 4];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    // Cancelling returns without renaming, so partial bytes stay under the
                    // temporary name.
                    return null;
                }
                total += count;
                output.write(data, 0, count);
                if (fileLength > 0) {
                    // total is a long, so total*100 cannot overflow past 2^31 bytes / 100; e.g.
                    // 2,000,000 of 8,000,000 bytes gives 25.
                    int progress = (int) (total * 100 / fileLength);
                    Log.v(logTag, "onProgressUpdate==" + progress);
                    if (progress >= 100) {
                        file.renameTo(apkFile);
                    }
                    handler.obtainMessage(1, progress).sendToTarget();
                }
            }
            // Without a content length the whole body is read first, then the download is complete
            if (fileLength <= 0) {
                file.renameTo(apkFile);
                handler.obtainMessage(1, 100).sendToTarget();
            }
            return null;
        } catch (Exception e) {
            // Any exception, including a malformed URL or a write error, is handed to the
            // listener.
            handler.obtainMessage(2, e).sendToTarget();
            return "";
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
    }

    // 0: already downloaded, 1: progress, 2: failure
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Because the handler is bound to the main looper, the listener runs on the UI thread
            // no matter which thread posted the message.
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        // A file that is already present is reported as 100% after 2000 ms.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.dnPro(100, apkFile);
                            }
                        }, 2000);
                    }
                    break;
                case 2:
                    if (listener != null && msg.obj != null && (msg.obj instanceof Exception)) {
                        listener.dnFail((Exception) msg.obj);
                    }
                    break;
                case 1:
                    if (listener != null && msg.obj != null) {
                        // obj is the boxed percentage. apkFile may not exist yet while progress is
                        // below 100.
                        listener.dnPro((Integer) msg.obj, apkFile);
                    }
                    break;
            }

        }
    };
}
