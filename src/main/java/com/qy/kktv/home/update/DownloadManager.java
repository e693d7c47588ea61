/*
 * Keeps one shared registry of running downloads, so that a second request for the same save path
 * joins the task already under way instead of starting another. startDownload uses hasTask to find
 * a live task for the path. If one is found, the new callback is attached to it; if not, a new
 * DownloadTask2 is registered under a task key and run on AsyncTask's thread pool. stopDownload
 * closes and unregisters a task, found by key or by its position in taskKeys. taskKeys holds keys
 * in insertion order and tasks maps each key to its task; the public methods that change them are
 * synchronized.
 */
package com.qy.kktv.home.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    private static DownloadManager instance;
    private final List<String> taskKeys = new ArrayList<String>();
    private final ConcurrentHashMap<String, DownloadTask2> tasks = new ConcurrentHashMap<String, DownloadTask2>(5);

    private DownloadManager(Context context) {
    }

    /**
     * The first call builds the instance and later calls return that same object, whatever context
     * they pass.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Walks keys in insertion order and returns the first task for this path that is still idle or
     * downloading. Matching tasks that have finished, failed or been cancelled are dropped from
     * both collections along the way, so they are never reused.
     */
    private synchronized DownloadTask2 hasTask(String savePath) {
        DownloadTask2 result = null;
        Iterator<String> iterator = taskKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            DownloadTask2 task = tasks.get(key);
            // Appending "" turns a null task path into the text "null", so the comparison cannot
            // throw.
            if (task != null && (task.getSavePath() + "").equals(savePath)) {
                if (task.isDownloading() || task.isIdle()) {
                    result = task;
                } else {
                    tasks.remove(key);
                    // Removing through the iterator keeps the walk valid; calling taskKeys.remove
                    // here would end the loop with a ConcurrentModificationException.
                    iterator.remove();
                    continue;
                }
                break;
            }
        }
        return result;
    }

    public synchronized void startDownload(String uri, String taskKey, String md5, long fileLength, String saveFilePath, boolean autoResume, DownloadCallback callback) {
        // With no source or no destination nothing starts, and the callback is never called.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(saveFilePath)) {
            return;
        }
        DownloadTask2 task = hasTask(saveFilePath);
        if (task != null) {
            // A live task for this path only gains the callback; the uri, md5, length and key
            // passed here are ignored.
            task.setCallBack(callback);
        } else {
            task = new DownloadTask2(uri, md5, saveFilePath, fileLength, autoResume, callback);
            // A generated key is not returned to the caller, so such a task can only be stopped by
            // index.
            taskKey = TextUtils.isEmpty(taskKey) ? System.currentTimeMillis() + "" : taskKey;
            tasks.put(taskKey, task);
            taskKeys.add(taskKey);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public synchronized void stopDownload(String taskKey) {
        if (!TextUtils.isEmpty(taskKey)) {
            DownloadTask2 task = tasks.get(taskKey);
            if (task != null) {
                task.close();
            }
            // The key is unregistered even when no task was stored under it.
            tasks.remove(taskKey);
            taskKeys.remove(taskKey);
        }
    }

    public synchronized void stopDownload(int taskIndex) {
        // Indexes follow taskKeys order and shift down after each removal; an out-of-range index
        // does nothing.
        if (taskIndex >= 0 && taskIndex < taskKeys.size()) {
            String taskKey = taskKeys.get(taskIndex);
            stopDownload(taskKey);
        }
    }

}
