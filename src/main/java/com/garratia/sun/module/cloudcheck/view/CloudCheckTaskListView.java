/*
 * Displays a two-level expandable list of index groups and their child indexes. setList rebuilds
 * the caller's groups into the view's own list and hands that list to one inner adapter, which is
 * created on the first call and refreshed on later calls. The adapter inflates one row layout for
 * both levels and styles it by level. The getters read through the adapter, so they return null
 * until setList has run once. When exactly one group is loaded, it is expanded automatically.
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
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListControllerBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListSonControllerBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.ListUtils;

public class CloudCheckTaskListView extends TaskBaseExpandableListView {

    /**
     * Created by attachAdapter on the first setList; null before that, which is what the getters
     * check.
     */
    private CloudCheckTaskAdapter mSetAdapter;
    /**
     * Owned by this view and passed to the adapter as the same instance, so clearing it in setList
     * also empties what the adapter holds until notifyDataSetChanged runs.
     */
    private ArrayList<ModleIndexListControllerBean> mDiaryTypeList = new ArrayList<>();

    private OnChildIconClickListener mChildIconClickListener;
    private boolean isShowEditIcon = true;
    private boolean isshowcheckbox = true;

    public CloudCheckTaskListView(Context context) {
        this(context, null);
    }

    public CloudCheckTaskListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudCheckTaskListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setShowEditIcon(boolean isShowEditIcon) {
        this.isShowEditIcon = isShowEditIcon;
    }

    public void setshowcheckbox(boolean isshowcheckboxshowcheckbox)
    {
        this.isshowcheckbox = isshowcheckboxshowcheckbox;
    }

    @Override
    public void setList(List<ModleIndexListControllerBean> list) {
        // The list is cleared and refilled rather than replaced, so the adapter's reference to it
        // stays valid across calls.
        mDiaryTypeList.clear();
        if (!ListUtils.isEmpty(list)) {
            // Rebuild each group with its own copy of the child list
            for (ModleIndexListControllerBean typeBean : list) {
                ArrayList<ModleIndexListSonControllerBean> newCategoryList = null;
                // The cast requires getSonIndexList to return an ArrayList. An empty child list
                // leaves newCategoryList null, so that group is stored with a null child list.
                ArrayList<ModleIndexListSonControllerBean> categoryBeans = (ArrayList<ModleIndexListSonControllerBean>) typeBean.getSonIndexList();
                if (!ListUtils.isEmpty(categoryBeans)) {
                    newCategoryList = new ArrayList<>();
                    for (ModleIndexListSonControllerBean categoryBean : categoryBeans) {
                        newCategoryList.add(categoryBean);
                    }
                }

                // Each group is rebuilt from its id, name and the copied child list, so adding or
                // removing entries in the caller's child lists later does not change what the
                // adapter shows; the child beans themselves are shared, not copied.
                mDiaryTypeList.add(new ModleIndexListControllerBean(typeBean.getIndexId(), typeBean.getIndexName(), newCategoryList));
            }
        }

        attachAdapter(mDiaryTypeList);
    }

    /**
     * The first call builds and installs the adapter, and later calls swap its list and notify it;
     * the default expansion is applied after either branch.
     */
    private void attachAdapter(List<ModleIndexListControllerBean> list) {
        if (mSetAdapter == null) {
            mSetAdapter = new CloudCheckTaskAdapter(list);
            setAdapter(mSetAdapter);

            // Runs only once, right after the adapter is first installed.
            showEmptyView();
        } else {
            mSetAdapter.setDiaryTypeList(list);
            mSetAdapter.notifyDataSetChanged();
        }


        expandDefault(list);
    }

    private void expandDefault(List<ModleIndexListControllerBean> list) {
        // For example, a single group opens at position 0 so its children show at once; with zero
        // or two groups nothing is expanded here.
        if (ListUtils.getCount(list) == 1) {
            expandGroup(0);
        }
    }

    /**
     * After setList, this is the view's own rebuilt list, not the list that was passed in.
     */
    public List<ModleIndexListControllerBean> getList() {
        return mSetAdapter == null ? null : mSetAdapter.getDiaryTypeList();
    }

    public ModleIndexListControllerBean getGroupItem(int groupPosition) {
        return mSetAdapter == null ? null : mSetAdapter.getGroup(groupPosition);
    }

    public ModleIndexListSonControllerBean getChildItem(int groupPosition, int childPosition) {
        return mSetAdapter == null ? null : mSetAdapter.getChild(groupPosition, childPosition);
    }

    protected class CloudCheckTaskAdapter extends BaseAdapter {

        public CloudCheckTaskAdapter(List<ModleIndexListControllerBean> list) {
            super(list);
        }

        /**
         * Group rows use the same layout as child rows but hide the count text; the arrow icon's
         * selected state follows isExpanded, so one drawable serves both open and closed rows.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getConvertView(true);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ModleIndexListControllerBean typeBean = getGroup(groupPosition);
            // When the group is null, the recycled row keeps whatever text it showed before.
            if (typeBean != null) {
                holder.typeName.setText(typeBean.getIndexName());
                holder.typeIcon.setBackgroundResource(R.drawable.none_circle_arrow_up_down_icon);
                holder.typeIcon.setSelected(isExpanded);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getConvertView(false);

            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ModleIndexListSonControllerBean categoryBean = getChild(groupPosition, childPosition);
            // When the child is null, the recycled row keeps its previous text.
            if (categoryBean != null) {
                holder.typeName.setText(categoryBean.getIndexName());
            }
            return convertView;
        }

        /**
         * Builds a fresh row and its holder; child rows show the count text, get the item
         * background and the smaller grey text style, while group rows hide the count with GONE so
         * it takes no space.
         */
        private View getConvertView(boolean isGroup) {
            ViewHolder holder = new ViewHolder();
            View convertView = mInflater.inflate(R.layout.item_panel_tasks_layout1, null);

            holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_worklog_main_typeIcon);
            holder.typeName = (TextView) convertView.findViewById(R.id.item_worklog_main_typeName);
            holder.diaryNumTV = (TextView) convertView.findViewById(R.id.item_worklog_main_diaryNum);
            if (!isGroup) {
                holder.diaryNumTV.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.item_background);
                setChildTVStyle(holder.typeName);
                setChildTVStyle(holder.diaryNumTV);
            } else {
                holder.diaryNumTV.setVisibility(View.GONE);
            }

            // The holder is stored as the tag so getGroupView and getChildView can bind recycled
            // rows without looking the views up again.
            convertView.setTag(holder);
            return convertView;
        }

        private void setChildTVStyle(TextView textView) {
            textView.setTextColor(getResources().getColor(R.color.gray_ff5B5B5B));
            // The dimension is already converted to pixels, so it is applied with COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sun_textsize_13));
        }


        private class ViewHolder {
            private ImageView typeIcon;
            private TextView typeName;
            private TextView diaryNumTV;
            private CheckBox cb;
        }


    }

    ;

    public void setOnChildIconClickListener(OnChildIconClickListener listener) {
        mChildIconClickListener = listener;
    }

    ;

    /**
     * Callback that receives the clicked view with the group and child positions of its row.
     */
    public interface OnChildIconClickListener {
        void onClickIconClick(View view, int groupPosition, int childPostion);
    }
    ;
}
