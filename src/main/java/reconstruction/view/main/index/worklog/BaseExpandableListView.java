/*
 * Provides an abstract expandable list for the work-log screens whose groups are DiaryTypeBean
 * entries and whose children are each entry's DiaryCategoryBean list. Subclasses implement setList
 * and build their adapter on the inner BaseAdapter. That adapter answers count, lookup and id
 * queries from one shared list and leaves the group and child views to the subclass. The
 * constructor removes the default group indicator, so any expand marker must come from the
 * subclass's own row layout.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.garratia.sun.R;

import java.util.List;

import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.utils.ListUtils;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

/**<p>工作日志页基类ExpandableListView.</p>
 */
public abstract class BaseExpandableListView extends RefreshAndLoadExpandableListView {

    public BaseExpandableListView(Context pContext) {
        this(pContext, null);
    }

    public BaseExpandableListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public BaseExpandableListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        // Passing null hides the platform's expand and collapse arrow on every group row.
        setGroupIndicator(null);
    }

    /**
     * Implementations choose whether to build a new adapter or swap the data into an existing one.
     */
    public abstract void setList(List<DiaryTypeBean> list);

    /**
     * Inner, non-static class so it can read the enclosing view's context and resources;
     * subclasses still supply getGroupView and getChildView.
     */
    protected abstract class BaseAdapter extends BaseExpandableListAdapter {

        private List<DiaryTypeBean> mDiaryTypeList;
        protected LayoutInflater mInflater;
        protected int mIconDimen;

        public BaseAdapter(List<DiaryTypeBean> list) {
            mDiaryTypeList = list;
            mInflater = LayoutInflater.from(getContext());
            // Resolved once per adapter and exposed to subclasses, which use it as a pixel padding
            // value.
            mIconDimen = getResources().getDimensionPixelOffset(R.dimen.sun_10);
        }

        public List<DiaryTypeBean> getDiaryTypeList() {
            return mDiaryTypeList;
        }

        /**
         * Replaces the reference only; callers must call notifyDataSetChanged afterwards for the
         * rows to redraw.
         */
        public void setDiaryTypeList(List<DiaryTypeBean> mDiaryTypeList) {
            this.mDiaryTypeList = mDiaryTypeList;
        }

        @Override
        public int getGroupCount() {
            return ListUtils.getCount(mDiaryTypeList);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // Skipping the lookup when there are no groups avoids indexing an empty list, and a
            // null group entry also yields zero children.
            if (getGroupCount() != 0) {
                DiaryTypeBean bean = mDiaryTypeList.get(groupPosition);
                if (bean != null) {
                    count = ListUtils.getCount(bean.getDiaryCategoryList());
                }
            }
            return count;
        }

        @Override
        public DiaryTypeBean getGroup(int groupPosition) {
            return getGroupCount() == 0 ? null : mDiaryTypeList.get(groupPosition);
        }

        @Override
        public DiaryCategoryBean getChild(int groupPosition, int childPosition) {
            // Returns null when the group has no children, so callers must check for null before
            // reading the bean.
            return getChildrenCount(groupPosition) == 0 ? null : mDiaryTypeList.get(groupPosition).getDiaryCategoryList()
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The sum is not a unique key: hasStableIds reports false, and group 1 child 2 and
            // group 2 child 1 both yield 3.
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
