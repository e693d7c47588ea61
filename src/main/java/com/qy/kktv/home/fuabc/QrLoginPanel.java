/*
 * Drives an on-screen QR login panel as the view side of a presenter. The constructor looks up the
 * child views and sets up a main-thread handler and the presenter. On the first show since
 * construction or the last hide, show loads images, schedules the scan-line animation and asks the
 * presenter to display a code. The presenter calls back with a QR bitmap, success, failure or an
 * invalid code. The panel switches between the QR image and the tip layout, and after failures it
 * retries the refresh a limited number of times. hide stops the timers and animation and tells the
 * presenter to hide.
 */
package com.qy.kktv.home.fuabc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.kktv.home.R;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.GlideImageLoader;
import com.qy.kktv.home.utils.LoginSuccessEvent;
import com.qy.kktv.home.utils.StringUtils;

import java.util.Map;

public class QrLoginPanel extends BaseLoginPanel implements QrLoginView {

    private Context context;
    private View rootView;
    private FrameLayout qrFrame;
    private ImageView qrImage;
    private LinearLayout tipLayout;
    private ImageView statusIcon;
    private TextView tipText;
    private ImageView scanLine;

    private int failMessageRes;
    private int invalidMessageRes;
    /**
     * Overwritten by the constructor; the panel built by LoginOverlay gets 0, so its first failure
     * already exceeds the limit and no retry is scheduled.
     */
    private int maxRefreshCount = 2;
    /**
     * True between show and hide; it gates the presenter's display call and the automatic retries.
     */
    private boolean shown = false;

    private Handler handler;
    private Runnable refreshRunnable;
    private Animation scanAnimation;
    /**
     * Counts scheduled retries; it is never reset here, so the limit applies over the panel's
     * whole lifetime.
     */
    private int refreshCount;
    private int loginType = 10;
    private QrLoginPresenter presenter;

    private String sceneName = "";
    private ImageView bgImage;

    public QrLoginPanel(Context context, View root, int maxRefreshCount, int failMessageRes, int invalidMessageRes) {
        this.context = context;
        rootView = root;
        this.failMessageRes = failMessageRes;
        this.invalidMessageRes = invalidMessageRes;
        // Bound to the main looper so the delayed scan message runs on the UI thread, where the
        // views may be touched.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // message 1 starts the scan line animation
                if (msg.what == 1) {
                    scanQrAnimation();
                } else {
                    super.handleMessage(msg);
                }
            }
        };
        this.maxRefreshCount = maxRefreshCount;
        bgImage = (ImageView) rootView.findViewById(R.id.imageBg);
        qrFrame = (FrameLayout) rootView.findViewById(R.id.layoutWxFrame);
        qrImage = (ImageView) rootView.findViewById(R.id.imageWxQr);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.layoutWxTip);
        statusIcon = (ImageView) rootView.findViewById(R.id.iconWxStatus);
        tipText = (TextView) rootView.findViewById(R.id.textWxTip);
        scanLine = (ImageView) rootView.findViewById(R.id.lineWxScan);
        int lineSpacingExtra = (int) rootView.getResources().getDimension(R.dimen.login_tip_line_space);
        tipText.setLineSpacing(lineSpacingExtra, 1f);
        presenter = new QrLoginPresenter();
        int wxQrSize = (int) rootView.getResources().getDimension(R.dimen.wx_login_qr_size);
        // Passes this panel as the view, and the QR size from resources converted to whole pixels.
        presenter.init(this, wxQrSize, false);
        setLoginType(10);

    }

    private void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    private void hideQr() {
        qrImage.setVisibility(View.GONE);
    }

    private void showQr(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
        tipLayout.setVisibility(View.GONE);
        qrImage.setVisibility(View.VISIBLE);
    }

    private void scanQrAnimation() {
        if (scanAnimation == null) {
            scanAnimation = AnimationUtils.loadAnimation(context, R.anim.wx_scan_anim);
            // The listener is attached once to the cached animation; when the animation ends it
            // hides the scan line again.
            scanAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scanLine.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        scanLine.setVisibility(View.VISIBLE);
        scanLine.startAnimation(scanAnimation);
    }

    private void stopScanQrAnimation() {
        // Removing pending message 1 keeps a scan scheduled by show from starting after hide.
        handler.removeMessages(1);
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        scanLine.clearAnimation();
        scanLine.setVisibility(View.GONE);
    }

    private void showLoginSuccess() {
        hideQr();
        statusIcon.setImageResource(R.drawable.round_white_tip);
        tipText.setText(R.string.login_successful);
        tipLayout.setVisibility(View.VISIBLE);

        // Notifies this panel's listener first, then posts a success event on the bus for any
        // other subscribers.
        if (loginListener != null) {
            loginListener.onSuccess();
        }
        RxBus.getDefault().post(new LoginSuccessEvent());

    }

    private void showLoginFail() {
        hideQr();
        statusIcon.setImageResource(R.drawable.round_yellow_tip);
        tipText.setText(failMessageRes);
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void showWxFail(int code, String msg) {
        hideQr();
        statusIcon.setImageResource(R.drawable.round_yellow_tip);
        // With a message, the tip shows code and message, e.g. code 500 and "busy" gives "500:
        // busy"; a blank message falls back to the generic tip.
        if (StringUtils.isBlank(msg)) {
            tipText.setText(R.string.get_qr_tip);
        } else {
            tipText.setText(String.format("%s: %s", code, msg));
        }
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void showQrInvalid() {
        hideQr();
        statusIcon.setImageResource(R.drawable.round_yellow_tip);
        tipText.setText(invalidMessageRes);
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void sendScanQr() {
        // The scan line starts 1.5 s later, through message 1 on the handler.
        handler.sendEmptyMessageDelayed(1, 1500);
    }

    private void loadPic() {
        GlideImageLoader.displayImage(context, R.drawable.wx_login_img_rect, scanLine);
        GlideImageLoader.displayImage(context, R.drawable.bg_layer_list_drawable, bgImage);

    }

    private void refreshContentTip(Map<String, String> dialog) {
        String tip = "";
        if (dialog != null) {
            tip = dialog.get("title");
            if (!StringUtils.isBlank(tip)) {
                tip = Html.fromHtml(tip).toString();
            }
        }
        StringUtils.isBlank(tip);
    }

    private void delayRefreshQr() {
        // Retries only while the panel is shown and the QR frame is not visible.
        if (!shown || qrFrame.getVisibility() == View.VISIBLE) {
            return;
        }
        refreshCount++;
        // With a limit of 2, the first two failures each schedule a refresh 3 s later; the third
        // raises the count to 3 and stops.
        if (refreshCount > maxRefreshCount) {
            return;
        }
        // One runnable is reused so that hide can cancel the pending retry with removeCallbacks.
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    presenter.refresh();
                }
            };
        }
        rootView.postDelayed(refreshRunnable, 3000);
    }

    private void click() {
        // A click listener that returns true consumes the click; otherwise the click refreshes the
        // QR code.
        if (clickListener != null && clickListener.onClick()) {
            return;
        }
        presenter.refresh();
    }

    @Override
    public void updateQr(Bitmap bitmap, Map<String, String> dialog) {
        showQr(bitmap);
        refreshContentTip(dialog);
    }

    @Override
    public void loginSuccess() {
        showLoginSuccess();
    }

    @Override
    public void loginFail() {
        showLoginFail();
        delayRefreshQr();
    }

    @Override
    public void wxFail(int code, String text) {
        showWxFail(code, text);
        delayRefreshQr();
    }

    @Override
    public void qrInvalid() {
        // Unlike the failure callbacks, an invalid code schedules no automatic retry.
        showQrInvalid();
    }


    @Override
    public int getLoginType() {
        return loginType;
    }

    @Override
    public void refreshQrCode() {
        presenter.refresh();
    }

    @Override
    public void show(DataChannel channel, String sceneName) {
        this.sceneName = sceneName;
        loadPic();
        animation(loginType != 10);
        setLoginType(10);
        rootView.setVisibility(View.VISIBLE);
        // Repeated shows without a hide in between only make the views visible again and do not
        // ask the presenter for a new code.
        if (!shown) {
            sendScanQr();
            presenter.display(this.sceneName, channel);
        }
        refreshContentTip(WxLoginManager.getInstance().getQRInfo(loginType));
        shown = true;
    }

    @Override
    public boolean requestFocus() {
        return true;
    }

    private void animation(boolean invisible) {
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
        // Cancels a pending retry so that no refresh runs while the panel is hidden.
        rootView.removeCallbacks(refreshRunnable);
        stopScanQrAnimation();
        // The presenter's hide runs only if the panel was shown. Resetting shown lets the next show
        // request a new code.
        if (shown) {
            if (presenter != null) {
                presenter.hide();
            }
        }
        shown = false;
    }

    public boolean isShow() {
        return shown;
    }

    @Override
    public void hideAll() {

    }

}
