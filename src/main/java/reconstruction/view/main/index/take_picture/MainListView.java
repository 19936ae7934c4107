/*
 * Shows a two-level list in which each group comes from GroupBean.getList() and its children are
 * that group's getFlist() entries. Tapping a child's name opens or closes a grid under it, built
 * from the names in its getOrgItemList(). A child with no such items is reported through
 * OnChildClickListener instead. Whether a grid is open is stored on the floderBean through
 * setIsGridShow, so getChildView can reopen it after rows are recycled. Grid taps are passed on
 * with the cell position and the owning group and child positions, and the last child of each
 * group uses its own layout and holder type.
 */
package reconstruction.view.main.index.take_picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alririo.myview.CustomLineGridView;
import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollGridView;
import com.garratia.sun.module.cabinets.adapter.NoScrollGridViewAdapter;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;

import java.util.ArrayList;

import jsondata.choice.GroupBean;
import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

import reconstruction.utils.ListUtils;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

/**
 * 首页        分组可伸缩适配      拍照占卷首页列表显示
 * 
 *
 *
 */
public class MainListView extends RefreshAndLoadExpandableListView {

	/**
	 * Its type is the nested interface, so setOnChildClickListener below is an overload, not a
	 * replacement of the ExpandableListView setter. This listener is called only from the child
	 * row click handlers.
	 */
	private OnChildClickListener mOnChildClickListener;
	private OnGridItemClickListener mGridItemClickListener;
	private GroupProjectAdapter mAdapter;
	 /**
	  * These serve as child view-type ids, which must run from 0 up to getChildTypeCount() minus
	  * one.
	  */
	 final int    TYPE_LAST_CHILD = 0;
	 final int  TYPE_OTHER_CHILD = 1;

	public MainListView(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);
	}

	public MainListView(Context pContext) {
		this(pContext, null);
	}

	public MainListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	/**
	 * The first call creates and attaches the adapter; later calls replace its GroupBean and
	 * refresh.
	 */
	public void setData(GroupBean bean) {
		if (mAdapter == null) {
			mAdapter = new GroupProjectAdapter(bean);
			setAdapter(mAdapter);
		} else {
			mAdapter.setGroupBean(bean);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both lookups return null before setData has been called.
	 */
	public floderBean getChildBean(int groupPosition, int childPosition) {
		return mAdapter == null ? null : mAdapter.getChild(groupPosition,
				childPosition);
	}

	public ItemBean getGroupBean(int groupPosition) {
		return mAdapter == null ? null : mAdapter.getGroup(groupPosition);
	}

	public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
		mOnChildClickListener = onChildClickListener;
	}

	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		mGridItemClickListener = listener;
	}

	private class GroupProjectAdapter extends BaseExpandableListAdapter {

		private GroupBean groupBean;

		private LayoutInflater mInflater;

		public GroupProjectAdapter(GroupBean bean) {
			groupBean = bean;
			mInflater = LayoutInflater.from(getContext());
		}

		public GroupBean getGroupBean() {
			return groupBean;
		}

		public void setGroupBean(GroupBean groupBean) {
			this.groupBean = groupBean;
		}

		@Override
		public int getGroupCount() {
			return ListUtils.getCount(groupBean.getList());
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group that getGroup reports as null has no children.
			return getGroup(groupPosition) == null ? 0 : ListUtils
					.getCount(getGroup(groupPosition).getFlist());
		}
		@Override
		public  int getChildType(int groupPosition,int childPosition){
			// The last child of a group is TYPE_LAST_CHILD and uses cabinets_grid_view_layout1, and every
			// other child is TYPE_OTHER_CHILD. With three children, child 2 is TYPE_LAST_CHILD and children 0 and 1
			// are TYPE_OTHER_CHILD. A group with a single child has only TYPE_LAST_CHILD.
			if(childPosition==getGroup(groupPosition).getFlist().size()-1){
				return TYPE_LAST_CHILD;
			}else{
				return TYPE_OTHER_CHILD;
			}
		}
		@Override
		public int getChildTypeCount(){
			// Must match the two type constants. ExpandableListView passes getChildView only
			// convertViews of the same child type, which is what makes the tag casts in
			// getChildView hold.
			return 2;
		}

		@Override
		public ItemBean getGroup(int groupPosition) {
			// Returns null when the group list is empty; any other position goes straight to get.
			return ListUtils.isEmpty(groupBean.getList()) ? null : groupBean
					.getList().get(groupPosition);
		}

		@Override
		public floderBean getChild(int groupPosition, int childPosition) {
			ItemBean groupBean = getGroup(groupPosition);
			return groupBean == null || ListUtils.isEmpty(groupBean.getFlist()) ? null
					: groupBean.getFlist().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;  
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {

			GroupViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.choice_adapter_layout, parent, false);
				holder = new GroupViewHolder();
				holder.mProjectNameTV = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.mExpandStatusIV = (ImageView) convertView
						.findViewById(R.id.pic_proj_tv_state);
				convertView.setTag(holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag();
			}
			// Expanded groups show the down arrow and collapsed ones the up arrow; the icon is
			// also marked selected when expanded.
			if (isExpanded) {
				holder.mExpandStatusIV
						.setImageResource(R.drawable.none_circle_arrow_down);
			} else {
				holder.mExpandStatusIV
						.setImageResource(R.drawable.none_circle_arrow_up);
			}

			ItemBean groupBean = getGroup(groupPosition);
			if (groupBean != null) {
				holder.mExpandStatusIV.setSelected(isExpanded);
				holder.mProjectNameTV.setText(groupBean.getName());
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			// The child type decides which layout is inflated and which holder is read from the
			// tag, and only the holder of that type is non-null below.
			final floderBean childBean = getChild(groupPosition, childPosition);
			final ItemBean groupBean = getGroup(groupPosition);
			ChildViewHolder holder = null;
			LastChildViewHolder lastChildHolder = null;
			int type = getChildType(groupPosition,childPosition);
			if (convertView == null) {
				switch (type) {
				case TYPE_LAST_CHILD:

					lastChildHolder = new LastChildViewHolder();
					// Inflated without a parent, so layout params from the layout's root view are
					// not applied.
					convertView = mInflater.inflate(R.layout.cabinets_grid_view_layout1, null);
					lastChildHolder.mChildProjectNameTV = (TextView) convertView.findViewById(R.id.child_text);
					lastChildHolder.gridView=(NoScrollGridView)convertView.findViewById(R.id.childGroupTV);
					convertView.setTag(lastChildHolder);
					break;
				case TYPE_OTHER_CHILD:
					holder = new ChildViewHolder();
					convertView = mInflater.inflate(R.layout.cabinets_grid_view_layout, null);
					holder.mChildProjectNameTV = (TextView) convertView.findViewById(R.id.child_text);
					holder.gridView=(NoScrollGridView)convertView.findViewById(R.id.childGroupTV);
					convertView.setTag(holder);
					break;
				}

			}else {
				switch (type) {
					case TYPE_LAST_CHILD:
						lastChildHolder = (LastChildViewHolder) convertView.getTag();
						break;
					case TYPE_OTHER_CHILD:
						holder = (ChildViewHolder) convertView.getTag();
						break;
				}
			}
			switch (type){
				case TYPE_LAST_CHILD:
					lastChildHolder.mChildProjectNameTV.setText(childBean.getName());
					LastChildClickListener lastChildListener = new LastChildClickListener(lastChildHolder, childBean, groupPosition, childPosition);
					// A reused row starts hidden; a child whose grid was open gets its own grid back.
					lastChildHolder.gridView.setVisibility(View.GONE);
					// The grid was just hidden, so onClick takes its opening branch and rebuilds
					// the grid adapter from the bean.
					if (childBean.isGridShow()) {
						lastChildListener.onClick(lastChildHolder.mChildProjectNameTV);
					}
					lastChildHolder.mChildProjectNameTV.setOnClickListener(lastChildListener);
					// Passes the grid's own cell position along with the group and child positions
					// captured in this bind.
					lastChildHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (mGridItemClickListener != null) {
								mGridItemClickListener.onItemClickListener(parent, view, position, groupPosition, childPosition, id);
							}
						}
					});
					break;
				case TYPE_OTHER_CHILD:
					holder.mChildProjectNameTV.setText(childBean.getName());
					MyOnClickListener listener = new MyOnClickListener(holder, childBean, groupPosition, childPosition);
					holder.gridView.setVisibility(View.GONE);
					if (childBean.isGridShow()) {
						listener.onClick(holder.mChildProjectNameTV);
					}
					holder.mChildProjectNameTV.setOnClickListener(listener);
					holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (mGridItemClickListener != null) {
								mGridItemClickListener.onItemClickListener(parent, view, position, groupPosition, childPosition, id);
							}
						}

					});
					break;
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The list treats child rows as not selectable, so child taps are handled by the
			// listeners set in getChildView.
			return false;
		}

		private class GroupViewHolder {

			private TextView mProjectNameTV;

			private ImageView mExpandStatusIV;
		}

		private class ChildViewHolder {

			private TextView mChildProjectNameTV;

			private ViewGroup mGridViewLayout;

			private CustomLineGridView mGridView;
			private NoScrollGridView  gridView;
		}
		private class LastChildViewHolder {

			private TextView mChildProjectNameTV;

			private NoScrollGridView  gridView;
		}

		/**
		 * Toggles one child's grid and keeps the bean's isGridShow flag in step with the grid's
		 * visibility.
		 */
		public class LastChildClickListener implements OnClickListener {
			LastChildViewHolder holder;
			floderBean childBean;
			int groupPosition;
			int childPosition;

			public LastChildClickListener(LastChildViewHolder holder, floderBean childBean, int groupPosition, int childPosition) {
				this.holder = holder;
				this.childBean = childBean;
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				// To open, each org item becomes a PartPictureBean that carries only its name, so
				// three org items give a three-cell grid, and each open sets a new
				// NoScrollGridViewAdapter. With no org items, the flag is cleared and the tap is
				// reported as a child click with id 0; with no listener set as well, nothing
				// happens.
				if (holder.gridView.getVisibility() != View.VISIBLE) {
					if (!ListUtils.isEmpty(childBean.getOrgItemList())) {
						ArrayList<PartPictureBean> partPictureBeans = new ArrayList<PartPictureBean>();
						for (int i = 0; i < childBean.getOrgItemList().size(); i++) {
							PartPictureBean ppBean = new PartPictureBean();
							ppBean.setName(childBean.getOrgItemList().get(i).getName());
							partPictureBeans.add(ppBean);
						}
						NoScrollGridViewAdapter mGridViewAdapter=new NoScrollGridViewAdapter(MainListView.this.getContext(),partPictureBeans);
						holder.gridView.setAdapter(mGridViewAdapter);
						holder.gridView.setVisibility(View.VISIBLE);
						childBean.setIsGridShow(true);
					} else if (mOnChildClickListener != null) {
						childBean.setIsGridShow(false);
						mOnChildClickListener.onChildClick(MainListView.this, v,
								groupPosition, childPosition, 0);
					}

				} else {
					// Closing only hides the grid; its adapter stays set until the next open
					// replaces it.
					holder.gridView.setVisibility(View.GONE);
					childBean.setIsGridShow(false);

				}
			}
		}

		/**
		 * Same toggle as LastChildClickListener, for children bound through ChildViewHolder, which are
		 * all children except the last.
		 */
		public class MyOnClickListener implements OnClickListener {
			ChildViewHolder holder;
			floderBean childBean;
			int groupPosition;
			int childPosition;

			public MyOnClickListener(ChildViewHolder holder, floderBean childBean, int groupPosition, int childPosition) {
				this.holder = holder;
				this.childBean = childBean;
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				if (holder.gridView.getVisibility() != View.VISIBLE) {
					if (!ListUtils.isEmpty(childBean.getOrgItemList())) {
						ArrayList<PartPictureBean> partPictureBeans = new ArrayList<PartPictureBean>();
						for (int i = 0; i < childBean.getOrgItemList().size(); i++) {
							PartPictureBean ppBean = new PartPictureBean();
							ppBean.setName(childBean.getOrgItemList().get(i).getName());
							partPictureBeans.add(ppBean);
						}
						NoScrollGridViewAdapter mGridViewAdapter=new NoScrollGridViewAdapter(MainListView.this.getContext(),partPictureBeans);
						holder.gridView.setAdapter(mGridViewAdapter);
						holder.gridView.setVisibility(View.VISIBLE);
						childBean.setIsGridShow(true);
					} else if (mOnChildClickListener != null) {
						childBean.setIsGridShow(false);
						mOnChildClickListener.onChildClick(MainListView.this, v,
								groupPosition, childPosition, 0);
					}

				} else {
					holder.gridView.setVisibility(View.GONE);
					childBean.setIsGridShow(false);

				}
			}
		}
	}
	/**
	 * Called with id 0 when a tapped child has no org items to show as a grid.
	 */
	public static interface OnChildClickListener {
		public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id);
	}

	/**
	 * position is the cell within the grid; groupPosition and childPosition locate the child row
	 * that owns the grid.
	 */
	public static interface OnGridItemClickListener {
		public boolean onItemClickListener(AdapterView<?> parent, View v,
										   int position, int groupPosition, int childPosition, long id);
	}

}
