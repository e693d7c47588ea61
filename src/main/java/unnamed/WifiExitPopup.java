/*
 * Full-screen popup that offers to open the system Wi-Fi settings, with a cancel button and a
 * settings button. Remote-control keys go to handeKeyEvent: left and right move focus and recolor
 * the two buttons, and back or enter end with the app exiting. Touch clicks go to onClick and only
 * dismiss the popup or open the settings. showCenter displays the popup with cancel focused.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.qy.kktv.LiveMainActivity;

/**
 * 退出提示 popup，可进入wifi设置页面
 */

public class WifiExitPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private LiveMainActivity liveMainActivity;
    private View contentView;
    private TextView info;
    private Button wifi, cancel;

    public WifiExitPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        // The activity has to be a LiveMainActivity; any other type makes this cast throw.
        liveMainActivity = (LiveMainActivity) activity;
        setlayout();
    }

    private void setlayout() {
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.popup_wifi_exit, null);
        cancel = contentView.findViewById(R.id.wifi_popup_cancel);
        wifi = contentView.findViewById(R.id.wifi_popup_setting);
        cancel.setText(R.string.wifi_exit_cancel);
        wifi.setText(R.string.wifi_exit_setting);
        info = contentView.findViewById(R.id.info);
        info.setText(R.string.wifi_exit_info);

        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        bindEvent();
    }

    public void bindEvent() {
        cancel.setOnClickListener(this);
        wifi.setOnClickListener(this);
    }

    /**
     * 进入wifi设置页面
     */
    public void goWifiSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // startActivity throws when no screen handles this settings action; catching it keeps
            // the popup from crashing.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key codes without a case here are ignored.
     */
    public void handeKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //向左
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancel.requestFocus();
                cancel.setTextColor(activity.getResources().getColor(R.color.text_white));
                wifi.setTextColor(activity.getResources().getColor(R.color.text_unfocused));
                break;
            //向右
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                wifi.requestFocus();
                // Moving right also replaces the focused background that showCenter gave cancel
                // with the normal one.
                cancel.setBackground(activity.getResources().getDrawable(R.drawable.dialog_button_bg_normal));
                wifi.setTextColor(activity.getResources().getColor(R.color.text_white));
                cancel.setTextColor(activity.getResources().getColor(R.color.text_unfocused));
                break;
            //返回
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                if (liveMainActivity != null) {
                    liveMainActivity.exitApp();
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Confirm opens Wi-Fi settings only when that button holds focus, but it exits the
                // app in both cases, so confirming on cancel also closes the app.
                if (wifi.hasFocus()) {
                    goWifiSetting();
                }
                if (liveMainActivity != null) {
                    liveMainActivity.exitApp();
                }
                dismiss();
                break;
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi_popup_cancel:
                // A cancel click only dismisses, while confirming on cancel by key exits the app.
                dismiss();
                break;
            case R.id.wifi_popup_setting:
                dismiss();
                // Dismisses first, then starts the settings screen; the app is not exited on this
                // path.
                goWifiSetting();
                break;
        }
    }

    public void showCenter(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
        // Cancel gets focus and the highlighted look first, so it is the default choice; moving
        // right resets its background.
        cancel.requestFocus();
        cancel.setTextColor(activity.getResources().getColor(R.color.text_white));
        cancel.setBackground(activity.getResources().getDrawable(R.mipmap.btn_bg_focused));
    }
}
