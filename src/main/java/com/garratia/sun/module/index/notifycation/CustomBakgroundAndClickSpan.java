/*
 * Draws a span's text on top of a filled rounded rectangle in a settable color. getSize measures
 * the text's width and keeps it in mWidth, and draw uses that stored width for the rectangle, so
 * the layout must call getSize before draw. The FontMetricsInt argument is not changed, so the
 * line height stays the same.
 */
package com.garratia.sun.module.index.notifycation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class CustomBakgroundAndClickSpan extends ReplacementSpan {
	private int backgroundColor;
	private int mWidth;
	/**
	 * 构造函数
	 * 
	 * @param backgroundColor
	 *            文本背景色
	 */
	public CustomBakgroundAndClickSpan(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		mWidth = (int) paint.measureText(text, start, end);
		return mWidth;
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		int oldColor = paint.getColor();
		float totalWidth = bottom - top;
		float fontSpacing = paint.getFontSpacing();
		// Centers a box one font-spacing tall inside the line, then moves it up 8px. Example: top
		// 0, bottom 60, font spacing 40 gives space 10, so the box runs from 2 to 42.
		float space = (totalWidth - fontSpacing) / 2;
		float newTop = top + space - 8;
		float newBottom = bottom - space - 8;
		RectF rect = new RectF(x, newTop, x + mWidth, newBottom);
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(rect, 10, 10, paint);
		// The text is drawn after the rectangle, so it lies on top of it, and the paint gets its
		// old color back so that color is not lost for other drawing.
		paint.setColor(oldColor);
		canvas.drawText(text, start, end, x, y, paint);
	}
	/**
	 * 设置背景色
	 * 
	 * @param backgroundColor
	 *            文本背景色
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(backgroundColor);
	}
}
