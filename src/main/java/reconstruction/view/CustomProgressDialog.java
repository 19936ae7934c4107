/*
 * A loading dialog whose image spins while the dialog has window focus. createDialog keeps one
 * static instance and hands it back again when it is asked with the same context. Dismissing that
 * instance clears both static fields, so the next call builds a fresh dialog. setMessage writes
 * the text shown with the spinner.
 */
package reconstruction.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

public class CustomProgressDialog extends Dialog {

	private static Context context = null;
	private static CustomProgressDialog customProgressDialog = null;
	private Animation mAnimation;

	public CustomProgressDialog(Context context) {
		super(context);
		init(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		CustomProgressDialog.context = context;
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_dialog_rotation_anim);
	}

	public static CustomProgressDialog createDialog(final Context context) {
		// The instance is reused only for the same context object; any other context builds a new
		// dialog and replaces the static one.
		if (CustomProgressDialog.context == context) {
			if (customProgressDialog != null) {
				return customProgressDialog;
			}
		}
		CustomProgressDialog.context = context;

		customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.custom_progress_dialog);
		// Centers the dialog on screen.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}

	/**
	 * Starts the spin when the dialog gains focus and stops it when focus is lost; without a
	 * loadingImageView in the layout, nothing happens.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (imageView == null) {
			return;
		}
		if (hasFocus) {
			imageView.startAnimation(mAnimation);
		} else {
			cancelAnimation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A dialog built with a public constructor also becomes the static instance once it
		// starts.
		customProgressDialog = this;
	}

	public void dismiss() {
		super.dismiss();
		// Only the dialog held in the static field clears it, so dismissing an older dialog leaves
		// a newer one in place.
		if (customProgressDialog == this) {
			customProgressDialog = null;
			context = null;
		}
		cancelAnimation();
	}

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
	 * 
	 * [Summary] setTitile 标题
	 * 
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * 设置提示msg
	 * 
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// Returns this whether or not the message view exists, so that calls can be chained.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}
}
