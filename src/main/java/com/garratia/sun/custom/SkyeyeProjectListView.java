/*
 * A list view that shows one of two adapters: a province list, where each row holds a grid of city
 * cells built from that row's bean, or a flat list of project names. setList and
 * setProjectDetailList each install or refresh their own adapter. isShowProjectDetail decides in
 * setList whether the existing province adapter may be refreshed in place. Clicks on province
 * names, city cells and whole rows are all forwarded to a single OnProjectItemClickListener, and
 * nothing happens on a click until one is set.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alririo.myview.SingleLayoutListView;
import com.garratia.sun.R;
import com.garratia.sun.bean.SkyeyeProjectBean;
import com.garratia.sun.module.index.eye.SkyEyeSmallProjectBean;
import com.garratia.sun.module.index.eye.Utility;

import java.util.List;

public class SkyeyeProjectListView extends SingleLayoutListView implements AdapterView.OnItemClickListener
{
	private ProjectAdapter mProjectAdapter;
	private ProjectDetailAdapter mProjectDetailAdapter;
	private OnProjectItemClickListener mItemClickListener;
	/**
	 * Read by setList and setProjectDetailList when choosing reuse or replacement; changing it
	 * does not swap the adapter by itself.
	 */
	private boolean isShowProjectDetail = false;
	private boolean isHideCityName = false;
	
	public SkyeyeProjectListView(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
		// The view is its own row click listener and forwards row clicks to onDetailItemCick.
		setOnItemClickListener(this);
	}
	
	public SkyeyeProjectListView(Context pContext)
	{
		this(pContext, null);
	}
	
	public boolean isShowProjectDetail()
	{
		return isShowProjectDetail;
	}
	
	public void setShowProjectDetail(boolean isShowProjectDetail)
	{
		this.isShowProjectDetail = isShowProjectDetail;
	}
	
	public boolean isHideCityName()
	{
		return isHideCityName;
	}
	
	public void setHideCityName(boolean isHideCityName)
	{
		this.isHideCityName = isHideCityName;
	}
	
	public void setProjectDetailList(List<SkyEyeSmallProjectBean> list)
	{
		if (mProjectDetailAdapter != null && isShowProjectDetail && list == null)
		{
			mProjectDetailAdapter.setProjectDetaiList(list);
			mProjectDetailAdapter.notifyDataSetChanged();
		}
		else
		{
			// A new adapter plus setAdapter replaces whatever the list was showing, the province
			// adapter included.
			mProjectDetailAdapter = new ProjectDetailAdapter(list);
			setAdapter(mProjectDetailAdapter);
		}
	}
	
	public void setList(List<SkyeyeProjectBean> list)
	{
		// The province adapter is refreshed in place only while detail mode is off; otherwise a
		// fresh adapter is built and set, so the province list replaces whatever is on screen.
		if (mProjectAdapter != null && !isShowProjectDetail)
		{
			mProjectAdapter.setProjectList(list);
			mProjectAdapter.notifyDataSetChanged();
		}
		else
		{
			mProjectAdapter = new ProjectAdapter(list);
			setAdapter(mProjectAdapter);
		}
	}
	
	public List<SkyeyeProjectBean> getList()
	{
		return mProjectAdapter.getProjectList();
	}
	
	/**
	 * Refreshes only the province adapter; getView rereads each bean, so changes made to beans in
	 * the list from getList appear after this call.
	 */
	public void notifyData()
	{
		if (mProjectAdapter != null)
			mProjectAdapter.notifyDataSetChanged();
	}
	
	private class ProjectAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;
		private List<SkyeyeProjectBean> mProjectList;
		
		public ProjectAdapter(List<SkyeyeProjectBean> list)
		{
			mProjectList = list;
			mLayoutInflater = LayoutInflater.from(SkyeyeProjectListView.this.getContext());
		}
		
		public void setProjectList(List<SkyeyeProjectBean> list)
		{
			mProjectList = list;
		}
		
		public List<SkyeyeProjectBean> getProjectList()
		{
			return mProjectList;
		}
		
		@Override
		public int getCount()
		{
			// A null list shows as an empty list.
			return mProjectList == null ? 0 : mProjectList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mProjectList.get(position);
		}
		
		@Override
		public long getItemId(int id)
		{
			// Ids are not used, so onItemClick receives 0 as the id for province rows.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A view-holder keeps the two child views on the row's tag, so findViewById runs only
			// when a row is first inflated.
			ProjectViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.project_fragment_list_layout, null);
				holder = new ProjectViewHolder();
				holder.provinceNameTV = (TextView) convertView.findViewById(R.id.project_fragment_list_provinceName);
				holder.cityInfoGV = (NoScrollGridView) convertView.findViewById(R.id.project_fragment_list_gridView);
				convertView.setTag(holder);
			}
			else
				holder = (ProjectViewHolder) convertView.getTag();
			
			SkyeyeProjectBean spb = mProjectList.get(position);
			holder.provinceNameTV.setText(Utility.isEqualsNull(spb.getProvinceName()));
			// The click listener and the grid adapter are rebuilt on each bind because a recycled
			// row may have shown another position; the listener captures this bean, its position
			// and this row's grid.
			holder.provinceNameTV.setOnClickListener(new ProvinceClickListener(position, spb, holder.cityInfoGV));
			
			holder.cityInfoGV.setAdapter(new CityInfoAdapter(spb));
			
			// Visibility is set in both branches because a recycled row keeps what the previous
			// position left, so the open or closed state has to live in the bean.
			if (!spb.isShowCityNameList())
				holder.cityInfoGV.setVisibility(View.GONE);
			else
				holder.cityInfoGV.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		
		private class ProvinceClickListener implements View.OnClickListener
		{
			private boolean flag = false;
			private SkyeyeProjectBean spb;
			private int position;
			private NoScrollGridView cityInfoGV;
			
			public ProvinceClickListener(int position, SkyeyeProjectBean spb, NoScrollGridView cityInfoGV)
			{
				this.position = position;
				this.spb = spb;
				this.cityInfoGV = cityInfoGV;
			}
			
			@Override
			public void onClick(View v)
			{
				if (mItemClickListener != null)
				{
					mItemClickListener.onProvinceNameClick(v, spb, position, cityInfoGV);
				}
			}
		}
		
		private class CityInfoAdapter extends BaseAdapter
		{
			private SkyeyeProjectBean spb;
			
			public CityInfoAdapter(SkyeyeProjectBean spb)
			{
				this.spb = spb;
			}
			
			@Override
			public int getCount()
			{
				int cityNameSize = spb.getCityNameList().size();
				int projectNumSize = spb.getProjectNumList().size();
				// When the two lists differ in length the grid shows no cells: 3 names with 3
				// counts give 3 cells, and 3 names with 2 counts give 0.
				return cityNameSize == projectNumSize ? cityNameSize : 0;
			}
			
			@Override
			public Object getItem(int position)
			{
				return null;
			}
			
			@Override
			public long getItemId(int position)
			{
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Cells are plain TextViews built in code, and setPadding here takes raw pixels. A
				// recycled cell keeps its styling and gets only new text and a new listener.
				TextView v = null;
				if (convertView == null)
				{
					v = new TextView(getContext());
					v.setGravity(Gravity.CENTER);
					v.setPadding(0, 5, 0, 5);
					v.setTextColor(getResources().getColor(R.color.black));
					v.setBackgroundResource(R.drawable.stroke_black_soild_white_background);
				}
				else
					v = (TextView) convertView;
				
				v.setText(Utility.isEqualsNull(spb.getCityInfo(position)));
				// The position passed on is the cell's index inside this province's grid, not the
				// row position.
				v.setOnClickListener(new MyClickListener(position, spb));
				
				return v;
			}
			
			private class MyClickListener implements View.OnClickListener
			{
				private SkyeyeProjectBean spb;
				private int position;
				
				public MyClickListener(int position, SkyeyeProjectBean spb)
				{
					this.position = position;
					this.spb = spb;
				}
				
				@Override
				public void onClick(View v)
				{
					if (mItemClickListener != null)
						mItemClickListener.onCityNameClick(v, spb, position);
				}
			}
		}
		
		/**
		 * Holds the child views found once at inflation.
		 */
		private class ProjectViewHolder
		{
			private TextView provinceNameTV;
			private NoScrollGridView cityInfoGV;
		}
	}
	
	private class ProjectDetailAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;
		private List<SkyEyeSmallProjectBean> mProjectDetaiList;
		
		public ProjectDetailAdapter(List<SkyEyeSmallProjectBean> list)
		{
			mProjectDetaiList = list;
			mLayoutInflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount()
		{
			return mProjectDetaiList == null ? 0 : mProjectDetaiList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mProjectDetaiList == null ? null : mProjectDetaiList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			// Unlike the province adapter, the row position is used as the id, so in detail mode
			// onItemClick receives the position twice.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = mLayoutInflater.inflate(R.layout.drawable_rigth_textview, null);
			
			((TextView) convertView).setText(Utility.isEqualsNull(mProjectDetaiList.get(position).getProjectName()));
			
			return convertView;
		}
		
		public void setProjectDetaiList(List<SkyEyeSmallProjectBean> list)
		{
			mProjectDetaiList = list;
		}
	}
	
	public void setOnProjectItemClickListener(OnProjectItemClickListener listener)
	{
		mItemClickListener = listener;
	}
	
	public interface OnProjectItemClickListener
	{
		public void onCityNameClick(View v, SkyeyeProjectBean spb, int position);
		
		public void onProvinceNameClick(View v, SkyeyeProjectBean spb, int positon, NoScrollGridView cityInfoGV);
		
		public void onDetailItemCick(AdapterView<?> parent, View view, int position, long id);
	}
	
	/**
	 * Fires for rows of whichever adapter is set; clicks taken by the province name's and city
	 * cells' own listeners go to their own callbacks instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (mItemClickListener != null)
			mItemClickListener.onDetailItemCick(parent, view, position, id);
	}
}
