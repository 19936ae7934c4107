/*
 * Shows diary types as the groups of an expandable list and their categories as the children,
 * keeping only types and categories flagged open. setList copies the open entries into
 * mDiaryTypeList. attachAdapter then refreshes their open state through
 * DiaryTypeBean.updateOpenState and binds the list, creating the adapter once or handing it the
 * list on later calls. When only one group remains, it expands that group. Group and child rows
 * come from one layout and are styled apart when inflated. A click on a child's edit icon is
 * passed to the OnChildIconClickListener with the row's group and child positions.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.utils.ListUtils;

/**
 * @Description: 日志日记查看列表
 * @ClassName: DiaryTypeListView
 */
public class DiaryTypeListView extends BaseExpandableListView {

    /**
     * Created on the first setList call; until then getList, getGroupItem and getChildItem return
     * null.
     */
    private DiaryTypeAdapter mTypeAdapter;
    /**
     * The same list object is cleared and refilled on every setList call and is the one handed to
     * the adapter each time.
     */
    private ArrayList<DiaryTypeBean> mDiaryTypeList = new ArrayList<DiaryTypeBean>();
    private OnChildIconClickListener mChildIconClickListener;
    /**
     * Read only when a child row is bound in getChildView.
     */
    private boolean isShowEditIcon = true;

    public DiaryTypeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiaryTypeListView(Context context) {
        this(context, null);
    }

    public DiaryTypeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置右边编辑icon是否显示
     * @param isShowEditIcon
     */
    public void setShowEditIcon(boolean isShowEditIcon) {
        // Nothing is refreshed here, so rows already on screen keep their icon state until they
        // are bound again.
        this.isShowEditIcon = isShowEditIcon;
    }

    @Override
    public void setList(List<DiaryTypeBean> list) {
        // Cleared first so that a null or empty input leaves an empty list, which is still passed
        // on to attachAdapter.
        mDiaryTypeList.clear();
        if(!ListUtils.isEmpty(list)) { // 只保留已开启的类型和分类
            for(DiaryTypeBean typeBean : list){
                if(typeBean.isOpen()){
                    // Stays null when the type has no categories, so that type's copy gets a null
                    // category list rather than an empty one.
                    ArrayList<DiaryCategoryBean> newCategoryList = null;
                    ArrayList<DiaryCategoryBean> categoryBeans = typeBean.getDiaryCategoryList();
                    if(!ListUtils.isEmpty(categoryBeans)){
                        // Example: categories A (open) and B (closed) give a list holding only A;
                        // if every category is closed, the list is empty but not null.
                        newCategoryList = new ArrayList<>();
                        for(DiaryCategoryBean categoryBean : categoryBeans){
                            if(categoryBean.isOpen()){
                                newCategoryList.add(categoryBean);
                            }
                        }
                    }
                    // A fresh bean holds the filtered categories and is marked open, so the
                    // caller's bean keeps its own category list.
                    mDiaryTypeList.add(new DiaryTypeBean(typeBean.getName(), typeBean.getId(), true, newCategoryList));
                }
            }
        }

        attachAdapter(mDiaryTypeList);
    }

    private void attachAdapter(List<DiaryTypeBean> list){
        // Runs on every call, before the list is bound to the adapter.
        DiaryTypeBean.updateOpenState(getContext(), list);

        if (mTypeAdapter == null) {
            mTypeAdapter = new DiaryTypeAdapter(list);
            setAdapter(mTypeAdapter);
            // Called only when the adapter is first created.
            showEmptyView(); // 只在第一次调用的时候显示空视图
        } else {
            // Later calls reuse the adapter and hand it the refilled list.
            mTypeAdapter.setDiaryTypeList(list);
            mTypeAdapter.notifyDataSetChanged();
        }

        expandDefault(list);
    }

    private void expandDefault(List<DiaryTypeBean> list){
        // Example: with one open type, group 0 is expanded; with none, or with two or more,
        // nothing is expanded here.
        if(ListUtils.getCount(list) == 1){
            expandGroup(0);
        }
    }

    public List<DiaryTypeBean> getList() {
        return mTypeAdapter == null?null:mTypeAdapter.getDiaryTypeList();
    }

    public DiaryTypeBean getGroupItem(int groupPosition){
        return mTypeAdapter == null?null:mTypeAdapter.getGroup(groupPosition);
    }

    public DiaryCategoryBean getChildItem(int groupPosition, int childPosition){
        return mTypeAdapter == null?null:mTypeAdapter.getChild(groupPosition, childPosition);
    }

    public void setOnChildIconClickListener(OnChildIconClickListener listener){
        mChildIconClickListener = listener;
    }

    protected class DiaryTypeAdapter extends BaseAdapter {
        public DiaryTypeAdapter(List<DiaryTypeBean> list) {
            super(list);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new row gets a ViewHolder tag; group and child rows are styled only at inflation,
            // so a recycled row is used as passed.
            if (convertView == null) {
                convertView = getConvertView(true);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            DiaryTypeBean typeBean = getGroup(groupPosition);
            if (typeBean != null) {
                holder.typeName.setText(typeBean.getName());

                holder.typeIcon.setImageResource(R.drawable.none_circle_arrow_up_down_icon);
                // The arrow icon's selected flag follows whether the group is expanded.
                holder.typeIcon.setSelected(isExpanded);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getConvertView(false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            final DiaryCategoryBean categoryBean = getChild(groupPosition, childPosition);
            if (categoryBean != null) {
                holder.typeName.setText(categoryBean.getName());
                // The count is wrapped in parentheses, e.g. 5 shows as "(5)".
                holder.diaryNumTV.setText("("+categoryBean.getInterDiaryNum()+")");

                holder.typeIcon.setImageResource(R.drawable.item_edit_icon);
                // Both branches set visibility because a recycled row may still carry the previous
                // setting.
                if (!isShowEditIcon){
                    holder.typeIcon.setVisibility(View.GONE);
                }else {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setPadding(0, 0, mIconDimen, 0);
                }
                // A new listener is attached on each bind, so a recycled row reports its current
                // positions.
                holder.typeIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mChildIconClickListener != null) {
                            mChildIconClickListener.onClickIconClick(v, groupPosition, childPosition);
                        }
                    }
                });
            }

            return convertView;
        }

        private View getConvertView(boolean isGroup){
            ViewHolder holder = new ViewHolder();

            // Every row is inflated from the same layout with no parent; the branch below tells
            // group rows from child rows.
            View convertView = mInflater.inflate(R.layout.item_worklog_main_layout, null);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_worklog_main_typeIcon);
            holder.typeName = (TextView) convertView.findViewById(R.id.item_worklog_main_typeName);
            holder.diaryNumTV = (TextView) convertView.findViewById(R.id.item_worklog_main_diaryNum);

            // Child rows show the count and get their own background, text style and equal padding
            // on all four sides; group rows hide the count.
            if (!isGroup) {
                holder.diaryNumTV.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.item_background);
                setChildTVStyle(holder.typeName);
                setChildTVStyle(holder.diaryNumTV);
                convertView.setPadding(mIconDimen, mIconDimen, mIconDimen, mIconDimen);
            }else {
                holder.diaryNumTV.setVisibility(View.GONE);
            }
            convertView.setTag(holder);

            return convertView;
        }

        private void setChildTVStyle(TextView textView){
            textView.setTextColor(getResources().getColor(R.color.gray_ff5B5B5B));
            // The size is set in raw pixels taken from the dimension resource.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sun_textsize_13));
        }

        private class ViewHolder {
            private ImageView typeIcon;
            private TextView typeName, diaryNumTV;
        }
    }

    /**
     * Receives the clicked icon view and the positions of the row it belongs to.
     */
    public interface OnChildIconClickListener {
        void onClickIconClick(View v, int groupPosition, int childPosition);
    }
}
