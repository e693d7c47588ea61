/*
 * Presents a four-column number pad that reports its keys, and the matching hardware keys, to a
 * KeyClickListener as numeric key ids. NumberPadAdapter supplies the cells and reports clicks and
 * focus changes, which both update selectedPosition. The shared keyListener handed to the adapter
 * turns digit and delete presses into the same ids as the on-screen keys. A D-pad left press while
 * selectedPosition is 0, 4 or 8 goes to the OnLeftListener instead.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.home.view.MenuTimeoutHandler;

import unnamed.NumberPadAdapter;

public class KeyView extends RecyclerView {
	
	
	private KeyClickListener keyClickListener;
	
	private OnLeftListener discardFocusListener;
	
	/**
	 * Read by keyListener to decide whether a left press leaves the pad; a click sets it from the
	 * adapter position, a focus change from the key argument.
	 */
	private int selectedPosition = 0;
	
	public KeyView(Context context) {
		this(context,null);
	}
	
	private void keyboardItemClick(int keyId){
		if(keyClickListener != null){
			keyClickListener.onClick(keyId);
		}
	}
	
	public KeyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public KeyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//监听了左键,如果在第一列，则会消耗此次keydown
		setLayoutManager(new GridLayoutManager(context, 4));
		// keyListener is a field initializer, which runs after super() returns and before this
		// line, so the adapter receives a non-null listener.
		final NumberPadAdapter adapter = new NumberPadAdapter(context, keyListener);
		this.setAdapter(adapter);
		adapter.setOnItemClickListener(new NumberPadAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position,int key) {
				selectedPosition = position;
				if(keyClickListener != null){
					keyClickListener.onClick(key);
				}
			}
		});
		
		adapter.setOnItemFocusChangeListener(new NumberPadAdapter.OnItemFocusChangeListener() {
			
			@Override
			public void onItemFocusChange(View view, int key, boolean hasFocus) {
				// The value stored here is the one keyListener later compares against 0, 4 and 8;
				// every focus move also restarts the menu timeout.
				selectedPosition = key;
				//重置超时
				MenuTimeoutHandler.getInstance().resetTimer();
			}
		});
	}
	
	
	View.OnKeyListener keyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction()!= KeyEvent.ACTION_DOWN){
				return false;//其他情况不处理
			}
			
			if(keyCode == KeyEvent.KEYCODE_0){
				// Hardware digits and delete use the same ids as the on-screen keys (1-9 are 10001-10009, 0 is 10010, delete 10011).
				keyboardItemClick(10010);
				return true;
			}
			else if(keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9){
				// Relies on KEYCODE_1 to KEYCODE_9 being consecutive; for example KEYCODE_5 gives
				// 10001 + 4 = 10005.
				keyboardItemClick(10001 + keyCode - KeyEvent.KEYCODE_1);
				return true;
			}else if(keyCode == KeyEvent.KEYCODE_DEL){//删除键
				keyboardItemClick(10011);
				return true;
			}
			
			// In a four-column grid, positions 0, 4 and 8 start the first three rows; returning
			// true consumes the left press even when no listener is set.
			if(selectedPosition == 0|| selectedPosition == 4 || selectedPosition == 8 ){
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					if(discardFocusListener != null ){
						discardFocusListener.onLeft();
					}
					return true;
				}
			}
			// Other keys, including left from any other column, fall through to default handling.
			return false;
		}
	};
	
	
	public void setDiscardFocus(OnLeftListener listener){
		this.discardFocusListener = listener;
	}
	
	@Override
	public void setOnKeyListener(OnKeyListener l) {
		super.setOnKeyListener(l);
	}
	
	/**
	 * 按键点击回调
	 *
	 */
	public interface KeyClickListener{
		void onClick(int keyCode);
	}
	
	public interface OnLeftListener{
		void onLeft();
	}
	
	public void setOnKeyboardItemClick(KeyClickListener l){
		this.keyClickListener = l;
	}
}
