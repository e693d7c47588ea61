/*
 * Fetches QR login codes and polls for their scan result through a loader. init must run first: it
 * keeps the user store and builds the loader with a parser that turns each poll response JSON into
 * a login result. getQRUrl caches each valid code under the caller's key and remembers that key as
 * current. startPolling takes the current key's cached ticket and polls with it. On success it
 * stores the user id and authorization and drops the cached code. Results reach callers through
 * the fetch callback and the login callback.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.d.QrInfo;
import com.qy.kktv.home.utils.LoginResult;
import com.qy.kktv.home.utils.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.JsonDataParser;
import unnamed.PollingListener;
import unnamed.QrCodeLoader;
import unnamed.QrInfoListener;

public class QrLoginHelper {

    private QrCodeLoader loginClient; // 请求二维码的工具类
    private Map<String, QrInfo> qrInfoMap; // 暂存获取二维码的结果
    /**
     * Set when a fetch starts, not when it finishes, so polling always uses the most recently
     * requested key.
     */
    private String currentKey = null;

    private UserInfoStore ticketStore;

    /**
     * 加载二维码
     *
     * @param url      请求地址
     * @param key      自定义的区分标识
     * @param callback 回调
     * @param headers  请求头信息
     */
    public void getQRUrl(String url, final String key, final QrFetchCallback callback, Map<String, String> headers) {
        // Returns silently, with no callback, when the URL is empty or init has not run.
        if (TextUtils.isEmpty(url) || loginClient == null) {
            return;
        }
        // A null key becomes an empty string both here and in the cache, so the later lookup in
        // startPolling matches.
        this.currentKey = key == null ? "" : key;
        loginClient.loadQrCode(url, headers, new QrInfoListener() {
            @Override
            public void onSuccess(QrInfo qrInfo) {
                // A code without a ticket or an image URL counts as a failure and is not cached.
                if (qrInfo == null || TextUtils.isEmpty(qrInfo.getTicket())
                        || TextUtils.isEmpty(qrInfo.getUrl())) {
                    handleError();
                    return;
                }

                if (qrInfoMap == null) {
                    qrInfoMap = new HashMap<>();
                }
                qrInfoMap.put(key == null ? "" : key, qrInfo);
                if (ticketStore != null) {
                    ticketStore.saveTicket(qrInfo.getTicket(), key);
                }
                if (callback != null) {
                    callback.onSuccess(key, qrInfo.getUrl(), qrInfo.getExpire_seconds());
                }
            }

            @Override
            public void onFail() {
                handleError();
            }

            private void handleError() {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    public void init(Context context, UserInfoStore store) {
        ticketStore = store;
        loginClient = new QrCodeLoader<>(context, new JsonDataParser() {

            @Override
            protected Object parseData(String reqEntity) {
                if (TextUtils.isEmpty(reqEntity)) {
                    return null;
                }
                LoginResult result = null;
                // Invalid JSON leaves result null. Once the body parses, each field is read in its
                // own try, so a missing authorization still lets the user id be set, and the
                // reverse.
                try {
                    JSONObject objects = new JSONObject(reqEntity);
                    result = new LoginResult();
                    try {
                        result.setAuthorization(objects.getString("authorization"));
                    } catch (Exception e) {
                    }
                    try {
                        result.setUserId(objects.getLong("userid"));
                    } catch (Exception e) {
                    }
                } catch (Exception e) { // json 数据异常
                }
                return result;
            }
        });
    }

    /**
     * 启动轮询
     */
    public void startPolling(String url, final LoginCallback callback, final int interval, Map<String, String> header) {
        // Skipped silently, with no callback, when not initialized, when the interval is zero or
        // negative, or when no code is cached for the current key.
        if (loginClient == null || interval <= 0) {
            return;
        }
        if (currentKey == null) {
            return;
        }
        QrInfo qrInfo = qrInfoMap == null ? null : qrInfoMap.get(currentKey);
        if (qrInfo == null) {
            return;
        }
        // Any earlier poll is stopped through the loader before a new one starts.
        stopPolling();

        // The ticket is appended directly, so url must already end with '?' or '&'; for example
        // "check?" with ticket "abc" gives "check?ticket=abc".
        final String wxUrl = url + "ticket=" + qrInfo.getTicket();

        loginClient.startPolling(wxUrl, header, interval, 3, new PollingListener() {

            @Override
            public void onSuccess(Object result) {
                // A result of the wrong type, or one with an empty user id, is reported as an
                // invalid code with -1 and no message.
                if (result == null || result instanceof LoginResult == false) {
                    if (callback != null) {
                        callback.onQrInvalid(-1, null);
                    }
                    return;
                }
                LoginResult loginResult = (LoginResult) result;
                if (TextUtils.isEmpty(loginResult.getUserId())) {
                    if (callback != null) {
                        callback.onQrInvalid(-1, null);
                    }
                    return;
                }
                if (ticketStore != null) {
                    ticketStore.saveUserId(loginResult.getUserId());
                    ticketStore.saveAuthorization(loginResult.getAuthorization());
                }
                if (qrInfoMap != null) {
                    // Removes the entry under the key that is current when the result arrives,
                    // which is the latest fetched key.
                    qrInfoMap.remove(currentKey); // 登录成功，移除QR信息
                }
                if (callback != null) {
                    callback.onSuccess(loginResult);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (callback != null) {
                    callback.onQrInvalid(errorCode, msg);
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onLoginTimeOut();
                }
            }
        });
    }

    /**
     * 停止轮询
     */
    public void stopPolling() {
        if (loginClient != null) {
            loginClient.stopPolling();
        }
    }

    public Map<String, String> getExtra() {
        return null;
    }
}
