/*
 * Shows live-scoring projects as an expandable, non-scrolling list. Each group is a
 * LiveScoreOrHistoryScoreBean, and its children are the entries of that bean's getUserList, which
 * are of the same bean type. A group row shows project name, check time, a fixed icon and an
 * indicator. The indicator depends on whether the group has children and whether it is expanded. A
 * child row shows the child's project name and status name. setData creates the adapter on the
 * first call and afterwards swaps its list and notifies it. getExpandableList hands back the exact
 * list the adapter holds.
 */
package com.garratia.sun.module.cloudcheck.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollExpandableListView;
import com.garratia.sun.module.cloudcheck.Bean.LiveScoreOrHistoryScoreBean;

import java.util.ArrayList;

/**
 * 现场打分ListView
 */
public class LiveScoreExpandableListView extends NoScrollExpandableListView {

    /**
     * Null until the first setData call. Both getExpandableList and later setData calls rely on it
     * being created there.
     */
    private ExpandableListViewAdapter adapter;


    public LiveScoreExpandableListView(Context context) {
        this(context, null);
    }

    public LiveScoreExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveScoreExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(ArrayList<LiveScoreOrHistoryScoreBean> arrayList){
        if (adapter == null){
            adapter = new ExpandableListViewAdapter(arrayList);
            this.setAdapter(adapter);
        }else {
            adapter.setExpandableList(arrayList);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns the adapter's own list reference, not a copy, and throws if setData has not been
     * called yet.
     */
    public ArrayList<LiveScoreOrHistoryScoreBean> getExpandableList(){
        return adapter.getExpandableList();
    }

    public class ExpandableListViewAdapter extends BaseExpandableListAdapter{

        private LayoutInflater inflater;
        private ArrayList<LiveScoreOrHistoryScoreBean> arrayList;

        public ExpandableListViewAdapter(ArrayList<LiveScoreOrHistoryScoreBean> arrayList) {
            inflater = LayoutInflater.from(getContext());
            this.arrayList = arrayList;
        }

        public void setExpandableList(ArrayList<LiveScoreOrHistoryScoreBean> arrayList) {
            this.arrayList = arrayList;
        }

        public ArrayList<LiveScoreOrHistoryScoreBean> getExpandableList(){
            return this.arrayList;
        }

        @Override
        public int getGroupCount() {
            // A null list yields zero groups here. Other methods still index into the list
            // directly, so they assume it is non-null whenever groups exist.
            return arrayList != null ? arrayList.size():0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group whose user list is null is treated as having no children. The group list
            // itself must still be non-null at this point.
            return arrayList.get(groupPosition).getUserList() != null ? arrayList.get(groupPosition).getUserList().size():0;
        }

        @Override
        public LiveScoreOrHistoryScoreBean getGroup(int groupPosition) {
            return arrayList.get(groupPosition);
        }

        @Override
        public LiveScoreOrHistoryScoreBean getChild(int groupPosition, int childPosition) {
            // Children are read straight from the group's user list. The framework only asks for
            // positions below getChildrenCount, so a null user list is never indexed.
            return arrayList.get(groupPosition).getUserList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups: the first child of every group has id 0. This is
            // acceptable only because hasStableIds returns false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Declaring ids unstable tells the list not to rely on them to keep expansion or
            // selection across data changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_live_score_list_adapter_layout, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.projectPhoto = (ImageView) convertView.findViewById(R.id.photo);
                groupViewHolder.projectName = (TextView) convertView.findViewById(R.id.project_name);
                groupViewHolder.projectTime = (TextView) convertView.findViewById(R.id.project_time);
                groupViewHolder.bottomImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(groupViewHolder);
            }else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.projectName.setText(getGroup(groupPosition).getProjectName());
            groupViewHolder.projectTime.setText(getGroup(groupPosition).getCheckTime());
            groupViewHolder.projectPhoto.setImageResource(R.drawable.cloud_check_project_icon);

            // The indicator is chosen in three cases. A group with 3 children that is collapsed
            // shows item_switch_closing, and the same group expanded shows item_switch_opening. A
            // group with 0 children shows right_arrow whatever isExpanded is.
            if (getChildrenCount(groupPosition) > 0){
                if (isExpanded){
                    groupViewHolder.bottomImageView.setImageResource(R.drawable.item_switch_opening);
                }else {
                    groupViewHolder.bottomImageView.setImageResource(R.drawable.item_switch_closing);
                }
            }else {
                groupViewHolder.bottomImageView.setImageResource(R.drawable.right_arrow);
            }
            return convertView;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.cloud_check_live_score_expand_child_view_adapter_layout, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.scoreName = (TextView) convertView.findViewById(R.id.score_name);
                childViewHolder.scoreObjectPosition = (TextView) convertView.findViewById(R.id.score_object_position);
                childViewHolder.scoreState = (TextView) convertView.findViewById(R.id.score_state);
                childViewHolder.bottomImageView = (ImageView) convertView.findViewById(R.id.bottom_image);
                convertView.setTag(childViewHolder);
            }else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // The child's project name fills the name field and its status name fills the state
            // field. Only these two views are rebound on each call.
            childViewHolder.scoreName.setText(getChild(groupPosition, childPosition).getProjectName());
            childViewHolder.scoreState.setText(getChild(groupPosition, childPosition).getStatusName());

            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child rows be selected and deliver child-click events.
            return true;
        }

        public void showComponent(View view) {
            view.setVisibility(View.VISIBLE);
        }

        class GroupViewHolder {
            ImageView projectPhoto;
            TextView projectName;
            TextView projectTime;
            ImageView bottomImageView;
        }

        class  ChildViewHolder{
            TextView scoreName;
            TextView scoreObjectPosition;
            TextView scoreState;
            ImageView bottomImageView;
        }
    }
}
