/*
 * A dialog that shows the group's QR code image and closes on a tap outside the window or on the
 * image itself.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garratia.sun.R;

/**
 * 专家组二维码弹窗：显示 ecode_img，点击任意处关闭
 */
public class TwoDimensionCodeDialog extends Dialog {

	public TwoDimensionCodeDialog(Activity activity, int theme) {
		super(activity, theme);
		// The content view must be set before findViewById, which returns null here otherwise.
		setContentView(R.layout.two_dimension_code_dialog);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.ecode_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
