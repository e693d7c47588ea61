/*
 * Runs one blocking check. It fetches the update reply with an 8 s timeout and decrypts its data
 * with ApiConfig's key. When a fileUrl is given and the installed plug-in is missing or its MD5
 * differs, it downloads to miui.apk.new, verifies the file, and moves it over the old one. updated
 * is true only when the new file is in place. Any exception, including the timeout, is logged and
 * reported as false.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.d.MiuiUpdateData;
import com.qy.kktv.home.utils.ApiConfig;
import com.qy.kktv.home.utils.CryptoUtil;
import com.qy.kktv.home.utils.FileDownloader;
import com.qy.kktv.home.utils.FileHashUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Asks the server whether a newer play plug-in (miui.apk, in the app's "dex" directory) is offered
 * and installs it. The answer's data is encrypted JSON {"fileUrl": ..., "md5": ...}; empty data
 * means no plug-in is offered. Runs on the calling thread and always ends with one checkCall.
 */
public class MiuiUpdater {
    private static final String TAG = "MiuiUpdater";
    private static final MiuiUpdater instance = new MiuiUpdater();

    public static MiuiUpdater getInstance() {
        return instance;
    }

    public void checkMiuiUpdate(UpdateCheckCallback callback) {
        boolean updated = false;
        try {
            Context context = KkApplication.get();
            // blockingFirst holds the calling thread until the reply arrives or the 8 s timeout
            // fires; the timeout error lands in the catch below.
            MiuiUpdateData reply = ApiRepository.getInstance().miuiUpdate(context.getPackageName())
                    .timeout(8, TimeUnit.SECONDS)
                    .blockingFirst();
            if (reply != null && !TextUtils.isEmpty(reply.getData())) {
                String key = new ApiConfig().getKey_enter();
                String json = new String(CryptoUtil.decrypt(reply.getData().getBytes(), key.getBytes())).trim();
                JSONObject object = new JSONObject(json);
                String fileUrl = object.optString("fileUrl");
                String md5 = object.optString("md5");
                if (!TextUtils.isEmpty(fileUrl)) {
                    File dest = new File(context.getDir("dex", Context.MODE_PRIVATE), "miui.apk");
                    // The download is skipped when the existing file already matches the offered
                    // MD5.
                    if (!dest.exists() || !md5.equalsIgnoreCase(md5Of(dest))) {
                        File download = new File(dest.getAbsolutePath() + ".new");
                        if (new FileDownloader(context, fileUrl, download).start()) {
                            // An empty md5 accepts the download without a check.
                            if (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(md5Of(download))) {
                                // The old file is removed before the rename. If either step fails,
                                // updated stays false, and the old file may already be gone.
                                updated = (!dest.exists() || dest.delete()) && download.renameTo(dest);
                            }
                        }
                        // Removes the temporary file after a failed check or rename; after a
                        // successful rename it no longer exists.
                        download.delete();
                    }
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "plug-in update check failed", t);
        }
        if (callback != null) {
            callback.checkCall(updated);
        }
    }

    private static String md5Of(File file) {
        String md5 = FileHashUtils.getFileMD5String(file);
        // A null hash becomes "", so equalsIgnoreCase never gets null and a non-empty md5 simply
        // does not match.
        return md5 == null ? "" : md5;
    }
}
