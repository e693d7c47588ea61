/*
 * Single hook each request passes through before it is sent; headers is the caller's map, and sign
 * may add entries to it.
 */
package unnamed;

import java.util.Map;

/**
 * Signs a request before it is sent: returns the URL to call (for example with a signature
 * parameter added) and may add headers.
 */
public interface SignRequest {
    String sign(String url, Map<String, String> headers);
}
