/*
 * Only forwards the three standard view constructors to the same-named list view superclass and
 * adds no behaviour of its own.
 */
package reconstruction.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 com.alririo.myview.SingleLayoutListView 相同（下拉刷新、加载更多的 ListView），供本包的调用方使用
 */
public class SingleLayoutListView extends com.alririo.myview.SingleLayoutListView {

	public SingleLayoutListView(Context context) {
		super(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
