/*
 * Grid of expert groups in which each cell shows the group name and a checkbox mirroring the
 * bean's isCheck. The grid owns a single adapter created on the first setData; later calls swap
 * the list in that adapter and refresh it. Callers change isCheck on the beans and then call
 * refreshAdapter to redraw.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertGroupBean;

import java.util.ArrayList;

/**
 * 专家组宫格：每格显示组名和勾选框，勾选框只反映 bean 的 isCheck，点击由调用方处理后 refreshAdapter
 */
public class CloudCheckChooseExpertGridView extends GridView {
	private ExpertGroupAdapter adapter;

	public CloudCheckChooseExpertGridView(Context context) {
		this(context, null);
	}

	public CloudCheckChooseExpertGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<ExpertGroupBean> list) {
		if (adapter == null) {
			adapter = new ExpertGroupAdapter(list);
			setAdapter(adapter);
		} else {
			// Keeps the adapter already attached to the grid and only replaces its list reference
			// before notifying.
			adapter.list = list;
			refreshAdapter();
		}
	}

	public void refreshAdapter() {
		// Does nothing before the first setData.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class ExpertGroupAdapter extends BaseAdapter {
		private ArrayList<ExpertGroupBean> list;

		ExpertGroupAdapter(ArrayList<ExpertGroupBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public ExpertGroupBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cloud_check_choose_grid_adapter_layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.group_name)).setText(getItem(position).getGroupName());
			CheckBox box = (CheckBox) convertView.findViewById(R.id.choose_bottom);
			// Not clickable, so taps reach the grid's item handling instead of toggling the box on
			// their own.
			box.setClickable(false);
			// Set on every bind, because a recycled cell would otherwise keep the previous cell's
			// checked state.
			box.setChecked(getItem(position).isCheck());
			return convertView;
		}
	}
}
