/*
 * A grid that reports its whole content height instead of scrolling itself.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容的高度显示、自身不滚动的 GridView（放在 ScrollView 中）
 */
public class EaseExpandGridView extends GridView {

	public EaseExpandGridView(Context context) {
		this(context, null);
	}

	public EaseExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size makes the grid measure every row and report the
		// full height. The shift keeps that size inside the 30-bit range a MeasureSpec can hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
