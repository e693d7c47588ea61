/*
 * Passes the bytes and flag straight through to Android's Base64.encodeToString.
 */
package unnamed;

import android.annotation.TargetApi;
import android.util.Base64;

public class Base64Helper
{
    @TargetApi(8)
    public static String encodeToString(byte[] stringToBeEnCode, int flag)
    {
        return Base64.encodeToString(stringToBeEnCode, flag);
    }
}
