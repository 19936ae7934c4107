/*
 * Shows cloud check panel entries in a SingleLayoutListView, one row per CloudCheckPanelBean.
 * setData builds the inner adapter on its first call. Later calls swap the adapter's list and
 * request a redraw, so one adapter instance serves every update. getView reuses rows through a
 * ViewHolder kept in the view tag. It fills in the name, creation date, leader name, a member
 * summary, the exam type, and a background chosen from the entry's state.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckPanelBean;

import java.util.List;

import reconstruction.view.base.SingleLayoutListView;

public class CloudCheckPaelSearchListView extends SingleLayoutListView {

	private CloudCheckPanelAdapter cloudCheckPanelAdapter;

	public CloudCheckPaelSearchListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public CloudCheckPaelSearchListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloudCheckPaelSearchListView(Context context) {
		this(context, null);
	}

	/**
	 * The list is kept by reference, both in the constructor and in setListViewList, so changes
	 * the caller makes to it appear after the next redraw.
	 */
	public void setData(List<CloudCheckPanelBean> bean) {
		if (cloudCheckPanelAdapter == null) {
			cloudCheckPanelAdapter = new CloudCheckPanelAdapter(bean);
			setAdapter(cloudCheckPanelAdapter);
		} else {
			cloudCheckPanelAdapter.setListViewList(bean);
			cloudCheckPanelAdapter.notifyDataSetChanged();
		}
	}

	class CloudCheckPanelAdapter extends BaseAdapter {
		public List<CloudCheckPanelBean> list;
		private LayoutInflater mlayoutInflater;

		public CloudCheckPanelAdapter(List<CloudCheckPanelBean> list) {
			this.list = list;
			mlayoutInflater = LayoutInflater.from(getContext());
		}

		public void setListViewList(List<CloudCheckPanelBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CloudCheckPanelBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when convertView is null; otherwise the holder in the tag is
			// reused, so every field below must be set on each call or a recycled row shows the
			// previous entry.
			ViewHolder holder = null;
			final CloudCheckPanelBean cloudCheckPanelBean = list.get(position);
			if (convertView == null) {
				convertView = mlayoutInflater.inflate(
						R.layout.cloud_check_panel_listview_item1, null);
				holder = new ViewHolder();
				holder.ll_backgroud = (LinearLayout) convertView
						.findViewById(R.id.ll_backgroud);
				holder.group_sum_ll = (LinearLayout) convertView
						.findViewById(R.id.group_sum_ll);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.groupname = (TextView) convertView
						.findViewById(R.id.groupname);
				holder.groupsum = (TextView) convertView
						.findViewById(R.id.groupsum);
				holder.checktype = (TextView) convertView
						.findViewById(R.id.checktype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Concatenating with "" turns a null name or date into the text "null" instead of
			// passing null to setText.
			holder.name.setText(cloudCheckPanelBean.getG().getName() + "");
			holder.time.setText(cloudCheckPanelBean.getG().getCreatDate() + "");
			int size = cloudCheckPanelBean.getRelaList().size();
			StringBuffer s = new StringBuffer();
			// With an empty relation list, groupname and groupsum are cleared, so a reused row
			// does not keep its earlier text.
			if (size > 0) {

				// Collects the role name of every relation whose isGroupLeader is not "1", each
				// followed by a comma.
				for (int i = 0; i < size; i++) {
					if ("1".equals(cloudCheckPanelBean.getRelaList().get(i)
							.getIsGroupLeader())) {
						cloudCheckPanelBean.getRelaList().get(i).getRoleName();
					} else {
						s.append(cloudCheckPanelBean.getRelaList().get(i)
								.getRoleName() + ",");
					}

				}

				holder.groupname.setText(cloudCheckPanelBean.getGroupLeadName());

				String groupsumstr = s.toString();
				// The count shown is the relation list size minus one. With three relations, where
				// A and B are not flagged "1", s is "A,B,", the last comma is cut and groupsum
				// reads "2人(A,B)". With one relation it reads "0人".
				if ((size - 1) == 0) {
					holder.groupsum.setText("0人");
				} else {
					holder.groupsum.setText((size - 1) + "人("
							+ groupsumstr.substring(0, groupsumstr.length() - 1)
							+ ")");
				}
			} else {
				holder.groupname.setText("");
				holder.groupsum.setText("");
			}

			holder.checktype.setText(cloudCheckPanelBean.getExamType() + "");

			// State "1" picks selector_ripple; any other state picks selector_ripple1.
			if(cloudCheckPanelBean.getG().getState().equals("1")){
				holder.ll_backgroud.setBackgroundResource(R.drawable.selector_ripple);
			}else{
				holder.ll_backgroud.setBackgroundResource(R.drawable.selector_ripple1);
			}
			return convertView;
		}

		/**
		 * Holds the child views found for one row, so a recycled row skips the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public LinearLayout ll_backgroud;
			public LinearLayout group_sum_ll;
			public TextView name;
			public TextView time;
			public TextView groupname;
			public TextView groupsum;
			public TextView checktype;
		}

	}
}
