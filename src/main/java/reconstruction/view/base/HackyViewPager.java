/*
 * Only forwards two constructors to the same-named pager superclass, so all behaviour comes from
 * that superclass.
 */
package reconstruction.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 com.garratia.sun.custom.HackyViewPager 相同（缩放图片时忽略 ViewPager 的触摸异常），供本包的调用方使用
 */
public class HackyViewPager extends com.garratia.sun.custom.HackyViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
