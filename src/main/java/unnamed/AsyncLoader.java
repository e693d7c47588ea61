package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs doInBackground on its own thread and hands the result to onPostExecute on the main thread.
 * An exception from doInBackground counts as a null result.
 */
public abstract class AsyncLoader<T> {
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract T doInBackground();

    protected void onPostExecute(T result) throws Exception {
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = doInBackground();
                } catch (Throwable t) {
                    Log.w("AsyncLoader", "background work failed", t);
                }
                final T value = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onPostExecute(value);
                        } catch (Exception e) {
                            Log.w("AsyncLoader", "result handling failed", e);
                        }
                    }
                });
            }
        }).start();
    }
}
