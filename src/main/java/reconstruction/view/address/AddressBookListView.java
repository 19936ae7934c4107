/*
 * Shows an address book list whose rows are either groups or staff members. setList hands the list
 * to a private adapter, attaching it on the first call and refreshing it on later calls. Each
 * time, it may also decide whether all staff have been loaded by comparing the loaded staff count
 * with mTotalNum. In staff-selection mode, staff rows show a tick image that toggles the bean's
 * selected flag when tapped, while group rows show a right arrow. getItem maps list positions,
 * which include header views, back to adapter indices.
 */
package reconstruction.view.address;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import reconstruction.model.address.BaseAddressBookBean;
import reconstruction.model.address.GroupBean;
import reconstruction.model.address.StaffBean;
import reconstruction.utils.bitmap.HeadPortraitUtil;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.base.SingleLayoutListView;

public class AddressBookListView extends SingleLayoutListView {
    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    protected class ViewHolder {
        protected ImageView 
                            mHeadIconIV,
                            mArrowFlagIV;
        protected TextView  mFirstLetterTV, 
                            mNameTV,
                            mPositionTV;
        protected View mFirstLetterLayoutView;
    }
    /**
     * Adapter over the list reference it is given; it keeps no copy, so changes to that list show
     * after notifyDataSetChanged.
     */
    private class AddressBookAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        private List<BaseAddressBookBean> mGroupList;
        
        public AddressBookAdapter() {
            super();
        }
        
        public AddressBookAdapter(List<BaseAddressBookBean> list) {
            this();
            mGroupList = list;
        }
        
        @Override
        public int getCount() {
            // A null list counts as empty, so the view shows no rows instead of failing.
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroupList == null ? null : mGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a new row only when there is none to recycle; otherwise the holder is read
            // back from the tag set here.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.origanization_list_layout, null);
                holder = new ViewHolder();
                holder.mHeadIconIV = (ImageView) convertView.findViewById(R.id.origanizaiton_headIcon);
                holder.mArrowFlagIV = (ImageView) convertView.findViewById(R.id.origanizaiton_arrowFlag);
                holder.mNameTV = (TextView) convertView.findViewById(R.id.origanizaiton_name);
                holder.mPositionTV = (TextView) convertView.findViewById(R.id.origanizaiton_position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BaseAddressBookBean baseBean = mGroupList.get(position);
            // Staff rows show the arrow slot only in selection mode. The head icon is reset to the
            // default before the portrait is requested, so a recycled row does not keep a previous
            // image.
            if (!baseBean.isGroup()) {
                if (isSelectStaff) {
                    holder.mArrowFlagIV.setVisibility(View.VISIBLE);
                } else {
                    holder.mArrowFlagIV.setVisibility(View.INVISIBLE);
                }
                // 组中的人员
                StaffBean bean = (StaffBean) baseBean;
                holder.mHeadIconIV.setImageResource(R.drawable.default_headimage);
                holder.mNameTV.setText(bean.getName());
                HeadPortraitUtil.setUserHeadPortrait(holder.mHeadIconIV, bean.getStaffMemberNum());
                String office = bean.getOffice();
                // An empty or null office hides the position line instead of leaving a blank gap.
                if (TextUtils.isEmpty(office)) {
                    holder.mPositionTV.setVisibility(View.GONE);
                } else {
                    holder.mPositionTV.setText(bean.getOffice());
                    holder.mPositionTV.setVisibility(View.VISIBLE);
                }
            } else {
                // 分组
                GroupBean bean = (GroupBean) baseBean;
                HeadPortraitUtil.setGroupHeadPortrait(holder.mHeadIconIV, bean.getId(), bean.getType());
                holder.mNameTV.setText(bean.getName());
                holder.mPositionTV.setVisibility(View.GONE);
                // The image is set on every bind because selection mode may have left a tick icon
                // in this recycled view.
                holder.mArrowFlagIV.setImageResource(R.drawable.right_arrow);
                holder.mArrowFlagIV.setVisibility(View.VISIBLE);
            }
            
            // 设置人员是否选中
            if (isSelectStaff && !baseBean.isGroup()) {
                holder.mArrowFlagIV.setImageResource(baseBean.isSelected() ? R.drawable.sun_camera_city_selected : R.drawable.sun_camera_city_normal);
                holder.mArrowFlagIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView iv = (ImageView) v;
                        if (baseBean.isSelected()) {
                            iv.setImageResource(R.drawable.sun_camera_city_normal);
                            baseBean.setSelected(false);
                        } else {
                            baseBean.setSelected(true);
                            iv.setImageResource(R.drawable.sun_camera_city_selected);
                        }
                    }
                });
            }
            
            return convertView;
        }
        
        public void setGroupList(List<BaseAddressBookBean> mGroupList) {
            this.mGroupList = mGroupList;
        }
        
        public List<BaseAddressBookBean> getGroupList() {
            return mGroupList;
        }
    }
    
    private AddressBookAdapter mBookAdapter;
    private int mTotalNum;
    protected boolean isSelectStaff = false;
    
    public AddressBookListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    public AddressBookListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public AddressBookListView(Context pContext) {
        this(pContext, null);
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    public void setTotalNum(int totalNum) {
        this.mTotalNum = totalNum;
    }
    
    public boolean isSelectStaff() {
        return isSelectStaff;
    }

    public void setSelectStaff(boolean isSelectStaff) {
        this.isSelectStaff = isSelectStaff;
    }

    public void setList(GroupBean intentBean, List<BaseAddressBookBean> list) {
        setList(list);
        // Persists the same list, tied to the group it came from, after it is shown.
        BaseAddressBookBean.saveOrganizationToDB(getContext(), list, intentBean);
    }
    
    public void setList(List<BaseAddressBookBean> list) {
        // The first call creates and attaches the adapter and shows the empty view; later calls
        // only swap the list and refresh, so the adapter is built once.
        if (mBookAdapter == null) {
            mBookAdapter = new AddressBookAdapter(list);
            isLoadAll(list);
            setAdapter(mBookAdapter);
            showEmptyView();
        } else {
            mBookAdapter.setGroupList(list);
            isLoadAll(list);
            mBookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when more can be loaded, mTotalNum is non-zero, isConnect returns false and the
     * list exists. Leading group entries are counted up to the first staff entry, and every entry
     * after that counts as loaded staff. With 3 groups, 10 staff and mTotalNum 25, 25 > 10 means
     * more remains; zero staff, or a total of 10 or less, marks everything loaded.
     */
    private void isLoadAll(List<BaseAddressBookBean> list) {
        if (mCanLoadMore && mTotalNum != 0 && !HttpAgreement.isConnect(getContext()) && list != null) {
            int groupNum = 0;
            for (BaseAddressBookBean bean : list) {
                if (bean.isGroup()) {
                    groupNum++;
                } else {
                    break;
                }
            }
            int loadStaffNum = list.size() - groupNum;
            if (mTotalNum > loadStaffNum && loadStaffNum != 0) {
                setIsLoadAll(false);
            } else {
                setIsLoadAll(true);
            }
        }
    }
    
    public List<BaseAddressBookBean> getList() {
        // With no adapter a new empty list is returned; otherwise it returns the adapter's own
        // list reference, which may be null.
        return mBookAdapter == null ? new ArrayList<BaseAddressBookBean>() : mBookAdapter.getGroupList();
    }
    
    public BaseAddressBookBean getItem(int position) {
        // The incoming position counts header views, so it is shifted back to an adapter index;
        // callers must pass a position past the headers.
        return mBookAdapter == null ? null : (BaseAddressBookBean) mBookAdapter.getItem(position - getHeaderViewsCount());
    }
}
