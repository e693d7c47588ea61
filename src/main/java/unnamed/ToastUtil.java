/*
 * Keeps one application context and one main-thread Handler so that toasts can be requested from
 * any thread. show checks for a context, then builds the toast directly when already on the main
 * looper, or posts the same work to it otherwise.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qy.kktv.home.KkApplication;

/**
 * Short toasts from anywhere. The application context is set by init (else taken from
 * KkApplication); calls from other threads are posted to the main thread.
 */
public class ToastUtil {
    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Prefers the application context, so an Activity passed in is not kept alive by the
        // static field.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Context context() {
        if (appContext == null && KkApplication.get() != null) {
            appContext = KkApplication.get();
        }
        return appContext;
    }

    public static void show(final CharSequence text) {
        // Without any context the call does nothing, and the same holds for null text.
        if (context() == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(int resId) {
        if (context() == null) {
            return;
        }
        // getString runs on the calling thread, and the resolved text then goes through
        // show(CharSequence).
        show(appContext.getString(resId));
    }
}
