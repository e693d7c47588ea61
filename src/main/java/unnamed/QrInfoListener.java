/*
 * Two callbacks a QR info request reports through; success hands over the QrInfo.
 */
package unnamed;

import com.qy.kktv.home.d.QrInfo;

/**
 * Result of a QR ticket request; onFail carries no reason.
 */
public interface QrInfoListener {
    void onSuccess(QrInfo qrInfo);

    void onFail();
}
