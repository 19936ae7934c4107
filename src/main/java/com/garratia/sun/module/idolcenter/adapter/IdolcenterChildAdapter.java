/*
 * List adapter for second-level categories in which each row shows the bean's org type name. The
 * owner swaps the backing list with setChildData and then has to call notifyDataSetChanged itself,
 * because the setter does not.
 */
package com.garratia.sun.module.idolcenter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.idolcenter.bean.TypeTwoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 资料中心二级分类(企业类型)列表
 */
public class IdolcenterChildAdapter extends BaseAdapter {
	private Activity activity;
	private List<TypeTwoBean> list = new ArrayList<TypeTwoBean>();

	public IdolcenterChildAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setChildData(List<TypeTwoBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list passed to setChildData shows as an empty list.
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
			// Inflating with a null parent drops the row layout's own layout params. Recycled
			// views are reused as they are, and only the text is reset.
			convertView = activity.getLayoutInflater().inflate(R.layout.idol_center_child_item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.idol_center_child_name)).setText(list.get(position).getOrgTypeName());
		return convertView;
	}
}
