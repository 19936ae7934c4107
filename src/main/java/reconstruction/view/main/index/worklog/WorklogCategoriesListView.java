/*
 * Shows diary categories as expandable groups, with each category's diary entries as children, on
 * top of RefreshAndLoadExpandableListView. The inner adapter reads one list of DiaryCategoryBean
 * and takes the children of each group from that category's diary list. Group rows show the name
 * with a child count, an open-state flag and an add button. The add button is visible only when
 * the staff bean's membership number equals the logged-in member's. Its clicks go to
 * OnAddButtonClickListener along with the category. The public accessors delegate to the adapter
 * and return null or do nothing while no adapter exists.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.StaffDiaryCategoriesBean;
import reconstruction.utils.SPAgreement;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

/**
 * 工作日志列表
 * 
 */
public class WorklogCategoriesListView extends RefreshAndLoadExpandableListView
{
    /**
     * Adapter behind the list; each public accessor below checks it for null first, so without it
     * the accessors return null and notifyDataSetChanged does nothing.
     */
    private WorkLogCategoryAdapter mCategoryAdapter;

    /**
     * Its membership number is compared with the logged-in member's in getGroupView; while it is
     * null every add button is hidden.
     */
    private StaffDiaryCategoriesBean mStaffDiaryCategoriesBean;

    /**
     * Receives add-button clicks; while null, a click on the add button is silently ignored.
     */
    private OnAddButtonClickListener mAddButtonClickListener;

    public WorklogCategoriesListView(Context pContext, AttributeSet pAttrs, int pDefStyle)
    {
        super(pContext, pAttrs, pDefStyle);
    }

    public WorklogCategoriesListView(Context pContext, AttributeSet pAttrs)
    {
        // Chains to the three-argument constructor with a default style of 0.
        this(pContext, pAttrs, 0);
    }

    public WorklogCategoriesListView(Context pContext)
    {
        this(pContext, null);
    }

    /**
     * Returns the adapter's own list reference, not a copy, so edits to it show up after
     * notifyDataSetChanged.
     */
    public List<DiaryCategoryBean> getList()
    {
        return mCategoryAdapter == null ? null : mCategoryAdapter.getDiaryCategoryList();
    }

    /**
     * Null when there is no adapter or no list; with a list, an out-of-range position reaches
     * List.get and throws IndexOutOfBoundsException.
     */
    public DiaryCategoryBean getGroupItem(int groupPosition)
    {
        DiaryCategoryBean bean = null;
        if (mCategoryAdapter != null)
        {
            bean = (DiaryCategoryBean) mCategoryAdapter.getGroup(groupPosition);
        }
        return bean;
    }

    /**
     * Null when the adapter, the category list, the category or its diary list is missing;
     * positions are passed straight to List.get.
     */
    public DiaryBean getChildItem(int groupPosition, int childPosition)
    {
        DiaryBean bean = null;
        if (mCategoryAdapter != null)
        {
            bean = (DiaryBean) mCategoryAdapter.getChild(groupPosition, childPosition);
        }
        return bean;
    }

    /**
     * Redraws rows after the shared category list or a category's diary list was changed in place.
     */
    public void notifyDataSetChanged()
    {
        if (mCategoryAdapter != null)
        {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each DiaryCategoryBean to a group and that category's diary list to its children,
     * loading the login number and two flag drawables once at construction.
     */
    private class WorkLogCategoryAdapter extends BaseExpandableListAdapter
    {
        private LayoutInflater mLayoutInflater;

        private List<DiaryCategoryBean> mDiaryCategoryList;

        /**
         * Read once from SPAgreement when the adapter is built, so a later change to the stored
         * number is not seen by this adapter.
         */
        private String mLoginMembershipNum;

        private Drawable mUploadDrawable;

        private Drawable mUnUploaDrawable;

        public WorkLogCategoryAdapter(List<DiaryCategoryBean> pDiaryCategoryList)
        {
            mDiaryCategoryList = pDiaryCategoryList;
            mLayoutInflater = LayoutInflater.from(getContext());
            mLoginMembershipNum = SPAgreement.getInstance(getContext()).getMembershipNum();
            Resources resources = getResources();
            mUploadDrawable = resources.getDrawable(R.drawable.item_pic_exist_flag);
            // Bounds must be set because getChildView uses setCompoundDrawables, which draws with
            // the drawable's bounds; without them the flag would have zero size.
            mUploadDrawable.setBounds(0, 0, mUploadDrawable.getIntrinsicWidth(), mUploadDrawable.getIntrinsicHeight());
            mUnUploaDrawable = resources.getDrawable(R.drawable.item_pic_no_exist_flag);
            mUnUploaDrawable.setBounds(0, 0, mUnUploaDrawable.getIntrinsicWidth(), mUnUploaDrawable.getIntrinsicHeight());
        }

        public List<DiaryCategoryBean> getDiaryCategoryList()
        {
            return mDiaryCategoryList;
        }

        public void setDiaryCategoryList(List<DiaryCategoryBean> pDiaryCategoryList)
        {
            // Only swaps the reference; the caller must still call notifyDataSetChanged to redraw.
            mDiaryCategoryList = pDiaryCategoryList;
        }

        @Override
        public int getGroupCount()
        {
            // A null list yields zero groups, so the list shows nothing.
            return mDiaryCategoryList == null ? 0 : mDiaryCategoryList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Zero when the category or its diary list is null; a category holding three diaries
            // yields 3.
            int res = 0;
            Object object = getGroup(groupPosition);
            if (object != null)
            {
                DiaryCategoryBean groupBean = (DiaryCategoryBean) object;
                List<DiaryBean> diaryList = groupBean.getDiaryList();
                if (diaryList != null)
                {
                    res = diaryList.size();
                }
            }
            return res;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return mDiaryCategoryList == null ? null : mDiaryCategoryList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            DiaryBean bean = null;
            Object object = getGroup(groupPosition);
            if (object != null)
            {
                DiaryCategoryBean groupBean = (DiaryCategoryBean) object;
                List<DiaryBean> list = groupBean.getDiaryList();
                if (list != null)
                {
                    bean = list.get(childPosition);
                }
            }
            return bean;
        }

        @Override
        public long getGroupId(int groupPosition)
        {

            // Every group and child reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // View-holder pattern: views are looked up once per inflated row and kept in the tag,
            // then reused when the row is recycled.
            GroupViewHolder holder = null;
            if (convertView == null)
            {
                holder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.worklog_category_group_layout, null);
                holder.mCategoryNameTV = (TextView) convertView.findViewById(R.id.worklog_category_group_name);
                holder.mAddWorkLogIV = (ImageView) convertView.findViewById(R.id.worklog_category_group_addBtn);
                holder.mCategoryFlagIV = (ImageView) convertView.findViewById(R.id.worklog_category_group_openState);
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupViewHolder) convertView.getTag();
            }
            final DiaryCategoryBean bean = (DiaryCategoryBean) getGroup(groupPosition);
            // When the category is null a recycled row keeps the text and state it showed before.
            if (bean != null)
            {
                // Shows the name plus the child count, e.g. "Meetings(3)" for a category with
                // three diaries.
                holder.mCategoryNameTV.setText(bean.getName() + "(" + getChildrenCount(groupPosition) + ")");
                // The flag's selected state follows isExpanded, letting a state-based drawable
                // show open or closed.
                holder.mCategoryFlagIV.setSelected(isExpanded);
                // The add button needs all three: a staff bean, a non-empty login number, and
                // equal membership numbers; otherwise it is removed with GONE.
                if (mStaffDiaryCategoriesBean != null && !TextUtils.isEmpty(mLoginMembershipNum) && mLoginMembershipNum.equals(mStaffDiaryCategoriesBean.getMembershipNum()))
                {
                    holder.mAddWorkLogIV.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.mAddWorkLogIV.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind, so a recycled row always reports the
                // category it currently shows; bean is final so the anonymous class can capture
                // it.
                holder.mAddWorkLogIV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mAddButtonClickListener != null)
                        {
                            // add 按钮点击
                            mAddButtonClickListener.onAdd(v, bean);
                        }
                    }
                });
            }
            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            ChildViewHolder holder = null;
            if (convertView == null)
            {
                convertView = mLayoutInflater.inflate(R.layout.worklog_category_child_layout, null);
                holder = new ChildViewHolder();
                holder.mDiarySummaryTV = (TextView) convertView.findViewById(R.id.worklog_category_child_summary);
                holder.mDiaryUploadIV = (ImageView) convertView.findViewById(R.id.worklog_category_child_uploadFlag);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Same holder reuse as in getGroupView; a null entry leaves the recycled row's old
            // content.
            DiaryBean bean = (DiaryBean) getChild(groupPosition, childPosition);
            if (bean != null)
            {
                holder.mDiarySummaryTV.setText(bean.getDiaryContent());
                // The upload flag image is visible only for entries not yet uploaded.
                holder.mDiaryUploadIV.setVisibility(bean.isUpload() ? View.GONE : View.VISIBLE);
                // Entries with photos get a trailing flag, uploaded or not uploaded; entries
                // without photos clear it so a recycled row drops an earlier flag.
                if (bean.isHasPhoto())
                {
                    holder.mDiarySummaryTV.setCompoundDrawables(null, null, bean.isUpload() ? mUploadDrawable : mUnUploaDrawable, null);
                }
                else
                {
                    holder.mDiarySummaryTV.setCompoundDrawables(null, null, null, null);

                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are selectable so child clicks reach the list's click listeners.
            return true;
        }

        private class GroupViewHolder
        {
            private TextView mCategoryNameTV;

            private ImageView mAddWorkLogIV;

            private ImageView mCategoryFlagIV;
        }

        private class ChildViewHolder
        {
            private TextView mDiarySummaryTV;

            private ImageView mDiaryUploadIV;
        }
    }

    /**
     * Passing null stops add clicks from being forwarded.
     */
    public void setOnAddButtonClickListener(OnAddButtonClickListener pAddButtonClick)
    {
        mAddButtonClickListener = pAddButtonClick;
    }

    public interface OnAddButtonClickListener
    {
        /**
         * Receives the clicked add button and the category of the group row it sits in.
         */
        public void onAdd(View view, DiaryCategoryBean bean);
    }
}
