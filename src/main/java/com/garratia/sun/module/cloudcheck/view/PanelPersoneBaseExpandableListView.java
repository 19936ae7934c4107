/*
 * Abstract base for expandable lists of check type groups, where each group holds a list of check
 * types. Subclasses supply setList and extend the inner BaseAdapter, which maps group and child
 * positions onto the list it was given. The adapter returns null or zero instead of indexing when
 * there are no groups or no children. The constructor chain ends by removing the platform group
 * indicator.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;

import java.util.List;

import reconstruction.utils.ListUtils;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

public abstract class PanelPersoneBaseExpandableListView  extends RefreshAndLoadExpandableListView {

    public PanelPersoneBaseExpandableListView(Context pContext) {
        this(pContext, null);
    }

    public PanelPersoneBaseExpandableListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public PanelPersoneBaseExpandableListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        // Clears the built-in expand arrow, so any open or closed marker must come from the
        // subclass's own row views.
        setGroupIndicator(null);
    }
    public abstract void setList(List<CheckTypeListBean> list);


    /**
     * Holds the list by reference; setDiaryTypeList swaps it without notifying, so callers must
     * call notifyDataSetChanged themselves.
     */
    protected abstract class BaseAdapter extends BaseExpandableListAdapter {
        private List<CheckTypeListBean> mDiaryTypeList;
        protected LayoutInflater mInflater;
        protected int mIconDimen;

        public BaseAdapter(List<CheckTypeListBean> list) {
            mDiaryTypeList = list;
            // Both the inflater and the icon size come from the enclosing view, so an adapter can
            // only be created from an instance of this view.
            mInflater = LayoutInflater.from(getContext());
            mIconDimen = getResources().getDimensionPixelOffset(R.dimen.sun_10);
        }

        public List<CheckTypeListBean> getDiaryTypeList() {
            return mDiaryTypeList;
        }

        public void setDiaryTypeList(List<CheckTypeListBean> mDiaryTypeList) {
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
                CheckTypeListBean groupBean = mDiaryTypeList.get(groupPosition);
                if (groupBean != null) {
                    count = ListUtils.getCount(groupBean.getComList());
                }
            }

            return count;
        }

        @Override
        public CheckTypeListBean getGroup(int groupPosition) {
            return getGroupCount() == 0 ? null : mDiaryTypeList.get(groupPosition);
        }

        @Override
        public CheckTypeBean getChild(int groupPosition, int childPosition) {

            // Returns null when the group has no children; a child position past the end is left
            // to List.get.
            return getChildrenCount(groupPosition) == 0 ? null : mDiaryTypeList.get(groupPosition).getComList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is the sum of the two positions, for example group 2 child 3 gives 5;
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
