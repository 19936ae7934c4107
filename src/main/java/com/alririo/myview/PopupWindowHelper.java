/*
 * Shows a caller-built PopupWindow as a dropdown under a given view and keeps an indicator image
 * in step with it. AnimationUtil.To180Animation turns the image when the popup opens, and
 * To0Animation turns it back whenever the popup is dismissed. The caller owns the popup's content
 * and size, and context must be an Activity.
 */
package com.alririo.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garratia.util.AnimationUtil;

public class PopupWindowHelper {
	public void showPopWindow(final PopupWindow window, Context context, View view, final ImageView gif) {
		//popupwindow动画
		TranslateAnimation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.8f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		tAnimation.setInterpolator(new DecelerateInterpolator());
		tAnimation.setDuration(300);
		
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);  
		
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Outside touches are enabled before showing, so taps beyond the popup reach the
		// interceptor and dismiss it.
		window.showAsDropDown(view, 0, 0);
		Rect frame = new Rect();
		// A context that is not an Activity throws ClassCastException here.
		Activity act = (Activity) context;
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false; 
			}
		});
		
		// Runs on every kind of close, whether outside touch, back key or an explicit dismiss, so
		// the image is turned back each time.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				AnimationUtil.To0Animation(gif);
			}
		});

		AnimationUtil.To180Animation(gif);
	}
}
