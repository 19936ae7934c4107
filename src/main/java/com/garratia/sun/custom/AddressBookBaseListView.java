/*
 * Provides an abstract list view for an address book that mixes group and staff entries, and
 * leaves the adapter to subclasses through setList, getList and getBaseBean. setGroupList and
 * setStaffList copy the given items into one backing list held here and hand it to setList, so the
 * caller's list is never attached directly. In select mode, rows call isStaffSelected while
 * binding and onCheckBoxClick after toggling a bean. Both keep mSelectStaffList in step with each
 * bean's selected flag by matching staff member numbers. Row clicks are forwarded to the listener
 * set through setOnOrganizationClickListener.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alririo.myview.SideBar;
import com.garratia.mytools._interface.OnOrganizationClickListener;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import jsondata.im.GroupItem;

import reconstruction.view.base.DividerListView;

public abstract class AddressBookBaseListView extends DividerListView implements AdapterView.OnItemClickListener
{
	/** 侧边字母索引控件 **/
	protected SideBar mSideBar;
	
	/** 联系人列表 (组织集合和用户集合混合列表) **/
	private List<AddressBookBaseBean> mAddressBookList = new ArrayList<AddressBookBaseBean>();
	
	/** 列表item选择监听器 **/
	protected OnOrganizationClickListener mClickListener;
	
	/**
	 * Read by subclasses while binding rows; this class only stores it.
	 */
	protected boolean isSelectStaff = false;
	
	/**
	 * Search mode; its setter also hides the side bar while searching and shows it otherwise.
	 */
	protected boolean isSearchStaff = false;
	
	protected boolean isSort = true;
	
	/**
	 * Stays null until it is set from outside or the first checkbox click creates it, so every
	 * reader below checks for null first.
	 */
	protected List<SelectStaffBean> mSelectStaffList = null;
	
	public AddressBookBaseListView(Context pContext, AttributeSet pAttrs, int pDefStyle)
	{
		super(pContext, pAttrs, pDefStyle);
		
		// Enables refresh and load more on the base list, turns off swiping, and routes item
		// clicks to this view's own onItemClick.
		this.setCanRefresh(true);
		this.setCanLoadMore(true);
		this.setIsSwipeable(false);
		this.setOnItemClickListener(this);
	}
	
	public AddressBookBaseListView(Context pContext, AttributeSet pAttrs)
	{
		this(pContext, pAttrs, 0);
	}
	
	public AddressBookBaseListView(Context pContext)
	{
		this(pContext, null);
	}
	
	public boolean isSearchStaff(){
		return isSearchStaff;
	}	

	public void setSearchStaff(boolean pIsSearchStaff){
		isSearchStaff = pIsSearchStaff;
		// The side bar is optional, so a view without one can still switch search mode.
		if(null != mSideBar){
			mSideBar.setVisibility(pIsSearchStaff ? View.GONE:View.VISIBLE);
		}
	}
	
	public void setGroupList(List<GroupItem> pOrganizationList){
		// Clearing and refilling the same instance means setList always receives this view's own
		// list rather than the caller's.
		mAddressBookList.clear();
		mAddressBookList.addAll(pOrganizationList);
		setList(mAddressBookList);
	}
	
	public boolean isSort()
	{
		return isSort;
	}

	public void setSort(boolean isSort)
	{
		this.isSort = isSort;
	}
	
	public void clearSelectStaffList(){
		if(null != mSelectStaffList){
			mSelectStaffList.clear();
		}
	}
	
	public void setStaffList(List<StaffBean> pOrganizationList){
		mAddressBookList.clear();
		mAddressBookList.addAll(pOrganizationList);
		// Unlike setGroupList, loading staff also resets the divider index before the adapter is
		// rebuilt.
		clearDividerIndex();
		setList(mAddressBookList);
	}
	
	public int getSelectStaffNum(){
		return (null == mSelectStaffList) ? 0:mSelectStaffList.size();
	}
	
	public List<SelectStaffBean> getSelectStaffList()
	{
		// When nothing has been selected yet, this returns a new empty list that is not stored, so
		// adding to it does not change the selection.
		return (null == mSelectStaffList) ? (new ArrayList<SelectStaffBean>()):mSelectStaffList;
	}
	
	/**
	 * 判断Item用户是否被选中
	 */
	protected boolean isStaffSelected( StaffBean pStaffBean,ImageView pCheckbox){
		// An empty or missing selection list means not selected, even if the bean's own flag is
		// set.
		if(null != pStaffBean 
				&& null != mSelectStaffList
				&& mSelectStaffList.size() != 0){
			if(pStaffBean.isSelected()){
				return true;
			}
			
			// Matching is by staff member number because the row's bean may be a different object
			// from the stored one. On a match, the stored entry is rebound to this row's bean and
			// checkbox so later updates reach the visible row.
			for(SelectStaffBean selectStaffBean : mSelectStaffList){
				StaffBean staffBean = selectStaffBean.getStaffBean();
				if(staffBean.getStaffMemberNum().equals(pStaffBean.getStaffMemberNum())){
					pStaffBean.setSelected(true);//保持状态
					selectStaffBean.setCheckStateIV(pCheckbox);
					selectStaffBean.setStaffBean(pStaffBean);
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void setSelectStaffList(List<SelectStaffBean> pSelectStaffList)
	{
		mSelectStaffList = pSelectStaffList;
	}
	
	public SideBar getSideBar()
	{
		return mSideBar;
	}

	public void setSideBar(SideBar pSideBar)
	{
		mSideBar = pSideBar;
	}
	
	/**
	 * Refreshes only when the current adapter is a BaseAdapter; any other adapter type is not
	 * notified.
	 */
	public void notifyDataSetChanged(){
		ListAdapter listAdapter = getAdapter();	
		if(listAdapter instanceof BaseAdapter){
			BaseAdapter baseAdapter = (BaseAdapter)getAdapter();
			baseAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Subclasses build and attach their adapter here from the shared mixed list.
	 */
	public abstract void setList(List<AddressBookBaseBean> pAddressBookList);//通讯列表，方式联系人和部门
	
	public abstract List<AddressBookBaseBean> getList();//通讯列表，方式联系人和部门
	
	public abstract AddressBookBaseBean getBaseBean(int pPosition);
	
	 public void setOnOrganizationClickListener(OnOrganizationClickListener l)
	 {
		 mClickListener = l;
	 }
	 
	 @Override
	 public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId)
	 {
		 if(null != mClickListener){
			 mClickListener.onItemClick(pParent, pView, pPosition, pId);
		 }
	 }
	 
	 public boolean isSelectStaff()
	 {
		 return isSelectStaff;
	 }
	 
	 public void setSelectStaff(boolean isSelectStaff)
	 {
		 this.isSelectStaff = isSelectStaff;
	 }
	 
	 /**
	  * The caller must already have flipped the bean's selected flag. A selected bean is added
	  * unless an entry with the same staff member number exists, and an unselected bean removes
	  * the matching entry.
	  */
	 protected void onCheckBoxClick( ImageView pCheckbox, StaffBean pStaffBean){
		 if(null == mSelectStaffList){
			 mSelectStaffList = new ArrayList<SelectStaffBean>();
		 }
		 
		 if(pStaffBean.isSelected()){ //checkBox selected
			 if(!isInSelectStaffList(pStaffBean)){
				 mSelectStaffList.add(new SelectStaffBean(pStaffBean, pCheckbox));
			 }
		 }else{ //checkBox is not selected
			 SelectStaffBean selectReleatedStaff = null;
			 // If several entries share the member number, the loop keeps the last one, so only
			 // that one is removed.
			 for(SelectStaffBean selectStaffBean : mSelectStaffList){
					StaffBean staffBean = selectStaffBean.getStaffBean();
					if(staffBean.getStaffMemberNum().equals(pStaffBean.getStaffMemberNum())){
						selectReleatedStaff = selectStaffBean;
					}
			}
			 if(null != selectReleatedStaff){
				 mSelectStaffList.remove(selectReleatedStaff);
			 }
		 }
	 }
	 
	 /**
	  * Assumes mSelectStaffList is non-null; onCheckBoxClick creates it before calling.
	  */
	 private boolean isInSelectStaffList(StaffBean pStaffBean){
		 for(SelectStaffBean selectStaffBean : mSelectStaffList){
			 StaffBean staffBean = selectStaffBean.getStaffBean();
			 if(staffBean.getStaffMemberNum().equals(pStaffBean.getStaffMemberNum())){
				 return true;
			 }
		 }
		 return false;
	 }
	 
	 /**
	  * Caches a row's child views in its tag so recycled rows skip repeated view lookups.
	  */
	 protected class ViewHolder{
		 protected TextView mNameTV;
		 protected RoundTextView mHeadIconIV;
		 protected ImageView mArrowFlagIV;
		 protected TextView mPositionTV;
		 protected View mFirstLetterLayoutView;
		 protected TextView mFirstLetterTV;
	 }
}
