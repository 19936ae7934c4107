/*
 * Contract for tab views that take a ViewPager page-change listener.
 */
package com.alririo.myview;

import android.support.v4.view.ViewPager;

interface ScrollableTab {
	void setOnPageChangeListener(ViewPager.OnPageChangeListener mPgListener);
}
