/*
 * Shows a popup at the bottom of the screen with two choice buttons and a cancel button, and
 * forwards each choice to a listener. The constructor casts the context to Activity and keeps the
 * id of a root view. show inflates the layout and sizes the popup to full screen width and about a
 * third of the screen height. It then places the popup at the bottom right of that root view and
 * wires the buttons. Every button and any touch outside the popup dismisses it.
 */
package com.alririo.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garratia.sun.R;

@Deprecated
public class PopWindow {
	/**
	 * Id of a view in the activity's current layout, used as the parent for showAtLocation, so
	 * show must be called after that layout is set.
	 */
	private int root_id;

	private Activity act;

	private PopWindowListener listener;
	
	public PopWindow(Context con, int root_id, PopWindowListener listener) {
		super();
		// A context that is not an Activity throws ClassCastException here.
		act = (Activity) con;
		this.root_id = root_id;
		this.listener = listener;
	}

	public interface PopWindowListener {
		public abstract void getpicture();

		public abstract void getphoto();
	}

	public void show() {
		View v = act.getLayoutInflater().inflate(R.layout.picture_layout, null);

		final PopupWindow window = new PopupWindow(v,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//动画效果
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		
		WindowManager wm = (WindowManager) act.getSystemService(act.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth();  
		int height =wm.getDefaultDisplay().getHeight(); 
		window.setWidth(width);
		// A third of the display height plus 30 pixels, e.g. 1920 / 3 + 30 = 670.
		window.setHeight(height / 3 + 30);
		
		// Outside-touchable lets touches outside the popup reach the interceptor below as
		// ACTION_OUTSIDE.
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x7f757575));
		// 绘制在根布局的右下角
		window.showAtLocation((View) act.findViewById(root_id), Gravity.BOTTOM
				| Gravity.RIGHT, 0, 0);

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

		Button take_picture = (Button) v.findViewById(R.id.per_picture);
		take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the callback; listener is not null-checked, so the
				// constructor must receive a non-null one.
				window.dismiss();
				listener.getpicture();
			}
		});
		Button take_photo = (Button) v.findViewById(R.id.per_photo);
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				listener.getphoto();
			}
		});
		Button cancle = (Button) v.findViewById(R.id.per_cancel_button);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

	}
}
