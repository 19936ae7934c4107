/*
 * Base helpers for subclasses that build popups. One inflates a layout into a detached view, and
 * the other wraps a view in a PopupWindow that takes focus and touches.
 */
package com.garratia.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

public abstract class PopupWindowUtils {

    protected View getPopupView(Context context, int layoutId){
        // A null parent means layout parameters from the layout's root element are not applied to
        // the returned view.
        View view = LayoutInflater.from(context).inflate(layoutId,null);
        return view;
    }

    protected PopupWindow getPopupWindow(View contentView,int width,int height,Animation animation){
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // setAnimation only schedules the animation, which plays when the content view is next
        // drawn, such as when the popup is shown.
        popupWindow.getContentView().setAnimation(animation);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }
}
