/*
 * A pager adapter that shows a Fragment array in order.
 */
package com.garratia.sun.module.index.eye;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 按数组顺序显示一组 Fragment 的页面适配器；setList 换成另一组后 notifyDataSetChanged 即重建各页
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	private Fragment[] fragments;

	public ViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public void setList(Fragment[] fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		// A null array gives zero pages.
		return fragments == null ? 0 : fragments.length;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager drop and re-request all pages on
		// notifyDataSetChanged, so a replaced array takes effect. The cost is that unchanged pages
		// are rebuilt too.
		return POSITION_NONE;
	}
}
