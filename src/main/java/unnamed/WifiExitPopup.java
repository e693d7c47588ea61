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
        // Only a LiveMainActivity is accepted. Any other Activity fails this cast.
        liveMainActivity = (LiveMainActivity) activity;
        setlayout();
    }

    private void setlayout() {
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(2131492927, null);
        cancel = contentView.findViewById(2131296364);
        wifi = contentView.findViewById(2131296652);
        cancel.setText(2131689534);
        wifi.setText(2131689591);
        info = contentView.findViewById(R.id.info);
        info.setText(2131689590);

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
            // Guards against devices with no screen for this settings action.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles remote keys passed in by the caller. Left and right move focus and swap the text
     * colors that mark the selection.
     */
    public void handeKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //向左
            case KeyEvent.KEYCODE_DPAD_LEFT:
                cancel.requestFocus();
                cancel.setTextColor(activity.getResources().getColor(2131034366));
                wifi.setTextColor(activity.getResources().getColor(2131034158));
                break;
            //向右
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                wifi.requestFocus();
                cancel.setBackground(activity.getResources().getDrawable(2131165332));
                wifi.setTextColor(activity.getResources().getColor(2131034366));
                cancel.setTextColor(activity.getResources().getColor(2131034158));
                break;
            //返回
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                if (liveMainActivity != null) {
                    liveMainActivity.exitApp();
                }
                break;
            // Confirm always exits the app. The wifi settings screen is launched first, and only
            // when the wifi button has focus.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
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
            case 2131296364:
                dismiss();
                break;
            case 2131296652:
                dismiss();
                goWifiSetting();
                break;
        }
    }

    /**
     * The popup is shown before focus moves, so cancel becomes the default selection.
     */
    public void showCenter(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
        cancel.requestFocus();
        cancel.setTextColor(activity.getResources().getColor(2131034366));
        cancel.setBackground(activity.getResources().getDrawable(2131558412));
    }
}
