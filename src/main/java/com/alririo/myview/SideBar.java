/*
 * Vertical letter index strip for a ListView. A touch maps its y position to one of
 * firstLetterArray's equal-height cells, shows that letter in an external TextView and scrolls the
 * list to the position that the adapter's SectionIndexer returns for it. onDraw paints each letter
 * centred in its cell, with a filled circle behind the selected one, and requests another draw
 * each time, so changes to mSelectChar appear without other invalidation. setListView and
 * setTextView must be called before the first touch.
 */
package com.alririo.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garratia.sun.R;

public class SideBar extends View {

	private ListView list;
	private SectionIndexer sectionIndexter = null;

	private char[] firstLetterArray;
	private char mSelectChar;
	private TextView mDialogText;

	/**
	 * Screen width in pixels, read in the first two constructors; the three-argument constructor
	 * leaves it at 0, which picks the smaller text size.
	 */
	int width = 0;
	private Paint paint = new Paint();
	/**
	 * Set when a touch scrolls the list; nothing here clears it, so callers read and reset it.
	 */
	private boolean isClickLetter = false;
	private Rect mRect = new Rect();

	Context con;

	public SideBar(Context context) {
		super(context);
		con = context;

		DisplayMetrics metric = new DisplayMetrics();
		// The context must be an Activity to read display metrics.
		Activity it = (Activity) con;
		it.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;

		init();

	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		con = context;

		DisplayMetrics metric = new DisplayMetrics();
		Activity it = (Activity) con;
		it.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;

		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		firstLetterArray = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
				'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
				'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
		mSelectChar = '#';
	}

	public void setFirstLetterArray(char[] firstLetterArray) {
		this.firstLetterArray = firstLetterArray;
		// A null or one-letter array hides the bar.
		if (firstLetterArray == null || firstLetterArray.length == 1) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}

	}

	public char getSelectChar() {
		return mSelectChar;
	}

	public void setSelectChar(char selectChar) {
		this.mSelectChar = selectChar;
	}

	public void setListView(ListView _list) {
		list = _list;
		// The list's adapter must implement SectionIndexer, or the cast throws.
		sectionIndexter = (SectionIndexer) _list.getAdapter();
	}

	public boolean isClickLetter() {
		return isClickLetter;
	}

	public void setClickLetter(boolean isClickLetter) {
		this.isClickLetter = isClickLetter;
	}

	public SectionIndexer getSectionIndexter() {
		return sectionIndexter;
	}

	public void setSectionIndexter(SectionIndexer sectionIndexter) {
		this.sectionIndexter = sectionIndexter;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		final int i = (int) event.getY();
		// Cell height uses integer division: a height of 540 with 27 letters gives 20 px cells, so
		// y=105 gives index 5 ('E' in the default array). Results outside the array are clamped to
		// the first or last letter.
		int idx = i / (getMeasuredHeight() / firstLetterArray.length);
		if (idx >= firstLetterArray.length) {
			idx = firstLetterArray.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			mDialogText.setVisibility(View.VISIBLE);
			mSelectChar = firstLetterArray[idx];
			mDialogText.setText(String.valueOf(mSelectChar));
			mDialogText.setTextSize(0X22);
			// Falls back to the list's adapter if no indexer was set.
			if (sectionIndexter == null) { 
				sectionIndexter = (SectionIndexer) list.getAdapter();
			}

			// The letter's char code is passed as the section number, so the indexer must treat
			// sections as characters; -1 means no match and the list stays put.
			int position = sectionIndexter
					.getPositionForSection(firstLetterArray[idx]);

			if (position != -1) {
				isClickLetter = true;
				list.setSelection(position);
			}

		} else {
			// Up, cancel and other actions hide the overlay letter.
			mDialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	protected void onDraw(Canvas canvas) {
		// A width under 500 px uses the 12 text size dimension, and any wider one uses 17.
		if (width < 500) {
			paint.setTextSize(getResources().getDimension(R.dimen.sun_textsize_12));
		} else {
			paint.setTextSize(getResources().getDimension(R.dimen.sun_textsize_17));

		}
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		final float widthCenter = getMeasuredWidth() / 2;
		if(firstLetterArray.length >0){  
			for (int i = 0; i < firstLetterArray.length; i++) {
				char letter = firstLetterArray[i];
				paint.getTextBounds(String.valueOf(letter), 0, 1, mRect);  
				int mSelectColor = 0xaa444444;
				paint.setColor(mSelectColor);  
				paint.setTextAlign(Paint.Align.CENTER);
				float textHeight = mRect.height();
				// The radius is at least half the view width, so the circle spans the strip's full
				// width.
				float radius = Math.max(textHeight / 2, widthCenter);
				float height = getMeasuredHeight() / firstLetterArray.length;
				float heightCenter = i * height + height / 2;
				if (letter == mSelectChar) {
 					canvas.drawCircle(widthCenter, heightCenter, radius, paint);
					paint.setColor(Color.WHITE);  
				}else{  
					int color = 0xff858c94;  
					paint.setColor(color);  
				}  
				// Setting the baseline at the cell centre plus half the glyph height roughly
				// centres the letter vertically.
				canvas.drawText(String.valueOf(letter), widthCenter, heightCenter + textHeight / 2, paint);  
			}  
		}
		// Touches and setSelectChar don't invalidate the view, so this repeated redraw is what
		// makes a new selection appear.
		invalidate();
		super.onDraw(canvas);
	} 
}
