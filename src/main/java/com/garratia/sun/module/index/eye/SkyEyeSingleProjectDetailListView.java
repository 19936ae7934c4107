/*
 * Displays a project's parties as a two-level list inside a non-scrolling list view. setList
 * builds the outer adapter on the first call; after that it swaps the adapter's list and
 * refreshes. Each outer row shows a party label and fills its own nested NoScrollListView with an
 * OrganizeInfoAdapter over that party's maps. Each inner row shows a company name, a responsible
 * person and that person's job, plus a button that dials the person's phone.
 */
package com.garratia.sun.module.index.eye;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SkyEyeSingleProjectDetailListView extends NoScrollListView {
	
	/**
	 * Created by the first setList call and reused after that, so repeated calls keep the same
	 * adapter instance.
	 */
	private ProjectDetailInfoAdapter detailInfo = null;
	/**
	 * Used only for the empty-number toast. Inflating and starting the call go through
	 * getContext().
	 */
	private Context context;

	public SkyEyeSingleProjectDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public SkyEyeSingleProjectDetailListView(Context context) {
		this(context, null);
	}
	
	public void setList(ArrayList<SkyEyeProjectDetailBean.PartList> list) {
		// The first call installs the adapter. Later calls replace the list and call
		// notifyDataSetChanged, so the rows redraw without a new adapter. A null list counts as
		// zero rows.
		if (detailInfo == null) {
			detailInfo = new ProjectDetailInfoAdapter(list);
			setAdapter(detailInfo);
		} else {
			detailInfo.setProjectDetaiInfoList(list);
			detailInfo.notifyDataSetChanged();
		}
	}
	
	private class ProjectDetailInfoAdapter extends BaseAdapter{

		private ArrayList<SkyEyeProjectDetailBean.PartList> projectDetaiInfoList;
		private LayoutInflater inflater;
		public ProjectDetailInfoAdapter(ArrayList<SkyEyeProjectDetailBean.PartList> projectDetaiInfoList){
			this.projectDetaiInfoList = projectDetaiInfoList;
			inflater = LayoutInflater.from(getContext());
		}
		
		public void setProjectDetaiInfoList(ArrayList<SkyEyeProjectDetailBean.PartList> projectDetaiInfoList) {
			this.projectDetaiInfoList = projectDetaiInfoList;
		}

		@Override
		public int getCount() {
			return projectDetaiInfoList == null ? 0 : projectDetaiInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return projectDetaiInfoList == null ? null : projectDetaiInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProjectDetailInfoViewHolder holder;
			if(convertView == null){
				// Inflated without a parent, so the row root's layout params are not resolved
				// against the list.
				convertView = inflater.inflate(R.layout.project_detail_info_organize, null);
				holder = new ProjectDetailInfoViewHolder();
				holder.orgName = (TextView) convertView.findViewById(R.id.project_detail_organize_tv);
				holder.info = (NoScrollListView) convertView.findViewById(R.id.project_organize_lv);
				convertView.setTag(holder);
			}else{
				holder = (ProjectDetailInfoViewHolder) convertView.getTag();
			}
			//填充数据
			SkyEyeProjectDetailBean.PartList part = projectDetaiInfoList.get(position);
			String orgName;
			// The party "业主" gets the label "甲", and then "方" is appended, giving "甲方". Any other
			// name is kept as is, e.g. "监理" becomes "监理方".
			if(part.getOrgName().equals("业主")){
				orgName = "甲";
			}else{
				orgName = part.getOrgName();
			}
			orgName = String.format("%s方", orgName);
			holder.orgName.setText(orgName);
			// A new inner adapter is made on every bind, including for recycled rows, so the
			// nested list shows the current party's entries.
			OrganizeInfoAdapter begin = new OrganizeInfoAdapter(part);
			holder.info.setAdapter(begin);
			return convertView;
		}
		
		private class ProjectDetailInfoViewHolder{
			private TextView orgName;
			private NoScrollListView info;
		}
		
		private class OrganizeInfoAdapter extends BaseAdapter{
			private SkyEyeProjectDetailBean.PartList part;
			private ArrayList<HashMap<String, String>> arrayPartList;
			public OrganizeInfoAdapter(SkyEyeProjectDetailBean.PartList part){
				this.part=part;
				this.arrayPartList = part.getPartArray();
			}

			@Override
			public int getCount() {
				return arrayPartList == null ? 0 : arrayPartList.size();
			}

			@Override
			public Object getItem(int position) {
				return arrayPartList == null ? null : arrayPartList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ProjectDetailPartViewHolder holder;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.sky_eye_project_detai_list_layout, null);
					holder = new ProjectDetailPartViewHolder();
					holder.orgName = (TextView) convertView.findViewById(R.id.company_title);
					holder.orgHeadUser =(TextView) convertView.findViewById(R.id.company_people);
					holder.userJob = (TextView) convertView.findViewById(R.id.company_post);
					holder.headUserPhone = (ImageButton) convertView.findViewById(R.id.call_company_people_phone);
					convertView.setTag(holder);
				}else{
					holder = (ProjectDetailPartViewHolder) convertView.getTag();
				}
				//填充数据
				HashMap<String, String> hash = arrayPartList.get(position);
				holder.orgName.setText(Utility.isEqualsNull(hash.get("orgName")));//公司名称
				holder.orgHeadUser.setText(Utility.isEqualsNull(hash.get("orgHeadUser")));//公司负责人
				holder.userJob.setText(Utility.isEqualsNull(hash.get("userJob")));//公司负责人职务
				// A new listener is set on each bind and replaces the one left from a recycled
				// row, so the button dials the current row's number.
				holder.headUserPhone.setOnClickListener(new PhoneClickListener(hash.get("headUserPhone")));//点击拨打负责人电话
				return convertView;
			}
			
			private class ProjectDetailPartViewHolder{
				private TextView orgName;
				private TextView orgHeadUser;
				private TextView userJob;
				private ImageButton headUserPhone;
			}
			
			private class PhoneClickListener implements View.OnClickListener{
				private String num;
				public PhoneClickListener(String num) {
					this.num= num;
				}

				@Override
				public void onClick(View v) {
					// A number counts as missing when it is null, empty or the text "null". Each
					// of these shows a toast instead of placing a call.
					if(!TextUtils.isEmpty(num) && !num.equals("null")){
						// ACTION_CALL places the call directly instead of opening the dialer, and
						// it needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
						getContext().startActivity(intent); 
					}else{
						Toast.makeText(context, "电话号码为空", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}
	}
}
