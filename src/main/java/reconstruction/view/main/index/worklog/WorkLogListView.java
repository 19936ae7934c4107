/*
 * Shows work-log entries as an expandable list in which each group row carries the entry name and
 * an arrow icon. Each group has at most one child, a plain text row holding the entry content.
 * setList binds or refreshes the adapter and then expands the groups, and group rows recycle their
 * views through a tag-held holder.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.main.index.worklog.LogContentBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

/**
 * 工作日志内容显示
 *
 */
public class WorkLogListView extends RefreshAndLoadExpandableListView {
    private WorkLogAdapter mLogAdapter;

    public WorkLogListView(Context pContext) {
        this(pContext, null);
    }

    public WorkLogListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public WorkLogListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        // Removes the platform's group indicator; the arrow icon inside each group row takes its
        // place.
        setGroupIndicator(null);
    }

    /**
     * 覆盖数据
     *
     * @param pList
     */
    public void setList(List<LogContentBean> pList) {
        // The first call creates and binds the adapter. Later calls reuse it, swapping the list
        // and refreshing, and groups are expanded only after the data is in place.
        if (mLogAdapter == null) {
            mLogAdapter = new WorkLogAdapter(pList);
            setAdapter(mLogAdapter);
        } else {
            mLogAdapter.setLogList(pList);
            mLogAdapter.notifyDataSetChanged();
        }
        expandGroupAll(pList);
    }

    private class WorkLogAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        private List<LogContentBean> mLogList;

        public WorkLogAdapter(List<LogContentBean> pList) {
            this.mLogList = pList;
            this.mInflater = LayoutInflater.from(getContext());
        }

        /**
         * @return the mLogList
         */
        public List<LogContentBean> getLogList() {
            return mLogList;
        }

        /**
         * @param pLogList
         *            the mLogList to set
         */
        public void setLogList(List<LogContentBean> pLogList) {
            this.mLogList = pLogList;
        }

        @Override
        public int getGroupCount() {
            return ListUtils.getCount(mLogList);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            LogContentBean bean = getGroup(groupPosition);
            // Yields 0 or 1: a group gets its single text child only when its content is
            // non-empty, so empty entries show only the header.
            return (bean != null && !TextUtils.isEmpty(bean.getItemContent())) ? 1 : 0;
        }

        @Override
        public LogContentBean getGroup(int groupPosition) {
            // Returns null when there are no groups; otherwise the caller's position must lie
            // within the list.
            return (getGroupCount() == 0) ? null : mLogList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Colour and icon are set once at inflation, since recycled views keep them; only
                // the name and selected state change per bind.
                convertView = mInflater.inflate(R.layout.item_worklog_main_layout, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_worklog_main_typeIcon);
                holder.typeName = (TextView) convertView.findViewById(R.id.item_worklog_main_typeName);
                holder.typeName.setTextColor(getResources().getColor(R.color.gray_ff343434));
                holder.typeIcon.setImageResource(R.drawable.none_circle_arrow_up_down_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogContentBean bean = getGroup(groupPosition);
            if (bean != null) {
                holder.typeName.setText(bean.getItemName());
                // The icon's selected state follows isExpanded, so it changes each time the group
                // opens or closes.
                holder.typeIcon.setSelected(isExpanded);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView item = null;
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row gets the parent's
                // layout params while the list adds it itself.
                item = (TextView) mInflater.inflate(R.layout.textview, parent, false);
                item.setBackgroundResource(R.color.gray_fff6f6f6);
                item.setTextColor(getResources().getColor(R.color.gray_ff343434));
            } else {
                item = (TextView) convertView;
            }
            LogContentBean bean = getGroup(groupPosition);
            if (bean != null) {
                item.setText(bean.getItemContent());
            }
            return item;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows only display text and do not take child clicks.
            return false;
        }

        private class ViewHolder {
            private ImageView typeIcon;
            private TextView typeName;
        }
    }

}
