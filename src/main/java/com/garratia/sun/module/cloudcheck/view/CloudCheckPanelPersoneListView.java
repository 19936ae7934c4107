/*
 * Shows check types as a two-level expandable list: each CheckTypeListBean is a group and its
 * CheckTypeBean entries are its children. setList copies the incoming groups into mDiaryTypeList
 * and passes them to attachAdapter. attachAdapter either creates and attaches the adapter and
 * shows the empty view, or hands the adapter the list and requests a redraw. It then expands the
 * only group when there is exactly one. Group and child rows share one layout, which
 * getConvertView styles differently for each, and both view methods read their ViewHolder from the
 * view tag.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.ListUtils;

public class CloudCheckPanelPersoneListView extends
		PanelPersoneBaseExpandableListView {
	private CloudCheckTaskAdapter mSetAdapter;
	private OnChildIconClickListener mChildIconClickListener;
	/**
	 * Working copy rebuilt on each setList; the same instance is passed to the adapter every time.
	 */
	private ArrayList<CheckTypeListBean> mDiaryTypeList = new ArrayList<CheckTypeListBean>();
	private boolean isShowEditIcon = true;
	private boolean isshowcheckbox = true;

	public CloudCheckPanelPersoneListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CloudCheckPanelPersoneListView(Context context) {
		this(context, null);
	}

	public CloudCheckPanelPersoneListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setShowEditIcon(boolean isShowEditIcon) {
		this.isShowEditIcon = isShowEditIcon;
	}

	public void setshowcheckbox(boolean bol) {
		isshowcheckbox = bol;

	}

	@Override
	public void setList(List<CheckTypeListBean> list) {
		// Clearing first means a null or empty input leaves the adapter with no groups.
		mDiaryTypeList.clear();
		if (!ListUtils.isEmpty(list)) {
			for (CheckTypeListBean diaryType : list) {
				ArrayList<CheckTypeBean> newCategoryList = null;
				// getComList must return an ArrayList, or this cast throws ClassCastException.
				ArrayList<CheckTypeBean> categoryBeans = (ArrayList<CheckTypeBean>) diaryType
						.getComList();
				// A group with no children is rebuilt with a null child list, not an empty one.
				// Existing children are copied into a new list, so later changes to the input's
				// lists do not reach this copy.
				if (!ListUtils.isEmpty(categoryBeans)) {
					newCategoryList = new ArrayList<CheckTypeBean>();
					for (CheckTypeBean categoryBean : categoryBeans) {
						newCategoryList.add(categoryBean);
					}
				}
				mDiaryTypeList
						.add(new CheckTypeListBean(diaryType.getId(), diaryType
								.getName(), newCategoryList));
			}
		}
		attachAdapter(mDiaryTypeList);
	}

	private void attachAdapter(List<CheckTypeListBean> list) {
		if (mSetAdapter == null) {
			mSetAdapter = new CloudCheckTaskAdapter(list);
			setAdapter(mSetAdapter);
			showEmptyView();
		} else {
			mSetAdapter.setDiaryTypeList(list);
			mSetAdapter.notifyDataSetChanged();
		}
		expandDefault(list);
	}

	/**
	 * Only a lone group is expanded here; with zero or several groups nothing is expanded.
	 */
	private void expandDefault(List<CheckTypeListBean> list) {
		if (ListUtils.getCount(list) == 1) {
			expandGroup(0);
		}
	}

	public List<CheckTypeListBean> getList() {
		return mSetAdapter == null ? null : mSetAdapter.getDiaryTypeList();
	}

	public CheckTypeListBean getGroupItem(int groupPosition) {
		return mSetAdapter == null ? null : mSetAdapter.getGroup(groupPosition);
	}

	public CheckTypeBean getChildItem(int groupPosition, int childPosition) {
		return mSetAdapter == null ? null : mSetAdapter.getChild(groupPosition,
				childPosition);
	}

	public void setOnChildIconClickListener(
			OnChildIconClickListener listener) {
		this.mChildIconClickListener = listener;
	}

	public interface OnChildIconClickListener {
		public void onClickIconClick(View view, int groupPosition,
				int childPosition);
	}

	protected class CloudCheckTaskAdapter extends BaseAdapter {

		public CloudCheckTaskAdapter(List<CheckTypeListBean> list) {
			super(list);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A view is built only when none is passed in; a passed view must already carry a
			// ViewHolder in its tag.
			if (null == convertView) {
				convertView = getConvertView(true);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CheckTypeListBean diaryTypeBean = getGroup(groupPosition);
			if (diaryTypeBean != null) {
				holder.typeName.setText(diaryTypeBean.getName());
				holder.typeIcon
						.setImageResource(R.drawable.none_circle_arrow_up_down_icon);
				// The selected state follows isExpanded, so the icon can look different for
				// expanded and collapsed groups.
				holder.typeIcon.setSelected(isExpanded);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = getConvertView(false);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CheckTypeBean categoryBean = getChild(groupPosition, childPosition);
			if (categoryBean != null) {
				holder.typeName.setText(categoryBean.getName());
			}
			return convertView;
		}

		private View getConvertView(boolean isGroup) {
			ViewHolder h = new ViewHolder();
			View convertView = mInflater.inflate(
					R.layout.item_panel_tasks_layout1, null);
			h.typeIcon = (ImageView) convertView
					.findViewById(R.id.item_worklog_main_typeIcon);
			h.typeName = (TextView) convertView
					.findViewById(R.id.item_worklog_main_typeName);
			h.diaryNumTV = (TextView) convertView
					.findViewById(R.id.item_worklog_main_diaryNum);
			// Child rows show the count view, get item_background and smaller gray text; group
			// rows hide the count view.
			if (!isGroup) {
				h.diaryNumTV.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.item_background);
				setChildTVStyle(h.typeName);
				setChildTVStyle(h.diaryNumTV);
			} else {
				h.diaryNumTV.setVisibility(View.GONE);
			}
			convertView.setTag(h);
			return convertView;
		}

		private void setChildTVStyle(TextView tv) {
			tv.setTextColor(getResources().getColor(R.color.gray_ff5B5B5B));
			// getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX
			// and is not scaled a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.sun_textsize_13));
		}

		private class ViewHolder {
			private CheckBox cb;
			private ImageView typeIcon;
			private TextView typeName;
			private TextView diaryNumTV;
		}
	}
}
