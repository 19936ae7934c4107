/*
 * An EditText that reads a boolean styleable attribute at inflation. Only the constructors that
 * get an AttributeSet read it; the Context-only constructor keeps the standard background.
 */
package reconstruction.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garratia.sun.R;

/**
 * 输入框：属性 defaultFrameVisible 为 false 时不显示默认的输入框边框（背景）
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
		// The default of true keeps the background when the attribute is absent.
		if (!a.getBoolean(R.styleable.CustomEditText_defaultFrameVisible, true)) {
			setBackgroundDrawable(null);
		}
		// The TypedArray is recycled once read, because the platform pools these arrays.
		a.recycle();
	}
}
