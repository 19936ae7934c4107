/*
 * A full-width popup menu with two labelled buttons and a third button whose text stays as in the
 * layout, shown with a slide-in animation. Each show override dims the host Activity's window to
 * alpha 0.7, and dismiss restores it to 1.0, so showing must go through these overrides for the
 * dimming to stay in step. When a listener is set, a click dismisses the menu and reports the
 * button as position 0, 1 or 2.
 */
package reconstruction.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garratia.sun.R;

public class BottomMenuView extends PopupWindow implements android.view.View.OnClickListener {
	protected OnMenuItemClickListener mMenuClickListener;
	private PopupWindow.OnDismissListener mDismissListener;
	/**
	 * Number of labels the menu needs; entries 0 and 1 label the first two buttons.
	 */
	private final static int ARRAY_LENGTH = 2;

	/**
	 * 底部菜单
	 * 
	 * @param context
	 *            上下文
	 * @param strRes
	 *            字符资源文件ID数组 数组长度必须为2
	 */
	public BottomMenuView(Context context, int[] strRes) {
		// The exception is thrown and caught at once, so a wrong length only prints a stack trace
		// and construction continues.
		if (strRes == null || strRes.length != ARRAY_LENGTH) {
			try {
				throw new Exception("array  length must be 2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each resource ID is resolved to its string in order, giving the two button labels.
		String[] strings = new String[strRes.length];
		for (int i = 0; i < strRes.length; i++) {
			strings[i] = context.getString(strRes[i]);
		}
		initView(context, strings);
	}

	/**
	 * 底部菜单
	 * 
	 * @param context
	 *            上下文
	 * @param strArray
	 *            字符资源数组 数组长度必须为2
	 */
	public BottomMenuView(Context context, String[] strArray) {
		if (strArray == null || strArray.length != ARRAY_LENGTH) {
			try {
				throw new Exception("array  length must be 2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initView(context, strArray);
	}

	private void initView(Context context, String[] strArray) {
		// Inflated with no parent, so the layout's root size parameters do not apply; the width
		// and height are set on the popup below.
		View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_menu_layout, null);
		Button mFirstButton = (Button) contentView.findViewById(R.id.bottom_menu_first);
		Button mSecondButton = (Button) contentView.findViewById(R.id.bottom_menu_second);
		Button mLastButton = (Button) contentView.findViewById(R.id.bottom_menu_last);
		mFirstButton.setText(strArray[0]);
		mSecondButton.setText(strArray[1]);
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.bottom_menu_animstyle);

		// 设置动画
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -0.8F, Animation.RELATIVE_TO_SELF, 0.0F);
		localTranslateAnimation.setInterpolator(new DecelerateInterpolator());
		localTranslateAnimation.setDuration(300L);
		getContentView().setAnimation(localTranslateAnimation);

		// Outside touch, focus and a non-null background together let the popup close on a tap
		// outside it or on back.
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mFirstButton.setOnClickListener(this);
		mSecondButton.setOnClickListener(this);
		mLastButton.setOnClickListener(this);
	}

	/**
	 * 显示
	 * 
	 * @param anchor
	 */
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		isShowLayer(true);
	}

	/**
	 * 显示
	 * 
	 * @param anchor
	 * @param xoff
	 * @param yoff
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		isShowLayer(true);
	}

	/**
	 * 显示
	 * 
	 * @param anchor
	 * @param xoff
	 * @param yoff
	 * @param gravity
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		isShowLayer(true);
	}

	/**
	 * 显示
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		isShowLayer(true);
	}

	/**
	 * Sets the host window to alpha 0.7 when shown and 1.0 when hidden; nothing happens if the
	 * content view's context is not an Activity.
	 */
	protected void isShowLayer(boolean isShow) {
		Context context = getContentView().getContext();
		if (context != null && context instanceof Activity) {
			Window window = ((Activity) context).getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = isShow ? 0.7f : 1.0f;
			window.setAttributes(lp);
		}
	}

	public void onClick(View v) {
		// Without a listener, a click neither dismisses the menu nor reports anything.
		if (mMenuClickListener != null) {
			// Dismissing first restores the window's full alpha before the listener runs.
			dismiss();
			switch (v.getId()) {
			// Positions follow the buttons' order: first 0, second 1, last 2.
			case R.id.bottom_menu_first:
				mMenuClickListener.onClick(v, 0);
				break;
			case R.id.bottom_menu_last:
				mMenuClickListener.onClick(v, 2);
				break;
			case R.id.bottom_menu_second:
				mMenuClickListener.onClick(v, 1);
				break;
			}
		}
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		super.setOnDismissListener(dismissListener);
		mDismissListener = dismissListener;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		mMenuClickListener = menuItemClickListener;
	}

	public void dismiss() {
		// Each dismiss call made through this override restores full window alpha.
		super.dismiss();
		isShowLayer(false);
	}

	public interface OnMenuItemClickListener {
		void onClick(View view, int position);
	}
}
