/*
 * Builds a device identity record from a utdid value, telephony identifiers and a creation time,
 * stamps it with an Adler-32 checksum over those fields, and caches the first successful record
 * for the process. getIdentity is the entry point; createIdentity runs under a shared lock, and
 * computeId produces the checksum stored on the record.
 */
package unnamed;

import android.content.Context;

import java.util.zip.Adler32;

public class DeviceIdGenerator {

    final static Object lock = new Object();

    private static UtdidEntry cachedIdentity;

    /**
     * Concatenates the five fields with no separator and returns their Adler-32 value, between 0
     * and 2^32-1; a null record gives 0. The timestamp is part of the input, so records built from
     * the same identifiers at different times get different checksums.
     */
    static long computeId(UtdidEntry device) {
        if (device != null) {
            String all = String.format("%s%s%s%s%s", device.getImei(), device.getDeviceId(), device.getCreateTimestamp(), device.getImsi(), device.getUtdid());
            if (!StringUtils2.isEmpty(all)) {
                Adler32 adler32 = new Adler32();
                adler32.reset();
                adler32.update(all.getBytes());
                long value = adler32.getValue();
                return value;
            }
        }
        return 0;
    }

    private static UtdidEntry createIdentity(Context context) {
        if (context != null) {

            UtdidEntry device = new UtdidEntry();
            synchronized (lock) {

                // 获取Utdid
                String utdidValue = UtdidProvider.getInstance(context).getValue();
                // Without a utdid no record is built and null is returned, so getIdentity caches
                // nothing.
                if (StringUtils2.isEmpty(utdidValue)) {
                    return null;
                }
                // Only one trailing newline is removed: "abc\n" becomes "abc".
                if (utdidValue.endsWith("\n")) {
                    utdidValue = utdidValue.substring(0, utdidValue.length() - 1);
                }
                device = new UtdidEntry();
                long time = System.currentTimeMillis();
                //获取imei
                String imei = DeviceIdentifiers.getDeviceId(context);
                //获取imsi
                String imsi = DeviceIdentifiers.getSubscriberId(context);

                device.setImei(imei);
                // The value from getDeviceId fills both the imei and deviceId fields.
                device.setDeviceId(imei);
                device.setCreateTimestamp(time);
                device.setImsi(imsi);
                device.setUtdid(utdidValue);
                long id = computeId(device);
                device.setCheckSum(id);
                return device;
            }
        }
        return null;
    }

    public synchronized static UtdidEntry getIdentity(Context context) {
        // Only a non-null result is reused; a null from createIdentity leaves the cache empty, so
        // the next call tries again.
        if (cachedIdentity != null) {
            return cachedIdentity;
        }
        if (context != null) {
            cachedIdentity = createIdentity(context);
            return cachedIdentity;
        } else {
            return null;
        }

    }
}
