/*
 * Caches findViewById results in the parent's tag under resId, so repeat lookups skip the search;
 * a null parent returns null.
 */
package com.garratia.sun.common;

import android.view.View;

public class ViewHolder {
    public static View getViewHandle(View parent, int resId) {
        if (null == parent) {
            return null;
        }

        View view;
        Object o = parent.getTag(resId);
        if (o == null) {
            view = parent.findViewById(resId);
            parent.setTag(resId, view);
        } else {
            view = (View) o;
        }
        return view;
    }
}
