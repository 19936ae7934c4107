/*
 * List of projects found by name search. The view owns one adapter for its whole life; setData
 * swaps the backing list and notifies that adapter, so rows always reflect the latest list
 * reference.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.SearchProjectBean;

import java.util.ArrayList;

/**
 * 按项目名搜索到的项目列表，getItem 返回 SearchProjectBean
 */
public class SearchListView extends ListView {
	private ArrayList<SearchProjectBean> list;
	/**
	 * Field initializers run right after super(), so the adapter already exists when the
	 * constructor body calls setAdapter.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public SearchProjectBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// getContext here is the ListView's, since BaseAdapter has none of its own.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cloud_check_search_listview_adapter, parent, false);
			}
			((TextView) convertView.findViewById(R.id.project_name)).setText(getItem(position).getProjectName());
			return convertView;
		}
	};

	public SearchListView(Context context) {
		this(context, null);
	}

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	public void setData(ArrayList<SearchProjectBean> list) {
		// The list is used by reference. Later changes to it show only after another setData or
		// notify.
		this.list = list;
		adapter.notifyDataSetChanged();
	}
}
