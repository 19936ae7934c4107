/*
 * A ListView that offers each touch event to an OnScrollOverListener before handling it. On a
 * move, onMotionMove is asked first; if it declines, the view checks whether the list sits at its
 * top or bottom. It then calls the matching edge callback with the raw-Y change since the previous
 * event. Normal ListView handling runs only when the callback returns false.
 */
package com.garratia.components;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 把触摸事件交给 OnScrollOverListener（PullDownView）的 ListView：在顶部继续下拉、在底部继续上拉时回调，
 * 回调返回 true 时事件由它处理，列表本身不滚动
 */
public class ScrollOverListView extends ListView {
	private int mLastY;
	/** 底部的 footer 等不算作数据的项数 */
	private int mBottomPosition;
	private OnScrollOverListener mOnScrollOverListener;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public void setBottomPosition(int index) {
		mBottomPosition = index;
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen Y, so delta is not distorted when the view itself moves during the drag.
		int y = (int) ev.getRawY();
		boolean handled = false;
		if (mOnScrollOverListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handled = mOnScrollOverListener.onMotionDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = y - mLastY;
				int childCount = getChildCount();
				if (mOnScrollOverListener.onMotionMove(ev, delta)) {
					handled = true;
				} else if (childCount > 0) {
					// At top means position 0 is visible and its top has not scrolled above the
					// list padding.
					boolean atTop = getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
					// Example: with 21 items and mBottomPosition 1, first visible 12 and 9
					// children gives 21 >= 20; the last child must also end inside the bottom
					// padding.
					boolean atBottom = getFirstVisiblePosition() + childCount >= getCount() - mBottomPosition
							&& getChildAt(childCount - 1).getBottom() <= getHeight() - getPaddingBottom();
					if (atTop && delta > 0) {
						handled = mOnScrollOverListener.onListViewTopAndPullDown(ev, delta);
					} else if (atBottom && delta < 0) {
						handled = mOnScrollOverListener.onListViewBottomAndPullUp(ev, delta);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handled = mOnScrollOverListener.onMotionUp(ev);
				break;
			default:
				break;
			}
		}
		// Updated after every event, so delta is per event; the first move measures from the down
		// event.
		mLastY = y;
		return handled || super.onTouchEvent(ev);
	}

	/**
	 * 滚动越界的回调，返回 true 表示已处理该事件
	 */
	public interface OnScrollOverListener {
		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);

		/** 列表已在顶部仍向下拉，delta 为本次移动的像素（正） */
		boolean onListViewTopAndPullDown(MotionEvent ev, int delta);

		/** 列表已在底部仍向上拉，delta 为本次移动的像素（负） */
		boolean onListViewBottomAndPullUp(MotionEvent ev, int delta);
	}
}
