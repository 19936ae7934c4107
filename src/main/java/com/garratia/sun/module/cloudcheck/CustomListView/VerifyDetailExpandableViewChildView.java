/*
 * Lists the marking-user beans of one child row inside VerifyDetailExpandableView, using a
 * NoScrollListView so the list sits inside the outer list's row. setData also stores the owning
 * group and child positions and the outer adapter. When checkboxes are shown, a row tap flips its
 * checkbox and reports the new state to the outer adapter, which updates the beans and rebinds the
 * outer list. That rebind calls setData here again, so the list is redrawn from the beans.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cloudcheck.Bean.VerifyDetailSonIndexMarkingUserBean;

import java.util.ArrayList;

import reconstruction.utils.StringUtils;

public class VerifyDetailExpandableViewChildView extends NoScrollListView {
    /**
     * Null until the first setData; refreshAdapter and getMarkingUserBeanList throw a
     * NullPointerException if called before it.
     */
    private ListViewAdapter adapter;
    /**
     * Outer adapter and positions, overwritten on each setData because the outer list may recycle
     * this view for a different child row.
     */
    VerifyDetailExpandableView.ExpandableListViewAdapter parentAdapter;
    int groupPosition;
    int childPosition;
    private boolean isShowCheckBox;

    public VerifyDetailExpandableViewChildView(Context context) {
        this(context, null);
    }

    public VerifyDetailExpandableViewChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyDetailExpandableViewChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first call creates and attaches the adapter; later calls reuse it with the new list and
     * refresh.
     */
    public void setData(ArrayList<VerifyDetailSonIndexMarkingUserBean> arrayList, int groupPosition, int childPosition, VerifyDetailExpandableView.ExpandableListViewAdapter parentAdapter) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.parentAdapter = parentAdapter;
        if (adapter == null) {
            adapter = new ListViewAdapter(arrayList);
            setAdapter(adapter);
        } else {
            adapter.setList(arrayList);
            refreshAdapter();
        }
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public ArrayList<VerifyDetailSonIndexMarkingUserBean> getMarkingUserBeanList() {
        return adapter.getList();
    }

    public void isShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }

    public class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        private ArrayList<VerifyDetailSonIndexMarkingUserBean> arrayList;

        public ListViewAdapter(ArrayList<VerifyDetailSonIndexMarkingUserBean> arrayList) {
            this.arrayList = arrayList;
        }

        public void setList(ArrayList<VerifyDetailSonIndexMarkingUserBean> arrayList) {
            this.arrayList = arrayList;
        }

        public ArrayList<VerifyDetailSonIndexMarkingUserBean> getList() {
            return arrayList;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            return arrayList != null ? arrayList.size() : 0;
        }

        @Override
        public VerifyDetailSonIndexMarkingUserBean getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Reuses the outer child-row layout; only the views needed for a marking-user row
                // are looked up.
                convertView = inflater.inflate(R.layout.cloud_check_verify_detail_expandable_child_layout, null);
                holder = new ViewHolder();
                holder.withdrawFlag = convertView.findViewById(R.id.withdraw_flag);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                holder.headTextView = (TextView) convertView.findViewById(R.id.item_content);
                holder.middleTextView = (TextView) convertView.findViewById(R.id.item_score);
                holder.verifyCharTextView = (TextView) convertView.findViewById(R.id.item_verify);
                holder.andCharTextView = (TextView) convertView.findViewById(R.id.item_and);
                holder.starImageView = (ImageView) convertView.findViewById(R.id.item_star);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind so that these rows are drawn apart from the outer child row that
            // uses the same layout.
            convertView.setBackgroundColor(getResources().getColor(R.color.background_block_color));
            StringUtils.setTextStyle(getContext(), holder.headTextView, R.dimen.content_size, R.color.last_title_color, arrayList.get(position).getRoleName());
            StringUtils.setTextStyle(getContext(), holder.middleTextView, R.dimen.content_size, R.color.last_title_color, arrayList.get(position).getPersonalMarking());
            // isReform and point are strings here, unlike the outer child beans. Null or anything
            // other than "1" hides the marker.
            if (arrayList.get(position).getIsReform() != null && arrayList.get(position).getIsReform().equals("1")) {
                holder.verifyCharTextView.setVisibility(VISIBLE);
            } else {
                holder.verifyCharTextView.setVisibility(GONE);
            }

            if (arrayList.get(position).getPoint() != null && arrayList.get(position).getPoint().equals("1")) {
                // As in the outer rows, "&" appears only when both the verify marker and the star
                // are visible.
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

            // The checkbox is disabled so it cannot toggle on its own, and the whole row acts as
            // the toggle instead. Both are set only when isShowCheckBox is true.
            if (isShowCheckBox) {
                showComponent(holder.mCheckBox);
                holder.mCheckBox.setChecked(getItem(position).isCheck());
                holder.mCheckBox.setEnabled(false);
                convertView.setOnClickListener(new OnItemClickChangeCheckState(position));
            }

            if (arrayList.get(position).getStatus() == 2) {
                holder.withdrawFlag.setVisibility(VISIBLE);
            } else {
                holder.withdrawFlag.setVisibility(GONE);
            }

            return convertView;
        }

        /**
         * Captures the row position at bind time; the group and child positions are read from the
         * enclosing view when the click happens.
         */
        public class OnItemClickChangeCheckState implements OnClickListener {
            private int position;

            public OnItemClickChangeCheckState(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The checkbox is looked up in the clicked row view itself, flipped by hand
                // because it is disabled, and its new state is sent to the outer adapter. For
                // example, unchecking user 2 under group 0, child 1 calls
                // setGroupAndChildViewUnCheck(0, 1, 2, false), which also clears the child and
                // group flags.
                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.choose_head);
                mCheckBox.setChecked(!mCheckBox.isChecked());
                parentAdapter.setGroupAndChildViewUnCheck(groupPosition, childPosition, position, mCheckBox.isChecked());
            }
        }

        /**
         * Helper the getView bind uses to reveal the checkbox.
         */
        public void showComponent(View view) {
            view.setVisibility(VISIBLE);
        }

        class ViewHolder {
            View withdrawFlag;
            CheckBox mCheckBox;
            TextView headTextView;
            TextView middleTextView;
            TextView verifyCharTextView;
            TextView andCharTextView;
            ImageView starImageView;
        }
    }
}
