/*
 * Shows a fixed row of single-character boxes that together form an entered code. Box count,
 * divider, text size and colour come from BuildView styleable attributes, and init builds that
 * many TextViews inside the inflated text_container. addText fills boxes left to right and
 * deleteText clears them right to left, so filled boxes stay a leading run and getText returns
 * them in order. The InputCompleteListener hears when the last box is filled.
 */
package com.qy.kktv.home.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.kktv.R;

public class CodeView extends FrameLayout {
	private LinearLayout textContainer;
	private TextView[] textViews;
	private int textCount;
	private Drawable divider;
	private float textSize;
	private int textColor;
	private InputCompleteListener operationListener;//监听输入完成

	public CodeView(Context context) {
		this(context, null);
	}

	public CodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.BuildView, defStyle, 0);
		// The box count defaults to 7 when unset.
		textCount = ta.getInteger(R.styleable.BuildView_codeLength, 7);
		divider = ta.getDrawable(R.styleable.BuildView_codeDivider);
		// The fallback size is the view_code_text_size dimension truncated to whole pixels;
		// initTextViews applies it as a raw pixel size.
		textSize = ta.getDimensionPixelSize(
				R.styleable.BuildView_codeTextSize,
				(int) context.getResources().getDimension(
						R.dimen.view_code_text_size));
		textColor = ta.getColor(R.styleable.BuildView_codeTextColor,
				Color.BLACK);
		// Recycling has to come after the last attribute read, since the TypedArray can't be used
		// after this.
		ta.recycle();

		LayoutInflater.from(context).inflate(R.layout.view_code, this);
		textContainer = findViewById(R.id.text_container);

		initTextViews(context);
	}

	private void initTextViews(Context context) {
		// Without a codeDivider attribute the container's divider is left unchanged.
		if (divider != null) {
			textContainer.setDividerDrawable(divider);
		}
		// The array length fixes how many characters the code can hold; a codeLength of 0 gives no
		// boxes, so addText never fires the listener.
		textViews = new TextView[textCount];

		for (int i = 0; i < textCount; i++) {
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(textColor);
			// Width and height both use text_box_width, which makes every box square.
			textView.setWidth((int) getResources().getDimension(
					R.dimen.text_box_width));
			textView.setHeight((int) getResources().getDimension(
					R.dimen.text_box_width));
			textView.setGravity(Gravity.CENTER);
			textViews[i] = textView;
			textContainer.addView(textView);
		}
	}

	//输入
	public void addText(String text) {
		// Only input of exactly one non-whitespace character is accepted, so null, "", " " or "12"
		// are all ignored.
		if (text == null || TextUtils.isEmpty( text.trim()) || text.length() !=1 ) {
			return;
		}
		// Scans for the first empty box; if every box is full the loop ends with no change and no
		// callback. Example with 7 boxes holding "123456": the digit goes into index 6, the last
		// box, so inputComplete fires.
		for (int i = 0; i < textViews.length; i++) {
			TextView textView = textViews[i];
			String currentText = textView.getText().toString().trim();
			if (TextUtils.isEmpty(currentText)) {
				textView.setText(text);
				if(i == textViews.length-1){
					if(operationListener!=null){
						operationListener.inputComplete();
					}
				}
				break;
			}
		}
	}

	//清空输入
	public void clearText() {
		for (int i = 0; i < textViews.length; i++) {
			TextView textView = textViews[i];
			textView.setText("");
		}
	}

	//删除
	public void deleteText() {
		// Scans from the end so the most recently added character is cleared first; with all boxes
		// empty nothing happens.
		for (int i = textViews.length - 1; i >= 0; i--) {
			TextView textView = textViews[i];
			String currentText = textView.getText().toString().trim();
			if (!TextUtils.isEmpty(currentText)) {
				textView.setText("");
				break;
			}
		}
	}
	//获取
	public String getText() {
		// Empty boxes contribute nothing, so the result length equals the number of filled boxes,
		// for example 3 after typing "123".
		StringBuffer text = new StringBuffer();
		for (TextView textView : textViews) {
			text.append(textView.getText().toString().trim());
		}
		return text.toString();
	}
	
	//输入监听
	public interface InputCompleteListener {
		void inputComplete();
	}
	//设置输入监听
	public void setTextOperationListener(InputCompleteListener l) {
		this.operationListener = l;
	}
}
