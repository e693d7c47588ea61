/*
 * Hosts a share-code entry screen: it inflates a layout holding an intro panel, a CodeView of
 * digit boxes and a KeyView number pad, and wires them together. Key ids from the pad become
 * digits, deletions or a confirm check on the CodeView. Filling the last box passes the joined
 * code to AppContext.getShare. A left press from the pad's first column is relayed to the
 * DisFocusListener so the owner can move focus elsewhere.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.AppContext;

import unnamed.ToastUtil;

public class BuildAddView extends FrameLayout {
	
	private Context context;
	
	private View rootView;
	
	LinearLayout introLayout;
	
	CodeView codeView;
	
	KeyView keyView;
	
	private DisFocusListener disFocusListener;
	
	public BuildAddView(Context context) {
		this(context, null);
	}
	
	public BuildAddView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	//通知失去了焦点
	private void disFocus(){
		if(disFocusListener != null){
			disFocusListener.onDisFocus();
		}
	}
	
	public BuildAddView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		init();
	}
	
	private void initView(){
		// Inflating with attachToRoot false and then adding explicitly makes rootView the inflated
		// layout itself rather than this frame, so the findView lookups below search inside it.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_build, this, false);
		this.addView(rootView);
		
		introLayout = findView(rootView, R.id.layout_chanel_intro);
		
		codeView = findView(rootView, R.id.view_code);
		keyView = findView(rootView, R.id.view_key);
		
		// Fires only when addText fills the final box, so getText here returns one character per
		// box.
		codeView.setTextOperationListener(new CodeView.InputCompleteListener() {
			
			@Override
			public void inputComplete() {
				AppContext.getInstance().getShare(codeView.getText());
			}
		});
		setOnKey();
	}
	
	private void showUpanAddIntroduction(){
		introLayout.setVisibility(View.VISIBLE);
	}
	
	private void setNumberKeyBoardFocusable(boolean focusable){
		keyView.setFocusable(focusable);
	}
	
	private void setOnKey(){
		
		keyView.setOnKeyboardItemClick(new KeyView.KeyClickListener() {
			
			@Override
			public void onClick(int position) {
				// Ids 10001-10009 map to digits 1-9 and 10010 to 0; any id not listed leaves
				// clickValue empty, which addText ignores.
				String clickValue = "";
				switch (position) {
				case 10001:
					clickValue = "1";
					break;
				case 10002:
					clickValue = "2";
					break;
				case 10003:
					clickValue = "3";
					break;
				case 10004:
					clickValue = "4";
					break;
				case 10005:
					clickValue = "5";
					break;
				case 10006:
					clickValue = "6";
					break;
				case 10007:
					clickValue = "7";
					break;
				case 10008:
					clickValue = "8";
					break;
				case 10009:
					clickValue = "9";
					break;
					//删除
				case 10011:
					// On an empty code the delete key does nothing; deleteText would find no
					// filled box anyway.
					if (TextUtils.isEmpty(codeView.getText())) {
						return;
					}
					codeView.deleteText();
					return;
					//确定
				case 10012:
					String txt = codeView.getText();
					// Confirm does nothing further once the code has at least 6 digits, while
					// shorter or empty input only shows the format toast; with the default 7
					// boxes, 6 typed digits already pass this check.
					if(!TextUtils.isEmpty(txt )&&  txt.length()>=6) {
						return;
					}else {
						ToastUtil.show("输入格式有误\\n请重新输入5位数字分享码");
					}
					return;
				case 10010:
					clickValue = "0";
					break;
				}
				codeView.addText(clickValue);
			}
		});
		//丢失焦点
		keyView.setDiscardFocus(new KeyView.OnLeftListener() {
			
			@Override
			public void onLeft() {
				disFocus();
			}
		});
	}
	
	public void clearTxt() {
		codeView.clearText();
	}
	
	public void init(){
		codeView.clearText();
	}
	
	public void request(){
		// Focus moves to the number pad only while the intro panel is visible; otherwise the call
		// has no effect.
		if(introLayout.getVisibility() == View.VISIBLE){
			setNumberKeyBoardFocusable(true);
			keyView.requestFocus();
		}
		
	}
	
	public interface DisFocusListener{
		void onDisFocus();
	}
	
	public void setDisFocus(DisFocusListener listener){
		this.disFocusListener = listener;
	}
	
	/**
	 * Unchecked generic cast: the caller's assignment type picks E, so a wrong id and type pairing
	 * fails with ClassCastException at the call site, not inside this method.
	 */
	protected final <E extends View> E findView(View view,int id){
		return (E) view.findViewById(id);
	}
	
}
