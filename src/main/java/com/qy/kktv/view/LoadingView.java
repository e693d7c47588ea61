/*
 * Inflated loading panel that shows a title and a live speed reading. startSpeed links the view's
 * speed label to the shared SpeedMonitor singleton and starts or stops it.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.SpeedMonitor;

public class LoadingView extends FrameLayout {

	private TextView titleText = null;
	private TextView speedText = null;
	private SpeedMonitor speedMonitor = SpeedMonitor.getInstance();
	private Context context = null;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// attachToRoot true places the inflated children directly under this FrameLayout, so
		// findViewById below can find the two labels.
		LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, this, true);
		titleText = findViewById(R.id.loading_text);
		speedText = findViewById(R.id.loading_speed);
	}

	/**
	 * 显示缓冲速度进度
	 * @param isShow
	 */
	public void startSpeed(boolean isShow) {
		if (isShow) {

			// The callback writes each reported speed string into speedText; it is set before
			// monitoring begins.
			speedMonitor.setCallSpeed(new SpeedMonitor.SpeedCallback() {
				@Override
				public void updateSpeed(String speed) {
					if (speedText != null) {
						speedText.setText(speed + "");
					}
				}
			});

			speedMonitor.startSpeedMonitor(context);
		} else {
			speedMonitor.stopSpeedMonitor();
		}
	}

    public void updateText(String tip, String link) {
        // The title changes only when both tip and link are non-empty; link is not used otherwise.
        if (!TextUtils.isEmpty(tip) && !TextUtils.isEmpty(link)) {
            titleText.setText(tip);
        }
    }
}
