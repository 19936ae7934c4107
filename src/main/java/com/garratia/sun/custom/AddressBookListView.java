/*
 * Binds the mixed address book list to rows, creating a fresh adapter over the given list on every
 * setList call and then showing the empty view. Each row comes from a recycled view whose children
 * are cached in a ViewHolder. Staff entries in search mode show name, head icon and office, and
 * every other entry is drawn as a group with a right arrow. In select mode the arrow image doubles
 * as a checkbox. Its click toggles the bean's selected flag, updates the base class's selection
 * list through onCheckBoxClick and then notifies the listener.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.List;

import jsondata.im.GroupItem;

import reconstruction.utils.user.HeadIconDownUtils;

public class AddressBookListView extends AddressBookBaseListView
{
	private AddressBookAdapter mBookAdapter;

	public AddressBookListView(Context pContext, AttributeSet pAttrs, int pDefStyle)
	{
		super(pContext, pAttrs, pDefStyle);
	}

	public AddressBookListView(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	}

	public AddressBookListView(Context pContext)
	{
		super(pContext);
	}
	
	public GroupItem getItem(int pPosition){
		// Takes a ListView position, so header rows are subtracted before the adapter is read; the
		// result is cast to GroupItem, so it suits group rows. Example: with one header, list
		// position 3 reads adapter item 2.
		return (GroupItem) mBookAdapter.getItem(pPosition - getHeaderViewsCount());
	}

	@Override
	public void setList(List<AddressBookBaseBean> pAddressBookList)
	{
		mBookAdapter = new AddressBookAdapter(pAddressBookList);
		setAdapter(mBookAdapter);
		
		showEmptyView();
	}
	
	@Override
	public AddressBookBaseBean getBaseBean(int pPosition){
		// Unlike getItem, the position is passed through without subtracting header views.
		return mBookAdapter.getItem(pPosition);
	}
	
	@Override
	public List<AddressBookBaseBean> getList(){
		return (List<AddressBookBaseBean>) mBookAdapter.getList();
	}
	
	private class AddressBookAdapter extends DividerBaseAdapter
	{
		private LayoutInflater mLayoutInflater;
		private HeadIconDownUtils iconDownUtils;

		public AddressBookAdapter(List<AddressBookBaseBean> pList)
		{
			super(pList);
			mLayoutInflater = LayoutInflater.from(getContext());
			iconDownUtils = HeadIconDownUtils.getInstance(getContext());
		}

		@Override
		public long getItemId(int pPosition)
		{
			// Row ids are simply the positions.
			return pPosition;
		}

		@Override
		public AddressBookBaseBean getItem(int pPosition)
		{
			return (AddressBookBaseBean) super.getItem(pPosition);
		}

		@Override
		public View getItemView(final int pPosition, View pConvertView, ViewGroup pParent)
		{
			// Only a new row inflates the layout and caches its children; recycled rows reuse the
			// holder from the tag.
			if(null == pConvertView){
				pConvertView = mLayoutInflater.inflate(R.layout.origanization_list_layout, null);
				final ViewHolder holder = new ViewHolder();
				holder.mHeadIconIV = (RoundTextView)pConvertView.findViewById(R.id.origanizaiton_headIcon);
				holder.mArrowFlagIV = (ImageView)pConvertView.findViewById(R.id.origanizaiton_arrowFlag);
				holder.mNameTV = (TextView)pConvertView.findViewById(R.id.origanizaiton_name);
				holder.mPositionTV = (TextView)pConvertView.findViewById(R.id.origanizaiton_position);
				pConvertView.setTag(holder);
			}
			
			final ViewHolder holder = (ViewHolder) pConvertView.getTag();
			// Positions past the end of the backing list return the recycled view unchanged
			// instead of throwing.
			if(pPosition >= list.size() 
					|| (list.size() == 0)){
				return pConvertView;
			}
			
			final AddressBookBaseBean baseBean = (AddressBookBaseBean)list.get(pPosition);
			if(null == baseBean){
				return pConvertView;
			}
			
			// Only staff rows in search mode take this branch; any other entry, including a staff
			// bean outside search mode, is cast to GroupItem below.
			if(isSearchStaff && baseBean.isStaff()){
				if(isSelectStaff){
					holder.mArrowFlagIV.setVisibility(View.VISIBLE);
				}else
				{
					holder.mArrowFlagIV.setVisibility(View.INVISIBLE);
				}
				StaffBean staffBean = (StaffBean)baseBean;
				
				holder.mNameTV.setText(staffBean.getName());
				
				iconDownUtils.downHeadIcon(holder.mHeadIconIV, staffBean.getStaffMemberNum(), staffBean.getName(), false);
				
				// The office line is hidden when empty so no blank line follows the name.
				if(null != staffBean.getOffice() && !TextUtils.isEmpty(staffBean.getOffice())){
					holder.mPositionTV.setText(staffBean.getOffice());
					holder.mPositionTV.setVisibility(View.VISIBLE);
				}else{
					holder.mPositionTV.setVisibility(View.GONE);
				}
			}
			else{
				GroupItem groupItem = (GroupItem)baseBean;
				//设置群列表默认头像
				holder.mHeadIconIV.setCacheKey(groupItem.getId());
				AddressBookUtil.setGroupIcon(holder.mHeadIconIV, groupItem.getGroupType());
				
				holder.mNameTV.setText(groupItem.getName());
				
				holder.mPositionTV.setVisibility(View.GONE);
				// The image, listener and clickability are reset because a recycled view may
				// previously have been a checkbox row.
				holder.mArrowFlagIV.setImageResource(R.drawable.right_arrow);
				holder.mArrowFlagIV.setOnClickListener(null);
				holder.mArrowFlagIV.setClickable(false);
				holder.mArrowFlagIV.setVisibility(View.VISIBLE);
			}
			
			if(isSelectStaff && baseBean.isStaff()){
				 // The logged-in account's own row never shows as checked, and its click only
				 // shows a toast. Example: if its member number equals Agreement.account, the
				 // normal image is shown even when the bean is selected.
				 final boolean isLoinUser = Agreement.account.equals(((StaffBean)baseBean).getStaffMemberNum());
				 holder.mArrowFlagIV.setImageResource((baseBean.isSelected() && !isLoinUser) ? R.drawable.sun_camera_city_selected:R.drawable.sun_camera_city_normal);
				 // A new listener is set on every bind so that it captures this row's bean.
				 holder.mArrowFlagIV.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View pView)
					{
						if(isSelectStaff && isLoinUser){
							Toast.makeText(getContext(), "登录用户无需勾选", Toast.LENGTH_SHORT).show();
						}else{
							ImageView ckeckbox = (ImageView)pView;
							// The flag is flipped before onCheckBoxClick, which reads it to decide
							// whether to add or remove the entry.
							if(baseBean.isSelected()){//选中状态改为未选中状态
								ckeckbox.setImageResource(R.drawable.sun_camera_city_normal);
								baseBean.setSelected(false);
							}else{
								 baseBean.setSelected(true);
								 ckeckbox.setImageResource(R.drawable.sun_camera_city_selected);
							 }
							onCheckBoxClick((ImageView)pView, (StaffBean)baseBean);
							if(null != mClickListener){
								// The listener is told only after the selection list has been
								// updated.
								mClickListener.onCheckBoxClick(AddressBookListView.this, pView, baseBean);
							}
						}
					}
				});
			}

			return pConvertView;
		}
		
	}

}
