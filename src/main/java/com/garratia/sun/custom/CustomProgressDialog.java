/*
 * Shows a centered loading dialog with a rotating image, kept as one shared static instance.
 * createDialog reuses that instance for the same Context and builds a new one otherwise. onStart
 * makes any shown dialog the shared one, and dismiss clears it. The rotation starts when the
 * window gains focus and is cancelled on focus loss, hide and dismiss. setMessage writes into the
 * shared instance, not necessarily the one it is called on.
 */
package com.garratia.sun.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

/**
 * 自定义的进度条dialog
 * 
 * 
 */
public class CustomProgressDialog extends Dialog {
	/**
	 * One shared instance. createDialog returns it again while it is called with the same Context
	 * object, compared by reference, until the dialog is dismissed.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	/**
	 * Context of the last constructed dialog or createDialog call; reset to null when the shared
	 * dialog is dismissed.
	 */
	private static  Context context = null;
	
	private Animation mAnimation;
	public CustomProgressDialog(Context context) {
		super(context);

		init(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);

		init(context);
	}

	/**
	 * 
	 * @param contxt
	 *            : 上下文对象
	 */
	private void init(Context contxt) {
		context = contxt;
		
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_dialog_rotation_anim );
	}

	
	public static CustomProgressDialog createDialog(Context contxt) {
		
		// Example: two calls with the same Activity return one object, while a call with another
		// Activity builds a new dialog and replaces the shared reference.
		if(context == contxt && customProgressDialog!=null){
			return customProgressDialog;
		}else{
			context = contxt;
		}
		customProgressDialog  = new CustomProgressDialog(contxt, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		return customProgressDialog;
	}
	

	

	// 对话框窗口获取或失去焦点时被调用：获得焦点时开始动画，失去焦点时取消动画
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (customProgressDialog == null)
		{
			return;
		}
		
		//查找控件Id
		ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView);
		
		if(hasFocus)
		{
			imageView.startAnimation(mAnimation);
		}
		else
		{
			cancelAnimation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		customProgressDialog = this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (customProgressDialog == this) {
			customProgressDialog = null;
			context = null;
		}

		cancelAnimation();
	}
	
	@Override
	public void hide() {
		super.hide();
		
		cancelAnimation();
	}
	
	private void cancelAnimation() {
		if (mAnimation != null) {
			 mAnimation.cancel();
		}
	}

	/**
	 * Returns the shared instance without setting any title.
	 */
	public CustomProgressDialog  setTitile(String strTitle) {
		return customProgressDialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
}
