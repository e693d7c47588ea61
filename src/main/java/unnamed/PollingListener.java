/*
 * Three callbacks that a login poll reports through, one for each way the poll can end.
 */
package unnamed;

/**
 * Outcome of a login poll: the parsed result on success, the server's code and message on
 * failure, or the time limit reached.
 */
public interface PollingListener {
    void onSuccess(Object result);

    void onFail(int errorCode, String msg);

    void onTimeout();
}
