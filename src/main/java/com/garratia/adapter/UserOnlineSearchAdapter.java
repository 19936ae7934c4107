/*
 * Shows staff search results as a list where each row has phone, name and company text and a check
 * image that toggles selection. Rows are added one at a time through addItem and dropped together
 * by clearData, and each call refreshes the list. A click on the row or on the check image flips
 * the staff bean's selected flag, swaps the check drawable, and adds or removes an entry in
 * selectList, which callers read through getSelectList. onItemCheckChange runs after every toggle
 * and is empty here, so a subclass can override it.
 */
package com.garratia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class UserOnlineSearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<StaffBean> list = new ArrayList<StaffBean>();
	/**
	 * Holds one entry per selected staff member, each pairing the bean with the check image that
	 * was clicked.
	 */
	private List<SelectStaffBean> selectList = new ArrayList<SelectStaffBean>();
	private AddressBookUtil mAddressBookUtil;

	public UserOnlineSearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mAddressBookUtil = AddressBookUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder = null;

		StaffBean bean = list.get(position);

		// Inflates a new row only when no recycled view is given; the ViewHolder stored as the tag
		// avoids repeated findViewById lookups when a row is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_user_online_search_result, null);
			holder.head = (ImageView) convertView.findViewById(R.id.discuss_photo);
			holder.name = (TextView) convertView.findViewById(R.id.discuss_name);
			holder.company = (TextView) convertView.findViewById(R.id.textPosition);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.adapter_user_online_search_tv_phone);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.adapter_user_online_search_iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while decoding the HTML-escaped fields is only printed, and the row still
		// gets its listeners, so one bad field does not stop the list from drawing.
		try {
			holder.tvPhone.setText(Tool.decodeHtmlCode(bean.getTelPhone()));
			holder.name.setText(Tool.decodeHtmlCode(bean.getName()));
			holder.company.setText(Tool.decodeHtmlCode(bean.getCompany()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listeners are rebound on every call because a recycled row may now show a different
		// bean; the row and the check image toggle the same way.
		holder.checkBox.setOnClickListener(new MyClickListener(holder, bean));
		convertView.setOnClickListener(new MyClickListener(holder, bean));
		holder.checkBox.setSelected(selectList.contains(bean));
		return convertView;
	}

	public List<SelectStaffBean> getSelectList() {
		return selectList;
	}

	private class MyClickListener implements View.OnClickListener {
		private ViewHolder mViewHolder;
		private StaffBean mStaffBean;

		public MyClickListener(ViewHolder holder, StaffBean bean) {
			mViewHolder = holder;
			mStaffBean = bean;
		}

		@Override
		public void onClick(View v) {
			ImageView iv = mViewHolder.checkBox;

			// The bean's own selected flag, not selectList, decides the direction of the toggle,
			// so the flag and the list have to change together.
			if (mStaffBean.isSelected()) {
				iv.setImageResource(R.drawable.sun_camera_city_normal);
				mStaffBean.setSelected(false);
				mAddressBookUtil.removeSelectStaffBean(mStaffBean, selectList);
			} else {
				selectList.add(new SelectStaffBean(mStaffBean, iv));
				mStaffBean.setSelected(true);
				iv.setImageResource(R.drawable.sun_camera_city_selected);
			}
			onItemCheckChange();
		}
	}

	private class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView company;
		public TextView tvPhone;
		public ImageView checkBox;
	}

	public void onItemCheckChange() {

	}

	public void addItem(StaffBean bean) {
		list.add(bean);

		notifyDataSetChanged();
	}

	public void clearData() {
		list.remove(list);
		list.clear();
		notifyDataSetChanged();
	}

}
