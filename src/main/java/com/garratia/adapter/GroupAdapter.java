/*
 * Displays group members in a grid, showing each member's name, title, department, company and
 * avatar, a creator badge and, in delete mode, a delete icon. Each inflated cell gets its click
 * listeners once. They read the member from the cell's holder, which getView refreshes on every
 * bind, so a recycled cell acts on the member it currently shows. Avatars come from a cached
 * lookup when HeadMgr reports one, and a download listener later fills the grid view whose tag
 * matches the finished download.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.components.HeadDownloader;
import com.garratia.components.HeadMgr;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.Tool;

import java.util.List;

import jsondata.groupitem.GroupMemberBean;

public class GroupAdapter extends BaseAdapter {


	private List<GroupMemberBean> member_list;
	public Activity act;
	private LayoutInflater mlayoutInflater;
	/**
	 * When true, other members show a delete icon, and tapping a cell opens details only for the
	 * user's own cell.
	 */
	private boolean isdelete = false;  
	HeadDownloader headDownloader;
	GridView gridView; 
	/**
	 * Username of the group creator; the cell with this username shows the manager label.
	 */
	private String creator;//创建人
	private SessionAdapterHelper mSessionAdapterHelper;

	public GroupAdapter(Activity act, List<GroupMemberBean> memberlist,
			boolean isdelete, Handler mhandler, GridView gridView,
			String creator) {
		this.act = act;
		this.member_list = memberlist;
		this.isdelete = isdelete;
		mlayoutInflater = LayoutInflater.from(act);
		ImageDownloadListener imageload = new ImageDownloadListener() {
			
			@Override
			public void onImageDownloadSuccessfully(int id, String url, String tag,
					Bitmap bitmap) {
				// The search uses the grid passed to the constructor; if no view carries the tag,
				// as when a cell has scrolled out, the result is dropped. A null bitmap falls back
				// to the default head image.
				final ImageView imageView = (ImageView) gridView.findViewWithTag(tag);
				if (null != imageView) {
					if(bitmap == null){
						imageView.setImageResource(R.drawable.default_headimage);
					}else {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
			
			@Override
			public void onImageDownloadFailed(int id, String url, String tag) {
				
			}
		};
		headDownloader = new HeadDownloader(imageload);
		new MyGroupHttp(act, mhandler);
		this.gridView = gridView;
		this.creator = creator;
		mSessionAdapterHelper=new SessionAdapterHelper(act);
		new CreateMeetingHttp(act, mhandler);
	}

	@Override
	public int getCount() {
		return member_list.size();
	}

	@Override
	public Object getItem(int item) {
		// Returns the position itself, not the member; getGroupMemberBean gives the data.
		return item;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	public GroupMemberBean getGroupMemberBean(int postion){
		return member_list.get(postion);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupMemberBean bean = member_list.get(position);
		ViewItem viewitem = null;
		if (convertView == null) {
			viewitem = new ViewItem();
			// A final copy lets the listeners reach the holder; its bean field is updated on every
			// bind.
			final ViewItem holder = viewitem;
			convertView = mlayoutInflater.inflate(
					R.layout.group_member_item_layout, parent, false);
			viewitem.head = (ImageView) convertView
					.findViewById(R.id.group_detail_adapter_head);
			viewitem.company = (TextView) convertView
					.findViewById(R.id.group_detail_adapter_company);
			viewitem.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mSessionAdapterHelper.clickUserIcon(holder.bean.getUsername(), holder.bean.getName(), null, 0);
					
				}
			});
			
			//查看详情
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Example: with isdelete true, tapping another member's cell does nothing,
					// while tapping one's own cell still opens it.
					if(!isdelete || holder.bean.getUsername().equals(Agreement.getaccount(act))){
						
						mSessionAdapterHelper.clickUserIcon(holder.bean.getUsername(), holder.bean.getName(), null, 0);
					}
				}
			});
			
			viewitem.delete = (ImageView) convertView
					.findViewById(R.id.group_delete);
			viewitem.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag is the member's username, set in getView, so this check passes once
					// a bound member has a username string.
					if (view.getTag() != null && view.getTag() instanceof String) {

						mSessionAdapterHelper.clickUserIcon(holder.bean.getUsername(), holder.bean.getName(), null, 0);
					}
				}
			});
			viewitem.manager = (TextView) convertView
					.findViewById(R.id.manager);
			viewitem.name = (TextView) convertView
					.findViewById(R.id.group_detail_adapter_name);
			viewitem.position = (TextView) convertView
					.findViewById(R.id.group_detail_adapter_position);
			viewitem.department = (TextView) convertView
					.findViewById(R.id.group_detail_adapter_department);

			convertView.setTag(viewitem);
		} else {
			viewitem = (ViewItem) convertView.getTag();
		}
		// This must be set on every bind, reused cells included, because the listeners above read
		// it.
		viewitem.bean = bean;

		if (bean != null) {
			viewitem.name.setText(Tool.decodeHtmlCode(bean.getName() == null ? ""
					: bean.getName()));
			viewitem.position.setText(Tool.decodeHtmlCode(bean.getPosition() == null ? ""
					: bean.getPosition()));
			viewitem.department.setText(Tool.decodeHtmlCode(bean.getDepartment() == null ? ""
					: bean.getDepartment()));
			viewitem.delete.setTag(bean.getUsername());
			// INVISIBLE rather than GONE keeps the icon's space, so cells keep the same layout in
			// both modes.
			if (isdelete && !bean.getUsername().equals(Agreement.getaccount(act))) {  //删除图标是否显示
				viewitem.delete.setVisibility(View.VISIBLE);
			} else {
				viewitem.delete.setVisibility(View.INVISIBLE);
			}
			if (bean.getUsername().equals(creator)) {
				viewitem.manager.setVisibility(View.VISIBLE);
			} else {
				viewitem.manager.setVisibility(View.GONE);
			}
			final String username=bean.getUsername();
			// Only a return of 1 loads the avatar here: the cached bitmap is shown if there is
			// one, otherwise the default image; for any other value the head is left untouched in
			// this call.
			int isCusHas=HeadMgr.INSTANCE.hasHeadImage(username);
			if(isCusHas==1){
				final Bitmap bitmap = headDownloader.getHeadImage(viewitem.head, username, Integer.valueOf(position), false);
				if (bitmap!=null) {
					 viewitem.head.setImageBitmap(bitmap);
				} else {
					viewitem.head.setImageResource(R.drawable.default_headimage);
				}
			}

			viewitem.company
					.setText(Tool.decodeHtmlCode(bean.getCompany()));
		}
		return convertView;
	}
	
	public class ViewItem {
		public TextView name;
		public TextView department;
		public TextView company;
		public TextView position;
		public ImageView delete;
		public ImageView head;
		public TextView manager;
		public GroupMemberBean bean;
	}
}
