/*
 * Singleton wrapper around LoginManager for the WeChat QR login. init must run first: it stores
 * the context used to build HTTP headers and opens the "kklg_config" store that holds the token.
 * Each QR fetch and each poll start first refreshes LoginManager's headers. They then call
 * LoginManager with URLs taken from ApiRepository.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;

import com.qy.kktv.home.settings.PrefsStore;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.LoginResult;

import java.util.Map;

import unnamed.ApiRepository;
import unnamed.HttpHeaderUtil;

public class WxLoginManager {

    private static WxLoginManager instance = new WxLoginManager();
    private Context appContext;
    private PrefsStore preferences;
    /**
     * Key passed to the most recent startPolling; stopPolling stops only when given the same key.
     */
    private String pollingKey = "";

    private void updatePluginLoginParams() {
    }

    public static WxLoginManager getInstance() {
        return instance;
    }

    /**
     * The loginType argument is not used; the cached WeChat QR extras are returned whatever type
     * is passed.
     */
    public Map<String, String> getQRInfo(int loginType) {
        return LoginManager.getInstance().getWxCacheQRExtra();
    }

    public void getQRUrl(String uid, QrFetchCallback callback) {
        LoginManager.getInstance().setHeaders(HttpHeaderUtil.getHttpHeaders(appContext));
        LoginManager.getInstance().getQRUrlWx(ApiRepository.getInstance().getWXQrURL(uid), "login", callback);
    }

    public String getToken() {
        // Returns an empty string when no token has been saved.
        return preferences.getString("kk_token", "");
    }

    public void init(Context context) {
        appContext = context;
        preferences = new PrefsStore(context, "kklg_config");
        LoginManager.getInstance().init(context, "XXXXXX");
    }

    public void saveToken(String token) {
        preferences.putString("kk_token", token);
    }

    public void startPolling(LoginCallback callback, String key, int loginType) {
        LoginManager.getInstance().setHeaders(HttpHeaderUtil.getHttpHeaders(appContext));
        pollingKey = key;
        // Wrapper skips forwarding when callback is null, and runs updatePluginLoginParams before
        // passing success on.
        LoginCallback wrapper = new LoginCallback() {
            @Override
            public void onLoginTimeOut() {
                if (callback != null) {
                    callback.onLoginTimeOut();
                }
            }

            @Override
            public void onQrInvalid(int errorCode, String message) {
                if (callback != null) {
                    callback.onQrInvalid(errorCode, message);
                }
            }

            @Override
            public void onSuccess(LoginResult result) {
                updatePluginLoginParams();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };
        LogUtil.d("startPollingWx====>>>");
        LoginManager.getInstance().startPollingWx(ApiRepository.getInstance().getWXLoginURL(), wrapper, 3);
    }

    public void stopPolling(String key) {
        if (pollingKey == null && key == pollingKey) {
            LoginManager.getInstance().stopPollingWx();
        }
        // For example, after startPolling with key "a", stopPolling("b") leaves the poll running,
        // so an older owner cannot stop a newer poll.
        if (pollingKey.equals(key)) {
            LoginManager.getInstance().stopPollingWx();
        }
    }
}
