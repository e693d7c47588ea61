package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Versions and extraction of the play-source plug-in (assets/miui.apk, copied to the app's
 * private "dex" folder before AdminBridge loads it).
 */
public class AppUtils {
    static final String PLUGIN_ASSET = "miui.apk";
    static final String PLUGIN_DIR = "dex";

    static File getPluginFile(Context context) {
        return new File(context.getDir(PLUGIN_DIR, Context.MODE_PRIVATE), PLUGIN_ASSET);
    }

    /**
     * Version code of the extracted plug-in; 0 when it is missing or cannot be read.
     */
    public static int getVersionCodeJar(Context context) {
        File file = getPluginFile(context);
        if (!file.exists()) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            return info == null ? 0 : info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Version code of this app, which the bundled plug-in is built for; 0 when unknown.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Copies the bundled plug-in to target (through a temporary file, so a half-written plug-in is
     * never left under the real name). Throws when the app bundles no plug-in.
     */
    public static void extract(Context context, File target) throws IOException {
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
        try (InputStream in = context.getAssets().open(PLUGIN_ASSET);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        if (target.exists() && !target.delete()) {
            tmp.delete();
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot move plug-in to " + target);
        }
    }
}
