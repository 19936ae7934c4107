/*
 * A single-line TextView that paints a small triangle bitmap near its lower-right corner after
 * drawing its text. The bitmap and the corner inset are loaded once in the constructor that the
 * other constructors call.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garratia.sun.R;

public class TriangleIconTextView extends TextView {
    private Bitmap  mTriangleBitmap;
    private float mTriangleDimen;
    private Paint mPaint = new Paint();

    public TriangleIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTriangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lower_right_triangle_icon);
        mTriangleDimen = getResources().getDimension(R.dimen.sun_3);
        // Forced to a single line, whatever the attributes say.
        setSingleLine();

    }

    public TriangleIconTextView(Context context) {
        this(context, null);
    }

    public TriangleIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The triangle is drawn after the text so it sits on top, e.g. height 40, bitmap 12 and
        // inset 6 give y = 22.
        canvas.drawBitmap(mTriangleBitmap, getMeasuredWidth() - mTriangleBitmap.getWidth() - mTriangleDimen, getMeasuredHeight() - mTriangleBitmap.getHeight() - mTriangleDimen, mPaint);
    }
}
