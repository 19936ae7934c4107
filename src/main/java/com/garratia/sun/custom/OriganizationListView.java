/*
 * Shows address-book entries in a list, with non-staff entries (which carry a group type) ahead of
 * staff members, and lets staff be ticked when staff selection is on. setList first works out
 * where the divider goes from the new list, then either builds a fresh OriganizationAdapter or
 * swaps the list into the existing one, and then updates the empty view. The adapter binds each
 * row according to whether its bean is staff. Staff beans are stored in the tag of the checkbox
 * image, so the click listener can find the bean that row shows at click time.
 * getPositionForSection maps a letter from a side index to the first staff row whose pinyin starts
 * at or after that letter.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.List;

import reconstruction.utils.ListUtils;
import reconstruction.utils.user.HeadIconDownUtils;
import reconstruction.view.base.DividerListView;

public class OriganizationListView extends AddressBookBaseListView {
    private OriganizationAdapter mOriganizationAdapter;
    private boolean isSendMessage = false;
    
    public OriganizationListView(Context context) {
        this(context,null);
    }

    public OriganizationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Passes null through setList(list, false), so an existing adapter is kept and given a null
     * list rather than replaced.
     */
    public void clearData(){
        this.setList(null);
    }

    public boolean isSendMessage() {
        return isSendMessage;
    }

    public void setSendMessage(boolean isSendMessage) {
        this.isSendMessage = isSendMessage;
    }

    /**
     * When isRefresh is true, or no adapter exists yet, a new adapter is built and attached.
     * Otherwise the existing adapter takes the new list and is notified to redraw. The divider
     * index is always worked out from the new list before either branch runs.
     */
    public void setList(List<AddressBookBaseBean> list, boolean isRefresh) {
        setDividerIndex(list);
        
        if(null == mOriganizationAdapter || isRefresh) {
            mOriganizationAdapter = new OriganizationAdapter(list);
            setAdapter(mOriganizationAdapter);
        }else{
            mOriganizationAdapter.setList(list);
            mOriganizationAdapter.notifyDataSetChanged();
        }
        
        // Runs after both branches, so the empty view follows every list change.
        showEmptyView();
    }
    
    @Override
    public void setList(List<AddressBookBaseBean> list) {
        this.setList(list, false);
    }

    /** 设置分隔序列 */
    private void setDividerIndex(List<AddressBookBaseBean> list) {
        if (!ListUtils.isEmpty(list)) {
            int index = 0;
            for (AddressBookBaseBean baseBean : list) {
                if(baseBean.isStaff()){
                    break;
                }
                index++;
            }
            
            if(index != 0){
                setDividerIndex(index);
            }else{
                clearDividerIndex();
            }
        }
    }
    
    @Override
    public int getCount() {
        // Returns 0 until setList has created the adapter.
        return null == mOriganizationAdapter ? 0 : mOriganizationAdapter.getCount();
    }
    
    @Override
    public AddressBookBaseBean getBaseBean(int position) {
        // Unlike getCount, this and getList read mOriganizationAdapter without a null check, so
        // setList must have been called first.
        return mOriganizationAdapter.getItem(position);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<AddressBookBaseBean> getList(){
        return (List<AddressBookBaseBean>) mOriganizationAdapter.getList();
    }

    private class OriganizationAdapter extends DividerListView.DividerBaseAdapter implements SectionIndexer{
        /**
         * The inflater and the head-icon helper are both taken from the list view's context when
         * the adapter is created, and each adapter keeps its own references to them.
         */
        private LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        
        private HeadIconDownUtils iconDownUtils = HeadIconDownUtils.getInstance(getContext());
        
        public OriganizationAdapter(List<AddressBookBaseBean> list){
            super(list);
        }
        
        @Override
        public AddressBookBaseBean getItem(int position) {
            return (AddressBookBaseBean) super.getItem(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Item ids are just row positions, so an id stays tied to a position and does not
            // follow a bean when the list changes.
            return (long)position;
        }

        /**
         * Inflates the row layout and its ViewHolder only when no recycled view is given. The
         * holder is cached in the row's tag, so a recycled row skips the findViewById lookups.
         * Every visibility and image is set again on each bind, because a recycled row still shows
         * the state of the bean it displayed before.
         */
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(null == convertView){
                convertView = mLayoutInflater.inflate(R.layout.origanization_list_layout, null);
                
                holder = new ViewHolder();
                holder.mHeadIconIV = (RoundTextView)convertView.findViewById(R.id.origanizaiton_headIcon);
                holder.mArrowFlagIV = (ImageView)convertView.findViewById(R.id.origanizaiton_arrowFlag);
                holder.mNameTV = (TextView)convertView.findViewById(R.id.origanizaiton_name);
                holder.mPositionTV = (TextView)convertView.findViewById(R.id.origanizaiton_position);
                holder.mFirstLetterTV = (TextView)convertView.findViewById(R.id.origanization_list_firstLetter);
                holder.mFirstLetterLayoutView = convertView.findViewById(R.id.origanization_list_firstLetterLayout);
                
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            
            AddressBookBaseBean bean = getItem(position);
            
            // When the bean is null, nothing is rebound and no listener is attached, so a recycled
            // row keeps whatever it showed last.
            if(null != bean){
                holder.mNameTV.setText(bean.getName());
                
                if(bean.isStaff()){
                    StaffBean staffBean = (StaffBean)bean;
                    
                    // In selection mode, the checkbox shows the selected image when
                    // isStaffSelected returns true. The bean goes into the image's tag, which is
                    // where the click listener reads it from.
                    if(isSelectStaff){
                        holder.mArrowFlagIV.setVisibility(View.VISIBLE);
                        // 是否是选中状态
                        holder.mArrowFlagIV.setImageResource(!isStaffSelected(staffBean, holder.mArrowFlagIV) ? R.drawable.sun_camera_city_normal : R.drawable.sun_camera_city_selected);
                        
                        holder.mArrowFlagIV.setTag(staffBean);
                    }else{
                        holder.mArrowFlagIV.setVisibility(View.INVISIBLE);
                    }
                    
                    String firstLetter = staffBean.getFirstLetter();
                    
                    // The letter header is hidden when the first letter is empty. When a letter is
                    // present, it is shown only if mSideBar is set.
                    if(TextUtils.isEmpty(firstLetter)){
                        holder.mFirstLetterLayoutView.setVisibility(View.GONE);
                    }else {
                        if(mSideBar != null){
                            holder.mFirstLetterLayoutView.setVisibility(View.VISIBLE);
                            holder.mFirstLetterTV.setText(firstLetter);
                        }
                    }
                    
                    String office = staffBean.getOffice();
                    if(TextUtils.isEmpty(office)){
                        holder.mPositionTV.setVisibility(View.GONE);
                    }else{
                        holder.mPositionTV.setVisibility(View.VISIBLE);
                        holder.mPositionTV.setText(staffBean.getOffice());
                    }
                    
                    // The staff name is put in the icon view's tag before downHeadIcon is called
                    // with the staff member number, the name and false.
                    holder.mHeadIconIV.setTag(staffBean.getName());
                    iconDownUtils.downHeadIcon(holder.mHeadIconIV, staffBean.getStaffMemberNum(), staffBean.getName(), false);

                }else{
                    // Non-staff rows use their id as the icon cache key. A group type equal to
                    // SessionType.DISCUSS loads its icon through downHeadIcon with the id and
                    // true. Any other group type gets its icon from AddressBookUtil.
                    holder.mHeadIconIV.setCacheKey(bean.getId());
                    holder.mFirstLetterLayoutView.setVisibility(View.GONE);
                    
                    int groupType = bean.getGroupType();
                    
                    if(groupType == SessionType.DISCUSS.getValue()){
                        iconDownUtils.downHeadIcon(holder.mHeadIconIV, bean.getId(), bean.getName(), true);
                    }else{
                        AddressBookUtil.setGroupIcon(holder.mHeadIconIV, bean.getGroupType());
                    }
                    
                    // 部门
                    holder.mPositionTV.setVisibility(View.GONE);
                    
                    // Clearing the tag makes the shared click listener ignore taps on this row's
                    // arrow.
                    holder.mArrowFlagIV.setImageResource(R.drawable.right_arrow);
                    holder.mArrowFlagIV.setTag(null);
                    holder.mArrowFlagIV.setVisibility(View.VISIBLE);
                }
                
                // 设置选中监听事件
                setOnClickListener(holder);
            }
            
            return convertView;
        }

        /**
         * A new listener is attached on every bind. The listener casts the image's tag to
         * StaffBean and does nothing when the tag is null. In selection mode, the row whose staff
         * member number equals Agreement.account only shows a toast and is not toggled. Otherwise
         * the bean's selected flag and the image are flipped, then onCheckBoxClick runs, and then
         * mClickListener is called if one is set.
         */
        private void setOnClickListener(ViewHolder holder) {
            holder.mArrowFlagIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StaffBean staffBean = (StaffBean)v.getTag();
                    
                    if(null != staffBean && staffBean.isStaff()){
                        if(isSelectStaff && staffBean.getStaffMemberNum().equals(Agreement.account)){
                            Toast.makeText(getContext(), "登录用户无需勾选", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ImageView iv = (ImageView)v;
                        if(staffBean.isSelected()){
                            iv.setImageResource(R.drawable.sun_camera_city_normal);
                            staffBean.setSelected(false);
                        }else{
                            staffBean.setSelected(true);
                            
                            iv.setImageResource(R.drawable.sun_camera_city_selected);
                        }
                        
                        onCheckBoxClick((ImageView)v,staffBean);
                        
                        if(null != mClickListener){
                            mClickListener.onCheckBoxClick(OriganizationListView.this, v, staffBean);
                        }
                    }
                }
            });
        }

        @Override
        public Object[] getSections() {
            // Only getPositionForSection does real work here; getSections returns null and
            // getSectionForPosition always returns 0.
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // The section number is read as a character code, and '#' jumps to the top.
            char chacter = (char) section;
            if(chacter == '#'){
                return 0;
            }
            // Returns the first staff row whose pinyin's first letter is greater than or equal to
            // the section letter, ignoring case. Non-staff rows and staff with empty pinyin are
            // skipped. For section 'C' with staff pinyin "bai", "chen" and "deng" at rows 2, 3 and
            // 4, "b" compares below "C", and "c" compares equal, so 3 is returned.
            for (int i = 0; i < getCount(); i++) {
                AddressBookBaseBean bean = getItem(i);
                if(null != bean && bean.isStaff()){
                    String sortStr = ((StaffBean)bean).getNamePinYin();
                    
                    if(!TextUtils.isEmpty(sortStr)){
                        String firstWord = sortStr.substring(0, 1);
                        if (firstWord.compareToIgnoreCase(String.valueOf(chacter)) >= 0) {
                            return i;
                        }
                    }
                }
            }
            // When no staff row matches, the result is the row count, which is one past the last
            // row.
            return getCount();
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }
}
