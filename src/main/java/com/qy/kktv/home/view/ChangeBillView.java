/*
 * Inflates a channel-info card and fills it with a channel name, a channel number and the title of
 * what is now airing. Child views are bound inside a try block; if inflation or lookup throws, the
 * error is logged and the remaining fields stay null. showInfo returns early when titleView is
 * null. On each call it hides the VIP icon, price and image and resets the text colours to white.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallemex.advertsdk.R;
import com.qy.kktv.PlayerMainActivity;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.LogUtil;

public class ChangeBillView extends FrameLayout {

	private TextView titleView, channelNumView, priceView, playingText;

	private ImageView vipIcon;
	private ScreenImageView screenImage;

	public ChangeBillView(Context context) {
		this(context, null, 0);
	}

	public ChangeBillView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context is cast to PlayerMainActivity, so any other context type throws inside the try
	 * and is only logged.
	 */
	public ChangeBillView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			LayoutInflater.from(context).inflate(R.layout.view_change_bill, this);
			PlayerMainActivity activity = (PlayerMainActivity) context;

			titleView = findViewById(R.id.channelName);
			channelNumView = findViewById(R.id.channelNum);
			vipIcon = findViewById(R.id.ico_vip);
			priceView = findViewById(R.id.viewPrice);
			screenImage = findViewById(R.id.image);
			playingText =findViewById(R.id.play_text);
			channelNumView.getPaint().setAntiAlias(true);
		} catch (Exception e) {
			LogUtil.v("fail bill xml:" + Log.getStackTraceString(e));
		}

	}

	/**
	 * Of the parameters, only channelName, channelNum and contents change what is displayed.
	 * Nothing changes when either the name or the number is empty.
	 */
	public void showInfo(String channelName, String channelNum, boolean isVip, String purchasePicUrl, String rePurchasePicUrl, YhContent[] contents) {
		ChannelPrefs.getInstance().getInt("KEY_USER");
		if (titleView == null)
			return;
		if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(channelNum)) {
			titleView.setText(channelName);
			channelNumView.setText(channelNum);
			// Numbers longer than three characters are squeezed horizontally: "1234" gets scale
			// 0.8, while "123" keeps 1.0. The scale is reset on every call because the same view
			// shows one channel after another.
			if (channelNumView.getText().toString().length()>3){
				channelNumView.setTextScaleX(0.8f);
			}else {
				channelNumView.setTextScaleX(1f);
			}
			vipIcon.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			screenImage.setVisibility(View.GONE);
			titleView.setTextColor(getResources().getColor(R.color.text_white));
			channelNumView.setTextColor(getResources().getColor(R.color.text_white));
			priceView.setTextColor(getResources().getColor(R.color.text_white));
			// The first entry of contents becomes the now-playing title. A null or empty array
			// falls back to fixed placeholder text.
			if (contents != null && contents.length >= 1) {
				YhContent yhContent = contents[0];
				playingText.setText("正在播出:" + yhContent.getTitle());
			} else {
				playingText.setText("正在播出:" + "精彩节目");
			}
		}

	}
}
