/*
 * A package-local name for SwipeListView that adds no behavior and declares only the
 * three-argument constructor, passing everything to the parent.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.util.AttributeSet;

import reconstruction.view.base.SwipeListView;

/**
 * 与 reconstruction.view.base.SwipeListView 相同（左滑露出右侧视图、下拉刷新、加载更多），供本包的列表使用
 */
public class SwipeCloudCheckListView extends SwipeListView {

	public SwipeCloudCheckListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
