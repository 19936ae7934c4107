package com.garratia.sun.module.cloudcheck;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckTaskBean;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckTasksContentBean;
import com.garratia.sun.module.cloudcheck.Bean.ExpertIndexListControllerBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListControllerBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListSonControllerBean;
import com.garratia.sun.module.cloudcheck.utils.DataHolder;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.utils.ViewHolder;
import com.garratia.sun.module.cloudcheck.view.ChildView;
import com.garratia.sun.module.cloudcheck.view.GroupView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.DoubleButtonDialog;

/**
 * 未分配指标、已分配指标、已分配专家
 */
public class CloudCheckPanelAlloctedTasksActivity extends
		BaseActivityCloudCheckPanel implements ExpandableListView.OnChildClickListener,
		DoubleButtonDialog.OnButtonClickListener, View.OnClickListener, GroupView.OnGroupClickListener,
		ChildView.OnChildClickListener {
	private ExpandableListView listview;// 可折叠的
	private List<CloudCheckTaskBean> list = new ArrayList<CloudCheckTaskBean>();
	private List<ExpertIndexListControllerBean> list1 = new ArrayList<>();
	/**
	 * Groups from the latest list response, including any left empty by the key-"0" filter; the
	 * select-all counts and the type-1 keep list are computed from it rather than from dataHolder.
	 */
	private List<ModleIndexListControllerBean> indexGroupList = new ArrayList<>();
	/**
	 * Static, so it is shared by every instance of this activity; its text, "全选" or "全不选", is the
	 * select-all state that onClick tests.
	 */
	public static TextView txt_bottom_left;// 全选
	private LinearLayout ll_bottom;
	/** 为0时取消全选不清空已选项 **/
	public static int ishuaxin = 1;

	/** 接口 **/
	// 未分配
	private static final int Modle_INDEXLISTCONTROLLER = 100038;
	// 已分配指标
	private static final int EXPERT_INDEXLISTCONTROLLER = 100040;
	// 给指标分配专家
	private static final int ALLOCATE_INDEXCONTROLLER = 100039;

	/**** 判断状态 **/
	// 0--未分配指标，1--已分配指标，2--已分配专家
	private String type = "0";
	/**
	 * Made visible when a list response yields no groups or fails to parse; a failing code/info or
	 * an empty body only shows a toast.
	 */
	public ImageView no_data_hint_view;

	// 点击的孩子索引，点击的父类索引
	private int mClickChildIndex;
	private int mClickGroupIndex;
	private CloudCheckTasksContentBean mTasksContentBean;
	/**
	 * Holds the groups the adapter shows and, in checkedChildren, the child beans currently
	 * checked; the bottom-right button reads checkedChildren in every mode.
	 */
	private DataHolder dataHolder = new DataHolder();
	/**
	 * Maps group and child positions to the views last drawn for them, so check changes can update
	 * visible rows without rebuilding the adapter.
	 */
	private ViewHolder viewholder = new ViewHolder();

	/**
	 * Read from SPAgreement in initVariable and read again just before each allocation request.
	 */
	private String groupId;
	/**
	 * Panel username, sent as the expert name when fetching the allocated list; allocation sends
	 * the same preference value as expertId.
	 */
	private String experName;
	// 专家id
	private String expertId;
	/**
	 * Comma-separated index ids for allocateIndexController, with no trailing comma.
	 */
	private String indexIds;
	// 任务id
	private String modelId = "";

	/**
	 * Its label is set per type in initBodyView; its click runs that mode's submit in onClick.
	 */
	private TextView txt_bottom_right;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_panel_allocted_tasks);
	}

	/**
	 * Finds the views and wires the bottom buttons and the list's child clicks to this activity;
	 * the bottom bar is shown in every mode.
	 */
	private void initview() {
		no_data_hint_view = (ImageView) findViewById(R.id.no_data_hint_view);
		ll_bottom = (LinearLayout) findViewById(R.id.ll);
		ll_bottom.setVisibility(View.VISIBLE);
		txt_bottom_left = (TextView) findViewById(R.id.txt_bottom_left);
		txt_bottom_right = (TextView) findViewById(R.id.txt_bottom_right);
		txt_bottom_right.setOnClickListener(this);
		txt_bottom_left.setOnClickListener(this);
		listview = (ExpandableListView) findViewById(R.id.view_then_task_listview);
		listview.setOnChildClickListener(this);
		// No built-in expand arrow or divider; getGroupView sets its own arrow icon on each
		// header.
		listview.setGroupIndicator(null);
		listview.setDivider(null);

	}

	@Override
	public void initVariable() {
		// initview has to run here because initBodyView sets text on the views it finds.
		groupId = SPAgreement.getInstance(this).getPanelGroupId();
		experName = SPAgreement.getInstance(this).getPanelUsername();
		getintentparment();
		initview();

	}

	/**
	 * Intent extra; "0" means the indicators held in HostViewUtil.modleIndexList are removed from
	 * the unassigned list and put first in the ids sent on allocation.
	 */
	public String key;

	// 获取传的参数
	private void getintentparment() {
		// The intent must carry extras with non-null type and key: both are later compared by
		// calling equals on them, so a missing one throws.
		type = getIntent().getExtras().getString("type");
		key = getIntent().getExtras().getString("key");
	}

	@Override
	public void initBodyView() {
		right_txt.setVisibility(View.GONE);
		right_txt.setOnClickListener(this);
		// requestServer sends modelId with every request, so this has to run before it.
		modelId = getIntent().getExtras().getString("modelId");

		// Only the labels differ here: type 0 assigns, type 1 removes from the current allocation,
		// and type 2 passes the checked indicators to the expert chooser.
		if (type.equals("0")) {
			txt_bottom_left.setText("全选");
			txt_bottom_right.setText("确认分配");
			title_txt.setText("未分配任务");
	
		} else if (type.equals("1")) {
			txt_bottom_left.setText("全选");
			txt_bottom_right.setText("确认删除");
			title_txt.setText("已分配任务");
	
			
		} else if (type.equals("2")) {

			title_txt.setText("已分配任务");
			txt_bottom_left.setText("全选");
			txt_bottom_right.setText("选择调配专家");
	
		}

	}

	// 网络请求
	@Override
	public void initNetRequest() {
		requestServer();
	}

	// 0--未分配指标，1--已分配指标，2--已分配专家
	public void requestServer() {
		// 未分配
		if (type.equals("0")) {
			http.getModleIndexListController(modelId);
		}// 已分配指标
		else if (type.equals("1")) {
			// Types 1 and 2 fetch the same allocated list for this group, user and model; they
			// differ only in what the bottom-right button does.
			http.getExpertIndexListController(groupId, experName, modelId);

		}// 已分配专家
		else if (type.equals("2")) {
			http.getExpertIndexListController(groupId, experName, modelId);
		}
		showCustomProgressDialog();
	}

	@Override
	public void requestFailure(HttpException arg0, String arg1, int requestCode) {
		// Closes the dialog opened by the request; JSONUtils turns the exception into the toast
		// text.
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(CloudCheckPanelAlloctedTasksActivity.this,
				result);

	}

	@Override
	public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
		// Each response is routed by its request code; all three cases require a JSON object whose
		// info is "success" and code is "200", otherwise only a toast is shown.
		customProgressDialog.dismiss();

		switch (requestCode) {

		case Modle_INDEXLISTCONTROLLER:
			if (!"".equals(arg0.result) && arg0.result != null) {
				try {
					// A body that is not a JSON object, or lacks code, info or list, throws here
					// and lands in the catch below.
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					// 此时还是Object类型,要强转成JSONObject类型
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code = obj.getString("code");
					String info = obj.getString("info");
					if ("success".equals(info) && "200".equals(code)) {
						String data = obj.getString("list");
						indexGroupList = JSON
								.parseArray(data,
										ModleIndexListControllerBean.class);
						// With key "0", each child whose indexId matches one held in
						// HostViewUtil.modleIndexList is removed from its group. For each held id
						// the scan removes at most the first match in a group and breaks, so
						// indexing by k stays in bounds after the removal. Example: held a and b,
						// groups G1[a] and G2[b,c] become G1[] and G2[c].
						if (key.equals("0")) {
							// Flattens the held groups into one list of child beans to compare
							// against.
							List<ModleIndexListSonControllerBean> modleIndexsonList = new ArrayList<ModleIndexListSonControllerBean>();
							for (int i = 0; i < HostViewUtil.modleIndexList.size(); i++) {
								for (int j = 0; j < HostViewUtil.modleIndexList
										.get(i).getSonIndexList().size(); j++) {
									modleIndexsonList
											.add(HostViewUtil.modleIndexList
													.get(i).getSonIndexList()
													.get(j));
								}
							}
							for (int i = 0; i < indexGroupList.size(); i++) {
								for (int j = 0; j < modleIndexsonList.size(); j++) {
									for (int k = 0; k < indexGroupList.get(i)
											.getSonIndexList().size(); k++) {
										if (indexGroupList
												.get(i)
												.getSonIndexList()
												.get(k)
												.getIndexId()
												.equals(modleIndexsonList.get(j)
														.getIndexId())) {
											indexGroupList.get(i)
													.getSonIndexList()
													.remove(indexGroupList.get(i)
															.getSonIndexList()
															.get(k));
											break;
										}
									}
								}
							}

						}

						// Groups left with no children are dropped from what the adapter shows,
						// but indexGroupList keeps them; in the example above only G2[c] is shown.
						List<ModleIndexListControllerBean> nonEmptyGroupList = new ArrayList<ModleIndexListControllerBean>();
						for (int i = 0; i < indexGroupList.size(); i++) {
							if (indexGroupList.get(i).getSonIndexList().size() != 0) {
								nonEmptyGroupList.add(indexGroupList.get(i));
							}
						}

						if (nonEmptyGroupList.size() > 0) {
							dataHolder.setContentData(nonEmptyGroupList);
							listview.setAdapter(new ExpandableListAdapter(
									CloudCheckPanelAlloctedTasksActivity.this));
						} else {
							no_data_hint_view.setVisibility(View.VISIBLE);
						}

					} else {
						ToastManager.showShort(
								CloudCheckPanelAlloctedTasksActivity.this,
								"返回数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					no_data_hint_view.setVisibility(View.VISIBLE);
					ToastManager.showShort(
							CloudCheckPanelAlloctedTasksActivity.this,
							"返回数据失败");
				}

			} else {
				ToastManager.showShort(CloudCheckPanelAlloctedTasksActivity.this,
						"数据为空");
			}
			break;
		case EXPERT_INDEXLISTCONTROLLER:
			if (!"".equals(arg0.result) && arg0.result != null) {
				try {
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					// 此时还是Object类型,要强转成JSONObject类型
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code = obj.getString("code");
					String info = obj.getString("info");
					if ("success".equals(info) && "200".equals(code)) {
						String data = obj.getString("list");
						// The allocated list is neither filtered nor stripped of empty groups, so
						// a group with no children still appears as a header.
						indexGroupList = JSON.parseArray(data,
								ModleIndexListControllerBean.class);

						if (indexGroupList.size() > 0) {
							dataHolder.setContentData(indexGroupList);

							listview.setAdapter(new ExpandableListAdapter(
									CloudCheckPanelAlloctedTasksActivity.this));
						} else {
							no_data_hint_view.setVisibility(View.VISIBLE);
						}
					} else {
						ToastManager.showShort(
								CloudCheckPanelAlloctedTasksActivity.this,
								"返回数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					no_data_hint_view.setVisibility(View.VISIBLE);
					ToastManager.showShort(
							CloudCheckPanelAlloctedTasksActivity.this,
							"返回数据失败");
				}

			} else {
				ToastManager.showShort(CloudCheckPanelAlloctedTasksActivity.this,
						"数据为空");
			}

			break;
		case ALLOCATE_INDEXCONTROLLER:
			if (!"".equals(arg0.result) && arg0.result != null) {
				try {
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					// 此时还是Object类型,要强转成JSONObject类型
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code = obj.getString("code");
					String info = obj.getString("info");
					if ("success".equals(info) && "200".equals(code)) {
					
						ToastManager.showShort(
								CloudCheckPanelAlloctedTasksActivity.this,
								"成功");
						// Only a type-0 allocation clears the held indicators; on success the
						// activity closes in either mode that submits here.
						if (type.equals("0")) {
							HostViewUtil.modleIndexList.clear();
						}
						CloudCheckPanelAlloctedTasksActivity.this.finish();
					} else {
						ToastManager.showShort(
								CloudCheckPanelAlloctedTasksActivity.this,
								"失败");
					}

				} catch (Exception e) {
					// A malformed body here is only logged: no toast is shown and the activity
					// stays open.
					e.printStackTrace();
				}

			} else {
				ToastManager.showShort(CloudCheckPanelAlloctedTasksActivity.this,
						"数据为空");
			}
			break;

		}

	}

	/**
	 * Adapter over dataHolder's groups and children; it keeps no data of its own, and each drawn
	 * row is registered with viewholder so check changes can reach it.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Activity activity;

		/**
		 * The activity passed in must be this class: group and child views cast it back to send
		 * check callbacks.
		 */
		public ExpandableListAdapter(Activity activity) {
			this.activity = activity;
		}

		public Object getGroup(int groupPosition) {
			return dataHolder.getGroupData(groupPosition);
		}

		public int getGroupCount() {
			return dataHolder.getGroupCount();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return dataHolder.getChildData(groupPosition, childPosition);
		}

		public int getChildrenCount(int groupPosition) {
			return dataHolder.getChildCount(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are positions, which stay valid because each new response installs a new adapter
		 * instead of changing this one's data.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A fresh GroupView is built on every call, ignoring convertView, and registered with
			// viewholder under its position so later bulk changes reach the view now on screen.
			GroupView groupView = new GroupView(
					(CloudCheckPanelAlloctedTasksActivity) activity,
					getBaseContext());
			groupView.setGroupPosition(groupPosition);

			ModleIndexListControllerBean group = (ModleIndexListControllerBean) getGroup(groupPosition);
			groupView.getSelectGroup().setChecked(group.isGroupSelected());

			groupView.getGroupName().setText(group.getIndexName());
			groupView.getTypeIcon().setImageResource(
					R.drawable.none_circle_arrow_up_down_icon);
			groupView.getTypeIcon().setSelected(isExpanded);

			viewholder.setGroupView(groupPosition, groupView);

			return groupView;
		}

		/**
		 * Tag holder so a recycled convertView gives back its ChildView.
		 */
		class ImageHolder {
			ChildView childView;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ImageHolder holder;
			// Child rows are recycled; a reused view gets new positions, data and click listener
			// below, and is registered again with viewholder for its new slot.
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = new ChildView(
						(CloudCheckPanelAlloctedTasksActivity) activity,
						getBaseContext());
				holder.childView = (ChildView) convertView;
				convertView.setTag(holder);

			} else {
				holder = (ImageHolder) convertView.getTag();

			}
			ChildView childView = holder.childView;
			childView.setGroupPosition(groupPosition);
			childView.setChildPosition(childPosition);

			ModleIndexListSonControllerBean child = (ModleIndexListSonControllerBean) getChild(
					groupPosition, childPosition);
			childView.getSelectChild().setChecked(child.isChildSelected());

			setChildTVStyle(childView.getChildName());

			childView.getChildName().setText(child.getIndexName());

			viewholder.setChildView(groupPosition, childPosition, childView);

			// Reads dataHolder's current state for the captured positions and calls onChildChecked
			// or onChildUnChecked, so both holders and the select-all label stay in step.
			childView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dataHolder.isChildSelected(groupPosition, childPosition)) {
						((CloudCheckPanelAlloctedTasksActivity) activity)
								.onChildUnChecked(groupPosition, childPosition);

					} else {
						((CloudCheckPanelAlloctedTasksActivity) activity)
								.onChildChecked(groupPosition, childPosition);

					}
				}
			});

			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// 小孩的点击事件
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Opens the expert chooser with no extras; returning true marks the click as handled.
		Intent intent = new Intent();
		intent.setClass(CloudCheckPanelAlloctedTasksActivity.this,
				CloudCheckPanelChooseExpertsActivity.class);
		startActivity(intent);
		return true;
	}

	private void setChildTVStyle(TextView textView) {
		// getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
		// avoid scaling it a second time.
		textView.setTextColor(getResources().getColor(R.color.gray_ff5B5B5B));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.sun_textsize_13));
	}

	@Override
	public void onLeftButtonClick(View view) {

	}

	@Override
	public void onRightButtonClick(View view) {

	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; the ids below are this screen's own bottom buttons.
		super.onClick(v);
		switch (v.getId()) {
		// 左下角的
		case R.id.txt_bottom_left:
			// 0--未分配指标，1--已分配指标，2--已分配专家
			if (type.equals("0")) {
				// All three modes handle select-all the same way: "全选" checks every group and
				// child, any other label unchecks them. checkedChildren is emptied before either
				// bulk call, and both holders are updated because the adapter is never told its
				// data changed.
				if (txt_bottom_left.getText().equals("全选")) {
					txt_bottom_left.setText("全不选");
					dataHolder.checkedChildren.clear();
					dataHolder.setAllGroupAndChildChecked();
					viewholder.setAllGroupAndChildChecked();
				} else {
					txt_bottom_left.setText("全选");

					// Unchecking is skipped when ishuaxin is 0; the unchecked callbacks set it to
					// 0 only around their own label reset.
					if (ishuaxin == 1) {
						dataHolder.checkedChildren.clear();
						dataHolder.setAllUnGroupAndChildChecked();
						viewholder.setAllUnGroupAndChildChecked();
					}

				}
			}
			// 已分配指标
			else if (type.equals("1")) {
				// 全选
				if (txt_bottom_left.getText().equals("全选")) {
					txt_bottom_left.setText("全不选");
					dataHolder.checkedChildren.clear();
					dataHolder.setAllGroupAndChildChecked();
					viewholder.setAllGroupAndChildChecked();
				} else {
					txt_bottom_left.setText("全选");

					if (ishuaxin == 1) {
						dataHolder.checkedChildren.clear();
						dataHolder.setAllUnGroupAndChildChecked();
						viewholder.setAllUnGroupAndChildChecked();
					}

				}
			}
			// 已分配专家
			else if (type.equals("2")) {
				// 全选
				if (txt_bottom_left.getText().equals("全选")) {
					txt_bottom_left.setText("全不选");

					dataHolder.checkedChildren.clear();
					dataHolder.setAllGroupAndChildChecked();
					viewholder.setAllGroupAndChildChecked();
				} else {
					txt_bottom_left.setText("全选");

					if (ishuaxin == 1) {
						dataHolder.checkedChildren.clear();
						dataHolder.setAllUnGroupAndChildChecked();
						viewholder.setAllUnGroupAndChildChecked();
					}

				}
			}

			break;
		// 点击右下角的按钮
		case R.id.txt_bottom_right:
			// 0--未分配指标，1--已分配指标，2--已分配专家
			if (type.equals("0")) {
				if (dataHolder.checkedChildren.size() == 0) {
					ToastManager.showShort(
							CloudCheckPanelAlloctedTasksActivity.this, "请选择指标");
				} else {
					// Held ids (key "0") come first, then the checked ids, each followed by a
					// comma; cutting the last character is in range because at least one child is
					// checked. Example: held a, checked c and d gives "a,c,d".
					StringBuffer s = new StringBuffer();
					// 已有的指标
					if (key.equals("0")) {
						List<ModleIndexListSonControllerBean> modleIndexsonList = new ArrayList<ModleIndexListSonControllerBean>();
						for (int i = 0; i < HostViewUtil.modleIndexList.size(); i++) {
							for (int j = 0; j < HostViewUtil.modleIndexList.get(
									i).getSonIndexList().size(); j++) {
								modleIndexsonList
										.add(HostViewUtil.modleIndexList.get(i)
												.getSonIndexList().get(j));
							}
						}
						if (modleIndexsonList.size() > 0) {
							for (int i = 0; i < modleIndexsonList.size(); i++) {
								s.append(modleIndexsonList.get(i).getIndexId()
										+ ",");

							}

						}
					}

					// list中选择的指标
					if (dataHolder.checkedChildren.size() > 0) {
						for (int i = 0; i < dataHolder.checkedChildren.size(); i++) {
							s.append(dataHolder.checkedChildren.get(i)
									.getIndexId() + ",");
						}
					}

					// groupId is refreshed, and expertId comes from the same username preference
					// used for the list request.
					groupId = SPAgreement.getInstance(
							CloudCheckPanelAlloctedTasksActivity.this)
							.getPanelGroupId();
					expertId = SPAgreement.getInstance(
							CloudCheckPanelAlloctedTasksActivity.this)
							.getPanelUsername();
					indexIds = s.toString().substring(0,
							s.toString().length() - 1);
					// The held index list is cleared only once the allocation succeeds, so a
					// retry after a failure still sends the held ids.

					if(!key.equals("0")){
						// Without held ids only the new ids are sent, with operation "add"; with
						// key "0" the full held-plus-checked set is sent with an empty operation.
						http.allocateIndexController(groupId, expertId,
								indexIds, "add", modelId);
					}else{
						http.allocateIndexController(groupId, expertId,
								indexIds, "", modelId);
					}
					
					showCustomProgressDialog();
				}
			}

			else if (type.equals("1")) {
				// Type 1 sends the ids to keep, not those to delete: it lists every child of
				// indexGroupList, drops one match per checked id, and joins the rest without a
				// trailing comma. Example: children a, b, c with b checked gives "a,c"; checking
				// all three sends an empty indexIds.
				StringBuffer s = new StringBuffer();
				List<ModleIndexListSonControllerBean> checkedChildren = new ArrayList<ModleIndexListSonControllerBean>();

				for (int i = 0; i < indexGroupList.size(); i++) {
					for (int j = 0; j < indexGroupList.get(i).getSonIndexList().size(); j++) {
						checkedChildren.add(indexGroupList.get(i).getSonIndexList()
								.get(j));
					}
				}

				if (dataHolder.checkedChildren.size() == 0) {
					ToastManager.showShort(
							CloudCheckPanelAlloctedTasksActivity.this, "请选择指标");
				} else {

					// 去掉选中的指标，剩下的为保留的指标
					for (int i = 0; i < dataHolder.checkedChildren.size(); i++) {

						for (int j = 0; j < checkedChildren.size(); j++) {
							if (dataHolder.checkedChildren.get(i)
									.getIndexId()
									.equals(checkedChildren.get(j)
											.getIndexId())) {
								checkedChildren.remove(checkedChildren.get(j));
								break;
							}

						}

					}

					for (int i = 0; i < checkedChildren.size(); i++) {
						if (i == checkedChildren.size() - 1) {
							s.append(checkedChildren.get(i).getIndexId());
						} else {
							s.append(checkedChildren.get(i).getIndexId() + ",");
						}

					}

					groupId = SPAgreement.getInstance(
							CloudCheckPanelAlloctedTasksActivity.this)
							.getPanelGroupId();
					expertId = SPAgreement.getInstance(
							CloudCheckPanelAlloctedTasksActivity.this)
							.getPanelUsername();
					if (checkedChildren.size() > 0) {
						// The substring spans the full length, leaving s unchanged, since this
						// join adds no trailing comma.
						indexIds = s.toString().substring(0,
								s.toString().length());
					} else {
						indexIds = "";
					}
					http.allocateIndexController(groupId, expertId, indexIds,
							"", modelId);
					showCustomProgressDialog();
				}
			}

			else if (type.equals("2")) {
				// Joins the checked ids without a trailing comma; an empty result means nothing is
				// checked.
				StringBuffer s = new StringBuffer();
				for (int i = 0; i < dataHolder.checkedChildren.size(); i++) {
					if (i == dataHolder.checkedChildren.size() - 1) {
						s.append(dataHolder.checkedChildren.get(i).getIndexId());
					} else {
						s.append(dataHolder.checkedChildren.get(i).getIndexId()
								+ ",");
					}
				}

				if ("".equals(s.toString())) {
					ToastManager.showShort(
							CloudCheckPanelAlloctedTasksActivity.this, "请选择指标");
				} else {
					// The expert chooser gets the ids with key "2" and type "9", and this screen
					// closes, so going back does not return here.
					Intent intent = new Intent();
					intent.setClass(
							CloudCheckPanelAlloctedTasksActivity.this,
							CloudCheckPanelChooseExpertsActivity.class);
					intent.putExtra("key", "2");
					intent.putExtra("type", "9");
					intent.putExtra("indexIds", s.toString());
					startActivity(intent);
					CloudCheckPanelAlloctedTasksActivity.this.finish();

				}

			}
			break;
		}
	}

	@Override
	public void onChildChecked(int groupPosition, int childPosition) {

		// Stored state changes first, then the row on screen.
		dataHolder.setChildChecked(groupPosition, childPosition);
		viewholder.setChildChecked(groupPosition, childPosition);

		int selectedCount = 0;
		int childCount = 0;
		for (int i = 0; i < indexGroupList.size(); i++) {

			for (int j = 0; j < indexGroupList.get(i).getSonIndexList().size(); j++) {
				if (!"".equals(indexGroupList.get(i).getSonIndexList().get(j)
						.getIndexId())) {
					childCount++;
					if (indexGroupList.get(i).getSonIndexList().get(j).isChildSelected()) {
						selectedCount++;
					}
				}
			}
		}
		// The label switches to "全不选" only when every child with a non-empty indexId is selected.
		// Children with an empty indexId are ignored by both counts. For type 0 the adapter's
		// nonEmptyGroupList holds the same bean objects as indexGroupList, so the flags read here are the ones shown
		// in the list.
		if (selectedCount == childCount) {
			txt_bottom_left.setText("全不选");
		} 

	}

	@Override
	public void onChildUnChecked(int groupPosition, int childPosition) {
		dataHolder.setChildUnChecked(groupPosition, childPosition);
		viewholder.setChildUnChecked(groupPosition, childPosition);

		// Counts only children with a non-empty indexId, matching onChildChecked.
		int childCount = 0;

		for (int i = 0; i < indexGroupList.size(); i++) {
			for (int j = 0; j < indexGroupList.get(i).getSonIndexList().size(); j++) {
				if (!"".equals(indexGroupList.get(i).getSonIndexList().get(j)
						.getIndexId())) {
					childCount++;
				}
			}
		}

		// Fewer checked than counted means the selection is no longer full, so the label returns
		// to "全选". Example: five children all checked, one unchecked leaves 4 < 5. ishuaxin is 0
		// only while the label is reset and is 1 on every path out.
		if (childCount > dataHolder.checkedChildren.size()) {
			ishuaxin = 0;
			txt_bottom_left.setText("全选");

			ishuaxin = 1;
		} else {
			ishuaxin = 1;
		}

	}

	@Override
	public void onGroupChecked(int groupPosition) {
		// Checks the whole group in both holders, then applies the same full-selection test as
		// onChildChecked over indexGroupList.
		dataHolder.setGroupChecked(groupPosition);
		viewholder.setGroupChecked(groupPosition);

		int selectedCount = 0;
		int childCount = 0;
		for (int i = 0; i < indexGroupList.size(); i++) {

			for (int j = 0; j < indexGroupList.get(i).getSonIndexList().size(); j++) {
				if (!"".equals(indexGroupList.get(i).getSonIndexList().get(j)
						.getIndexId())) {
					childCount++;
					if (indexGroupList.get(i).getSonIndexList().get(j).isChildSelected()) {
						selectedCount++;
					}
				}
			}
		}
		if (selectedCount == childCount) {
			txt_bottom_left.setText("全不选");
		}
	}

	@Override
	public void onGroupUnChecked(int groupPosition) {
		// Group counterpart of onChildUnChecked: the same count against checkedChildren decides
		// whether the label returns to "全选".
		dataHolder.setGroupUnChecked(groupPosition);
		viewholder.setGroupUnChecked(groupPosition);

		int childCount = 0;
		for (int i = 0; i < indexGroupList.size(); i++) {
			for (int j = 0; j < indexGroupList.get(i).getSonIndexList().size(); j++) {
				if (!"".equals(indexGroupList.get(i).getSonIndexList().get(j)
						.getIndexId())) {
					childCount++;
				}
			}
		}

		if (childCount > dataHolder.checkedChildren.size()) {
			ishuaxin = 0;
			txt_bottom_left.setText("全选");

			ishuaxin = 1;
		} else {
			ishuaxin = 1;
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the static label only if it still belongs to this instance, since another
		// instance may have stored its own view there.
		if (txt_bottom_left != null && txt_bottom_left.getContext() == this) {
			txt_bottom_left = null;
		}
		super.onDestroy();
	}

}
