/*
 * Maps XListView-style method names onto SingleLayoutListView; each one forwards to the matching
 * superclass method with no extra logic.
 */
package com.alririo.myview;

import android.content.Context;
import android.util.AttributeSet;

import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * 下拉刷新、上拉加载的列表（XListView 的接口名），功能同 SingleLayoutListView
 */
public class XListViews extends SingleLayoutListView {

	/** onRefresh / onLoadMore 回调 */
	public interface IXListViewListener extends OnRefreshAndLoadListener {
	}

	public XListViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
		setCanRefresh(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		setCanLoadMore(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		setOnRefreshAndLoadListener(listener);
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		onLoadMoreComplete();
	}

	/** 头部显示的最近刷新时间 */
	public void setRefreshTime(String time) {
		// Only stores the text; the header shows it the next time its state becomes pull, release
		// or refreshing.
		mRefreshTime = time;
	}
}
