/*
 * An EditText styled as a search box, with a fixed search icon on the left and a clear icon that
 * appears on the right once text is entered. init registers the view as its own TextWatcher and
 * touch listener. afterTextChanged reports every edit to an optional OnSearchListener and toggles
 * the right icon. A touch-up on that icon empties the text, which runs afterTextChanged again, so
 * the listener hears the empty query and the icon is removed.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garratia.sun.R;

public class SearchEditText extends EditText implements TextWatcher, View.OnTouchListener
{
	private Drawable mETDeleteDrawable;
	private Drawable mETSearchDrawable;
	private SpannableStringBuilder mSearchHintSSB;
	private OnSearchListener mSearchListener;
	
	public SearchEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public SearchEditText(Context context)
	{
		this(context, null);
	}
	
	private void init()
	{
		// setCompoundDrawables draws each drawable at its current bounds, so both icons are given
		// their intrinsic size here; without this they would render with empty bounds.
		mETDeleteDrawable = getResources().getDrawable(R.drawable.btn_clear_button);
		mETDeleteDrawable.setBounds(0, 0, mETDeleteDrawable.getIntrinsicWidth(), mETDeleteDrawable.getIntrinsicHeight());
		
		mETSearchDrawable = getResources().getDrawable(R.drawable.search_icon);
		mETSearchDrawable.setBounds(0, 0, mETSearchDrawable.getIntrinsicWidth(), mETSearchDrawable.getIntrinsicHeight());
		
		setBackgroundResource(R.drawable.perinfo_bg);
		setCursorVisible(true);
		setSingleLine(true);
		
		int dimen = getResources().getDimensionPixelSize(R.dimen.sun_10);
		setPadding(dimen, 0, dimen, 0);
		// Hint shown while the box is empty; the two spans color the characters at indices 2–3 and
		// 10–11 green, since the end index is exclusive.
		mSearchHintSSB = new SpannableStringBuilder("想搜张三，输入首字母ZS试试");
		mSearchHintSSB.setSpan(new ForegroundColorSpan(Color.GREEN), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSearchHintSSB.setSpan(new ForegroundColorSpan(Color.GREEN), 10, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setCompoundDrawables(mETSearchDrawable, null, null, null);
		
		// Registered last because afterTextChanged and touchSearchETUP read the drawables and hint
		// built above.
		addTextChangedListener(this);
		setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return touchSearchETUP(event);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs on every edit, including the setText("") from a tap on the clear icon, so the
		// listener is also called with an empty string.
		String text = s.toString();
		if (mSearchListener != null)
			mSearchListener.onSearch(this, text);
		
		// The right slot is filled only while it is empty, so after the first keystroke the
		// drawables are not reset on each edit.
		if (TextUtils.isEmpty(text))
			setCompoundDrawables(mETSearchDrawable, null, null, null);
		else if (getCompoundDrawables()[2] == null)
			setCompoundDrawables(mETSearchDrawable, null, mETDeleteDrawable, null);
	}
	
	public void setSearchComplete()
	{
	}
	
	private boolean touchSearchETUP(MotionEvent event)
	{
		// Only the finger-up of a gesture is handled; every other action returns false so the
		// normal EditText touch handling (focus, cursor) proceeds.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (TextUtils.isEmpty(getText()))
				setHint(mSearchHintSSB);
			else
				setHint(getContext().getString(R.string.search));
			
			// A tap on the right-hand delete icon clears the text
			if (getCompoundDrawables()[2] != null)
			{
				// The hit area runs from the icon's left edge to the right border: a width of 600,
				// right padding 20 and icon width 48 give x > 532. Returning true keeps this
				// touch-up from reaching EditText's own handling.
				if (event.getX() > (getWidth() - getPaddingRight() - mETDeleteDrawable.getIntrinsicWidth()))
				{
					setText("");
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void setOnSearchListener(OnSearchListener listener)
	{
		mSearchListener = listener;
	}
	
	/**
	 * onSearch receives this view and the full current text after each edit.
	 */
	public interface OnSearchListener
	{
		public void onSearch(EditText view, CharSequence s);
	}
}
