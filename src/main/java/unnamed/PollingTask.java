/*
 * Repeatedly sends a GET request on a background thread until the server answers with a code that
 * ends polling, then reports the outcome to the listener in onPostExecute. The setters return this
 * so they can be chained, and they must all run before the task starts. doInBackground encodes its
 * result as 0 for success, -1 for a stop, a zero interval or the time limit, and any other value
 * as a failure code with message. Codes 6, 4010, 12, 400 and 11006 keep polling. Codes 12 and 400
 * may also change the interval, and 11006 fires the scan callback once.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.qy.kktv.home.utils.HttpUtils;
import com.qy.kktv.home.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class PollingTask<T> extends AsyncLoader<Integer> {

    private Map<String, String> header;

    private String url;

    private long startTime;

    /**
     * Volatile because stopPolling writes it from another thread while the loop and onPostExecute
     * read it.
     */
    private volatile boolean stopped = false;

    private JsonDataParser<T> parser;

    private T pollingResult;

    private PollingListener listener;

    private String message = "";

    private int pollingTime;

    private int maxDuration = 5; //单位分钟，轮询的限制时长。

    private SignRequest signRequest;

    private ScanCallback scanCallBack;

    /**
     * Keeps onScanSuccess to a single post per task even when the server repeats code 11006 on
     * every poll.
     */
    private boolean scanSuccessNotified = false;

    public PollingTask setHeader(Map<String, String> header) {
        this.header = header;
        return this;
    }

    public PollingTask setListener(PollingListener listener) {
        this.listener = listener;
        return this;
    }

    public PollingTask setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    public PollingTask setParser(JsonDataParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public PollingTask setPollingTime(int pollingTime) {
        this.pollingTime = pollingTime;
        return this;
    }

    public PollingTask setScanCallBack(ScanCallback scanCallBack) {
        this.scanCallBack = scanCallBack;
        return this;
    }

    public PollingTask setSignRequest(SignRequest signRequest) {
        this.signRequest = signRequest;
        return this;
    }

    public PollingTask setUrl(String url) {
        this.url = url;
        return this;
    }


    public void stopPolling() {
        stopped = true;
    }

    @Override
    protected Integer doInBackground() {
        // Set once per run, so the time limit counts request time as well as sleeps.
        startTime = System.currentTimeMillis();
        while (true) {
            try {
                String requestUrl = url;
                if (signRequest != null) {
                    // Signing restarts from the unsigned url on every pass, so signatures never
                    // stack across iterations.
                    requestUrl = signRequest.sign(requestUrl, header);
                }
                String resp = HttpUtils.doHttpGetString(requestUrl, header);
                // An empty body skips to the sleep, and so does any exception from bad JSON or a
                // missing code, so both are retried and count against the time limit.
                if (!TextUtils.isEmpty(resp)) {
                    JSONObject jsonObject = new JSONObject(resp);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // The result is parsed before returning 0 so that onPostExecute can pass
                        // pollingResult to onSuccess.
                        pollingResult = parser.parser(resp);
                        LogUtil.e("PollingTask","resp json mPollingResult" + pollingResult.toString());
                    }

                    if (code == 200) {
                        return 0;
                    }

                    if (code == 11006) {
                        if (!scanSuccessNotified) {
                            // The callback is posted through the handler instead of running on
                            // this background thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (scanCallBack != null) {
                                        scanCallBack.onScanSuccess();
                                    }
                                }
                            });
                            scanSuccessNotified = true;
                        }
                    }

                    // The server may send a new interval in data.pollingInterval, in seconds. A
                    // missing object or field keeps the old interval, and a value of 0 ends
                    // polling after this pass.
                    if (code == 12 || code ==400) {
                        JSONObject dataJsonObj = null;
                        try {
                            dataJsonObj = jsonObject.getJSONObject("data");
                        } catch (Throwable th) {
                            //ignor
                        }
                        if (dataJsonObj != null) {
                            try {
                                pollingTime = dataJsonObj.getInt("pollingInterval");
                            } catch (Throwable t) {
                                //ignor
                            }
                        }
                    }

                    // The listed codes fall through and keep polling. Any other code ends the loop
                    // with that code and msg, so code 500 leads to onFail(500, msg).
                    if (code == 6 || code == 4010 || code == 12 || code == 400 || code == 11006) {
                    } else {
                        try {
                            message = jsonObject.getString("msg");
                        } catch (Exception ex) {
                            //ignor
                        }
                        return code;
                    }

                }
            } catch (Exception ex) {
                LogUtil.e("PollingTask","read fail" + Log.getStackTraceString(ex));
            }


            if (pollingTime > 0) {
                try {
                    // The interval is in seconds, so 3 gives 3000 ms. An interrupt is only
                    // printed, and the loop still goes on to the checks below.
                    Thread.sleep(pollingTime * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            //轮询间隔为0的时候，不轮询
            //如果轮询间隔不为0，轮询没有停止，那么会一直轮询到限制时长
            if (pollingTime <= 0 || stopped) {
                // A stop takes effect only after the current request and sleep have finished, and
                // onPostExecute then suppresses the listener.
                return -1;
            }
            // With the default of 5 this is 300000 ms. Because the check comes after the sleep, a
            // run can overshoot by one request plus one interval.
            if (System.currentTimeMillis() - startTime >= maxDuration * 60 * 1000) {
                return -1;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer code) throws Exception {
        // A stopped task notifies nobody, even if a success or failure came back before the stop.
        if (stopped) {
            return;
        }
        if (code == -1) {
            if (listener != null) {
                listener.onTimeout();
            }
        } else if (code == 0) {
            if (listener != null) {
                listener.onSuccess(pollingResult);
            }
        } else {
            if (listener != null) {
                listener.onFail(code, message);
            }
        }

    }
}
