package com.garratia.components;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ClickableViewGroup extends ViewGroup
{
	private int maxWidth = 0;
	private int maxHeight = 0;
	private List<Object> emailItemList = null;
	private static final int VIEW_MARGIN = 4;
	
	public ClickableViewGroup(Context context)
	{
		super(context);
		emailItemList = new ArrayList<Object>();

		maxHeight = (int) (36 * getDensity(context));
	}
	
    public float getDensity(Context context) {
        Activity act = (Activity) context ;
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density  = metric.density; 
        return  density;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		for (int index = 0; index < getChildCount(); index++)
		{
			View child = getChildAt(index);
			child.measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		int row = 0;// which row lay you view relative to parent

		int lengthX = 0; // right position of child relative to parent
		int lengthY = 0;// bottom position of child relative to parent

		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = maxHeight;

			lengthX += width + VIEW_MARGIN;
			lengthY = (height + VIEW_MARGIN) * row + VIEW_MARGIN + height;

			if ((width + VIEW_MARGIN) > maxWidth)
			{
				maxWidth = width + VIEW_MARGIN;
			}

			if (lengthX > r - l)
			{// should next row
				lengthX = width + VIEW_MARGIN;// initial the X position value
				++row;// next row
				lengthY = (height + VIEW_MARGIN) * row + VIEW_MARGIN + height;// initial the Y position value
			}
			child.layout(lengthX - width, lengthY - height, lengthX, lengthY);
		}// end for loop
	}
}
