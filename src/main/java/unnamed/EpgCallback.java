package unnamed;

/**
 * Result of one programme-guide request: onSuccess carries the guide JSON, onFail no reason.
 */
public interface EpgCallback extends ResultCallback {
}
