/*
 * Shows a two-button confirmation dialog with a title, a hint text and a checkbox, built from the
 * work_log_dialog_confirm_cancel layout. Every constructor calls initView, which inflates the
 * layout and writes mHintContent into the hint view. Constructors that take content therefore set
 * it first, and the others leave the hint empty. Callers attach text and listeners to the buttons
 * through the setters and read the checkbox state through isChecked.
 */
package com.garratia.sun.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garratia.sun.R;

/**
 * 自定义的Dialog，两边需要自定义点击事件，中间是显示的提示
 * 
 * 
 */
public class CustomDoubleButtonDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

	// 显示的提示
	private TextView mHintContentTV;
	// dialog的布局view
	private View mLayoutView;
	// 显示的提示内容
	private String mHintContent;
	//显示的提示内容的checkbox是否选中
	private boolean isChecked;
	

	public CustomDoubleButtonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		initView(context);
	}

	/**
	 * 
	 * @param context
	 * @param theme
	 *            显示样式
	 */
	public CustomDoubleButtonDialog(Context context, int theme) {
		super(context, theme);

		initView(context);
	}

	/**
	 * 
	 * @param context
	 * @param theme
	 *            显示样式
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	public CustomDoubleButtonDialog(Context context, int theme, String title, String content) {
		super(context, theme);

		// Must be set before initView, which copies it into the text view only once.
		mHintContent = content;

		initView(context);

		TextView titleTextView = (TextView) mLayoutView.findViewById(R.id.work_log_dialog_title_tv);
		titleTextView.setText(title);
	}

	/**
	 * 
	 * @param context
	 * @param theme
	 *            显示样式
	 * @param titleRes
	 *            标题
	 * @param contentRes
	 *            内容
	 */
	public CustomDoubleButtonDialog(Context context, int theme, int titleRes, int contentRes) {
		super(context, theme);

		mHintContent = context.getString(contentRes);

		initView(context);

		TextView titleTextView = (TextView) mLayoutView.findViewById(R.id.work_log_dialog_title_tv);
		titleTextView.setText(context.getString(titleRes));
	}

	/**
	 * @param context
	 *            : Context 上下文对象
	 */
	public CustomDoubleButtonDialog(Context context) {
		super(context, R.style.dialogUpload);

		initView(context);
	}

	private void initView(Context context) {
		mLayoutView = LayoutInflater.from(context).inflate(R.layout.work_log_dialog_confirm_cancel, null);
		setContentView(mLayoutView);

		mHintContentTV = (TextView) mLayoutView.findViewById(R.id.work_log_dialog_content_tv);
		mHintContentTV.setText(mHintContent);
		
		CheckBox mCheckBox = (CheckBox) mLayoutView.findViewById(R.id.work_log_dialog_check);
		// The listener is attached after inflation, so the box's initial state from the layout is
		// never reported and isChecked starts false.
		mCheckBox.setOnCheckedChangeListener(this);
				
		// Touches outside the dialog never close it.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Left is the layout's cancel button and right its confirm button. Each call looks the button
	 * up again and replaces its text and listener. Clicking does not dismiss the dialog by itself,
	 * so a listener that should close it must call dismiss.
	 */
	public void setOnLeftButtonClickListener(String text, android.view.View.OnClickListener listener) {
		Button mLeftButton = (Button) mLayoutView.findViewById(R.id.work_log_dialog_cancel_btn);
		mLeftButton.setText(text);
		mLeftButton.setOnClickListener(listener);
	}

	public void setOnLeftButtonClickListener(int textRes, android.view.View.OnClickListener listener) {
		Button mLeftButton = (Button) mLayoutView.findViewById(R.id.work_log_dialog_cancel_btn);
		mLeftButton.setText(getContext().getString(textRes));
		mLeftButton.setOnClickListener(listener);
	}

	public void setOnRightButtonClickListener(String text, android.view.View.OnClickListener listener) {
		Button mRightButton = (Button) mLayoutView.findViewById(R.id.work_log_dialog_confirm_btn);
		mRightButton.setText(text);
		mRightButton.setOnClickListener(listener);
	}

	public void setOnRightButtonClickListener(int textRes, android.view.View.OnClickListener listener) {
		Button mRightButton = (Button) mLayoutView.findViewById(R.id.work_log_dialog_confirm_btn);
		mRightButton.setText(getContext().getString(textRes));
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * Last value passed to onCheckedChanged; false until the box is first toggled.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.isChecked = isChecked;
		// Checking the box swaps the hint for a fixed warning text. Unchecking keeps that text
		// rather than restoring mHintContent.
		if(isChecked){
			 mHintContentTV.setText("如果上传原图图片单张大于两兆，可能会引起程序崩溃，是否继续上传？");
		}
		
	}

}
