/*
 * Adapter for first-level categories that marks one row as selected. The list is kept by
 * reference, so any changes the caller makes to it appear on the next redraw.
 */
package com.garratia.sun.module.idolcenter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.idolcenter.bean.TypeBean;

import java.util.List;

/**
 * 资料中心一级分类列表, 选中的一项高亮
 */
public class IdolcenterGroupAdapter extends BaseAdapter {
	private Activity activity;
	private List<TypeBean> list;
	/**
	 * Starts at 0, so the first category is highlighted before any tap. setSelectedPosition does
	 * not refresh the list, so call notifyDataSetChanged afterwards.
	 */
	private int selectedPosition = 0;

	public IdolcenterGroupAdapter(Activity activity, List<TypeBean> list) {
		this.activity = activity;
		this.list = list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.idol_center_group_item_layout, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.idol_center_group_name);
		name.setText(list.get(position).getTypeName());
		// Set on every bind, including to false, so that a recycled row does not keep an old
		// highlight.
		convertView.setSelected(position == selectedPosition);
		return convertView;
	}
}
