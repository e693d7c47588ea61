/*
 * Static shortcuts that look up the device's utdid through UtdidUtil and pass it, with the given
 * id and key, to the shared AidClient, which returns the aid directly or through a callback.
 */
package unnamed;

import android.content.Context;

public class AidHelper {
    public static String getAid(String id,String key,Context context) {
        return AidClient.getInstance(context).getAid(id,key,getUtdid(context));
    }

    public static void getAidAsync(String id,String key,Context context,AidCallback callback) {
        AidClient.getInstance(context).getAidAsync(id,key,getUtdid(context),callback);
    }

    public static String getUtdid(Context context) {
        return UtdidUtil.getUtdid(context);
    }
}
