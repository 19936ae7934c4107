/*
 * Lets the user pick people, grouped by category, from a list the server sends back, and returns
 * the picks to the calling screen. When the reply arrives, requestSuccess replaces list and flags
 * the children and groups that were picked before. Earlier picks come from
 * HostViewUtil.newoldpersonellist when the intent's "key" is "1", otherwise from
 * HostViewUtil.personellist. It then hands list to dataHolder, which the adapter reads. Row taps
 * go through onChildChecked, onGroupChecked and their unchecked twins, which update dataHolder and
 * viewholder and keep the select-all box in step. The finish button rebuilds both HostViewUtil
 * lists and returns a "posIds" string with result code 2.
 */
package com.garratia.sun.module.cloudcheck;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckTasksContentBean;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.utils.PersonelDataHolder;
import com.garratia.sun.module.cloudcheck.utils.ViewHolder;
import com.garratia.sun.module.cloudcheck.view.ChildView;
import com.garratia.sun.module.cloudcheck.view.GroupView;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.view.DoubleButtonDialog;

/**
 * 人员检查选择
 */
public class CloudCheckPanelPersonelSelectActivity extends BaseActivityCloudCheckPanel
	implements ExpandableListView.OnChildClickListener , DoubleButtonDialog.OnButtonClickListener , View.OnClickListener ,
	GroupView.OnGroupClickListener , ChildView.OnChildClickListener {

	// 为 0 时取消全选框不会清空已选项
	public static int ishuaxin = 1;
	/**
	 * Label beside the select-all box; its text is swapped between two strings whenever the box
	 * changes state.
	 */
	public TextView content;
	private CheckBox check_score;
	private LinearLayout ll;
	private ExpandableListView listview;
	private int mClickGroupIndex, mClickChildIndex;
	private CloudCheckTasksContentBean mTasksContentBean;
	/**
	 * Groups from the last server reply, each with its children; the selected flags on these beans
	 * are what the count loops in the check handlers read.
	 */
	private List<CheckTypeListBean> list = new ArrayList<CheckTypeListBean>();
	/**
	 * Sent as the only argument of getCheckTypeListController.
	 */
	private String type = "2";

	/**
	 * Holds the data the adapter shows, plus checkedChildren, the picked children that onClick
	 * turns into the result.
	 */
	private PersonelDataHolder dataHolder = new PersonelDataHolder();
	/**
	 * Maps list positions to the group and child views on screen, so check handlers can update
	 * visible rows directly.
	 */
	private ViewHolder viewholder = new ViewHolder();
	ExpandableListAdapter expandableListAdapter = null;
	/**
	 * Chooses where earlier picks are read from: "1" means newoldpersonellist, anything else
	 * personellist.
	 */
	private String key;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_panel_personel_select);
		// The starting intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		key = getIntent().getExtras().getString("key");
	}
	
	private void initview() {
		// Created here but only attached to listview after a successful reply, so the list stays
		// empty until then.
		expandableListAdapter = new ExpandableListAdapter(this);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setOnClickListener(this);
		content = (TextView) findViewById(R.id.name);
		check_score = (CheckBox) findViewById(R.id.check_score);
		// Runs both on taps and on every setChecked call made in code (row click, requestSuccess,
		// the check handlers), so all select-all and clear-all work happens here.
		check_score.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			//check 状态变化时调用，全选或全不选
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Ticked means every group and child is marked in both the data and the visible
				// views, and the label switches to its other text.
				if (check_score.isChecked()) {
					dataHolder.checkedChildren.clear();
					dataHolder.setAllGroupAndChildChecked();
					viewholder.setAllGroupAndChildChecked();
					content.setText("\u5168\u4e0d\u9009");
				} else {
					// ishuaxin is 0 only while an uncheck handler unticks the box because one item
					// was removed; then the other picks must survive, so the clear is skipped.
					if (ishuaxin == 1) {
						dataHolder.checkedChildren.clear();
						dataHolder.setUnAllGroupAndChildChecked();
						viewholder.setUnAllGroupAndChildChecked();
						expandableListAdapter.notifyDataSetChanged();
						content.setText("\u5168\u9009");
					}
				}
			}
		});
		// Replaces the listener set above, so tapping the row just flips the box and lets the box
		// listener do the work.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check_score.isChecked()) {
					check_score.setChecked(false);
				} else {
					check_score.setChecked(true);
				}
			}
		});
		listview = (ExpandableListView) findViewById(R.id.view_then_task_listview);
		listview.setOnChildClickListener(this);
		// The group rows draw their own arrow icon, so the default indicator is removed.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
	}
	
	@Override
	public void initVariable() {
		initview();
	}

	@Override
	public void initBodyView() {
		right_txt.setText("\u5b8c\u6210");
		// Clicks on the finish text go to onClick, which builds the result.
		right_txt.setOnClickListener(this);
		title_txt.setText("\u4eba\u5458\u68c0\u67e5");
	}

	@Override
	public void initNetRequest() {
		requestServer();
	}

	public void requestServer() {
		// The reply comes back through requestSuccess or requestFailure, and both dismiss the
		// progress dialog shown next.
		http.getCheckTypeListController(type);
		showCustomProgressDialog();
	}

	@Override
	public void requestFailure(HttpException error, String msg, int requestCode) {
		customProgressDialog.dismiss();
		// Turns the exception into a message for the toast.
		String result = JSONUtils.handleOtherResult(error);
		ToastManager.showShort(this, result);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> responseInfo,int requestCode) {
		customProgressDialog.dismiss();
		// Only the check-type list reply is handled; any other request code just closes the
		// dialog.
		switch (requestCode) {
			case CloudCheckHttp.CLOUD_CHECK_PANEL_CHECK_TYPE_LIST_CONTROLLER:
				// An empty body shows a toast and leaves list and the screen unchanged.
				if(!"".equals(responseInfo.result)&&responseInfo.result!=null){
					try{
						JSONTokener jsonParser = new JSONTokener(responseInfo.result);
						JSONObject obj = (JSONObject)jsonParser.nextValue();
						String code = obj.getString("code");
						String info = obj.getString("info");
						// Both info "success" and code "200" are required; any other pair shows
						// the failure toast.
						if("success".equals(info)&&"200".equals(code)){
							String data = obj.getString("list");
							// Replaces list wholesale with the JSON array under "list", parsed by
							// fastjson into group beans.
							list = JSON.parseArray(data, CheckTypeListBean.class);
							List<CheckTypeBean> sonlist = new ArrayList<CheckTypeBean>();
							List<CheckTypeBean> selectedSonList = new ArrayList<CheckTypeBean>();

							// Both branches run the same four steps and differ only in which
							// HostViewUtil list supplies the earlier picks.
							if("1".equals(key)) {
								//获取新的总数据库所有的子数据
								for (int i=0;i<list.size();i++){
									for (int j=0;j<list.get(i).getComList().size();j++){
										sonlist.add(list.get(i).getComList().get(j));
									}
								}
								//获取老的被选择的的所有的子数据
								for (int i=0;i<HostViewUtil.newoldpersonellist.size();i++){
									for (int j=0;j<HostViewUtil.newoldpersonellist.get(i).getComList().size();j++){
										selectedSonList.add(HostViewUtil.newoldpersonellist.get(i).getComList().get(j));
									}
								}

								//判断选择 总子数据如果 和被选择的子数据id 相同，就选择子数据
								for (int i=0;i<sonlist.size();i++){
									for (int j=0;j<selectedSonList.size();j++){
										if(sonlist.get(i).getId().equals(selectedSonList.get(j).getId())){
											dataHolder.checkedChildren.add(sonlist.get(i));
											break;
										}
									}
								}

								//如果被选择的子数据数量和父栏里子数量相同就选择父栏
								for (int i=0;i<list.size();i++){
									int count=0;
									for (int j=0;j<list.get(i).getComList().size();j++){
										for (int k=0;k<dataHolder.checkedChildren.size();k++){
											if(dataHolder.checkedChildren.get(k).getId().equals(list.get(i).getComList().get(j).getId())){
												list.get(i).getComList().get(j).setChildSelected(true);
												count++;
											}
										}
										if(count==list.get(i).getComList().size()&&count!=0){
											list.get(i).setGroupSelected(true);
										}
									}
								}
							}else{
								//获取新的总数据库所有的子数据
								for (int i=0;i<list.size();i++){
									for (int j=0;j<list.get(i).getComList().size();j++){
										sonlist.add(list.get(i).getComList().get(j));
									}
								}
								//获取老的被选择的的所有的子数据
								for (int i=0;i<HostViewUtil.personellist.size();i++){
									for (int j=0;j<HostViewUtil.personellist.get(i).getComList().size();j++){
										selectedSonList.add(HostViewUtil.personellist.get(i).getComList().get(j));
									}
								}

								//判断选择 总子数据如果 和被选择的子数据id 相同，就选择子数据
								for (int i=0;i<sonlist.size();i++){
									for (int j=0;j<selectedSonList.size();j++){
										if(sonlist.get(i).getId().equals(selectedSonList.get(j).getId())){
											dataHolder.checkedChildren.add(sonlist.get(i));
											break;
										}
									}
								}

								//如果被选择的子数据数量和父栏里子数量相同就选择父栏
								for (int i=0;i<list.size();i++){
									int count=0;
									for (int j=0;j<list.get(i).getComList().size();j++){
										for (int k=0;k<dataHolder.checkedChildren.size();k++){
											if(dataHolder.checkedChildren.get(k).getId().equals(list.get(i).getComList().get(j).getId())){
												list.get(i).getComList().get(j).setChildSelected(true);
												count++;
											}
										}
										if(count==list.get(i).getComList().size()&&count!=0){
											list.get(i).setGroupSelected(true);
										}
									}

								}
							}
							// Data goes to the holder before the adapter is attached, so the first
							// draw already shows the flags set above.
							dataHolder.setContentData(list);
							listview.setAdapter(expandableListAdapter);
							// The box is ticked only when the earlier picks have as many groups as
							// the new data and the same total child count, e.g. 2 groups with 3
							// and 4 children against saved groups totalling 7; ticking runs the
							// box listener, which marks everything.
							if("1".equals(key)) {
								if (HostViewUtil.newoldpersonellist.size() == list.size() && list.size() > 0) {
									int listsum = 0;
									int newoldpersonellistsum = 0;
									for (int i = 0; i < list.size(); i++) {
										listsum += list.get(i).getComList().size();
									}
									for (int j = 0; j < HostViewUtil.newoldpersonellist.size(); j++) {
										newoldpersonellistsum += HostViewUtil.newoldpersonellist.get(j).getComList().size();
									}
									if (listsum == newoldpersonellistsum) {
										check_score.setChecked(true);
									}
								}
							}else{
								if (HostViewUtil.personellist.size() == list.size() && list.size() > 0) {
									int listsum = 0;
									int personellistsum = 0;
									for (int i = 0; i < list.size(); i++) {
										listsum += list.get(i).getComList().size();
									}
									for (int j = 0; j < HostViewUtil.personellist.size(); j++) {
										personellistsum += HostViewUtil.personellist.get(j).getComList().size();
									}
									if (listsum == personellistsum) {
										check_score.setChecked(true);
									}
								}
							}
						}else{
							ToastManager.showShort(this, "\u8fd4\u56de\u6570\u636e\u5931\u8d25");
						}
					}catch (Exception e) {
						e.printStackTrace();
						ToastManager.showShort(this, "\u8fd4\u56de\u6570\u636e\u5931\u8d25");
					}
				}else{
					ToastManager.showShort(this, "\u6570\u636e\u4e3a\u7a7a");
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own ids first; only right_txt is handled below.
		super.onClick(v);
		StringBuffer str = new StringBuffer();
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.right_txt:
				// Both shared lists are cleared and refilled with the same group beans, so after
				// this they hold identical picks.
				HostViewUtil.newoldpersonellist.clear();
				HostViewUtil.personellist.clear();
				// For each group in list order, gathers picked children whose id matches one of
				// its children; groups with no picks are left out, and each new bean carries only
				// the id, name and picked children.
				for(int j=0;j<list.size();j++) {
					CheckTypeListBean c =  new CheckTypeListBean();
					List<CheckTypeBean> li = new ArrayList<CheckTypeBean>();
					for (int k = 0; k < list.get(j).getComList().size(); k++) {
						for (int i = 0; i < dataHolder.checkedChildren.size(); i++) {
							String sid = dataHolder.checkedChildren.get(i).getId();
							if(sid.equals(list.get(j).getComList().get(k).getId())){
								li.add(dataHolder.checkedChildren.get(i));
							}
						}
					}
					if(li.size()>0) {
						c.setId(list.get(j).getId());
						c.setName(list.get(j).getName());
						c.setComList(li);
						HostViewUtil.newoldpersonellist.add(c);
						HostViewUtil.personellist.add(c);
					}
				}
				// For each picked child, finds the first group holding its id and appends
				// "childId_groupId,". Example: child 5 in group 2 and child 7 in group 3 give
				// "5_2,7_3,"; nothing picked gives an empty string.
				for (int i = 0; i < dataHolder.checkedChildren.size(); i++) {
					Boolean isbreak = false;
					int index = -1;
					String sid = dataHolder.checkedChildren.get(i).getId();
					for(int j=0;j<list.size();j++) {
						for (int k = 0; k < list.get(j).getComList().size(); k++) {
							if(sid.equals(list.get(j).getComList().get(k).getId())){
								index = j;
								isbreak = true;
								break;
							}
						}
						if(isbreak){
							break;
						}
					}
					if(index!=-1) {
						str.append(sid + "_" + list.get(index).getId()+",");
					}
				};
				intent.putExtra("posIds", str.toString());
				// Result code 2 with the "posIds" extra is what the caller receives.
				setResult(2,intent);
				finish();
				break;
		}
	}
	
	/**
	 * The dialog callbacks do nothing on this screen.
	 */
	@Override
	public void onLeftButtonClick(View v) {
	}
	
	@Override
	public void onRightButtonClick(View v) {
	}
	
	
	/**
	 * Reads all counts and items from dataHolder; ids are plain positions, reported as stable.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Activity activity;
		public ExpandableListAdapter(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return dataHolder.getGroupData(groupPosition);
		}
		
		@Override
		public int getGroupCount() {
			return dataHolder.getGroupCount();
		}

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return dataHolder.getChildData(groupPosition, childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataHolder.getChildCount(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
        	// A new group view is built on every call, ignoring convertView, then registered in
        	// viewholder so group check handlers reach the live row.
        	GroupView groupView = new GroupView((CloudCheckPanelPersonelSelectActivity)activity, getBaseContext());
            groupView.setGroupPosition(groupPosition);
            CheckTypeListBean groupData = (CheckTypeListBean) getGroup(groupPosition);
            groupView.getSelectGroup().setChecked(groupData.isGroupSelected());
			groupView.getGroupName().setText(groupData.getName());
            groupView.getTypeIcon().setImageResource(R.drawable.none_circle_arrow_up_down_icon);
            // The icon's selected state follows whether the group is expanded.
            groupView.getTypeIcon().setSelected(isExpanded);
            viewholder.setGroupView(groupPosition, groupView);
            return groupView;
        }




		/**
		 * Kept as the tag of each child view so a recycled view can find its ChildView again.
		 */
		class ImageHolder {
			ChildView childView;
		}

		@Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
			ImageHolder holder = null;
			// Reuses a recycled view through its tag; positions are reset on each bind because
			// that view may have shown another row.
			if (convertView == null) {
				holder = new ImageHolder();
				ChildView childview = new ChildView((CloudCheckPanelPersonelSelectActivity)activity, getBaseContext());
				holder.childView = childview;
				childview.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}

			ChildView childView = holder.childView;
			childView.setGroupPosition(groupPosition);
			childView.setChildPosition(childPosition);

            CheckTypeBean childData = (CheckTypeBean) getChild(groupPosition, childPosition);
            childView.getSelectChild().setChecked(childData.isChildSelected());
            setChildTVStyle(childView.getChildName());
            childView.getChildName().setText(childData.getName());

            // Each bind overwrites the view registered at this position, so viewholder always
            // points at the latest one.
            viewholder.setChildView(groupPosition, childPosition, childView);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current state in dataHolder decides which handler runs, so each tap
                    // flips the child.
                    if (dataHolder.isChildSelected(groupPosition, childPosition)) {
                        ((CloudCheckPanelPersonelSelectActivity) activity).onChildUnChecked(groupPosition, childPosition);
                    } else {
                        ((CloudCheckPanelPersonelSelectActivity) activity).onChildChecked(groupPosition, childPosition);
                    }
                }
            });
            return childView;
        }
    }
	
	@Override
    public void onChildChecked(int groupPosition, int childPosition) {
		dataHolder.setChildChecked(groupPosition, childPosition);
		viewholder.setChildChecked(groupPosition, childPosition);
		int selectedCount=0;
		int childCount=0;
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).getComList().size();j++){
				if(!"".equals(list.get(i).getComList().get(j).getId())){
					childCount++;
					if(list.get(i).getComList().get(j).isChildSelected()){
						selectedCount++;
					}
				}
			}
		}
		if(selectedCount==childCount){
			content.setText("\u5168\u4e0d\u9009");
			check_score.setChecked(true);
		}
    }

    @Override
    public void onChildUnChecked(int groupPosition, int childPosition) {
		dataHolder.setChildUnChecked(groupPosition, childPosition);
		viewholder.setChildUnChecked(groupPosition, childPosition);
		int childCount = 0;
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).getComList().size();j++){
				if(!"".equals(list.get(i).getComList().get(j).getId())){
					childCount++;
				}
			}
		}
		if(childCount>dataHolder.checkedChildren.size()) {
			ishuaxin = 0;
			content.setText("\u5168\u9009");
			check_score.setChecked(false);
			ishuaxin = 1;
		}else{
			ishuaxin = 1;
		}
    }

    @Override
    public void onGroupChecked(int groupPosition) {
		dataHolder.setGroupChecked(groupPosition);
		viewholder.setGroupChecked(groupPosition);
		int selectedCount=0;
		int childCount=0;
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).getComList().size();j++){
				if(!"".equals(list.get(i).getComList().get(j).getId())){
					childCount++;
					if(list.get(i).getComList().get(j).isChildSelected()){
						selectedCount++;
					}
				}
			}
		}
		if(selectedCount==childCount){
			content.setText("\u5168\u4e0d\u9009");
			check_score.setChecked(true);
		}
    }

    @Override
    public void onGroupUnChecked(int groupPosition) {
		dataHolder.setGroupUnChecked(groupPosition);
		viewholder.setGroupUnChecked(groupPosition);
		int childCount = 0;
		for(int i=0;i<list.size();i++){
			for(int j=0;j<list.get(i).getComList().size();j++){
				if(!"".equals(list.get(i).getComList().get(j).getId())){
					childCount++;
				}
			}
		}
		if(childCount>dataHolder.checkedChildren.size()) {
			ishuaxin = 0;
			content.setText("\u5168\u9009");
			check_score.setChecked(false);
			ishuaxin = 1;
		}else{
			ishuaxin = 1;
		}
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
		Intent intent = new Intent();
		intent.setClass(CloudCheckPanelPersonelSelectActivity.this, CloudCheckPanelChooseExpertsActivity.class);
		startActivity(intent);
        return true;
    }
	
	private void setChildTVStyle(TextView tv) {
		tv.setTextColor(getResources().getColor(R.color.gray_ff5B5B5B));
		// getDimensionPixelSize already gives pixels, so the size is set in px units to avoid
		// scaling twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sun_textsize_13));
	}
}
