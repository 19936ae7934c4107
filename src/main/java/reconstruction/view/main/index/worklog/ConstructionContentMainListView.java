/*
 * Shows construction-content work-log categories as an expandable list, merging locally saved
 * categories into the server's list before display. The two-argument setList is meant to be called
 * first with local data and then with server data. Local data is cached in categoryBeanList and
 * shown only when there is no network. Server data is merged with that cache through queryBean and
 * handed to the one-argument setList, which builds a fresh CCAdapter each time, so getList and
 * getGroup read the list last shown. Group rows show the name, an arrow and an upload-status
 * drawable; child rows show each item's name and content.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import reconstruction.model.main.index.worklog.CCBean;
import reconstruction.model.main.index.worklog.CCCategoryBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.base.RefreshAndLoadExpandableListView;

/**
 * <p>用于显示施工内容的工作日志主列表.</p>
 */
public class ConstructionContentMainListView extends RefreshAndLoadExpandableListView {

    /**
     * Null until the one-argument setList first runs, and replaced on every later display.
     */
    private CCAdapter ccAdapter;
    /**
     * Last list passed in as local data, kept so that a later server response can be merged with
     * it.
     */
    private List<CCCategoryBean> categoryBeanList;

    public ConstructionContentMainListView(Context pContext) {
        this(pContext, null);
    }

    public ConstructionContentMainListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public ConstructionContentMainListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    /**
     * 设置列表数据，本地数据先保存，服务器数据与本地数据合并后显示
     * @param list 数据集合
     * @param isLocal 是否为本地数据
     */
    public void setList(List<CCCategoryBean> list, boolean isLocal) {
        // The cache is stored even when it is not displayed, so that the server call that follows
        // can merge it.
        if (isLocal) {
            categoryBeanList = list;
            //无网络时才显示本地数据
            if(!HttpAgreement.isConnect(getContext())){
                setList(list);
            }
            // Returning here means local data never goes through the merge below.
            return;
        }

        // With no cached local data, the server list is shown unchanged.
        if (!ListUtils.isEmpty(categoryBeanList)) {
            for (int i = 0; i < categoryBeanList.size(); i++) {
                CCCategoryBean categoryBean = categoryBeanList.get(i);
                if(categoryBean == null){
                    continue;
                }
                // When the server returned nothing, only cached categories flagged as local
                // diaries are kept. A null server list is replaced by a new one so those entries
                // have somewhere to go.
                if(ListUtils.isEmpty(list)){
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if(categoryBean.isLocalDiary()){
                        list.add(categoryBean);
                    }
                } else {
                    // queryBean gives an index to overwrite the server entry, -1 to keep the
                    // server entry, or -2 when the id is absent from the server list.
                    int foundPosition = queryBean(categoryBean, list);
                    if(foundPosition >= 0){
                        list.set(foundPosition, categoryBean);
                    } else if(foundPosition == -2 && categoryBean.isLocalDiary()){
                        list.add(categoryBean);
                    }
                }
            }
        }

        // The server list passed in is changed in place by the merge and becomes the adapter's
        // data.
        setList(list);
    }

    public List<CCCategoryBean> getList() {
        return ccAdapter == null ? null : ccAdapter.getList();
    }

    public void setList(List<CCCategoryBean> list) {
        // A new adapter is built on every call rather than notifying the existing one.
        ccAdapter = new CCAdapter(list);
        setAdapter(ccAdapter);
        showEmptyView();
    }

    /**
     * Return codes: index i when the server entry with the same id should be replaced by the local
     * bean; -1 when the server entry wins or there is nothing to compare; -2 when no server entry
     * has that id.
     */
    private int queryBean(CCCategoryBean localBean, List<CCCategoryBean> list) {
        if (localBean == null || ListUtils.isEmpty(list)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            CCCategoryBean categoryBean = list.get(i);
            // Server entries without an id can never match and are skipped.
            if (categoryBean == null || TextUtils.isEmpty(categoryBean.getId())) {
                continue;
            }
            if (localBean.getId().equals(categoryBean.getId())) {
                //这里本地时间超过服务器时间，则替换
                Date localDate = new Date(localBean.getLastEditTime());
                Date interDate = new Date(categoryBean.getInterTime());
                return localDate.after(interDate) ? i : -1;
            }
        }
        // Reached only when no id matched, including when every server entry lacks an id.
        return -2;
    }

    public CCCategoryBean getGroup(int groupPosition) {
        return ccAdapter == null ? null : ccAdapter.getGroup(groupPosition);
    }


    /**
     * Adapter over the category list; each group is a CCCategoryBean and its children are that
     * bean's CCItemList.
     */
    private class CCAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        private List<CCCategoryBean> list;
        private Drawable unUploadDrawable;
        private Drawable uploadDrawable;

        public CCAdapter(List<CCCategoryBean> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getContext());
            // Both status drawables are loaded once per adapter and given bounds here because
            // setCompoundDrawables draws a drawable only within the bounds already set on it.
            unUploadDrawable = getResources().getDrawable(R.drawable.worklog_item_error);
            unUploadDrawable.setBounds(0, 0, unUploadDrawable.getIntrinsicWidth(), unUploadDrawable
                    .getIntrinsicWidth());
            uploadDrawable = getResources().getDrawable(R.drawable.already_agree);
            uploadDrawable.setBounds(0, 0, uploadDrawable.getIntrinsicWidth(), uploadDrawable
                    .getIntrinsicWidth());
        }

        public List<CCCategoryBean> getList() {
            return list;
        }

        public void setList(List<CCCategoryBean> list) {
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            return ListUtils.getCount(list);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            CCCategoryBean categoryBean = getGroup(groupPosition);
            // A null category counts as having no children.
            return categoryBean == null ? 0 : ListUtils.getCount(categoryBean.getCCItemList());
        }

        @Override
        public CCCategoryBean getGroup(int groupPosition) {
            return ListUtils.isEmpty(list) ? null : list.get(groupPosition);
        }

        @Override
        public CCBean getChild(int groupPosition, int childPosition) {
            CCCategoryBean categoryBean = getGroup(groupPosition);
            // The framework asks only for positions below getChildrenCount, so the item list is
            // indexed directly.
            return categoryBean == null ? null : categoryBean.getCCItemList().get(childPosition);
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
            GroupViewHolder holder;
            // A row is inflated only when no recycled view is offered; the holder stored as the
            // tag lets recycled rows skip the findViewById calls.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.item_worklog_main_layout, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_worklog_main_typeIcon);
                holder.typeName = (TextView) convertView.findViewById(R.id.item_worklog_main_typeName);
                holder.typeNumTV = (TextView) convertView.findViewById(R.id.item_worklog_main_diaryNum);
                holder.typeNumTV.setVisibility(View.VISIBLE);
                holder.typeIcon.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            CCCategoryBean ccCategoryBean = getGroup(groupPosition);
            if (ccCategoryBean != null) {
                // isEdit selects the error drawable, otherwise the agreed drawable, placed to the
                // right of the count text.
                if (ccCategoryBean.isEdit()) {
                    holder.typeNumTV.setCompoundDrawables(null, null, unUploadDrawable, null);
                } else {
                    holder.typeNumTV.setCompoundDrawables(null, null, uploadDrawable, null);
                }
                holder.typeName.setText(ccCategoryBean.getName());
                holder.typeIcon.setImageResource(R.drawable.none_circle_arrow_up_down_icon);
                // The selected state follows expansion so the one icon can show both expanded and
                // collapsed states.
                holder.typeIcon.setSelected(isExpanded);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // Same recycle pattern as the group rows, with a separate holder for the child layout.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.list_construction_content_child_layout, null);
                holder.typeName = (TextView) convertView.findViewById(R.id.list_construction_content_child_typeName);
                holder.typeContent = (TextView) convertView.findViewById(R.id.list_construction_content_child_typeContent);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            CCBean ccBean = getChild(groupPosition, childPosition);
            if (ccBean != null) {
                holder.typeName.setText(ccBean.getName());
                holder.typeContent.setText(ccBean.getContent());
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ChildViewHolder {
            private TextView typeName;
            private TextView typeContent;
        }

        private class GroupViewHolder {
            private ImageView typeIcon;
            private TextView typeName;
            TextView typeNumTV;
        }
    }
}
