/*
 * Shows score items as a two-level list with checkboxes: each ScoreItemListBean is a group, and
 * its son list holds the children. setData builds the adapter on the first call; later calls swap
 * in a new list and refresh. getScoreList hands back that same list, so callers read selection
 * from the beans. When isShowCheckBox is on, tapping a group's checkbox writes its state into the
 * group bean and every child bean, then redraws so child checkboxes mirror it. Child checkboxes
 * cannot be clicked and only display the bean state.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;

import java.util.ArrayList;

import reconstruction.utils.StringUtils;

public class UnScoreExpandableListView extends ExpandableListView {

    /**
     * Created by the first setData; refreshAdapter and getScoreList use it, so setData must have
     * run first.
     */
    private ExpandableListViewAdapter adapter;
    private  boolean isShowCheckBox;

    public UnScoreExpandableListView(Context context) {
        this(context,null);
    }

    public UnScoreExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UnScoreExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null list is accepted and yields zero groups.
     */
    public void setData (ArrayList<ScoreItemListBean> bean){
        if(adapter == null){
            adapter = new ExpandableListViewAdapter(bean);
            setAdapter(adapter);
        }else {
            adapter.setExpandableList(bean);
            refreshAdapter();
        }
    }

    public void refreshAdapter(){
        adapter.refreshUnscoreList();
    }

    /**
     * Returns the list the adapter binds, not a copy, so check flags written by group clicks can
     * be read from it.
     */
    public ArrayList<ScoreItemListBean> getScoreList(){
        return adapter.getExpandableList();
    }

    // 判断是否显示CheckBox
    public void isShowCheckBox(boolean isShowCheckBox){
        // Read on every bind, so a change shows on rows as they are next drawn or after
        // refreshAdapter.
        this.isShowCheckBox = isShowCheckBox;
    }

    public void isShowBottomImage(boolean isShowBottomImage){
    }

    public class ExpandableListViewAdapter extends BaseExpandableListAdapter{

        /**
         * The same list getScoreList returns; beans in it are changed in place by the checkbox
         * click handler.
         */
        private ArrayList<ScoreItemListBean> arrayList;
        private LayoutInflater inflater;

        public ExpandableListViewAdapter(ArrayList<ScoreItemListBean> arrayList) {
            inflater = LayoutInflater.from(getContext());
            this.arrayList = arrayList;
        }

        public void refreshUnscoreList(){
            notifyDataSetChanged();
        }

        public void setExpandableList (ArrayList<ScoreItemListBean> arrayList){
            this.arrayList = arrayList;
        }

        public ArrayList<ScoreItemListBean> getExpandableList(){
            return arrayList;
        }

        @Override
        public int getGroupCount() {
            return arrayList!=null ? arrayList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null son list yields no child rows.
            return arrayList.get(groupPosition).getSonList()!=null ? arrayList.get(groupPosition).getSonList().size() : 0;
        }

        @Override
        public ScoreItemListBean getGroup(int groupPosition) {
            return arrayList.get(groupPosition);
        }

        @Override
        public ScoreItemListBean getChild(int groupPosition, int childPosition) {
            return arrayList.get(groupPosition).getSonList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups; hasStableIds is false, so the list does not rely on
            // them.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The holder is built with the inflated row and stored in its tag, so recycled rows
            // skip the lookups.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_score_listview_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                viewHolder.indexNumber = (TextView) convertView.findViewById(R.id.index_number);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Groups are numbered from one, so position 0 shows "1." and position 4 shows "5.".
            StringUtils.setTextStyle(getContext(),viewHolder.indexNumber,R.dimen.small_title_size,R.color.black, (groupPosition+1)+".");
            StringUtils.setTextStyle(getContext(),viewHolder.itemName, R.dimen.small_title_size, R.color.black,getGroup(groupPosition).getIndexName());

            if(isExpanded)
                viewHolder.mImageView.setImageResource(R.drawable.item_switch_opening);
            else
                viewHolder.mImageView.setImageResource(R.drawable.item_switch_closing);


            // The checked state is read from the bean on every bind, because a recycled row may
            // still show another group's state. A new listener holding the current position
            // replaces the old one for the same reason.
            if(isShowCheckBox){
                showComponent(viewHolder.mCheckBox);
                viewHolder.mCheckBox.setChecked(getGroup(groupPosition).isCheck());
                viewHolder.mCheckBox.setOnClickListener(new OnGroupCheckBoxClick(groupPosition));
            }
            return convertView;
        }

        class ViewHolder{
            CheckBox mCheckBox;
            TextView indexNumber;
            TextView itemName;
            ImageView mImageView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Children reuse the group layout and holder type. The index label becomes INVISIBLE,
            // so the name keeps the same offset as in group rows, and the arrow is GONE.
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_score_listview_adapter,null);
                viewHolder = new ViewHolder();
                viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                viewHolder.indexNumber = (TextView) convertView.findViewById(R.id.index_number);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Sets the block background colour on every child row; group rows set no background
            // here.
            convertView.setBackgroundColor(getResources().getColor(R.color.background_block_color));
            viewHolder.indexNumber.setVisibility(View.INVISIBLE);
            StringUtils.setTextStyle(getContext(),viewHolder.itemName, R.dimen.content_size, R.color.last_title_color, arrayList.get(groupPosition).getSonList().get(childPosition).getIndexName());
            viewHolder.mImageView.setVisibility(View.GONE);
            if(isShowCheckBox){
                showComponent(viewHolder.mCheckBox);
                // Not clickable, so a child's state changes only through its group's checkbox and
                // the bean read below.
                viewHolder.mCheckBox.setClickable(false);
                viewHolder.mCheckBox.setChecked(getChild(groupPosition, childPosition).isCheck());
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void showComponent(View view){
            view.setVisibility(View.VISIBLE);
        }

        /**
         * Click handler for one group checkbox, bound to the group position it was made with;
         * getGroupView creates a fresh one on each bind.
         */
        public class OnGroupCheckBoxClick  implements View.OnClickListener{

            private int groupPosition;

            public OnGroupCheckBoxClick(int groupPosition) {
                this.groupPosition = groupPosition;
            }

            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. It is copied into the group bean first, then into every child.
                getGroup(groupPosition).setIsCheck(((CheckBox) v).isChecked());
                if(((CheckBox) v).isChecked()){
                    setChildBeanCheckState(true);
                }else {
                    setChildBeanCheckState(false);
                }
            }

            /**
             * Writes every child bean, then notifies so visible child rows redraw with the new
             * state. A group whose son list is null has no child beans to write.
             */
            public void setChildBeanCheckState(boolean isCheck){
                // Looks up the group by the position captured at bind time.
                ArrayList<ScoreItemListBean> sonList = arrayList.get(groupPosition).getSonList();
                if(sonList != null){
                    for(ScoreItemListBean scoreItemListBean : sonList){
                        scoreItemListBean.setIsCheck(isCheck);
                    }
                }
                notifyDataSetChanged();
            }
        }

    }

}
