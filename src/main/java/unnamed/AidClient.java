/*
 * Gives each device one aid per app id and utdid pair, computing it the first time and storing it
 * in a private preferences file so later calls read the same value back. getInstance keeps one
 * shared instance built from the application context. getAid does the lookup and hashing under the
 * instance's lock. getAidAsync runs that same lookup on a new thread and reports through
 * AidCallback on that thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * Hands out the app id (aid) of this device for an app id/key pair: the hex SHA-256 of
 * id, key and utdid, kept in the preferences once made.
 */
public class AidClient {
    private static final String PREFS = "aid_store";
    private static AidClient instance;

    private final SharedPreferences prefs;

    private AidClient(Context context) {
        // Falls back to the given context only when getApplicationContext returns null, so the
        // shared instance normally holds the application context and not a short-lived one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AidClient getInstance(Context context) {
        if (instance == null) {
            instance = new AidClient(context);
        }
        return instance;
    }

    /** The aid, or null when id or utdid is empty. */
    public synchronized String getAid(String id, String key, String utdid) {
        if (StringUtils2.isEmpty(id) || StringUtils2.isEmpty(utdid)) {
            return null;
        }
        // The stored key leaves out key, so a later call with the same id and utdid but a
        // different key returns the aid hashed from the first key.
        String prefKey = id + "|" + utdid;
        String aid = prefs.getString(prefKey, null);
        if (aid == null) {
            // A null key hashes as the empty string, e.g. id "a", key null, utdid "u" hashes the
            // text "a||u".
            aid = sha256Hex(id + "|" + (key == null ? "" : key) + "|" + utdid);
            prefs.edit().putString(prefKey, aid).apply();
        }
        return aid;
    }

    public void getAidAsync(final String id, final String key, final String utdid, final AidCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String aid = getAid(id, key, utdid);
                if (callback != null) {
                    // The callback runs on the "aid" thread, not the main thread; code is -1 only
                    // when getAid returned null.
                    callback.onAidEventChanged(aid == null ? -1 : 0, aid);
                }
            }
        }, "aid").start();
    }

    private static String sha256Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each of the 32 digest bytes becomes two lowercase hex digits, so the aid is
                // always 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
