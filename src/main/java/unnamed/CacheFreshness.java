/*
 * Decides whether something stamped with a millisecond timestamp is still fresh by comparing its
 * age in whole days against a limit, and logs the result when debugging is on.
 */
package unnamed;

import android.util.Log;

public class CacheFreshness {
    public static final String TAG = "CacheFreshness";
    public static boolean isUpToDate(long timestamp, int maxAgeDays) {
        long currentTime = System.currentTimeMillis();

        // 计算时间差
        long differenceInMillis = currentTime - timestamp;
        // 转换为天
        long differenceInDays = differenceInMillis / (1000 * 60 * 60 * 24);

        boolean result;
        // Age is truncated to whole days, so 47 hours counts as 1 day and is fresh when maxAgeDays
        // is 2; a timestamp in the future gives zero or fewer days, which is fresh for any
        // positive limit.
        if (differenceInDays < maxAgeDays) { // 仅小于最大间隔天数才返回true
            result = true;
        } else {
            result = false;
        }

        if (Logger.DEBUG) {
            Log.d(TAG,"isUpToDate: " + result + "; oldTimestamp: " + timestamp + ";" + " currentTimestamp" + System.currentTimeMillis());
        }
        return result;
    }
}
