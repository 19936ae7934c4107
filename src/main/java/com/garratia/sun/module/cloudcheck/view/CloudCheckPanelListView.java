/*
 * A swipe-enabled list of cloud check panel entries that reports item clicks and delete taps to
 * one OnItemControllListener. The constructor sizes the swipe-revealed right area from the delete
 * drawable. It also registers the view as its own item click listener, which forwards clicks only
 * when a listener is set. setData builds the InboxAdapter on first use and afterwards replaces its
 * list; getList and removeListItemViewAt work on that same list object. Each row is filled from
 * its bean, and its delete view carries a DeleteClickListener holding the row position.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckPanelBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.ListUtils;

public class CloudCheckPanelListView extends SwipeCloudCheckListView implements
		AdapterView.OnItemClickListener {
	/**
	 * Null until the first setData call; every public method here that uses it checks for null
	 * first and then does nothing or returns null or false.
	 */
	private InboxAdapter mInboxAdapter;
	private LayoutInflater inflater;
	/**
	 * Pixel width of the delete drawable; it ends up as the drawable's minimum width. It is used
	 * both as the swipe right width and as each row's delete view width, so the revealed area and
	 * the button match.
	 */
	private int mDeleteIconWid;
	private OnItemControllListener mControllListener;

	public CloudCheckPanelListView(Context context) {
		this(context, null);
	}

	public CloudCheckPanelListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CloudCheckPanelListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		Drawable drawable = getResources().getDrawable(
				R.drawable.sideslip_delete_normal);
		mDeleteIconWid = drawable.getIntrinsicWidth();
		mDeleteIconWid = drawable.getMinimumWidth();
		setRightViewWidth(mDeleteIconWid);
		setOnItemClickListener(this);
	}

	/**
	 * First call creates and attaches the adapter; later calls replace its list by reference and
	 * redraw.
	 */
	public void setData(List<CloudCheckPanelBean> list) {
		if (mInboxAdapter == null) {
			mInboxAdapter = new InboxAdapter(list);
			setAdapter(mInboxAdapter);
		} else {
			mInboxAdapter.setList(list);
			mInboxAdapter.notifyDataSetChanged();
		}
	}

	public List<CloudCheckPanelBean> getList() {
		return mInboxAdapter == null ? null : mInboxAdapter.getList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mControllListener != null) {
			mControllListener.onItemClick(parent, view, position, id);
		}
	}

	public void setCheckBoxVisibility(int visibility) {
		if (mInboxAdapter != null) {
			mInboxAdapter.showCheckBox(visibility);
		}
	}

	public void notifyDataSetChanged() {
		if (mInboxAdapter != null) {
			List<CloudCheckPanelBean> tempList = new ArrayList<CloudCheckPanelBean>();
			List<CloudCheckPanelBean> messageList = mInboxAdapter.getList();
			tempList.addAll(messageList);
			mInboxAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes straight from the list the adapter holds, which is the list last given to setData,
	 * so the caller's list loses the entry too. position must lie inside that list.
	 */
	public void removeListItemViewAt(int position) {
		if (mInboxAdapter != null) {
			mInboxAdapter.getList().remove(position);
			mInboxAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false before any data has been set.
	 */
	public boolean isSelectAll() {
		return mInboxAdapter == null ? false : mInboxAdapter.isAllCheck();
	}

	private class InboxAdapter extends BaseAdapter {
		private List<CloudCheckPanelBean> messageList;
		private BitmapDisplayConfig mBitmapDisplayConfig;
		private List<CloudCheckPanelBean> chooseList;
		/**
		 * Starts as View.GONE; showCheckBox stores a new value and getCheckBoxVisible reads it
		 * back.
		 */
		private int checkBoxVisible = View.GONE;

		public class ViewHolder {
			public LinearLayout ll_backgroud;
			public LinearLayout group_sum_ll;
			public TextView name;
			public TextView time;
			public TextView state;
			public TextView groupname;
			public TextView groupsum;
			public TextView checktype;
			public View delete;
		}

		public InboxAdapter(List<CloudCheckPanelBean> messageList) {
			this.messageList = messageList;
			chooseList = new ArrayList<CloudCheckPanelBean>();
			// 设置默认头像
			Drawable defaultDrawable = getContext().getResources().getDrawable(
					R.drawable.message_defautl_head_portrait);
			mBitmapDisplayConfig = new BitmapDisplayConfig();
			mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
			mBitmapDisplayConfig.setLoadingDrawable(defaultDrawable);
		}

		public void setList(List<CloudCheckPanelBean> list) {
			messageList = list;
		}

		public List<CloudCheckPanelBean> getList() {
			return messageList;
		}

		@Override
		public int getCount() {
			return ListUtils.getCount(messageList);
		}

		@Override
		public CloudCheckPanelBean getItem(int position) {
			// Returns null when no list is set; getView fills the row only for a non-null result.
			return messageList == null ? null : messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			final CloudCheckPanelBean cloudCheckPanelBean = messageList
					.get(position);
			// A fresh item view is always inflated; convertView is never reused.
			if (true) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.cloud_check_panel_listview_item, null);

				holder = new ViewHolder();
				holder.ll_backgroud = (LinearLayout) convertView
						.findViewById(R.id.ll_backgroud);
				holder.group_sum_ll = (LinearLayout) convertView
						.findViewById(R.id.group_sum_ll);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.groupname = (TextView) convertView
						.findViewById(R.id.groupname);
				holder.groupsum = (TextView) convertView
						.findViewById(R.id.groupsum);
				holder.checktype = (TextView) convertView
						.findViewById(R.id.checktype);
				holder.delete = convertView.findViewById(R.id.message_adapter_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With a null entry, the freshly inflated row is returned with the layout's default
			// content.
			CloudCheckPanelBean messageBean = getItem(position);
			if (messageBean != null) {
				// The delete view gets the swipe right width set in the constructor, at full row
				// height.
				LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(
						mDeleteIconWid, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setLayoutParams(lpHolder);


				holder.name.setText(cloudCheckPanelBean.getG().getName() + "");
				holder.time.setText(cloudCheckPanelBean.getG().getCreatDate() + "");
				int size = cloudCheckPanelBean.getRelaList().size();
				StringBuffer s = new StringBuffer();
				// No branch clears groupname and groupsum for an empty relation list, because each
				// row here is a newly inflated view with no earlier text.
				if (size > 0) {

					for (int i = 0; i < size; i++) {
						if ("1".equals(cloudCheckPanelBean.getRelaList()
								.get(i).getIsGroupLeader())) {
							cloudCheckPanelBean.getRelaList().get(i)
									.getRoleName();
						} else {
							s.append(cloudCheckPanelBean.getRelaList().get(i)
									.getRoleName() + ",");
						}

					}

					holder.groupname.setText(cloudCheckPanelBean.getGroupLeadName());

					String groupsumstr = s.toString();
					// Same summary as the search list: relation count minus one, then the role
					// names not flagged "1". Relations [leader, X, Y] give "2人(X,Y)".
					if ((size - 1) == 0) {
						holder.groupsum.setText("0人");
					} else {
						holder.groupsum.setText((size - 1)
								+ "人("
								+ groupsumstr.substring(0,
										groupsumstr.length() - 1) + ")");
					}
				}

				holder.checktype.setText(cloudCheckPanelBean.getExamType() + "");
				// State "1" puts "1" in the state view with the panel_f background; any other
				// state puts "0" with panel_n.
				if (cloudCheckPanelBean.getG().getState().equals("1")) {
					holder.state.setText("1");
					holder.ll_backgroud
							.setBackgroundResource(R.drawable.selector_ripple_panel_f);
				} else {
					holder.state.setText("0");
					holder.ll_backgroud
							.setBackgroundResource(R.drawable.selector_ripple_panel_n);
				}

				// The position is captured when the row is bound, so onDelete receives the index
				// the row had when it was drawn.
				holder.delete.setOnClickListener(new DeleteClickListener(
						position));

			}
			return convertView;
		}
		private class CheckClickListener implements View.OnClickListener{
			private CloudCheckPanelBean messageBean;
			
			
			public CheckClickListener(CloudCheckPanelBean messageBean) {
				super();
				this.messageBean = messageBean;
			}


			@Override
			public void onClick(View v) {
				if(messageBean == null){
					return;
				}
			}
			
		}

		/**
		 * True only when chooseList contains every entry of messageList, compared by equals, and
		 * ListUtils.getCount reports the same count for both lists.
		 */
		public boolean isAllCheck() {
			return chooseList.containsAll(messageList)
					&& ListUtils.getCount(chooseList) == ListUtils
							.getCount(messageList);
		}

		public void showCheckBox(int visible) {
			checkBoxVisible = visible;
		}

		public int getCheckBoxVisible() {
			return checkBoxVisible;
		}

		/**
		 * Sets the text only when str is non-empty; TextUtils.isEmpty treats null and "" as empty,
		 * so the view keeps its current text in those cases.
		 */
		public void isEmpty(CharSequence str, TextView view) {
			if (!TextUtils.isEmpty(str)) {
				view.setText(str);
			}
		}

		/**
		 * Hides with GONE rather than INVISIBLE, so the hidden view gives up its layout space.
		 */
		public void isShowComponent(boolean b, View v) {
			if (b) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * One instance per bound row; a tap does nothing while no OnItemControllListener is set.
	 */
	private class DeleteClickListener implements View.OnClickListener {// 删
		private int position;
		public DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mControllListener != null) {
				mControllListener.onDelete(v, position);
			}
		}
	}

	public void setOnItemControllListener(OnItemControllListener listener) {
		this.mControllListener = listener;
	}

	/**
	 * onDelete receives the tapped delete view and its row position; onItemClick receives
	 * AdapterView's item click arguments unchanged.
	 */
	public interface OnItemControllListener {
		public void onChecked(int position, boolean isChecked);

		public void onDelete(View v, int position);

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id);

	}

}
