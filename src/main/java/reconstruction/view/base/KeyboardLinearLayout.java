/*
 * A LinearLayout that reports a keyboard state to one listener each time its height changes after
 * the first layout.
 */
package reconstruction.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 通过自身高度的变化判断软键盘弹出（变矮）与收起（变高）的 LinearLayout
 */
public class KeyboardLinearLayout extends LinearLayout {

	/** 键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** 键盘收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;

	private onKybdsChangeListener mListener;

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Holds a single listener; a later call replaces it, and null stops the reports.
	 */
	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, and that case is skipped so the initial sizing is not
		// reported. After that, any shrink counts as shown and any growth as hidden, whatever
		// caused the change.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
