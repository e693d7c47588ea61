/*
 * Process-wide entry point for QR login. init keeps the context and app key and creates the user
 * store. The QR helper is created lazily on the first QR fetch, and polling and cache lookups
 * reach it only after that. Every fetch and every poll first writes the default headers into the
 * shared header map, then passes the map on. Login state is read from the stored user id.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.home.utils.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static LoginManager instance;
    private QrLoginHelper wxHelper;

    private UserInfoStore userInfo; // 登录用户信息
    private Map<String, String> headers;
    private Context context;

    private String appKey;

    private LoginManager() {

    }

    /**
     * Lazily created singleton; the second null check inside the lock keeps two threads that both
     * saw null from each creating an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * appKey is sent as the "XX" header on every request.
     */
    public void init(Context context, String appKey) {
        this.context = context;
        userInfo = new UserInfoStore(context);
        this.appKey = appKey;
    }

    public boolean isLogin() {
        // Logged in means init has run and the store holds a non-empty user id.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getUserId());
    }

    private void initWxHelper() {
        // Created only once; while init has not supplied a context the helper stays null.
        if (wxHelper == null) {
            if (context != null) {
                wxHelper = new QrLoginHelper();
                wxHelper.init(context, userInfo);
            }
        }
    }

    /**
     * 加载二维码
     *
     * @param url      请求地址
     * @param key      自定义的区分标识
     * @param callback 回调
     */
    public void getQRUrlWx(String url, final String key, final QrFetchCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        initWxHelper();
        addHeader();
        wxHelper.getQRUrl(url, key, callback, headers);
    }

    /**
     * 启动微信轮询
     */
    public void startPollingWx(String url, final LoginCallback callback, int interval) {
        // Polling needs a helper made by an earlier QR fetch; without one, the callback is told at
        // once that the code is invalid, with -1 and no message.
        if (wxHelper != null) {
            addHeader();
            wxHelper.startPolling(url, callback, interval, headers);
        } else {
            if (callback != null) {
                callback.onQrInvalid(-1, null);
            }
        }
    }

    /**
     * 停止轮询
     */
    public void stopPollingWx() {
        if (wxHelper != null) {
            wxHelper.stopPolling();
        }
    }

    public Map<String, String> getWxCacheQRExtra() {
        if (wxHelper != null) {
            return wxHelper.getExtra();
        }
        return null;
    }


    /**
     * 设置请求头
     */
    public void setHeaders(Map<String, String> headers) {
        // The map is kept by reference, so addHeader later writes the default entries into the
        // caller's own map.
        this.headers = headers;
    }

    private void addHeader(){
        // 添加默认请求头
        if (headers == null) {
            headers = new HashMap<>();
        }
        // These three keys are overwritten on every call, so a user id or authorization saved
        // after login replaces the old values in later requests.
        headers.put("XX", appKey);
        headers.put("userid", userInfo.getUserId());
        headers.put("authorization", userInfo.getAuthorization());
    }

}
