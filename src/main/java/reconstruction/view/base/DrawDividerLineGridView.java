/*
 * A GridView that draws divider lines over its children once they are drawn, using a paint
 * coloured from a resource. Only the three-argument constructor exists.
 */
package reconstruction.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.garratia.sun.R;

/**
 * 在格子之间画分隔线的 GridView：每格右边（最后一列除外）与下边（最后一行除外）各画一条线
 */
public class DrawDividerLineGridView extends GridView {

	private final Paint mPaint = new Paint();

	public DrawDividerLineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(getResources().getColor(R.color.line_base_color));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		int count = getChildCount();
		// getNumColumns can be AUTO_FIT (-1) before layout, and the modulo and division below need
		// columns > 0.
		if (columns <= 0 || count == 0) {
			return;
		}
		// rows counts visible children only. With 7 children in 3 columns there are 3 rows:
		// children 0 to 5 get bottom lines, and child 6 gets only a right line.
		int rows = (count + columns - 1) / columns;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// When i + 1 is a multiple of columns the child is in the last column, which gets no
			// right line.
			if ((i + 1) % columns != 0) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
			}
			if (i / columns < rows - 1) {
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mPaint);
			}
		}
	}
}
