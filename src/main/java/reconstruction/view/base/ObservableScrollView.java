/*
 * A ScrollView that passes every scroll change to one optional listener, along with itself and the
 * new and previous offsets.
 */
package reconstruction.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ObservableScrollView extends ScrollView {

	private OnScrollViewListener mListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null stops the callbacks.
	 */
	public void setOnScrollViewListener(OnScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first, so the view's own scroll handling is finished before the listener sees
		// the new position.
		super.onScrollChanged(x, y, oldx, oldy);
		if (mListener != null) {
			mListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface OnScrollViewListener {
		void onScrollChanged(ObservableScrollView v, int x, int y, int oldx, int oldy);
	}
}
