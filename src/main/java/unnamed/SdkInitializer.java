/*
 * Starts the advertising SDK only when a launcher preference enables it and the device runs KitKat
 * or newer. initSdk checks isSupport first, turns off the SDK's debug logging, then calls init
 * with appId and a listener that takes no action on success or failure.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.core.external.listener.SdkInitListener;
import com.vallemex.advertsdk.utils.KKLog;
import com.qy.kktv.home.utils.LauncherPrefs;

public class SdkInitializer {


    private String appId = "YOUR_VALLEMEX_APP_ID";

    /**
     * 初始化
     */
    public void initSdk(Context context) {

        if (isSupport(context)) {
            KKLog.setDebug(false);
            KkAdManager.getInstance().init(context,
                    appId, new SdkInitListener() {
                        @Override
                        public void onInitSuccess() {
                        }

                        @Override
                        public void onInitFailed(Exception e) {
                        }
                    });
        }


    }


    /**
     * Both conditions must hold; the preference defaults to false, so the SDK stays off until
     * openInitAdKey is set, and the API level is logged only when it is on.
     */
    public boolean isSupport(Context context) {
        LauncherPrefs prefs = new LauncherPrefs(context);
        boolean isOpen = prefs.getBoolean(LauncherPrefs.openInitAdKey, false);
        if (isOpen) {
            int sdkLevel = Build.VERSION.SDK_INT;
            Log.v("kukansdk", "sdk version=" + sdkLevel);
            if (sdkLevel >= Build.VERSION_CODES.KITKAT) {
                return true;
            }
        }
        return false;
    }
}
