/*
 * A process-wide singleton that returns a random device identifier, creating it and saving it in
 * private preferences on the first request. getInstance builds the instance from the first context
 * it is given, and later contexts are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The device's utdid: 24 Base64 characters (18 random bytes), made once and kept in the app's
 * preferences, so it stays the same until the app's data is cleared.
 */
public class UtdidProvider {
    private static final String PREFS = "utdid_store";
    private static final String KEY = "utdid";
    private static UtdidProvider instance;

    private final SharedPreferences prefs;

    private UtdidProvider(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized UtdidProvider getInstance(Context context) {
        if (instance == null) {
            instance = new UtdidProvider(context);
        }
        return instance;
    }

    public synchronized String getValue() {
        String value = prefs.getString(KEY, null);
        // An empty stored value counts as missing and is replaced with a new one.
        if (StringUtils2.isEmpty(value)) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // apply() writes to disk in the background, but the in-memory preferences are updated
            // at once, and the method is synchronized, so later calls in this process read the
            // same value.
            prefs.edit().putString(KEY, value).apply();
        }
        return value;
    }

    public String getUtdid() {
        return getValue();
    }
}
