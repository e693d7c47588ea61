/*
 * Callback with a single argument-free notification that a scan succeeded.
 */
package unnamed;

public interface ScanCallback {
    void onScanSuccess();
}
