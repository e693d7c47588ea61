/*
 * Runs an update check in the background and delivers its outcome on the main thread.
 * UpdateCheckTask reports to a ForwardingCallback, which may start the APK download, then posts
 * the result or error to UpdateHandler, which calls the caller's UpdateCallback. The most recent
 * check() call replaces the callback and options that all pending messages use.
 */
package com.qy.kktv.home.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.utils.FileUtil;

/**
 * <b>UpdateManager</b> : 升级管理类
 */

public class UpdateManager {
    private final UpdateHandler handler = new UpdateHandler();

    private final Context context;

    private UpdateOptions options;

    private UpdateCallback callback;

    public UpdateManager(Context context) {
        this.context = context;
    }

    private void confirmUpdate(UpdateEntity update) {
        startDownload(context, update, null);
    }

    private void postError(Throwable e) {
        handler.obtainMessage(UpdateHandler.DISPLAY_ERROR, e).sendToTarget();
    }

    /**
     * Does nothing for a null update. The entity's MD5 is passed twice and also goes into the
     * download file path; stopDownload hands the same MD5 to DownloadManager.
     */
    public static void startDownload(final Context context, UpdateEntity update, DownloadCallback callback) {
        if (update != null) {
            DownloadManager.getInstance(context).startDownload(
                    update.getApkUrl(),
                    update.getMd5(),
                    update.getMd5(),
                    update.getFilelength(),
                    FileUtil.getDownloadFile(context, update.getMd5(), update.getVersionCode()), true, callback);
        }
    }

    public static void stopDownload(Context context, UpdateEntity update) {
        if (update != null) {
            DownloadManager.getInstance(context).stopDownload(update.getMd5());
        }
    }

    public void check(UpdateOptions options) {
        check(options, null);
    }

    public void check(UpdateOptions options, UpdateCallback checkCallback) {
        this.callback = checkCallback;
        if (options == null) {
            Log.w("UpdateManager", "The UpdateOptions is NUll!");
            // A null options still reaches the callback, as an error delivered through the
            // main-thread handler.
            postError(new UpdateException(2));
        } else {
            this.options = options;
            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not queue behind other AsyncTasks.
            new UpdateCheckTask(new ForwardingCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.options);
        }
    }

    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {
        static final int DISPLAY_ERROR = 1;
        static final int DISPLAY_UPDATE = 2;

        UpdateHandler() {
            // Bound to the main looper so callbacks run on the UI thread whichever thread posts
            // the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_ERROR:
                    if (callback != null) {
                        Throwable e = (Throwable) msg.obj;
                        callback.onError(e);
                    }
                    break;
                case DISPLAY_UPDATE:
                    UpdateEntity update = (UpdateEntity) msg.obj;
                    // Old download files are cleaned up for every returned result before the
                    // callback sees it.
                    FileUtil.deleteOldFile(context, update);
                    if (callback != null) {
                        callback.onUpdateReturned(update);
                    }
                    break;
            }
        }
    }


    private class ForwardingCallback implements UpdateCallback {
        @Override
        public void onError(Throwable e) {
            postError(e);
        }

        @Override
        public void onUpdateReturned(UpdateEntity update) {
            // With autoUpdate set, the download is started, with no download callback, before the
            // update message is posted.
            if (update.isHasUpdate() && options.shouldAutoUpdate()) {
                confirmUpdate(update);
            }
            handler.obtainMessage(UpdateHandler.DISPLAY_UPDATE, update).sendToTarget();
        }
    }
}
