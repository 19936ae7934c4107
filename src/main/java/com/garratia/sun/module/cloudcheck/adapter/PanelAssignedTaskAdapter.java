/*
 * Adapter listing expert-group tasks: one row per AssignedTaskBean, showing its model name. The
 * list is held by reference.
 */
package com.garratia.sun.module.cloudcheck.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.AssignedTaskBean;

import java.util.List;

/**
 * 专家组任务（评价模型）列表：每行显示模型名称
 */
public class PanelAssignedTaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AssignedTaskBean> list;

	public PanelAssignedTaskAdapter(Activity activity, List<AssignedTaskBean> list) {
		inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public AssignedTaskBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent but not attached, so the row layout's own size
			// attributes apply. Recycled rows only get new text.
			convertView = inflater.inflate(R.layout.cloud_check_panel_assigned_tasks_listview_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getModelName());
		return convertView;
	}
}
