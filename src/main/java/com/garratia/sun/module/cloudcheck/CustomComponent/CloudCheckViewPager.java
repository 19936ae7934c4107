/*
 * Wraps a ViewPager whose fragment adapter is created on the first setViewPagerAdapter call and
 * then reused.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.garratia.sun.module.index.eye.ViewPagerAdapter;

public class CloudCheckViewPager extends ViewPager {
	private ViewPagerAdapter adapter;

	public CloudCheckViewPager(Context context) {
		this(context,null);
	}

	public CloudCheckViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Later calls keep the first FragmentManager and only swap the fragment array before
	 * notifying, so fm is read only on the first call.
	 */
	public void setViewPagerAdapter(FragmentManager fm, Fragment[] fragmentList) {
		if (adapter == null) {
			adapter = new ViewPagerAdapter(fm, fragmentList);
			setAdapter(adapter);
		} else {
			adapter.setList(fragmentList);
			adapter.notifyDataSetChanged();
		}
	}
}
