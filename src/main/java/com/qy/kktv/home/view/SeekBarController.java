/*
 * A panel that wraps a seek bar and a play button for time-shift playback and forwards user
 * actions to its ControlHost. A finished seek goes to callback.seekTo and pulls focus back to the
 * bar, while an ongoing seek calls reset. A tap without movement, or a click on the play area,
 * toggles playback. init records whether the stream is live and then shows the bar with a base
 * time; changePlayState only swaps the play button icon.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.qy.kktv.R;
import com.qy.kktv.home.hk.BasePanel;
import com.qy.kktv.home.hk.ControlHost;

public class SeekBarController extends BasePanel {

	
	private SeekBarView seekBar;
	private View playButton;
	private boolean isLive;
	
	public SeekBarController(Context context, ControlHost callback, View baseView) {
		super(context, callback, baseView);
	}

	private void clickPlayButton(View view) {
		callback.changePlayState();
	}

	private void onSeekBarFocusChanged(View view, boolean hasFocus) {
		seekBar.onFocusChange(hasFocus);
	}

	/**
	 * Only a key-down of DPAD_UP is consumed, passing +1 to callback.overstepSeek. All other keys
	 * return false and fall through to the bar.
	 */
	private boolean onSeekBarKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			callback.overstepSeek(+1);
			return true;
		}
		return false;
	}

	@Override
	protected void initViews() {
		seekBar = view.findViewById(R.id.seekbar_view);
		playButton = view.findViewById(R.id.seekbar_play_button);
	}

	@Override
	protected void initListeners() {
		seekBar.setOnSeekListener(new SeekBarView.SeekListener() {

			@Override
			public void onSeekChanged(long base, long seekTo) {
				callback.seekTo(base, seekTo);
				// Focus is requested only when the bar does not already hold it, and requestFocus
				// does nothing while the panel is hidden.
				if(!seekBar.hasFocus()) {
					requestFocus();
				}
			}

			@Override
			public void onSeekChanging() {
				callback.reset();
			}

			@Override
			public void onSeekExceed() {
				// Instead of seeking, this shows a short toast saying that playback is already
				// live.
				Toast.makeText(context, "已经是直播中了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNoMoveTap() {
				callback.changePlayState();
			}
		});
		seekBar.setOnKeyListener((view, keyCode, event) -> onSeekBarKey(view, keyCode, event));
		seekBar.setOnFocusChangeListener((view, hasFocus) -> onSeekBarFocusChanged(view, hasFocus));
		view.findViewById(R.id.seekbar_play_click).setOnClickListener((view) -> clickPlayButton(view));
	}
	
	public void changePlayState(boolean isPlayWindow) {
		if(isPlayWindow) {
			playButton.setBackgroundResource(R.mipmap.ic_timeshift_pause);
		} else {
			playButton.setBackgroundResource(R.mipmap.ic_timeshift_play);
		}
	}
	
	/** 初始化进度条 */
	public void init(boolean isLive, long startTime, long endTime, long nowTime) {
		// isLive must be stored before show runs, because show picks the base value from it.
		this.isLive = isLive;
		show(startTime,endTime,nowTime);
	}
	
	public void requestFocus() {
		// After both focus requests, the host is told that this panel now holds focus.
		if(isShow()) {
			seekBar.requestFocus();
			seekBar.requestFocusFromTouch();
			callback.getFocus(this);
		}
	}
	
    public void loseFocus(boolean hasFocus) {
	}
    
	public void show(long startTime, long endTime, long nowTime){
		long base;
        if (isLive) {
            // Live streams get Long.MAX_VALUE as the base; other streams use the current
            // wall-clock time in milliseconds.
            base = Long.MAX_VALUE;
		} else {
            base = System.currentTimeMillis();
		}
		seekBar.show(startTime,endTime,base,nowTime);
	}

}
