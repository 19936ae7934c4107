/*
 * Hosts four fixed fragment pages in a ViewPager that ignores touch input, so pages change only
 * when code calls setCurrentItem. setFragments creates the page fragments, wraps them in a
 * FragmentPagerAdapter and shows the first page.
 */
package reconstruction.view.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import reconstruction.controller.main.address.AddressBookFragment;
import reconstruction.controller.main.chat.ChatFragment;
import reconstruction.controller.main.index.IndexFragment;

public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		this(context, null);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFragments(FragmentManager fm){
		Fragment[] mFragments;
		Fragment indexFragment = new IndexFragment();
		Fragment chatFragment = new ChatFragment();
		Fragment addressBookFragment = new AddressBookFragment();
		Fragment personalCenterFragment = new ChatFragment();
		// This array fixes the page order: positions 0 to 3, which getCount reports as 4.
		mFragments = new Fragment[]{indexFragment,chatFragment,addressBookFragment,personalCenterFragment};
		setAdapter(new MainPagerAdapter(fm,mFragments));
		setCurrentItem(0);
	}
	private class MainPagerAdapter extends FragmentPagerAdapter{
		private Fragment[] mFragments;

		public MainPagerAdapter(FragmentManager fm,Fragment[] fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			// The pager asks only for positions from 0 to getCount minus 1, so the array index
			// stays in range.
			return mFragments == null?null:mFragments[arg0];
		}

		@Override
		public int getCount() {
			return mFragments == null? 0 : mFragments.length;
		}
	}
	/**
	 * Returning false here and in onInterceptTouchEvent means the pager neither intercepts nor
	 * consumes swipes; touches are left to its children.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		//禁止Viewpager滑动
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//禁止Viewpager滑动
		return false;
	}
}
