/*
 * Shows a three-level checklist: each group is a VerifyDetailBean, its children are the beans from
 * getSonIndex(), and each child row embeds a VerifyDetailExpandableViewChildView that lists the
 * child's marking-user beans. Check state is stored only on the beans at all three levels, never
 * on the views. Group and child checkbox clicks write the new state down through the lower levels,
 * nested-row clicks come back through setGroupAndChildViewUnCheck, and each path ends in
 * notifyDataSetChanged so every visible row is rebound from the beans. Call setData before
 * refreshAdapter or getList, and set the click listener before a nested row can be clicked.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailBean;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailSonIndexBean;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailSonIndexMarkingUserBean;

import java.util.ArrayList;

import reconstruction.utils.StringUtils;

public class VerifyDetailExpandableView extends ExpandableListView {
    /**
     * Stays null until the first setData, so refreshAdapter and getList throw a
     * NullPointerException if called earlier.
     */
    private ExpandableListViewAdapter adapter;
    /**
     * Read on every group and child bind and passed down to the nested lists, so a change only
     * appears after the next refreshAdapter or setData.
     */
    private boolean isShowCheckBox;
    /**
     * Called from nested-list item clicks without a null check, so it must be set before those
     * rows are clickable.
     */
    VerifyDetailInnerListOnItemClickListener listener;

    public VerifyDetailExpandableView(Context context) {
        this(context, null);
    }

    public VerifyDetailExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyDetailExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first call creates and attaches the adapter. Later calls swap the list on the same
     * adapter and notify it, so expanded state and scroll position are kept.
     */
    public void setData(ArrayList<VerifyDetailBean> arrayList) {
        if (adapter == null) {
            adapter = new ExpandableListViewAdapter(arrayList);
            setAdapter(adapter);
        } else {
            adapter.setExpandableList(arrayList);
            adapter.refreshExpandAdapter();
        }
    }

    public void refreshAdapter() {
        adapter.refreshExpandAdapter();
    }

    public ArrayList<VerifyDetailBean> getList() {
        return adapter.getExpandableList();
    }

    public void isShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public void setVerifyDetailInnerListOnItemClickListener(VerifyDetailInnerListOnItemClickListener listener) {
        this.listener = listener;
    }

    public interface VerifyDetailInnerListOnItemClickListener {
        /**
         * Receives the index id of the child row that holds the nested list, the clicked
         * marking-user bean, the nested list itself and the row's position in it.
         */
        void VerifyDetailInnerListOnItemClick(String id, VerifyDetailSonIndexMarkingUserBean bean, VerifyDetailExpandableViewChildView list, int position);
    }

    /**
     * Inner (non-static) class so it can read the outer view's isShowCheckBox, listener and
     * getContext().
     */
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        /**
         * The caller's list is held by reference, not copied, so check flags written here are
         * visible through getList().
         */
        private ArrayList<VerifyDetailBean> arrayList;

        public void refreshExpandAdapter() {
            notifyDataSetChanged();
        }

        public ExpandableListViewAdapter(ArrayList<VerifyDetailBean> arrayList) {
            this.arrayList = arrayList;
        }

        public void setExpandableList(ArrayList<VerifyDetailBean> arrayList) {
            this.arrayList = arrayList;
        }

        public ArrayList<VerifyDetailBean> getExpandableList() {
            return arrayList;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupCount() {
            // A null list is shown as zero groups rather than failing.
            return arrayList != null ? arrayList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null son-index list gives zero children. getChild and the click handlers still
            // assume the list exists whenever a child position is used.
            return arrayList.get(groupPosition).getSonIndex() != null ? arrayList.get(groupPosition).getSonIndex().size() : 0;
        }

        @Override
        public VerifyDetailBean getGroup(int groupPosition) {
            return arrayList.get(groupPosition);
        }

        @Override
        public VerifyDetailSonIndexBean getChild(int groupPosition, int childPosition) {
            return arrayList.get(groupPosition).getSonIndex().get(childPosition);
        }

        /**
         * Ids are plain positions and change when the data changes, which is why hasStableIds
         * returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Standard view-holder reuse: views are looked up once per inflated row and cached in
            // the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_score_listview_adapter, null);
                holder = new GroupViewHolder();
                holder.withdrawFlagParent = convertView.findViewById(R.id.withdraw_flag);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                holder.indexName = (TextView) convertView.findViewById(R.id.index_number);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                holder.titleHead = (LinearLayout) convertView.findViewById(R.id.title_bar);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            ArrayList<VerifyDetailSonIndexBean> sonIndexBeanArrayList = getGroup(groupPosition).getSonIndex();
            // The title bar appears only under an expanded group that has at least one child. An
            // empty or null son-index list hides it even when expanded.
            if (sonIndexBeanArrayList != null && sonIndexBeanArrayList.size() > 0) {
                if (isExpanded) {
                    holder.titleHead.setVisibility(VISIBLE);
                } else {
                    holder.titleHead.setVisibility(GONE);
                }
            } else {
                holder.titleHead.setVisibility(GONE);
            }

            // Status 2 turns on the withdraw marker; any other value hides it, so a recycled row
            // cannot keep an old marker.
            if (getGroup(groupPosition).getStatus() == 2) {
                holder.withdrawFlagParent.setVisibility(VISIBLE);
            } else {
                holder.withdrawFlagParent.setVisibility(GONE);
            }

            // The index label is 1-based: group position 0 shows "1.", position 4 shows "5.".
            StringUtils.setTextStyle(getContext(), holder.indexName, R.dimen.small_title_size, R.color.black, groupPosition + 1 + ".");
            StringUtils.setTextStyle(getContext(), holder.itemName, R.dimen.small_title_size, R.color.black, getGroup(groupPosition).getIndexName());
            if (isExpanded) {
                holder.mImageView.setImageResource(R.drawable.item_switch_opening);
            } else {
                holder.mImageView.setImageResource(R.drawable.item_switch_closing);
            }
            // The listener is replaced or cleared on every bind because recycled rows would
            // otherwise keep a handler pointing at an old position. A childPosition of -1 marks
            // the click as group-level.
            if (isShowCheckBox) {
                showComponent(holder.mCheckBox);
                holder.mCheckBox.setChecked(getGroup(groupPosition).isCheck());
                holder.mCheckBox.setOnClickListener(new OnCheckStateClick(groupPosition, -1));
            } else {
                holder.mCheckBox.setVisibility(GONE);
                holder.mCheckBox.setOnClickListener(null);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_check_verify_detail_expandable_child_layout, null);
                holder = new ChildViewHolder();
                holder.withdrawFlag = convertView.findViewById(R.id.withdraw_flag);
                holder.title_check = (CheckBox) convertView.findViewById(R.id.title_check);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                holder.headTextView = (TextView) convertView.findViewById(R.id.item_content);
                holder.middleTextView = (TextView) convertView.findViewById(R.id.item_score);
                holder.verifyCharTextView = (TextView) convertView.findViewById(R.id.item_verify);
                holder.andCharTextView = (TextView) convertView.findViewById(R.id.item_and);
                holder.starImageView = (ImageView) convertView.findViewById(R.id.item_star);
                holder.deviderLine = convertView.findViewById(R.id.list_divider);
                // The nested list sits inside the child layout and is shown or hidden by tapping
                // the child row.
                holder.list = (VerifyDetailExpandableViewChildView) convertView.findViewById(R.id.verify_detail_child_list);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            StringUtils.setTextStyle(getContext(), holder.headTextView, R.dimen.content_size, R.color.last_title_color, getChild(groupPosition, childPosition).getIndexName());
            StringUtils.setTextStyle(getContext(), holder.middleTextView, R.dimen.content_size, R.color.last_title_color, getChild(groupPosition, childPosition).getScore());
            // The row consumes its own clicks, so taps reach the listener set below and not the
            // list's child-click handling.
            convertView.setClickable(true);

            // The markers combine as follows: isReform 1 with point 1 shows the verify text, "&"
            // and the star; isReform 0 with point 1 shows only the star; point 0 hides both "&"
            // and the star.
            if (getChild(groupPosition, childPosition).getIsReform() == 1) {
                holder.verifyCharTextView.setVisibility(VISIBLE);
            } else {
                holder.verifyCharTextView.setVisibility(GONE);
            }

            if (getChild(groupPosition, childPosition).getPoint() == 1) {
                // The "&" joiner only makes sense between the two markers, so it depends on the
                // visibility just set from isReform.
                if (holder.verifyCharTextView.getVisibility() == VISIBLE) {
                    holder.andCharTextView.setText("&");
                    holder.andCharTextView.setVisibility(VISIBLE);
                } else {
                    holder.andCharTextView.setVisibility(GONE);
                }
                holder.starImageView.setVisibility(VISIBLE);
            } else {
                holder.andCharTextView.setVisibility(GONE);
                holder.starImageView.setVisibility(GONE);
            }

            if (isShowCheckBox) {
                showComponent(holder.mCheckBox);
                holder.mCheckBox.setChecked(getChild(groupPosition, childPosition).isCheck());
                holder.mCheckBox.setOnClickListener(new OnCheckStateClick(groupPosition, childPosition));
            } else {
                holder.mCheckBox.setVisibility(GONE);
                holder.mCheckBox.setOnClickListener(null);
            }

            // A nested list is bound only when the child has marking users. It gets the group and
            // child positions and this adapter so that its row clicks can update the flags held
            // here.
            if (getChild(groupPosition, childPosition).getMarkingUser() != null && getChild(groupPosition, childPosition).getMarkingUser().size() > 0) {
                holder.list.isShowCheckBox(isShowCheckBox);
                holder.list.setData(getChild(groupPosition, childPosition).getMarkingUser(), groupPosition, childPosition, this);
                holder.list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VerifyDetailSonIndexMarkingUserBean bean = (VerifyDetailSonIndexMarkingUserBean) holder.list.getItemAtPosition(position);
                        listener.VerifyDetailInnerListOnItemClick(getChild(groupPosition, childPosition).getIndexId(), bean, holder.list, position);
                    }
                });
                // Tapping the child row toggles the nested list and its divider together.
                convertView.setOnClickListener(new OnChildViewClick(holder.list, holder.deviderLine));
            } else {
                // Without marking users, the list, the divider and the row's toggle are all
                // cleared so that a recycled row shows no leftovers.
                holder.list.setOnItemClickListener(null);
                holder.list.setVisibility(GONE);
                holder.deviderLine.setVisibility(GONE);
                convertView.setOnClickListener(null);
            }

            if (getChild(groupPosition, childPosition).getStatus() == 2) {
                holder.withdrawFlag.setVisibility(VISIBLE);
            } else {
                holder.withdrawFlag.setVisibility(GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Called by the nested list after a marking-user row is toggled. Unchecking one user also
         * clears the child and group flags. Checking one never re-checks them, even if every
         * sibling is now checked.
         */
        public void setGroupAndChildViewUnCheck(int groupPosition, int childPosition, int position, boolean isCheck) {
            if (!isCheck) {
                arrayList.get(groupPosition).setIsCheck(false);
                arrayList.get(groupPosition).getSonIndex().get(childPosition).setIsCheck(false);
            }
            arrayList.get(groupPosition).getSonIndex().get(childPosition).getMarkingUser().get(position).setIsCheck(isCheck);
            // Rebinding the whole list is also what refreshes the nested lists, because
            // getChildView calls their setData again.
            notifyDataSetChanged();
        }

        /**
         * Shared helper that both getGroupView and getChildView use to reveal the checkbox.
         */
        public void showComponent(View view) {
            view.setVisibility(VISIBLE);
        }

        class GroupViewHolder {
            View withdrawFlagParent;
            CheckBox mCheckBox;
            TextView indexName;
            TextView itemName;
            ImageView mImageView;
            LinearLayout titleHead;
        }

        class ChildViewHolder {
            View withdrawFlag;
            CheckBox mCheckBox;
            CheckBox title_check;
            TextView headTextView;
            VerifyDetailExpandableViewChildView list;
            TextView middleTextView;
            TextView verifyCharTextView;
            TextView andCharTextView;
            ImageView starImageView;
            View deviderLine;
        }

        /**
         * The positions are captured at bind time and stay correct because the listener is
         * replaced on every bind.
         */
        public class OnCheckStateClick implements OnClickListener {
            private int groupPosition;
            private int childPosition;

            public OnCheckStateClick(int groupPosition, int childPosition) {
                this.groupPosition = groupPosition;
                this.childPosition = childPosition;
            }

            @Override
            public void onClick(View v) {
                // onClick runs after the CheckBox has toggled itself, so this is the new state.
                boolean isChecked = ((CheckBox) v).isChecked();
                if (childPosition == -1) {
                    // A group click writes its state to the group, to each child and to each
                    // child's users. A child whose marking-user list is null is skipped entirely
                    // and keeps its own flag.
                    arrayList.get(groupPosition).setIsCheck(isChecked);
                    if (arrayList.get(groupPosition).getSonIndex() != null) {
                        for (VerifyDetailSonIndexBean bean : arrayList.get(groupPosition).getSonIndex()) {
                            if (bean.getMarkingUser() != null) {
                                bean.setIsCheck(isChecked);
                                for (VerifyDetailSonIndexMarkingUserBean userBean : bean.getMarkingUser()) {
                                    userBean.setIsCheck(isChecked);
                                }
                            }
                        }
                    }
                } else {
                    // Unchecking a child clears its group. Checking a child leaves the group flag
                    // as it was.
                    if (!isChecked) {
                        arrayList.get(groupPosition).setIsCheck(isChecked);
                    }
                    arrayList.get(groupPosition).getSonIndex().get(childPosition).setIsCheck(isChecked);
                    if (arrayList.get(groupPosition).getSonIndex().get(childPosition).getMarkingUser() != null) {
                        for (VerifyDetailSonIndexMarkingUserBean bean : arrayList.get(groupPosition).getSonIndex().get(childPosition).getMarkingUser()) {
                            bean.setIsCheck(isChecked);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        public class OnChildViewClick implements OnClickListener {
            private VerifyDetailExpandableViewChildView list;
            private View divider;

            public OnChildViewClick(VerifyDetailExpandableViewChildView list, View divider) {
                this.list = list;
                this.divider = divider;
            }

            @Override
            public void onClick(View v) {
                // Uses the list's current visibility as the toggle state, so nothing is stored in
                // the beans.
                if (list.getVisibility() == VISIBLE) {
                    list.setVisibility(GONE);
                    divider.setVisibility(GONE);
                } else {
                    list.setVisibility(VISIBLE);
                    divider.setVisibility(VISIBLE);
                }
            }
        }
    }
}
