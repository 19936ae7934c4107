/*
 * Declares a per-position source of an item count, item objects and Views.
 */
package com.garratia.adapter;

import android.view.View;

public interface TabAdapter {
	public int getItems();
	public Object getObjectItem(int position);
	public View  getView(int position);

}
