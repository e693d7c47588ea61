/*
 * Builds a fresh header map from Build fields and, when a context is given, the package name,
 * version and device id. Null Build strings become empty values. A null context gives only model,
 * brand and sdk.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.qy.kktv.home.utils.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The device headers sent with play-source and login requests. The map is a new, changeable map
 * on every call, so callers may add their own entries.
 */
public class HttpHeaderUtil {

    public static Map<String, String> getHttpHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("model", Build.MODEL == null ? "" : Build.MODEL);
        headers.put("brand", Build.BRAND == null ? "" : Build.BRAND);
        headers.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        if (context != null) {
            headers.put("package", context.getPackageName());
            // A failed package lookup leaves out both version headers but keeps the others.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                headers.put("versionCode", String.valueOf(info.versionCode));
                headers.put("versionName", info.versionName == null ? "" : info.versionName);
            } catch (Exception ignored) {
            }
            try {
                // deviceId is added only when AppInfo.getdiid returns non-null without throwing.
                String deviceId = AppInfo.getdiid(context);
                if (deviceId != null) {
                    headers.put("deviceId", deviceId);
                }
            } catch (Exception ignored) {
            }
        }
        return headers;
    }
}
