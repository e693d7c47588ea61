/*
 * Thin front for app updates. Version reads go to AppVersionUtils, downloads go to UpdateManager,
 * and installApp builds the installer intent for a finished APK.
 */
package com.qy.kktv.home.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.qy.kktv.home.d.UpdateEntity;
import com.qy.kktv.home.settings.AppVersionUtils;

import java.io.File;

/**
 * App update helpers: the installed version, the APK download (DownloadManager, with resume and
 * MD5 check) and the install intent. isDownloading is true while an update download runs.
 */
public class UpdateHelper {

    public static boolean isDownloading = false;

    /** Authority of the FileProvider that hands the downloaded APK to the installer. */
    private static String getFileProviderAuthority(Context context) {
        // Must match the authority declared for the FileProvider in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        return context.getPackageName() + ".fileprovider";
    }

    /** versionCode of the installed app, or -1 if it cannot be read. */
    public static int getVersionCode(Context context) {
        return AppVersionUtils.getVersionCode(context);
    }

    public static void startDownload(UpdateEntity entity, DownloadCallback callback, Context context) {
        UpdateManager.startDownload(context, entity, callback);
    }

    /**
     * Opens the system installer for the APK. From Android 7 on the file goes through the app's
     * FileProvider, since file:// URIs may not leave the app.
     */
    public static void installApp(Context context, File apk) {
        // A null or missing file returns quietly, so the caller gets no sign that the installer
        // did not open.
        if (apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The content URI plus the read grant let the installer open the file without needing
            // access to storage.
            uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may be an application context, which cannot start
        // an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
