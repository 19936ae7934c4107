/*
 * A modal confirm dialog with a title, a message, and left and right buttons. Back and outside
 * touches do not close it, so a button press is the way out. Either button dismisses the dialog
 * and, when a listener is set, reports which side was pressed.
 */
package reconstruction.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garratia.sun.R;

public class DoubleButtonDialog extends Dialog implements android.view.View.OnClickListener {

	protected OnButtonClickListener mClickListener;
	private TextView mLeftButton;
	private TextView mRightButton;
	private TextView mPromptContentTV;
	private TextView mPromptTitleTV;
	/**
	 * Default message until a constructor or setPromptContent replaces it.
	 */
	private CharSequence mPromptContent = "提示内容";
	/**
	 * Overwritten in initView with the R.string.prompt text.
	 */
	private CharSequence mPromptTitle = "提示";

	public DoubleButtonDialog(Context context) {
		super(context, R.style.dialogUpload);
		initView(context);
	}

	/**
	 * Runs after initView, so the given title and message replace the resource title and the
	 * default message.
	 */
	public DoubleButtonDialog(Context context, CharSequence title, CharSequence PromptContent) {
		this(context);
		mPromptTitle = title;
		mPromptContent = PromptContent;
		mPromptContentTV.setText(mPromptContent);
		mPromptTitleTV.setText(mPromptTitle);
	}

	/**
	 * Keeps the resource title and shows the given message text.
	 */
	public DoubleButtonDialog(Context context, CharSequence PromptContent) {
		this(context);
		mPromptContentTV.setText(PromptContent);
	}

	private void initView(Context context) {
		View mLayoutView = LayoutInflater.from(context).inflate(R.layout.custom_double_button_dialog_layout, null);
		setContentView(mLayoutView);
		mPromptContentTV = (TextView) mLayoutView.findViewById(R.id.double_button_dialog_message);
		mPromptTitleTV = (TextView) mLayoutView.findViewById(R.id.double_button_dialog_title);
		mLeftButton = (TextView) mLayoutView.findViewById(R.id.double_button_dialog_left_btn);
		mRightButton = (TextView) mLayoutView.findViewById(R.id.double_button_dialog_right_btn);
		mPromptTitle = context.getResources().getString(R.string.prompt);
		mPromptTitleTV.setText(mPromptTitle);
		mPromptContentTV.setText(mPromptContent);
		// With both turned off, the dialog closes only through its two buttons.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
	}

	public void setLeftButton(CharSequence text) {
		mLeftButton.setText(text);
	}

	public void setRightButton(CharSequence text) {
		mRightButton.setText(text);
	}

	public CharSequence getPromptTitle() {
		return mPromptTitle;
	}

	public void setPromptTitle(CharSequence title) {
		this.mPromptTitle = title;
		mPromptTitleTV.setText(title);
	}

	public CharSequence getPromptContent() {
		return mPromptContent;
	}

	public void setPromptContent(CharSequence mPromptContent) {
		this.mPromptContent = mPromptContent;
		mPromptContentTV.setText(mPromptContent);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.mClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed on every click, even when no listener is set.
		dismiss();
		if (mClickListener != null) {
			switch (v.getId()) {
			case R.id.double_button_dialog_left_btn:
				mClickListener.onLeftButtonClick(v);
				break;
			case R.id.double_button_dialog_right_btn:
				mClickListener.onRightButtonClick(v);
				break;

			}
		}
	}

	/**
	 * Callbacks for the two buttons; each runs after the dialog has been dismissed.
	 */
	public interface OnButtonClickListener {

		public void onLeftButtonClick(View v);

		public void onRightButtonClick(View v);
	}

}
