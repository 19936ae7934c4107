/*
 * Builds a full-width popup menu from layout_custom_menu and returns it unshown for the caller to
 * display. The popup does not take focus, so back-key handling goes through backKeyListener on the
 * menu view, and every touch first passes through controlTL. The exit icon and the button
 * container report to the same menuListener, so the listener must check the clicked view to tell
 * them apart.
 */
package com.garratia.sun.custom;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garratia.sun.R;

/**
 * 手机菜单自定义
 * 
 * 
 */
public final class CustomMenu {
	private final static String TAG = "CustomMenu";

	public static PopupWindow getMenu(Activity act, View.OnClickListener menuListener, View.OnTouchListener controlTL,
			View.OnKeyListener backKeyListener) {

		// 从大view开始
		View menu = act.getLayoutInflater().inflate(R.layout.layout_custom_menu, null);
		PopupWindow popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		menu.setFocusableInTouchMode(true);

		// A background drawable lets the popup react to touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(controlTL);
		menu.setOnKeyListener(backKeyListener);

		Log.i(TAG, popupWindow.toString());

		ImageView exitItem = (ImageView) menu.findViewById(R.id.menu_item_exit);
		LinearLayout menu_button = (LinearLayout) menu.findViewById(R.id.button_out_menu);
		exitItem.setOnClickListener(menuListener);
		menu_button.setOnClickListener(menuListener);

		Log.i(TAG, popupWindow.toString());

		return popupWindow;
	}
}
