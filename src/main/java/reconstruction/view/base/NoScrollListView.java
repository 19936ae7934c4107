/*
 * Only forwards the three standard view constructors to the same-named list view superclass and
 * adds no behaviour.
 */
package reconstruction.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 com.garratia.sun.custom.NoScrollListView 相同（按全部内容的高度显示、自身不滚动），供本包的调用方使用
 */
public class NoScrollListView extends com.garratia.sun.custom.NoScrollListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
