/*
 * Round avatar that inherits CircularImage's circle clipping. The one-argument constructor passes
 * null attributes so the view can be created in code.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.content.Context;
import android.util.AttributeSet;

import com.garratia.sun.module.cabinets.util.CircularImage;

/**
 * 圆形头像：与资料柜的 CircularImage 同为按内切圆裁剪的图片
 */
public class CloudCheckRoundImageView extends CircularImage {

	public CloudCheckRoundImageView(Context context) {
		this(context, null);
	}

	public CloudCheckRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
