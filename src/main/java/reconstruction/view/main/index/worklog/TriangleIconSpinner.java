/*
 * A Spinner with a rounded gray frame background that paints an optional left bitmap and a small
 * triangle bitmap near its lower-right corner, on top of its usual content. Every constructor
 * leads to the four-argument one. That constructor reads the left drawable from the styled
 * attribute, decodes the triangle and reads the corner inset.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Spinner;

import com.garratia.sun.R;

public class TriangleIconSpinner extends Spinner {
    private Bitmap  mTriangleBitmap, mLeftBitmap;
    private float mTriangleDimen;
    private Paint mPaint = new Paint();

    public TriangleIconSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TriangleIconSpinner);
        // Index 0 of the styleable; a non-null drawable must be a BitmapDrawable, or the cast
        // throws.
        Drawable leftDrawable = typedArray.getDrawable(0);
        if(leftDrawable != null){
            mLeftBitmap = ((BitmapDrawable) leftDrawable).getBitmap();
        }
        // The TypedArray is recycled once the drawable has been read.
        typedArray.recycle();

        mTriangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lower_right_triangle_icon);
        mTriangleDimen = getResources().getDimension(R.dimen.sun_3);
        setBackgroundResource(R.drawable.radious_gray_frame_background);
    }

    public TriangleIconSpinner(Context context) {
        this(context, null);
    }

    public TriangleIconSpinner(Context context, int mode) {
        this(context, null, 0, mode);
    }

    public TriangleIconSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleIconSpinner(Context context, AttributeSet attrs, int defStyle) {
        // Without an explicit mode, the spinner uses dropdown mode.
        this(context, attrs, defStyle, MODE_DROPDOWN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Logs the measured width and clip left on every draw.
        Log.i("tag", "" + getMeasuredWidth() + "=====left===>>" + canvas.getClipBounds().left);
        if(mLeftBitmap != null){
            // Drawn at the left padding and centred vertically, e.g. height 41 and bitmap 20 give
            // y = 21 / 2 = 10 by integer division.
            canvas.drawBitmap(mLeftBitmap, getPaddingLeft(), (getMeasuredHeight() - mLeftBitmap.getHeight() ) / 2, mPaint);
        }
        // Inset from the right and bottom edges by mTriangleDimen, e.g. width 200, bitmap 12 and
        // inset 6 give x = 182.
        canvas.drawBitmap(mTriangleBitmap, getMeasuredWidth() - mTriangleBitmap.getWidth() - mTriangleDimen, getMeasuredHeight() - mTriangleBitmap.getHeight() - mTriangleDimen, mPaint);
    }
}
