/*
 * Draws a circular avatar: either a bitmap shown as a round drawable, or a filled color circle
 * with centered white text. The fill color comes from a ColorDrawable background or a random entry
 * of a ten-color palette. The image, background and text setters clear the competing source and
 * invalidate. Round drawables come from HeadIconCacheUtils under cacheKey, or under the view id
 * when no key is set. The image setters, setBackgroundColor and non-empty setText delete the
 * cacheKey entry, and onDraw picks the mode on every pass from getBackground, then getDrawable.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garratia.sun.R;

import java.util.Random;

import reconstruction.utils.HeadIconCacheUtils;

public class RoundTextView extends ImageView {

	Paint roundPaint = null;
	Paint mTextPaint = null;
	Paint mFramePanint = null;
	private Bitmap circleBitmap;
	private String cacheKey;
	private float circleFrameWid;
	private CharSequence mText;
	private int colorIndex = -1;
	private int mTextSize;
	private int defaultHei;
	private int defaultWid;
	private HeadIconCacheUtils iconCacheUtils;
	private boolean isShowFrame = false;
	/**
	 * There are ten entries and getRandomColorIndex returns 0 to 9, so a random index is always
	 * valid; an index passed to setRoundBackgound or setColorIndex must stay in that range.
	 */
	int[] colors = {
			R.color.cloud_check_qualification_header_color_3838b3,
			R.color.cloud_check_qualification_header_color_9f5ea2,
			R.color.cloud_check_qualification_header_color_5ebea5,
			R.color.cloud_check_qualification_header_color_58b2d4,
			R.color.cloud_check_qualification_header_color_e6a43c,
			R.color.cloud_check_qualification_header_color_9f81b9,
			R.color.cloud_check_qualification_header_color_4cbeca,
			R.color.cloud_check_qualification_header_color_5877b5,
			R.color.cloud_check_qualification_header_color_d87e3d,
			R.color.cloud_check_qualification_header_color_5fb85a };

	public RoundTextView(Context context) {
		this(context,null);
	}

	public RoundTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iconCacheUtils = HeadIconCacheUtils.getInstance(context);
		Drawable drawable = getBackground();
		roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A ColorDrawable background is copied into the fill paint. Any other background leaves
		// roundPaint's color unset and colorIndex at -1 until getColorIndex runs.
		if (drawable == null) {//如果没有设置background
			colorIndex = getRandomColorIndex();
			roundPaint.setColor(getResources().getColor(colors[colorIndex]));
		} else {
			if (drawable instanceof ColorDrawable) {
				roundPaint.setColor(((ColorDrawable) drawable).getColor());
			}
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundTextView);
		mText = typedArray.getText(R.styleable.RoundTextView_text);
		isShowFrame = typedArray.getBoolean(R.styleable.RoundTextView_isShowFrame, false);

		mTextSize = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_textSize, getResources().getDimensionPixelSize(R.dimen.sun_textsize_12));
		typedArray.recycle();

		// circleFrameWid stays 0 without a frame, so getRadius subtracts nothing. It must be set
		// before getFramePaint so the stroke gets this width.
		if (isShowFrame) {//如果显示边框，则取消图片放大
			setScaleType(ScaleType.CENTER_INSIDE);
			circleFrameWid = getResources().getDimension(R.dimen.sun_1);
			mFramePanint = getFramePaint();
		}else{
			setScaleType(ScaleType.CENTER_CROP);
		}
		mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(mTextSize);

		// This is the fallback size that getRadius uses while the view reports zero width or
		// height before layout.
		defaultHei = defaultWid = getResources().getDimensionPixelOffset(R.dimen.sun_50);
	}

	private Paint getFramePaint() {
		Paint paint;
		if (mFramePanint == null) {
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(circleFrameWid);
			paint.setStyle(Paint.Style.STROKE);
		} else {
			paint = mFramePanint;
		}
		return paint;
	}

	//使用int值设置backgroud
	public void setRoundBackgound(int random) {
		colorIndex = random;
		int roundColor = getResources().getColor(colors[random]);
		roundPaint.setColor(roundColor);
		// Dropping the background lets onDraw fall through to the image drawable or the colored
		// circle.
		setBackgroundDrawable(null);
		invalidate();
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int mTextSize) {
		this.mTextSize = mTextSize;
		mTextPaint.setTextSize(mTextSize);
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Deletes the cache entry under cacheKey before the image changes; setImageResource and
		// setImageURI do the same deletion.
		iconCacheUtils.delete(cacheKey);
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		iconCacheUtils.delete(cacheKey);
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		iconCacheUtils.delete(cacheKey);
		super.setImageURI(uri);
	}

	//随机设置backgroud
	public void setRoundBackgound() {
		setRoundBackgound(getRandomColorIndex());
	}

	private int getRandomColorIndex(){
		Random random = new Random();
		return random.nextInt(10);
	}

	/**
	 * Picks a random color lazily when none was chosen, which is the case when the view was built
	 * with a background, and applies it to the fill paint.
	 */
	public int getColorIndex() {
		if(colorIndex == -1){
			colorIndex = getRandomColorIndex();
			roundPaint.setColor(getResources().getColor(colors[colorIndex]));
		}
		return colorIndex;
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
		roundPaint.setColor(getResources().getColor(colors[colorIndex]));
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Only ColorDrawable and BitmapDrawable resources are applied; a color goes through
		// setBackgroundColor, and other drawable types are ignored.
		Drawable drawable = getResources().getDrawable(resid);
		if (drawable != null) {
			if (drawable instanceof ColorDrawable) {
				setBackgroundColor(((ColorDrawable) drawable).getColor());
			} else if (drawable instanceof BitmapDrawable) {
				setBackgroundDrawable(drawable);
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// The superclass is not called, so the view's background drawable stays as it was and the
		// color only fills the circle. Clearing the image lets onDraw draw that circle when no
		// bitmap background is set.
		setImageDrawable(null);
		iconCacheUtils.delete(cacheKey);
		roundPaint.setColor(color);
		invalidate();
	}

	public void setBackground(Bitmap bitmap) {
		// setText(null) clears the text but keeps the new round background, because empty text
		// skips the clearing branch of setText.
		setBackgroundDrawable(getRoundDrawable(bitmap, getRadius()));
		setText(null);
	}

	public void setText(CharSequence text) {
		// Non-empty text deletes the cache entry and removes the background; empty or null text
		// only replaces mText and redraws.
		if (!TextUtils.isEmpty(text)) {
			iconCacheUtils.delete(cacheKey);
			setBackgroundDrawable(null);
		}
		this.mText = text;
		invalidate();
	}

	private Drawable getRoundDrawable(Bitmap bitmap, int radius) {
		return iconCacheUtils.getRoundDrawable(TextUtils.isEmpty(cacheKey) ? String.valueOf(getId()) : cacheKey, bitmap, radius);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A non-null image clears the text. onDraw also passes through here when it installs the
		// round drawable.
		if (drawable != null) {
			mText = null;
		}
		super.setImageDrawable(drawable);
	}

	private int getRadius() {
		if (getWidth() != 0) {
			defaultWid = getWidth();
		}
		if (getHeight() != 0) {
			defaultHei = getHeight();
		}
		// The radius is half the smaller side minus twice the frame width. A 100 by 80 view with a
		// 2 px frame gives min(50, 40) - 4 = 36.
		return (int) (Math.min(defaultWid / 2, defaultHei / 2) - (2 * circleFrameWid));
	}
	
	/**
	 * 重写onDraw方法，先绘制圆形图，在绘制文字
	 * 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getBackground();
		if (drawable == null) {//没有设置background
			drawable = getDrawable();
		}
		int radius = getRadius();
		// The bitmap is replaced by its round version through setImageDrawable, which also clears
		// mText, before the superclass draws it. The frame circle is drawn first so the image sits
		// on top of it.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			if (isShowFrame) {
				canvas.drawCircle(getMeasuredWidth() / 2,
						getMeasuredHeight() / 2, radius, mFramePanint);
			}
			setImageDrawable(getRoundDrawable(((BitmapDrawable) drawable).getBitmap(), radius));
			super.onDraw(canvas);
		} else {
			canvas.drawCircle(getMeasuredWidth() / 2,
					getMeasuredHeight() / 2, radius, roundPaint);
			if (!TextUtils.isEmpty(mText)) {
				Paint.FontMetricsInt fms = mTextPaint.getFontMetricsInt();
				// Centers the text box vertically. With height 100, top -30 and bottom 8, the
				// baseline is (100 - 8 - 30) / 2 + 30 = 61, which leaves 31 px above and below.
				int baseline = (getMeasuredHeight() - fms.bottom + fms.top) / 2
						- fms.top;
				canvas.drawText(mText, 0, mText.length(), getMeasuredWidth() / 2, baseline, mTextPaint);
			}
			super.onDraw(canvas);
		}
	}

}
