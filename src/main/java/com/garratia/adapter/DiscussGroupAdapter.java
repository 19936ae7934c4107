/*
 * Shows group members as a checkable list and keeps a selection list in step with each member's
 * selected flag. getView binds the name, position and avatar for each row, then wires the row's
 * checkbox so checking adds the member to selectList and unchecking removes it. getSelectList
 * hands that same list object to the caller. The logged-in user's own row is found by comparing
 * the decoded display name with a stored name, and its checkbox is made unclickable.
 */
package com.garratia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;

import reconstruction.utils.user.HeadIconDownUtils;

public class DiscussGroupAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<GroupMemberBean> list;
	/**
	 * Members checked in the list, in the order they were checked; only the checkbox listener in
	 * getView fills it.
	 */
	private List<GroupMemberBean> selectList = new ArrayList<GroupMemberBean>(); //选中成员
	private HeadIconDownUtils iconDownUtils;
	private String mLoginUserName;
	
	public DiscussGroupAdapter( Context context, List<GroupMemberBean> productsLists, ListView listview) {
		mInflater = LayoutInflater.from(context);
		this.list = productsLists;
		// Own display name, read from shared preferences under a key built from the account plus a
		// suffix; getView compares it with each row's name to lock the user's own checkbox.
		mLoginUserName = ShareTool.getShareStr(context, ShareTool.FILE_USER_INFO,
				Agreement.getaccount(context) + ShareTool.KEY_USER_INFO_NAME_POST );
		iconDownUtils =HeadIconDownUtils.getInstance(context);
	}

	public  class ViewHolder {
		public TextView name;
		public RoundTextView head;
		public TextView position;
		public CheckBox checkBox;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.discussgroup_layout, null);
			holder.head = (RoundTextView)convertView.findViewById(R.id.discuss_photo);
			holder.name = (TextView) convertView.findViewById(R.id.discuss_name);
			holder.position = (TextView) convertView.findViewById(R.id.textPosition);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.discuss_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupMemberBean mGroupMemberBean = list.get(position);
		if (mGroupMemberBean!=null) {
			try {
				
				String userName = Tool.decodeHtmlCode(mGroupMemberBean.getName());
				holder.name.setText(userName);
				
				//不可点击自己
				if(userName!=null && userName.equals(mLoginUserName)){
					// setClickable(false) only blocks touches; setChecked below can still change
					// this box from the member's saved flag.
					holder.checkBox.setClickable(false);
				}else{
					holder.checkBox.setClickable(true);
				}
				
				// The listener is replaced before setChecked, so on a recycled row the state
				// change fires for this position rather than for the row's earlier member; this
				// keeps selectList matching each bean's flag.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean IsCheck) {
						GroupMemberBean temp = list.get(position);
						if (IsCheck) {
							// This guard stops a member from being added twice when its box is
							// checked again while rows are rebound.
							if (!selectList.contains(temp)) {
								selectList.add(temp);
							}
							temp.setIsselected(IsCheck);
						} else {
							selectList.remove(temp);
							temp.setIsselected(IsCheck);
						}
					}
				});
				holder.checkBox.setChecked(mGroupMemberBean.Isselected());
				
				iconDownUtils.downHeadIcon(holder.head, mGroupMemberBean.getUsername(), userName,false);
				
				holder.position.setText(Tool.decodeHtmlCode(mGroupMemberBean.getPosition()));
			} catch (Exception e) {
				// Any failure while binding is only logged, and the row is left partly filled.
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	public List<GroupMemberBean> getSelectList(){
		return selectList;
	}

}
