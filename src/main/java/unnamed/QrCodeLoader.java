/*
 * Starts network tasks for QR-code flows: one-shot loads through QrInfoLoader or JsonRequestTask,
 * and repeated polling through PollingTask. One-shot tasks are built per call and not kept, while
 * the loader holds at most one polling task, which startPolling replaces and stopPolling ends. The
 * parser given at construction goes only to polling; the one-shot overloads that parse take their
 * own parser as an argument.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class QrCodeLoader<T> {

    /**
     * Parser handed to each PollingTask this loader creates.
     */
    private JsonDataParser parser;

    /**
     * Current polling task, or null before any poll and after stopPolling.
     */
    private PollingTask pollingTask;

    public QrCodeLoader(Context context, JsonDataParser parser) {
        this.parser = parser;
    }

    public void loadQrCode(String url,
                           Map<String, String> headers,
                           QrInfoListener listener) {
        QrInfoLoader qrInfoLoader = new QrInfoLoader();
        qrInfoLoader.useUrl(url)
                .useHeaders(headers)
                .useListener(listener)
                .start();
    }

    public void loadQrCode(String url,
                           Map<String, String> headers,
                           JsonDataParser parser,
                           JsonRequestTask.Listener listener) {
        // The task is not stored, so stopPolling cannot end it.
        JsonRequestTask<T> requestTask = new JsonRequestTask<>();
        requestTask.useUrl(url)
                .useHeaders(headers)
                .setParser(parser)
                .useListener(listener)
                .start();
    }

    public void loadQrCode(String url,
                           Map<String, String> headers,
                           JsonDataParser parser,
                           JsonRequestTask.Listener listener, SignRequest signRequest) {
        // Same as the previous overload, plus a SignRequest passed through to the task.
        JsonRequestTask<T> requestTask = new JsonRequestTask<>();
        requestTask.useUrl(url)
                .useHeaders(headers)
                .setParser(parser)
                .useListener(listener)
                .setSignRequest(signRequest)
                .start();
    }

    public void startPolling(String url,
                             Map<String, String> headers,
                             int maxDuration,
                             int pollingTime,
                             PollingListener listener) {
        // Delegates with no scan callback and no SignRequest.
        startPolling(url, headers, maxDuration, pollingTime, listener, null, null);
    }

    public void startPolling(String url,
                             Map<String, String> headers,
                             int maxDuration,
                             int pollingTime,
                             PollingListener listener,
                             ScanCallback scanCallback, SignRequest signRequest) {
        // A zero or negative duration reports a timeout at once, when a listener is given, and
        // starts nothing; a poll already running is left as it is.
        if (maxDuration <= 0) {
            if (listener != null)
                listener.onTimeout();
            return;
        }
        // Stopping first keeps one poll per loader, so a second startPolling replaces the first
        // poll.
        stopPolling();
        pollingTask = new PollingTask<>()
                .setUrl(url)
                .setHeader(headers)
                .setSignRequest(signRequest)
                .setListener(listener)
                .setScanCallBack(scanCallback)
                .setMaxDuration(maxDuration)
                .setPollingTime(pollingTime)
                .setParser(parser);
        pollingTask.start();
    }

    public void stopPolling() {
        if (pollingTask != null) {
            pollingTask.stopPolling();

        }
        // Cleared even when already null, so calling stopPolling twice does nothing more.
        pollingTask = null;
    }

}
