/*
 * Binds check panels to list rows. Each row shows the panel's name, creation date and exam type,
 * the group leader's name, and a count of the other members with their names. The panel state
 * picks the background. setListViewList swaps the held list, and the rows are recycled through a
 * ViewHolder in the view tag.
 */
package com.garratia.sun.module.cloudcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckPanelBean;

import java.util.ArrayList;
import java.util.List;

public class CloudCheckPanelAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater mlayoutInflater;
	public List<CloudCheckPanelBean> list;
	/**
	 * Replaces the list reference without notifying the adapter, so the caller must call
	 * notifyDataSetChanged for the rows to update.
	 */
	public void setListViewList(ArrayList<CloudCheckPanelBean> arrayList){
		this.list=arrayList;
	}
	public CloudCheckPanelAdapter(Context con, List<CloudCheckPanelBean> list) {
		this.con = con;
		mlayoutInflater = LayoutInflater.from(con);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CloudCheckPanelBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CloudCheckPanelBean cloudCheckPanelBean=list.get(position);


		ViewHolder holder = null;

		if (convertView == null) {
		  convertView = mlayoutInflater.inflate(R.layout.cloud_check_panel_listview_item1,null);
            holder = new ViewHolder();
            holder.ll_backgroud= (LinearLayout) convertView.findViewById(R.id.ll_backgroud);
            holder.group_sum_ll= (LinearLayout) convertView.findViewById(R.id.group_sum_ll);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
			holder.groupsum = (TextView) convertView.findViewById(R.id.groupsum);
			holder.checktype = (TextView) convertView.findViewById(R.id.checktype);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Prefixing an empty string turns a null name into the text "null" instead of passing null
		// to setText.
		holder.name.setText(""+cloudCheckPanelBean.getG().getName());
		holder.time.setText(""+cloudCheckPanelBean.getG().getCreatDate());
		int size=cloudCheckPanelBean.getRelaList().size();
		String leaderName="";
		StringBuffer s=new StringBuffer();
		String groupsumstr;
		// The leader is the member whose isGroupLeader is "1"; if several match, the last one
		// wins. Every other member is appended with a trailing comma. With no members, groupname
		// and groupsum are cleared.
		if(size>0){
			for(int i=0;i<size;i++){
				if("1".equals(cloudCheckPanelBean.getRelaList().get(i).getIsGroupLeader())){
					leaderName=cloudCheckPanelBean.getRelaList().get(i).getRoleName();
				}else{
					s.append(cloudCheckPanelBean.getRelaList().get(i).getRoleName()+",");
				}
			}
			holder.groupname.setText(leaderName);
			 groupsumstr=s.toString();
			if((size-1)==0){
				holder.groupsum.setText("0人");
			}else{
				// The count assumes exactly one entry is the leader. For example, leader A with B
				// and C gives s as "B,C," and the text "2人(B,C)", where the substring drops the
				// trailing comma. A single entry shows "0人".
				holder.groupsum.setText((size-1)+"人("+groupsumstr.substring(0,groupsumstr.length()-1)+")");
			}

		}else{
			holder.groupname.setText("");
			holder.groupsum.setText("");
		}
		holder.checktype.setText(""+cloudCheckPanelBean.getExamType());

        // getState must be non-null, since equals is called on it. "1" picks selector_ripple and
        // any other value picks selector_ripple1.
        if(cloudCheckPanelBean.getG().getState().equals("1")){
            holder.ll_backgroud.setBackgroundResource(R.drawable.selector_ripple);
        }else{
            holder.ll_backgroud.setBackgroundResource(R.drawable.selector_ripple1);
        }
		return convertView;
	}
	public class ViewHolder {
		public LinearLayout ll_backgroud;
		public LinearLayout group_sum_ll;
		public TextView name;
		public TextView time;
		public TextView groupname;
		public TextView groupsum;
		public TextView checktype;
	}

}
