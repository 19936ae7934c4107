/*
 * Abstract base for expandable lists of index groups, each holding a list of child indexes, and
 * the parent of the cloud check task list. Subclasses supply setList and extend the inner
 * BaseAdapter, which maps group and child positions onto the list it was given. The adapter
 * returns null or zero instead of indexing when there are no groups or no children. The
 * constructor chain ends by removing the platform group indicator.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListControllerBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListSonControllerBean;

import java.util.List;

import reconstruction.utils.ListUtils;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

public abstract class TaskBaseExpandableListView extends RefreshAndLoadExpandableListView {

    public TaskBaseExpandableListView(Context pContext) {
        this(pContext, null);
    }

    public TaskBaseExpandableListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public TaskBaseExpandableListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        // Clears the built-in expand arrow, so subclasses show their own marker in the group row.
        setGroupIndicator(null);
    }

    public abstract void setList(List<ModleIndexListControllerBean> list);


    /**
     * Holds the list by reference; setDiaryTypeList swaps it without notifying, so callers follow
     * it with notifyDataSetChanged.
     */
    protected abstract class BaseAdapter extends BaseExpandableListAdapter {
        private List<ModleIndexListControllerBean> mDiaryTypeList;
        protected LayoutInflater mInflater;
        protected int mIconDimen;

        public BaseAdapter(List<ModleIndexListControllerBean> list) {
            mDiaryTypeList = list;
            // Both the inflater and the icon size come from the enclosing view, so an adapter can
            // only be created from an instance of this view.
            mInflater = LayoutInflater.from(getContext());
            mIconDimen = getResources().getDimensionPixelOffset(R.dimen.sun_10);
        }

        public List<ModleIndexListControllerBean> getDiaryTypeList() {
            return mDiaryTypeList;
        }

        public void setDiaryTypeList(List<ModleIndexListControllerBean> mDiaryTypeList) {
            this.mDiaryTypeList = mDiaryTypeList;
        }

        @Override
        public int getGroupCount() {
            return ListUtils.getCount(mDiaryTypeList);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // With no groups this returns 0 without indexing the list; a null group bean also
            // counts as 0 children.
            if (getGroupCount() != 0) {
                ModleIndexListControllerBean groupBean = mDiaryTypeList.get(groupPosition);
                if (groupBean != null) {
                    count = ListUtils.getCount(groupBean.getSonIndexList());
                }
            }

            return count;
        }

        @Override
        public ModleIndexListControllerBean getGroup(int groupPosition) {
            return getGroupCount() == 0 ? null : mDiaryTypeList.get(groupPosition);
        }

        @Override
        public ModleIndexListSonControllerBean getChild(int groupPosition, int childPosition) {

            // Returns null when the group has no children, for example a group that setList stored
            // with a null child list; a child position past the end is left to List.get.
            return getChildrenCount(groupPosition) == 0 ? null : mDiaryTypeList.get(groupPosition).getSonIndexList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is the sum of the two positions, for example group 1 child 4 gives 5;
            // hasStableIds returns false, so these ids are not promised to stay fixed when the
            // data changes.
            return groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
