/*
 * Drives a QR-code login screen. display starts a cycle for a login id and first shows a QR. It
 * reuses the current bitmap when the cached content for the id and view login type matches,
 * renders new cached content otherwise, or shows a placeholder. It then queues a fetch one second
 * later on the main-thread handler. qrCallback caches fetched content per key, redraws the QR when
 * it changed and starts polling through WxLoginManager. pollCallback forwards timeout, invalid and
 * success to the view. The running flag and the loginType snapshot make late fetch callbacks do
 * nothing.
 */
package com.qy.kktv.home.fuabc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.LoginResult;
import com.qy.kktv.home.utils.QrCodeUtil;

import java.util.HashMap;
import java.util.Map;

public class QrLoginPresenter {

    /**
     * Static, so every instance shares it; display and setSpecified overwrite it, and refresh
     * passes it back into display.
     */
    private static Object specified;
    private QrLoginView view;
    /**
     * Set by display and cleared by hide; fetch callbacks act only while it is true.
     */
    private boolean running = false;
    private String loginId = "";
    private Bitmap qrBitmap;
    private String lastQrContent;
    private int qrSize;
    /**
     * Snapshot of the view's login type, taken when a fetch starts; fetch callbacks compare it
     * with the current type to drop results meant for another type.
     */
    private int loginType = 10;
    private Bitmap defaultBitmap;
    /**
     * Maps getKey() to the QR content last fetched for that id and type, so display can show a QR
     * before the next fetch returns.
     */
    private Map<String, String> loginResults;
    private Map<String, Map<String, String>> extraParams;

    private LoginCallback pollCallback = new LoginCallback() {
        @Override
        public void onLoginTimeOut() {
            if (view != null) {
                view.qrInvalid();
            }
        }

        @Override
        public void onQrInvalid(int errorCode, String message) {
            if (view != null) {
                view.wxFail(errorCode, message);
            }
        }

        @Override
        public void onSuccess(LoginResult result) {
            if (view != null) {
                view.loginSuccess();
            }
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = result;
            // Message 2 runs view.hideAll on the handler two seconds later, leaving the success
            // state visible until then.
            handler.sendMessageDelayed(msg, 2000);
            // The used content is dropped so a later display for this key fetches a new QR instead
            // of reusing a spent one.
            if (loginResults != null) {
                loginResults.remove(getKey());
            }
            if (extraParams != null) {
                extraParams.remove(lastQrContent);
            }
        }
    };

    /**
     * For example, id "abc" with view type 10 gives "abc_10"; view is dereferenced, so init must
     * have run.
     */
    private String getKey() {
        return loginId + "_" + view.getLoginType();
    }

    public static Object getSpecified() {
        return specified;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
            }
        }
    }

    private void recycleDefaultBitmap() {
        recycleBitmap(defaultBitmap);
        defaultBitmap = null;
    }

    public static void setSpecified(Object specified) {
        QrLoginPresenter.specified = specified;
    }

    public void display(String id, Object specified) {
        QrLoginPresenter.specified = specified;
        // Restarts unless already running with the same non-empty id and an unchanged login type.
        // A repeat call with the same id and type while running does nothing, so no second fetch
        // is queued.
        if ((!running || TextUtils.isEmpty(id)) || (!id.equals(loginId) || loginType != view.getLoginType())) {
            loginId = id;
            running = true;
            String content = "";
            if (loginResults != null) {
                content = loginResults.get(getKey());
            }

            // Cached content matches what the current bitmap already shows, so the bitmap is
            // reused without re-encoding.
            if (qrBitmap != null && !TextUtils.isEmpty(content) && content.equals(lastQrContent)) {
                if (view != null) {
                    Map<String, String> extra = extraParams != null ? extraParams.get(content) : null;
                    view.updateQr(qrBitmap, extra);
                }
                recycleDefaultBitmap();
            } else if (!TextUtils.isEmpty(content)) {
                // The old bitmap is recycled only after the view has been handed the new one.
                Bitmap old = qrBitmap;
                lastQrContent = content;
                try {
                    qrBitmap = QrCodeUtil.createQRCodeDeleteWhite(content, qrSize, 0);
                } catch (Exception e) {
                    qrBitmap = null;
                }
                if (view != null) {
                    Map<String, String> extra = extraParams != null ? extraParams.get(content) : null;
                    view.updateQr(qrBitmap, extra);
                }
                recycleDefaultBitmap();
                recycleBitmap(old);
            } else {
                lastQrContent = "";
                // The placeholder is encoded from an empty string once and kept until real content
                // replaces it.
                if (defaultBitmap == null) {
                    try {
                        defaultBitmap = QrCodeUtil.createQRCodeDeleteWhite("", qrSize, 0);
                    } catch (Exception e) {
                    }
                }
                if (view != null) {
                    view.updateQr(defaultBitmap, null);
                }
                recycleBitmap(qrBitmap);
                qrBitmap = null;
            }

            // Clearing earlier fetch messages keeps at most one fetch pending when display
            // restarts quickly.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void refresh() {
        // A changed view type makes display's restart condition true, so the whole cycle reruns;
        // otherwise the fetch starts at once.
        if (loginType != view.getLoginType()) {
            display(loginId, specified);
        } else {
            loginType = view.getLoginType();
            WxLoginManager.getInstance().getQRUrl(AppInfo.getdiid(KkApplication.get()), qrCallback);
        }
    }

    public void hide() {
        running = false;
        WxLoginManager.getInstance().stopPolling(loginId);
    }

    public void init(QrLoginView qrLoginView, int size, boolean show) {
        this.view = qrLoginView;
        qrSize = size;
    }

    public void stopPolling() {
        WxLoginManager.getInstance().stopPolling(loginId);
    }

    private QrFetchCallback qrCallback = new QrFetchCallback() {
        @Override
        public void onFail() {
            if (running && loginType == view.getLoginType()) {
                // With nothing shown the failure reaches the view; with a QR already shown,
                // polling continues on that QR.
                if (qrBitmap == null) {
                    if (view != null) {
                        view.loginFail();
                    }
                } else {
                    WxLoginManager.getInstance().startPolling(pollCallback, loginId, loginType);
                }
            }
        }

        @Override
        public void onSuccess(String uid, String content, long timeout) {
            if (running && loginType == view.getLoginType()) {
                if (loginResults == null) {
                    loginResults = new HashMap<>();
                }
                if (extraParams == null) {
                    extraParams = new HashMap<>();
                }
                if (!TextUtils.isEmpty(content)) {
                    loginResults.put(getKey(), content);
                }
                // Empty content fails this inner check, so nothing is redrawn and no polling
                // starts.
                if (qrBitmap == null || TextUtils.isEmpty(lastQrContent) || !lastQrContent.equals(content)) {
                    if (!TextUtils.isEmpty(content)) {
                        Bitmap old = qrBitmap;
                        try {
                            qrBitmap = QrCodeUtil.createQRCodeDeleteWhite(content, qrSize, 0);
                            // lastQrContent advances only when encoding succeeds, so a failed
                            // encode is retried on the next identical fetch.
                            lastQrContent = content;
                        } catch (Exception e) {
                            qrBitmap = null;
                        }
                        if (qrBitmap != null) {
                            if (view != null) {
                                view.updateQr(qrBitmap, null);
                            }
                            WxLoginManager.getInstance().startPolling(pollCallback, loginId, loginType);
                            recycleDefaultBitmap();
                            recycleBitmap(old);
                        } else if (view != null) {
                            view.loginFail();
                        }
                    }
                } else {
                    // Content is unchanged and a bitmap exists, so the same QR is shown again and
                    // polling restarts.
                    if (view != null) {
                        view.updateQr(qrBitmap, null);
                    }
                    WxLoginManager.getInstance().startPolling(pollCallback, loginId, loginType);
                }
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 refreshes the type snapshot before fetching, and qrCallback checks against
            // that snapshot.
            if (msg.what == 1) {
                loginType = view.getLoginType();
                WxLoginManager.getInstance().getQRUrl(AppInfo.getdiid(KkApplication.get()), qrCallback);
            } else if (msg.what == 2) {
                view.hideAll();
            } else {
                super.handleMessage(msg);
            }
        }
    };
}
