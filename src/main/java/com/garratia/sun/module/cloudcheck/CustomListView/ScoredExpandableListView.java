/*
 * Shows scored check items as a two-level list: each ScoreItemListBean is a group row, and the
 * beans in its son list are its child rows. setData builds the inner adapter on the first call.
 * Later calls swap in the new list and ask for a redraw. The isShowCheckBox flag lives on the
 * outer view, and the adapter reads it each time a row is bound, so it should be set before rows
 * are drawn. Group rows show a name and an open or closed arrow. Child rows show a name, a score
 * and optional marks driven by the reform and point flags.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ScoreItemListBean;

import java.util.ArrayList;

import reconstruction.utils.StringUtils;

public class ScoredExpandableListView extends ExpandableListView {

    /**
     * Null until the first setData call; later calls reuse it instead of attaching a new adapter.
     */
    private ExpandableListViewAdapter adapter;
    private  boolean isShowCheckBox;

    public ScoredExpandableListView(Context context) {
        this(context,null);
    }

    public ScoredExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScoredExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first call builds and attaches the adapter; later calls replace the adapter's list and
     * notify it, which rebinds the visible rows. A null list gives zero groups.
     */
    public void setData (ArrayList<ScoreItemListBean> bean){
        if(adapter == null){
            adapter = new ExpandableListViewAdapter(bean);
            setAdapter(adapter);
        }else {
            adapter.setExpandableList(bean);
            adapter.notifyDataSetChanged();
        }

    }

    // 判断是否显示CheckBox
    public void isShowCheckBox(boolean isShowCheckBox){
        // Only stored here; rows already on screen keep their look until they are bound again, for
        // example after setData.
        this.isShowCheckBox = isShowCheckBox;
    }

    /**
     * Adapter over the bean list: group positions index that list, and child positions index the
     * chosen group's son list.
     */
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter{

        private ArrayList<ScoreItemListBean> arrayList;
        private LayoutInflater inflater;

        public ExpandableListViewAdapter(ArrayList<ScoreItemListBean> arrayList) {
            inflater = LayoutInflater.from(getContext());
            this.arrayList = arrayList;
        }

        public void setExpandableList (ArrayList<ScoreItemListBean> arrayList){
            this.arrayList = arrayList;
        }

        @Override
        public int getGroupCount() {
            // A null list counts as no groups, so setData(null) shows an empty list.
            return arrayList!=null ? arrayList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null son list yields zero child rows for that group.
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
            // Ids are plain positions and hasStableIds is false, so the list does not use them to
            // keep row identity across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, so the first child of every group gets 0; this is
            // why ids are declared unstable below.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder;
            // Inflate the row once and cache its subviews in a holder on the tag; recycled rows
            // take the holder back from the tag instead of searching again.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_score_listview_adapter, null);
                viewHolder = new GroupViewHolder();
                viewHolder.titleHead = (LinearLayout) convertView.findViewById(R.id.title_bar);
                viewHolder.titleCheck = (CheckBox) convertView.findViewById(R.id.title_check);
                viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                viewHolder.indexName = (TextView) convertView.findViewById(R.id.index_number);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }

            ArrayList<ScoreItemListBean> scoreItemListBeanArrayList = getGroup(groupPosition).getSonList();
            // The title bar appears only for a group that is expanded and has at least one child;
            // a childless or collapsed group hides it with GONE, so it takes no space.
            if(scoreItemListBeanArrayList!=null && scoreItemListBeanArrayList.size() >0){
                if(isExpanded){
                    viewHolder.titleHead.setVisibility(View.VISIBLE);
                    // With checkboxes on, the title checkbox is INVISIBLE, so it still holds its
                    // width in the bar; with them off it is GONE and its space is dropped.
                    if(isShowCheckBox){
                        viewHolder.titleCheck.setVisibility(View.INVISIBLE);
                    }else {
                        viewHolder.titleCheck.setVisibility(View.GONE);
                    }
                }else {
                    viewHolder.titleHead.setVisibility(View.GONE);
                }
            }else {
                viewHolder.titleHead.setVisibility(View.GONE);
            }

            // This only makes the checkbox visible; when the flag is off, the row keeps whatever
            // visibility the checkbox already has.
            if(isShowCheckBox){
                showComponent(viewHolder.mCheckBox);
            }

            StringUtils.setTextStyle(getContext(),viewHolder.itemName, R.dimen.small_title_size, R.color.black,getGroup(groupPosition).getIndexName());

            // The arrow follows isExpanded, which the list passes on each bind after a group is
            // opened or closed.
            if(isExpanded)
                viewHolder.mImageView.setImageResource(R.drawable.item_switch_opening);
            else
                viewHolder.mImageView.setImageResource(R.drawable.item_switch_closing);
            return convertView;
        }

        class GroupViewHolder{
            LinearLayout titleHead;
            CheckBox titleCheck;
            CheckBox mCheckBox;
            TextView indexName;
            TextView itemName;
            ImageView mImageView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_verify_detail_expandable_child_layout, null);
                viewHolder = new ChildViewHolder();
                viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.choose_head);
                viewHolder.headTextView = (TextView) convertView.findViewById(R.id.item_content);
                viewHolder.middleTextView = (TextView) convertView.findViewById(R.id.item_score);
                viewHolder.verifyCharTextView = (TextView) convertView.findViewById(R.id.item_verify);
                viewHolder.andCharTextView = (TextView) convertView.findViewById(R.id.item_and);
                viewHolder.starImageView = (ImageView)convertView.findViewById(R.id.item_star);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            // As for groups, the checkbox is made visible when the flag is on and otherwise left
            // as it is.
            if(isShowCheckBox){
                showComponent(viewHolder.mCheckBox);
            }
            StringUtils.setTextStyle(getContext(),viewHolder.headTextView, R.dimen.content_size, R.color.last_title_color, getChild(groupPosition, childPosition).getIndexName());
            StringUtils.setTextStyle(getContext(),viewHolder.middleTextView, R.dimen.content_size, R.color.last_title_color, getChild(groupPosition, childPosition).getSorce());
            // The verify label shows only when isReform is exactly the string "1"; null or any
            // other value hides it.
            if(getChild(groupPosition, childPosition).getIsReform()!=null && getChild(groupPosition, childPosition).getIsReform().equals("1")){
                viewHolder.verifyCharTextView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.verifyCharTextView.setVisibility(View.GONE);
            }
            // When point is "1", the star shows, and "&" joins the two marks only if the verify
            // label is visible. For example, isReform "1" with point "1" gives label, "&" and
            // star. isReform "0" with point "1" gives the star alone. A point other than "1" hides
            // both "&" and star. This step reads the label's visibility, so it must follow the
            // isReform step.
            if(getChild(groupPosition, childPosition).getPoint()!=null && !TextUtils.isEmpty(getChild(groupPosition, childPosition).getPoint())&& getChild(groupPosition, childPosition).getPoint().equals("1")){
                if(viewHolder.verifyCharTextView.getVisibility() == View.VISIBLE){
                    viewHolder.andCharTextView.setText("&");
                    viewHolder.andCharTextView.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.andCharTextView.setVisibility(View.GONE);
                }
                viewHolder.starImageView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.andCharTextView.setVisibility(View.GONE);
                viewHolder.starImageView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ChildViewHolder {
            CheckBox mCheckBox;
            TextView headTextView;
            TextView andCharTextView;
            TextView middleTextView;
            TextView verifyCharTextView;
            ImageView starImageView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows accept clicks, so the list can report them to its child click listener.
            return true;
        }

        public void showComponent(View view){
            view.setVisibility(View.VISIBLE);
        }
    }

}
