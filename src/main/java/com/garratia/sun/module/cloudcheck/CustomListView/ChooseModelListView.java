/*
 * Lists evaluation models in a non-scrolling list, each row showing the model name and a checkbox
 * that mirrors the bean's check flag. setData installs the adapter once, then swaps its list and
 * notifies, so refreshAdapter needs a prior setData call.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cloudcheck.Bean.EvaluationModelListBean;

import java.util.ArrayList;

public class ChooseModelListView extends NoScrollListView{
	CloudCheckCommonListViewAdapter adapter;
	public ChooseModelListView(Context context) {
		this(context, null);
	}
	public ChooseModelListView(Context context, AttributeSet attrs) {
		this(context, attrs,0);

	}
	public ChooseModelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(ArrayList<EvaluationModelListBean> list
			){
		if(adapter == null){
			adapter = new CloudCheckCommonListViewAdapter(list);
			setAdapter(adapter);
		}else{
			adapter.setListViewList(list);
			refreshAdapter();
		}
	}

	public void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}

	public class CloudCheckCommonListViewAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(getContext());
		private ArrayList<EvaluationModelListBean> list;
		public CloudCheckCommonListViewAdapter(ArrayList<EvaluationModelListBean> list){
			this.list = list;
		}
		public void setListViewList(ArrayList<EvaluationModelListBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list never asks for rows and getItem, which has
			// no null check of its own, is not reached.
			return list == null ? 0 : list.size();
		}

		@Override
		public EvaluationModelListBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through convertView, so both the name and the check state are set
			// again on every call.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.cloud_check_choose_mode_listview_adapter_layout, null);
				holder = new ViewHolder();
				holder.modeName = (TextView)convertView.findViewById(R.id.mode_name);
				holder.chooseBottom = (CheckBox)convertView.findViewById(R.id.choose_bottom);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.modeName.setText(getItem(position).getModelName());
			// The checkbox is not clickable, so taps reach the list row and the box only shows
			// isCheck. To toggle it, change the bean and then refresh the list.
			holder.chooseBottom.setClickable(false);
			holder.chooseBottom.setChecked(getItem(position).isCheck());
			return convertView;
		}

		public void showComponent(View view){
			view.setVisibility(View.VISIBLE);
		}

		/**
		 * Caches the row's name text and checkbox in the view tag.
		 */
		class ViewHolder{
			TextView modeName;
			CheckBox chooseBottom;
		}
	}
}
