/*
 * Lists check types as rows with an optional checkbox. Check state is shared with
 * CloudCheckPanelProjectCheckActivity through its static checkPos map, its select-all box
 * check_score and its ishuaxin flag. When a row is checked and every tracked position is true, the
 * header label becomes "全不选" and the select-all box is checked. Unchecking a row while the
 * select-all box is checked unchecks it and restores the label "全选". Rows are recycled through a
 * ViewHolder in the view tag.
 */
package com.garratia.sun.module.cloudcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelProjectCheckActivity;

import java.util.List;

public class PanelProjectAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater mlayoutInflater;
	public List<CheckTypeBean> list;
	/**
	 * "0" hides every row's checkbox. Any other value, null included, shows them.
	 */
	public String isupdate;
	public TextView content;
	public PanelProjectAdapter(Context con, List<CheckTypeBean> list, String isupdate,TextView content) {
		this.con = con;
		mlayoutInflater = LayoutInflater.from(con);
		this.list = list;
		this.isupdate=isupdate;
		this.content=content;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CheckTypeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CheckTypeBean checkTypeBean=list.get(position);
		final ViewHolder holder;
		if (convertView==null){
           convertView = mlayoutInflater.inflate(R.layout.cloud_check_panel_project_listview_item,null);
				holder = new ViewHolder();
				holder.rl= (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.name= (TextView) convertView.findViewById(R.id.name);
				holder.checkb = (CheckBox) convertView.findViewById(R.id.check_score);
				convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		holder.name.setText(checkTypeBean.getName());
		if("0".equals(isupdate)){
			holder.checkb.setVisibility(View.GONE);
		}else{
			holder.checkb.setVisibility(View.VISIBLE);
		}
				// The tag is rewritten on each bind, so a recycled checkbox reports the position
				// it now shows.
				holder.checkb.setTag(position);
				// A recycled checkbox still carries the previous bind's listener when setChecked
				// runs, so that listener may fire. Because the tag was already updated, any such
				// callback writes to this position's entry, with the value checkPos already holds.
				if (CloudCheckPanelProjectCheckActivity.checkPos.get(position)) {
					holder.checkb.setChecked(true);
				} else {
					holder.checkb.setChecked(false);
				}

				holder.checkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							CloudCheckPanelProjectCheckActivity.checkPos.put((Integer) buttonView.getTag(), true);
							int sum=0;
							// Counts true entries for keys 0 to size-1. For example, with three
							// rows all checked, sum reaches 3, which equals list.size(), so the
							// select-all state is turned on.
							for (int i = 0; i < CloudCheckPanelProjectCheckActivity.checkPos.size(); i++) {
								if(CloudCheckPanelProjectCheckActivity.checkPos.get(i)){
									sum+=1;
								}
							}
							if(list.size()==sum){
								content.setText("全不选");
								CloudCheckPanelProjectCheckActivity.check_score.setChecked(true);
							}

						}else{
							CloudCheckPanelProjectCheckActivity.checkPos.put((Integer) buttonView.getTag(), false);
							if(CloudCheckPanelProjectCheckActivity.check_score.isChecked()){
								// ishuaxin stays 0 while check_score is unchecked programmatically
								// and returns to 1 afterwards. Both branches leave it at 1.
								CloudCheckPanelProjectCheckActivity.ishuaxin = 0;
								CloudCheckPanelProjectCheckActivity.check_score.setChecked(false);
								content.setText("全选");
								CloudCheckPanelProjectCheckActivity.ishuaxin = 1;
							}else{
								CloudCheckPanelProjectCheckActivity.ishuaxin = 1;
							}
						}

					}
				});
		return convertView;
	}
	public class ViewHolder {
		public RelativeLayout rl;
		public TextView name;
		public CheckBox checkb;
	}

}
