/*
 * A GridView that draws divider lines, inheriting all of that from DrawDividerLineGridView and
 * adding no behaviour of its own.
 */
package com.alririo.myview;

import android.content.Context;
import android.util.AttributeSet;

import reconstruction.view.base.DrawDividerLineGridView;

/**
 * 带分隔线的 GridView，即 reconstruction.view.base.DrawDividerLineGridView
 */
public class CustomLineGridView extends DrawDividerLineGridView {

	/**
	 * Passes the platform gridViewStyle attribute as the default style when inflated from XML.
	 */
	public CustomLineGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public CustomLineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
