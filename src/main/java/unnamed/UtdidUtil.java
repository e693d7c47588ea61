/*
 * Returns a device identifier from one of two sources, falling back to a fixed string when the
 * source yields null or empty.
 */
package unnamed;

import android.content.Context;

public class UtdidUtil {
	public static String getUtdid(Context context) {
		UtdidEntry entry = DeviceIdGenerator.getIdentity(context);
		return entry != null && !StringUtils2.isEmpty(entry.getUtdid()) ? entry.getUtdid() : "ffffffffffffffffffffffff";
	}
    /**
     * Reads from the provider instead, with the same fallback.
     */
    public static String getUtdidForUpdate(Context context) {
        String utdid = UtdidProvider.getInstance(context).getUtdid();
        return utdid == null || StringUtils2.isEmpty(utdid) ? "ffffffffffffffffffffffff" : utdid;
    }
}
