/*
 * Drives a two-level expandable list of project pictures: each group is an organisation
 * PartPictureBean and its children are the picture types from getProjectPicTypeList. Group rows
 * show the org name, org type name and a logo, either loaded through the shared Universal Image
 * Loader instance or taken from a built-in icon. Each child row holds a title and a
 * NoScrollGridView. Tapping the title fills and shows the grid from the child's getOrgItemList or,
 * when that list is empty, opens ViewPictureListActivity. Tapping a grid cell passes the org id,
 * type id, progress flag and item list to the ProjectPictureListListener set through
 * setOnProjectPictureClickListener.
 */
package com.garratia.sun.module.cabinets.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollGridView;
import com.garratia.sun.module.cabinets.ViewPictureListActivity;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;
import com.garratia.sun.module.cabinets.util.CircularImage;

import java.util.ArrayList;

import reconstruction.utils.ListUtils;

public class ProjectPicParentAdapter extends BaseExpandableListAdapter {
    /**
     * The last child of a group is TYPE_1 and every other child is TYPE_2. Each type inflates its
     * own layout, so the list only recycles a child view into a slot of the same kind.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<PartPictureBean> mParents;//父级数据
    private ImageLoader localPicImageLoader;
    private DisplayImageOptions options;
    /**
     * Holds the callback for grid taps; MyOnItemClickListener calls it without a null check, so it
     * has to be set before any grid is shown.
     */
    private ProjectPictureListListener projectPictureListListener;

    public void setOnProjectPictureClickListener(ProjectPictureListListener projectPictureListListener1){
        this.projectPictureListListener = projectPictureListListener1;
    }

    public ProjectPicParentAdapter(Context mContext,
                                   ArrayList<PartPictureBean> mParents) {
        super();
        this.mContext = mContext;
        this.mParents = mParents;
        this.inflater = LayoutInflater.from(mContext);
        localPicImageLoader = ImageLoader.getInstance();
        // The loading, empty-uri and failure cases all show the same drawable; RGB_565 stores two
        // bytes per pixel instead of four for ARGB_8888 and keeps no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cabinets_supervision)
                .showImageForEmptyUri(R.drawable.cabinets_supervision)
                .showImageOnFail(R.drawable.cabinets_supervision)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }

    @Override
    public PartPictureBean getChild(int groupPosition, int childPosition) {
        // getChildrenCount reports 0 for a null type list, so the list view does not ask for
        // children of such a group.
        return mParents.get(groupPosition).getProjectPicTypeList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mParents.get(groupPosition).getProjectPicTypeList() != null ?
                mParents.get(groupPosition).getProjectPicTypeList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParents.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mParents != null ? mParents.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View
            convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .cabinets_only_text_view, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();

        }

        if (isExpanded) {
            holder.parentGroupIndicator.setImageResource(R.drawable.none_circle_arrow_down);
        } else {
            holder.parentGroupIndicator.setImageResource(R.drawable.none_circle_arrow_up);
        }

        holder.update(mParents.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that move when the data changes, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list itself never selects a child; clicks are handled by the listeners placed on the
        // title and the grid inside each child view.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Example: a group with 3 children gives TYPE_1 at position 2 and TYPE_2 at positions 0
        // and 1.
        return childPosition == mParents.get(groupPosition).getProjectPicTypeList().size() - 1 ? TYPE_1 : TYPE_2;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder chHolder = null;
        ChildViewHolder1 chHolder1 = null;
        // The type is computed before the convertView check because the list view passes back only
        // a recycled view of the same type, which makes casting its tag to the matching holder
        // class valid.
        int type = getChildType(groupPosition, childPosition);
        if (convertView == null) {
            switch (type) {
                case TYPE_2:
                    chHolder = new ChildViewHolder();
                    convertView = inflater.inflate(R.layout.cabinets_grid_view_layout, null);
                    chHolder.childText = (TextView) convertView.findViewById(R.id.child_text);
                    chHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.childGroupTV);
                    convertView.setTag(chHolder);
                    break;
                case TYPE_1:
                    chHolder1 = new ChildViewHolder1();
                    convertView = inflater.inflate(R.layout.cabinets_grid_view_layout1, null);
                    chHolder1.childText = (TextView) convertView.findViewById(R.id.child_text);
                    chHolder1.gridView = (NoScrollGridView) convertView.findViewById(R.id.childGroupTV);
                    convertView.setTag(chHolder1);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_2:
                    chHolder = (ChildViewHolder) convertView.getTag();
                    break;
                case TYPE_1:
                    chHolder1 = (ChildViewHolder1) convertView.getTag();
                    break;
            }
        }

        // These are captured as finals for the listeners created below.
        final int isProgress = mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getIsProgress();
        final String mOrgId = mParents.get(groupPosition).getOrgId();
        final String mTypeId = mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getTypeId();
        switch (type) {
            case TYPE_2:
                chHolder.childText.setText(mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getTypeName());
                final PartPictureBean child = mParents.get(groupPosition).getProjectPicTypeList().get(childPosition);
                // Grid visibility is taken from the child's isExpand flag on every bind.
                // MyOnClickListener shows and hides the grid without changing that flag, so a
                // rebind resets the grid to what the flag says.
                if (!child.isExpand()) {
                    chHolder.gridView.setVisibility(View.GONE);
                } else {
                    chHolder.gridView.setVisibility(View.VISIBLE);
                }
                // Both listeners are replaced on each bind so they hold this child, its grid and
                // its item list rather than those of the row the view was recycled from.
                chHolder.childText.setOnClickListener(new MyOnClickListener(chHolder.gridView, child, groupPosition, childPosition, child.getOrgItemList(), isProgress, mOrgId,mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getTypeName()));
                chHolder.gridView.setOnItemClickListener(new MyOnItemClickListener(mOrgId, mTypeId, isProgress, child.getOrgItemList()));
                break;
            case TYPE_1:
                // Same steps as TYPE_2, applied to the last child's holder and layout.
                chHolder1.childText.setText(mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getTypeName());
                final PartPictureBean child1 = mParents.get(groupPosition).getProjectPicTypeList().get(childPosition);
                final int isProgress1 = mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getIsProgress();
                final String mOrgId1 = mParents.get(groupPosition).getOrgId();
                final String mTypeId1 = mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getTypeId();
                if (!child1.isExpand()) {
                    chHolder1.gridView.setVisibility(View.GONE);
                } else {
                    chHolder1.gridView.setVisibility(View.VISIBLE);
                }
                chHolder1.childText.setOnClickListener(new MyOnClickListener(chHolder1.gridView, child1, groupPosition, childPosition, child1.getOrgItemList(), isProgress1, mOrgId1,mParents.get(groupPosition).getProjectPicTypeList().get(childPosition).getTypeName()));
                chHolder1.gridView.setOnItemClickListener(new MyOnItemClickListener(mOrgId1, mTypeId1, isProgress1, child1.getOrgItemList()));
                break;
        }

        return convertView;
    }

    class GroupHolder {
        private CircularImage parentGroupIV;
        private TextView parentGroupTV;
        private ImageView parentGroupIndicator;

        /**
         * Views are found once per inflated group row, and the round logo view is made visible
         * here rather than on each bind.
         */
        public GroupHolder(View v) {
            parentGroupTV = (TextView) v.findViewById(R.id.childChildTV);
            parentGroupIV = (CircularImage) v.findViewById(R.id.imageview11);
            parentGroupIV.setVisibility(View.VISIBLE);
            parentGroupIndicator = (ImageView) v.findViewById(R.id.expand_image_indicator);
        }

        /**
         * 更新
         *
         * @param model
         */
        public void update(PartPictureBean model) {
            // Example: org name A with org type name B shows as A(B).
            parentGroupTV.setText(String.format("%s(%s)", model.getOrgName(), model.getOrgTypeName()));
            // An empty string, null or the literal text null all count as no logo.
            if ("".equals(model.getEntLogo()) || null == model.getEntLogo() || "null".equals(model.getEntLogo())) {
                // Cancelling first stops a logo still loading for the group this view showed
                // before from landing on it after the built-in icon is set.
                localPicImageLoader.cancelDisplayTask(parentGroupIV);
                // Built-in icon chosen by org type id. Other ids clear the image, and a null id
                // throws in the switch.
                switch (model.getOrgTypeId()) {
                    case "f396262ec56a4705909d4a3f320bbf70":
                        parentGroupIV.setImageResource(R.drawable.cabinets_owner);
                        break;
                    case "016adc2ba5c24589b04b400888e94f78":
                        parentGroupIV.setImageResource(R.drawable.cabinets_supervision);
                        break;
                    case "cc077cc4e2024ea383a0fb14624e07f1":
                        parentGroupIV.setImageResource(R.drawable.cabinets_construct);
                        break;
                    default:
                        parentGroupIV.setImageDrawable(null);
                        break;
                }
            } else {

                // Loads asynchronously with the memory and disk caching in options, showing the
                // placeholder drawable until it finishes or fails.
                localPicImageLoader.displayImage(model.getEntLogo(), parentGroupIV, options);
            }
        }
    }

    public class ChildViewHolder {
        TextView childText;
        NoScrollGridView gridView;
    }

    public class ChildViewHolder1 {
        TextView childText;
        NoScrollGridView gridView;
    }

    /**
     * Toggles one child's grid. A visible grid is hidden; otherwise the grid is filled from the
     * child's items and shown, or, with no items, the picture list screen is opened. The
     * groupPosition argument is not stored.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private NoScrollGridView view;
        private PartPictureBean child;
        private int childPosition;
        private ArrayList<PartPictureBean> stringArray;
        private int isProgress;
        private String name;
        private String orgId;

        public MyOnClickListener(NoScrollGridView view, PartPictureBean child, int groupPosition, int childPosition, ArrayList<PartPictureBean> stringArray, int isProgress, String orgId,String name) {
            this.view = view;
            this.child = child;
            this.childPosition = childPosition;
            this.stringArray = stringArray;
            this.isProgress = isProgress;
            this.orgId = orgId;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                final ArrayList<PartPictureBean> listtemp = child.getOrgItemList();
                // With no items there is nothing to put in the grid, so the tap opens the picture
                // list instead. isProgress 2 passes no type id, while any other value passes the
                // child's type id.
                if(ListUtils.isEmpty(listtemp)){
                    if (isProgress == 2){
                        ViewPictureListActivity.startViewPictureActivity(mContext, orgId, null, null, isProgress,name);
                    }else{
                        ViewPictureListActivity.startViewPictureActivity(mContext, orgId, child.getTypeId(), null, isProgress,name);
                    }
                }else{
                    //isProgress 不为 1 时去掉“整体”
                    if (isProgress != 1) {
                        // Only the first item with an empty id and the name 整体 is taken out. The
                        // removal acts on the list object returned by getOrgItemList, not on a
                        // copy made here.
                        PartPictureBean removeBean = null;
                        for (PartPictureBean bean:listtemp ) {
                            if (TextUtils.isEmpty(bean.getId()) && !TextUtils.isEmpty(bean.getName()) && bean.getName().equals("整体")) {
                                removeBean = bean;
                                break;
                            }
                        }
                        if (removeBean != null) {
                            listtemp.remove(removeBean);
                        }
                    }
                    // A new adapter is built on every opening tap, so the grid always reflects the
                    // list as it is at that moment.
                    NoScrollGridViewAdapter adapter = new
                            NoScrollGridViewAdapter(mContext,listtemp);
                    view.setAdapter(adapter);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives a grid tap: position is the tapped cell, and array is the item list that was handed
     * to MyOnItemClickListener when the child row was bound.
     */
    public interface ProjectPictureListListener{
        public void ProjectPictureListClick(int position, String orgId, String typeId, int isProgress,ArrayList<PartPictureBean> array);
    }

    /**
     * Built anew on each child bind with the org id, type id, progress flag and item list of the
     * child shown at that moment.
     */
    public class MyOnItemClickListener implements AdapterView.OnItemClickListener{
        private String orgId;
        private String typeId;
        private int isProgress;
        private ArrayList<PartPictureBean> orgItemArray;

        public MyOnItemClickListener(String orgId, String typeId, int isProgress,ArrayList<PartPictureBean> partPictureBeans) {
            this.orgId = orgId;
            this.typeId = typeId;
            this.isProgress = isProgress;
            this.orgItemArray = partPictureBeans;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            projectPictureListListener.ProjectPictureListClick(position,orgId,typeId,isProgress,orgItemArray);
        }
    }
}
