/*
 * Lays out recipient items as wrapping rows inside a scroll view, each with a button that removes
 * it. addClickableItems rebuilds every child from emailItemList: a label item first, one item per
 * entry, then a single-line EditText last. onMeasure lets children take their natural width, and
 * onLayout flows them left to right in fixed-height rows, wrapping at the right bound. autoHeight
 * later fits the group's height to its last child, and resetScrollView sizes the enclosing scroll
 * view from the group's layout height.
 */
package com.garratia.sun.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.List;

import jsondata.contact.ContactBean;

public class ClickableViewGroup extends ViewGroup {

	private int maxWidth = 0;
	private static final int VIEW_MARGIN = 4;
	private ScrollView svParentView;
	private int maxHeight = 0;
	/**
	 * Entries shown as items, each by its toString. Additions appear only after addClickableItems
	 * rebuilds the views, while a button click removes both the entry and its view.
	 */
	public List<ContactBean> emailItemList = new ArrayList<ContactBean>();
	private String firstLabelStr;
	private ReferenceQueue<View> referenceQueue = new ReferenceQueue<View>();
	public static int DEFAULT_CLICKABLE_ITEM_SCROLLVIEW_HEIGHT = 370;

	
	public ClickableViewGroup(Context context, ScrollView emailReceiverScrollView,String firstLabel) {
		super(context);
		// Row height is 36 dp in pixels: density 2.0 gives 72 px. The context must be an Activity,
		// because getDensity casts it.
		maxHeight = (int) (getDensity(context) * 36);
		svParentView = emailReceiverScrollView;
		firstLabelStr = firstLabel;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++) 
		{
			View child = getChildAt(i);
			// A spec of 0 means UNSPECIFIED with size 0, so each child measures to the size it
			// wants. onLayout reads only the measured width and gives every row the height
			// maxHeight.
			child.measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	public float getDensity(Context cc)
	{  
	    Activity con=(Activity) cc;  
	    DisplayMetrics dm = new DisplayMetrics();  
	    con.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    return dm.density;
	}  
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.e(getClass().getName(), "ClickableViewGroup Relayout");
		int lengthX = l;
		int row = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = maxHeight;
			lengthX = lengthX + width + VIEW_MARGIN;
			// Bottom of the current row: with t 0, margin 4 and height 72, row 0 ends at 76 and
			// row 1 at 152. Example with r 300, widths 100 and 150, then an 80 px edit box: the
			// first two end at 104 and 258. The box would end at 342, so it wraps and lies from 4
			// to 84 on row 1.
			int lengthY = row * (height + VIEW_MARGIN) + t + VIEW_MARGIN+ height;
			if (width+VIEW_MARGIN > maxWidth) 
			{
				maxWidth = width+VIEW_MARGIN;
			}
			if(lengthX > r)
			{
				// 超过屏幕界限时换行；末尾的输入框只在本行已有其他项时换行
				if(i != count-1 || lengthX-(width+VIEW_MARGIN)-l>0)
				{
					row++;
					lengthX = width+VIEW_MARGIN + l;
					if(i==count-1){
						Log.i(getClass().getName(), "输入框换行");
					}
				}
				lengthY = row * (height + VIEW_MARGIN) + t + VIEW_MARGIN+ height;
				
			}
			child.layout(lengthX - width, lengthY - height, lengthX,lengthY);
		}
	}

	public void addClickableItems()
	{
		removeAllViews();
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.clickable_item, null);
		relativeLayout.findViewById(R.id.text).setBackgroundColor(Color.argb(0, 0, 0, 0));
		TextView displayNameTv = (TextView) relativeLayout.findViewById(R.id.name);
		displayNameTv.setText(firstLabelStr);
		displayNameTv.setTextColor(getContext().getResources().getColor(R.color.email_reply_label));
		displayNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		
		Button noDisplay = (Button)relativeLayout.findViewById(R.id.button);
		noDisplay.setVisibility(View.INVISIBLE);
		addView(relativeLayout,getChildCount());
		
	
		int tmpTopic = ((int)(Math.random()*10))*2+5;
		
		for (int i = 0; i < emailItemList.size(); i++) {
			String email = emailItemList.get(i).toString();
			createEmailReceiverItemView(email, getChildCount());
		}
		
		EditText editText = new EditText(getContext());
		editText.setTextColor(Color.RED);
		editText.setSingleLine(true);

		editText.setPadding(2, 2, 10, 2);
		editText.setGravity(Gravity.BOTTOM);
		editText.setBackgroundDrawable(new BitmapDrawable());
		
		editText.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The edit box must stay last, because onLayout's wrap rule for the final child and the
		// autoHeight call below both depend on it.
		addView(editText, getChildCount());
		
		autoHeight(getChildAt(getChildCount()-1));
	}
	
	/**
	 * After 50 ms on a Handler of the calling thread, which needs a Looper, sets the group's
	 * height to 5 px below child once child has been placed. It grows when child ends past the
	 * group's bottom and shrinks when at least one child height lies free below it. Example:
	 * bottom 300, child bottom 152 and height 72 leave 148 free, so the height becomes 157.
	 */
	private void autoHeight(final View child)
	{
		if(child != null)
		{
			Handler handler = new Handler(){	
			};
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (child.getBottom()> ClickableViewGroup.this.getBottom() 
						|| ClickableViewGroup.this.getBottom() - child.getBottom() >= child.getHeight()) 
					{
						ViewGroup.LayoutParams l = ClickableViewGroup.this.getLayoutParams();
						l.height = child.getBottom()+5;
						ClickableViewGroup.this
								.setLayoutParams(l);
					}
				}
			}, 50);
		}
	}
	
	/**
	 * The button's tag carries the shown text. A click finds the bean whose toString matches and
	 * removes it, or passes the text itself when none matches. It then removes the button's parent
	 * view and refits the group to its new last child.
	 */
	private void createEmailReceiverItemView(String emailString, int position) 
	{
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
				.from(getContext()).inflate(R.layout.clickable_item, null);
		TextView displayNameTv = (TextView) relativeLayout
				.findViewById(R.id.name);
		displayNameTv.setText(emailString);
		Button button = (Button) relativeLayout.findViewById(R.id.button);
		button.setTag(emailString);
		button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The tag must be read here, before it is cleared below.
				Object item = v.getTag();
				for (ContactBean bean : emailItemList) {
					if (bean != null && bean.toString().equals(item)) {
						item = bean;
						break;
					}
				}
				removeEmailItem(item);
				v.setTag(null);
				ClickableViewGroup.this.removeView((View) v.getParent());
				autoHeight(ClickableViewGroup.this.getChildAt(ClickableViewGroup.this
						.getChildCount() - 1));
				ClickableViewGroup.this.invalidate();
			}
		});
		button.setTag(emailString);
		addView(relativeLayout,position);
	}

	public void resetScrollView() 
	{
		if (svParentView != null) 
		{
			boolean changeSized = false;
			if(this!=null && this.getLayoutParams()!=null)
			{
				ViewGroup.LayoutParams params = this.getLayoutParams();
				if(params!=null)
				{
					// WRAP_CONTENT and MATCH_PARENT are negative, so only an explicit height, such
					// as the one autoHeight sets, can exceed the threshold. In that case the
					// scroll view is capped at the threshold and scrolled to the bottom; otherwise
					// it wraps its content. The new params are LinearLayout ones, so the scroll
					// view's parent is expected to be a LinearLayout.
					if(params.height > DEFAULT_CLICKABLE_ITEM_SCROLLVIEW_HEIGHT)
					{
						changeSized = true;
						svParentView.setLayoutParams(new LinearLayout.LayoutParams(
								ClickableViewGroup.this.getRight() - ClickableViewGroup.this.getLeft(),
								DEFAULT_CLICKABLE_ITEM_SCROLLVIEW_HEIGHT));
						Handler handler = new Handler() ;
						handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										svParentView.fullScroll(ScrollView.FOCUS_DOWN);
									}
								}, 50);
					}	
				}
			}
			if (!changeSized) 
			{
				svParentView.setLayoutParams(new LinearLayout.LayoutParams(
						getRight() - getLeft(), LayoutParams.WRAP_CONTENT));
			}// @end if
		}
	}
	
	public void addEmailItem(ContactBean contactBean) {
			emailItemList.add(contactBean);
	}
	
	public void removeEmailItem(Object emailObject) 
	{
		emailItemList.remove(emailObject);
	}


}
