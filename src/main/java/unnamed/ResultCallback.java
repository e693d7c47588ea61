/*
 * Callback pair that reports either a successful string result or a failure.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess(String result);

    void onFail();
}
