/*
 * Reads the device id and subscriber id from TelephonyManager, one call each, and turns a missing
 * service or any Throwable (for example a SecurityException without the phone-state permission)
 * into null.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone ids of the device, or null where there is no telephony or the app may not read them.
 */
public class DeviceIdentifiers {

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // Catching Throwable means no failure reaches the caller, so null is the only failure
        // signal and callers must handle it.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Throwable e) {
            return null;
        }
    }
}
