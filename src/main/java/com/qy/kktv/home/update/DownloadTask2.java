/*
 * Runs one download on an AsyncTask background thread. The transfer itself is handed to a
 * DownloadTask built from a DownloadRequest. Start, progress, success, error and cancel events are
 * posted as messages to ProgressHandler on the main looper, which passes each one to every
 * registered callback. The handler also sets state (0 idle, 1 downloading, 2 succeeded, 3 failed,
 * 4 cancelled). That means isIdle and isDownloading report what the main thread has already
 * handled, and DownloadManager relies on those two checks to decide whether a task can be reused.
 */
package com.qy.kktv.home.update;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadTask2 extends AsyncTask<Void, Void, Void> implements Closeable, ProgressListener {
    private final DownloadTask downloader;
    private final ProgressHandler handler;
    /**
     * Null entries are skipped when events are sent out.
     */
    private List<DownloadCallback> callbacks;
    /**
     * Assigned only in ProgressHandler, using the codes listed above; it starts at 0, idle.
     */
    private int state = 0;
    private final String savePath;

    public DownloadTask2(String uri, final String md5, String saveFilePath, long fileLength, boolean autoResume, final DownloadCallback callback) {
        this.savePath = saveFilePath;
        // init downloader
        DownloadRequest request = new DownloadRequest(uri);
        request.setSaveFilePath(saveFilePath);
        request.setMD5(md5);
        request.setAutoResume(autoResume);
        request.setFileLength(fileLength);
        // Passing this as the ProgressListener routes the downloader's progress reports into
        // updateProgress.
        this.downloader = new DownloadTask(request, this);

        callbacks = new ArrayList<DownloadCallback>();
        if (callback != null) {
            callbacks.add(callback);
        }

        // Bound to the main looper, so callbacks run on the main thread whichever thread built the
        // task.
        this.handler = new ProgressHandler(Looper.getMainLooper());
    }

    @Override
    public void close() {
        // Only idle or running tasks can be closed. ON_CANCELLED moves state to 4; the
        // handler drops it after a result or an earlier cancel, so a second close or a close after
        // completion changes nothing.
        if (this.isDownloading() || this.isIdle()) {
            try {
                this.downloader.close();
            } catch (Throwable ignored) {
            }
            // cancel(true) may interrupt the background thread, and the isCancelled checks in
            // doInBackground then stop a later start, success or error message from being posted.
            // Cancellation is reported through the handler below, not through AsyncTask's own
            // onCancelled.
            this.cancel(true);
            handler.sendEmptyMessage(MsgWhat.ON_CANCELLED);
        }
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isDownloading() {
        return this.state == 1;
    }

    public boolean isIdle() {
        return this.state == 0;
    }

    /**
     * A callback added later receives only events handled after it joins; an ON_START already
     * handled is not replayed.
     */
    public void setCallBack(DownloadCallback callBack) {
        if (callBack != null) {
            if (callbacks == null) {
                callbacks = new ArrayList<DownloadCallback>();
            }
            callbacks.add(callBack);
        }
    }

    @Override
    public void updateProgress(long fileLength, long writeLength) {
        Message msg = handler.obtainMessage(MsgWhat.ON_LOADING);
        // Packed as {total length, bytes written}; handleMessage reads them back as arr[0] and
        // arr[1].
        msg.obj = new long[]{fileLength, writeLength};
        msg.sendToTarget();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Checked before each step so that a task closed early posts nothing further from this
        // thread.
        if (this.isCancelled()) {
            return null;
        }

        {// on start
            Message msg = handler.obtainMessage(MsgWhat.ON_START);
            msg.sendToTarget();
        }

        if (this.isCancelled()) {
            return null;
        }

        File result = null;
        try {
            result = this.downloader.loadResult();
        } catch (Throwable ex) {
            // A failure after cancellation is treated as a side effect of close and not reported
            // as an error.
            if (this.isCancelled()) {
                return null;
            }
            Message msg = handler.obtainMessage(MsgWhat.ON_ERROR);
            msg.obj = ex;
            msg.sendToTarget();

            return null;
        }

        if (this.isCancelled()) {
            return null;
        }

        if (result != null) {
            Message msg = handler.obtainMessage(MsgWhat.ON_SUCCESS);
            msg.obj = result;
            msg.sendToTarget();
        } else {
            // A null result counts as failure, and the callbacks receive onError with a null
            // Throwable.
            Message msg = handler.obtainMessage(MsgWhat.ON_ERROR);
            msg.obj = null;
            msg.sendToTarget();
        }
        return null;
    }

    private class ProgressHandler extends Handler {

        ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each event is dropped when callbacks is null.
            if (callbacks != null) {
                if (MsgWhat.ON_START == msg.what) {
                    // Set when the start message is handled, not when it is posted, so the task
                    // still reads as idle until the main thread reaches it.
                    state = 1;
                    if (!callbacks.isEmpty()) {
                        for (DownloadCallback callback : callbacks) {
                            if (callback != null) {
                                callback.onStarted();
                            }
                        }
                    }
                } else if (MsgWhat.ON_SUCCESS == msg.what) {
                    state = 2;
                    if (!callbacks.isEmpty()) {
                        for (DownloadCallback callback : callbacks) {
                            if (callback != null) {
                                callback.onSuccess((File) msg.obj);
                            }
                        }
                    }
                } else if (MsgWhat.ON_ERROR == msg.what) {
                    state = 3;
                    if (!callbacks.isEmpty()) {
                        for (DownloadCallback callback : callbacks) {
                            if (callback != null) {
                                callback.onError((Throwable) msg.obj);
                            }
                        }
                    }
                } else if (MsgWhat.ON_LOADING == msg.what) {
                    // Progress messages change no state; they are only passed on.
                    long[] arr = (long[]) msg.obj;
                    if (!callbacks.isEmpty()) {
                        for (DownloadCallback callback : callbacks) {
                            if (callback != null) {
                                callback.onLoading(arr[0], arr[1]);
                            }
                        }
                    }
                } else if (MsgWhat.ON_CANCELLED == msg.what && state < 2) {
                    // The state < 2 guard means a cancel that arrives after success or failure
                    // leaves the result in place and notifies no one.
                    state = 4;
                    if (!callbacks.isEmpty()) {
                        for (DownloadCallback callback : callbacks) {
                            if (callback != null) {
                                callback.onCancelled();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Message codes; ON_START, ON_SUCCESS and ON_ERROR happen to equal the state values they lead
     * to (1 to 3), while ON_CANCELLED is 5 and maps to state 4.
     */
    private static class MsgWhat {
        private MsgWhat() {
        }

        public static final int ON_START = 1;
        public static final int ON_SUCCESS = 2;
        public static final int ON_ERROR = 3;
        public static final int ON_LOADING = 4;
        public static final int ON_CANCELLED = 5;
    }
}
