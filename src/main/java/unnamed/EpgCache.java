/*
 * Caches EPG text per channel and date as files in an epg folder under the app cache directory.
 * save prefixes the data with the current time and an @time separator before writing it, and
 * getData reads the file back and returns only the part after that separator. Both build the file
 * name as yh-<channelId>-<date>.json, so callers must pass identical channelId and date strings to
 * hit the same file. Read and write errors are swallowed, and any miss yields an empty string.
 */
package unnamed;

import android.content.Context;

import com.qy.kktv.home.utils.DateUtils;
import com.qy.kktv.home.utils.IoUtils;
import com.qy.kktv.home.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EpgCache {

    public static String getData(Context context, String channelId, String date) {
        File dir = getEpgCacheDir(context);

        File f = new File(dir, String.format("yh-%s-%s.json", channelId, date));
        if (f.isFile()) {
            String data = getFile(f);

            // stored as "<time>@time<data>"
            if (!StringUtils.isBlank(data) && data.contains("@time")) {
                String[] array = data.split("@time");

                // split drops trailing empty parts, so a file holding just "t@time" gives one
                // element, and data that itself contains @time gives three; both cases fall
                // through to the empty result.
                if (array.length == 2) {
                    return array[1];
                }
            }
        }

        return "";
    }
    private static File getEpgCacheDir(Context context) {
        File f = new File(context.getCacheDir(), "epg");
        if (!f.isDirectory()) {
            // A plain file sitting at the folder's path is removed first so that mkdirs can create
            // the directory.
            if (f.exists()) {
                f.delete();
            }
            f.mkdirs();
        }
        return f;
    }

    private static String getFile(File f) {
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer);
        } catch (Throwable e) {
        } finally {
            IoUtils.closeSafely(is);
        }
        return null;
    }
    public static void save(Context context, String data, String channelId, String date) {
        File dir = getEpgCacheDir(context);
        File f = new File(dir, String.format("yh-%s-%s.json", channelId, date));

        String value = String.format("%s@time%s", Long.valueOf(DateUtils.getNowTime(context)), data);
        setFile(f, value);
    }

    private static void setFile(File f, String data) {
        if (f == null || StringUtils.isBlank(data)) {
            return;
        }

        if (f.exists()) {
            f.delete();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(data.getBytes());
        } catch (Throwable e) {
        } finally {
            IoUtils.closeSafely(os);
        }
    }
}
