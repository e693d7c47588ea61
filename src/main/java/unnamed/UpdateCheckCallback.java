/*
 * A single-method callback that reports the boolean result of the update check.
 */
package unnamed;

/**
 * Told once when the play plug-in update check is over; true when a new plug-in was installed.
 */
public interface UpdateCheckCallback {
    void checkCall(boolean updated);
}
