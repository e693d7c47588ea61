package unnamed;

/**
 * Result of AidClient.getAidAsync: code 0 with the aid, or a non-zero code and null.
 */
public interface AidCallback {
    void onAidEventChanged(int code, String aid);
}
