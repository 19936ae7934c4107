/*
 * Lets the user pick check items from a list and returns the chosen ids as a comma-joined "proIds"
 * extra with result code 1. The "isupdate" extra sets the mode. When it is "0" and
 * HostViewUtil.properid is "0", rows are copied from HostViewUtil.projectlist. In every other case
 * the check-type list is fetched from the server, and rows whose ids already appear in
 * HostViewUtil.projectlist (or newoldprojectlist for "2") are preselected. Selection lives in the
 * static checkPos map keyed by row position, which the row click, the select-all controls and the
 * finish button all read and write by that same index.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.adapter.PanelProjectAdapter;
import com.garratia.sun.module.cloudcheck.utils.HostViewUtil;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;

public class CloudCheckPanelProjectCheckActivity extends
		BaseActivityCloudCheckPanel {
	private ListView listview;
	/**
	 * The clear-all branches of both select-all listeners only reset selections while this equals
	 * 1; select-all is not gated.
	 */
	public static int ishuaxin = 1;

	public ImageView no_data_hint_view;
	private LinearLayout ll;

	/**
	 * Scratch list used while finishing: selected rows are collected here, joined into proIds,
	 * then cleared before the activity ends.
	 */
	public static List<CheckTypeBean> checklist = new ArrayList<CheckTypeBean>();
	public TextView content;
	public static CheckBox check_score;
	private LinearLayout ll_check;
	private List<CheckTypeBean> list = new ArrayList<CheckTypeBean>();
	/**
	 * Maps row position to selected state. It is rebuilt on every load with exactly one entry per
	 * index 0..n-1 of list, so every reader that indexes it by position must keep it in step with
	 * list.
	 */
	public static Map<Integer, Boolean> checkPos;
	private String type = "1";
	PanelProjectAdapter panelProjectAdapter = null;
	private String isupdate = "0";// 0专家组最初建组，住院医升级拟为专家，2住院医升级过程中添加常规检查

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_check_panel_project_check);
		initview();
	}

	private void initview() {

		no_data_hint_view = (ImageView) findViewById(R.id.no_data_hint_view);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll_check = (LinearLayout) findViewById(R.id.ll_check);
		ll_check.setOnClickListener(this);
		content = (TextView) findViewById(R.id.name);
		check_score = (CheckBox) findViewById(R.id.check_score);

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The lookup unboxes the stored Boolean, so it relies on checkPos holding an entry
				// for every row, which both load paths create before the adapter is set.
				if (checkPos.get(position).booleanValue()) {
					checkPos.put(position, false);
				} else {
					checkPos.put(position, true);
				}
				panelProjectAdapter.notifyDataSetChanged();
			}
		});

		check_score.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Also runs when setChecked is called in requestServer or requestSuccess and the
				// state changes. Checking marks every row selected; unchecking clears them only
				// while ishuaxin is 1.
				if (check_score.isChecked()) {
					for (int i = 0; i < list.size(); i++) {
						checkPos.put(i, true);
					}
					content.setText("全不选");
					panelProjectAdapter.notifyDataSetChanged();
				} else {
					if (ishuaxin == 1) {
						for (int i = 0; i < list.size(); i++) {
							checkPos.put(i, false);
						}
						content.setText("全选");
						panelProjectAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// A View keeps one click listener, so this replaces the activity set as listener above,
		// and the activity's onClick is not reached for this row. It reads check_score without
		// changing it: unchecked selects all rows, checked clears them when ishuaxin is 1.
		ll_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!check_score.isChecked()) {
					for (int i = 0; i < list.size(); i++) {
						checkPos.put(i, true);
					}
					content.setText("全不选");
					panelProjectAdapter.notifyDataSetChanged();
				} else {
					if (ishuaxin == 1) {
						for (int i = 0; i < list.size(); i++) {
							checkPos.put(i, false);
						}
						content.setText("全选");
						panelProjectAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void initVariable() {

	}

	@Override
	public void initBodyView() {
		// getExtras() is dereferenced directly, so the starting Intent must carry extras. With "0"
		// the right button is hidden; other values label it 完成.
		isupdate = getIntent().getExtras().getString("isupdate");
		title_txt.setText("项目检查");
		if ("0".equals(isupdate)) {
			right_txt.setText("取消");
			right_txt.setVisibility(View.GONE);
		} else {
			right_txt.setText("完成");
		}
	}

	@Override
	public void initNetRequest() {
		requestServer();
	}

	public void requestServer() {

		// Copies projectlist entry by entry with every row unselected. Right after the copy both
		// sizes match, so a non-empty list checks the box. If it was unchecked, its listener then
		// marks all rows selected; with 3 items, {0:f,1:f,2:f} becomes {0:t,1:t,2:t}.
		if ("0".equals(isupdate) && HostViewUtil.properid.equals("0")) { // 0专家组最初建组
			ll.setVisibility(View.GONE);
			list.clear();
			for (int i = 0; i < HostViewUtil.projectlist.size(); i++) {
				list.add(HostViewUtil.projectlist.get(i));
			}
			checkPos = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				checkPos.put(i, false);
			}
			if (list.size() == 0) {
				no_data_hint_view.setVisibility(View.VISIBLE);
			} else {
				no_data_hint_view.setVisibility(View.GONE);
				panelProjectAdapter = new PanelProjectAdapter(this, list,
						isupdate, content);
				listview.setAdapter(panelProjectAdapter);
				if (HostViewUtil.projectlist.size() == list.size()) {
					check_score.setChecked(true);
					content.setText("全不选");

				}

			}

		} else {
			// The response comes back through requestSuccess or requestFailure, and both dismiss
			// the dialog shown next.
			http.getCheckTypeListController(type);
			showCustomProgressDialog();
		}
	}

	@Override
	public void requestFailure(HttpException arg0, String arg1, int requestCode) {
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(this, result);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
		customProgressDialog.dismiss();
		switch (requestCode) {
		case CloudCheckHttp.CLOUD_CHECK_PANEL_CHECK_TYPE_LIST_CONTROLLER:
			// Only a non-empty body is parsed. Any JSON or cast exception is printed and leaves
			// list, checkPos and the adapter as they were.
			if (!"".equals(arg0.result) && arg0.result != null) {
				try {
					JSONTokener jsonParser = new JSONTokener(arg0.result);
					JSONObject obj = (JSONObject) jsonParser.nextValue();
					String code = obj.getString("code");
					String info = obj.getString("info");
					// Both fields are compared as strings, so "code" must be the text "200" and
					// "info" must be "success".
					if ("success".equals(info) && "200".equals(code)) {

						String data = obj.getString("list");
						list = JSON.parseArray(data, CheckTypeBean.class);
						// Row i is preselected when its id equals the id of any entry in the
						// reference list. For example, server ids [a,b,c] with reference [b] give
						// {0:f,1:t,2:f}.
						if ("2".equals(isupdate)) {
							checkPos = new HashMap<Integer, Boolean>();
							for (int i = 0; i < list.size(); i++) {
								Boolean isbreak = false;
								for (int k = 0; k < HostViewUtil.newoldprojectlist
										.size(); k++) {
									if (list.get(i).getId()
											.equals(HostViewUtil.newoldprojectlist
													.get(k).getId())) {
										isbreak = true;
										break;
									}
								}
								if (isbreak) {
									checkPos.put(i, true);
								} else {
									checkPos.put(i, false);
								}

							}
						} else {
							checkPos = new HashMap<Integer, Boolean>();
							for (int i = 0; i < list.size(); i++) {
								Boolean isbreak = false;
								for (int k = 0; k < HostViewUtil.projectlist
										.size(); k++) {
									if (list.get(i).getId()
											.equals(HostViewUtil.projectlist
													.get(k).getId())) {
										isbreak = true;
										break;
									}
								}
								if (isbreak) {
									checkPos.put(i, true);
								} else {
									checkPos.put(i, false);
								}
							}
						}

						if (list.size() == 0) {
							no_data_hint_view.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_view.setVisibility(View.GONE);
							panelProjectAdapter = new PanelProjectAdapter(this,
									list, isupdate, content);
							listview.setAdapter(panelProjectAdapter);
							// The box is checked only when every row is already preselected, so the
							// listener it fires selects nothing new.
							if ("2".equals(isupdate)) {
								if (!checkPos.containsValue(false)) {
									check_score.setChecked(true);
									content.setText("全不选");
								}
							} else {
								if (!checkPos.containsValue(false)) {
									check_score.setChecked(true);
									content.setText("全不选");
								}
							}

						}

					} else {
						ToastManager.showShort(this, "返回数据失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				ToastManager.showShort(this, "数据为空");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Removes every element whose id equals id. It walks backwards so that removing by index never
	 * skips the element after a removed one; id must be non-null because equals is called on it.
	 */
	private static void removeById(List<CheckTypeBean> beans, Object id) {
		for (int k = beans.size() - 1; k >= 0; k--) {
			if (id.equals(beans.get(k).getId())) {
				beans.remove(k);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_txt: // 完成
			// This branch returns result code 1 with no proIds extra.
			if ("0".equals(isupdate)) {
				checklist.clear();
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			} else if ("2".equals(isupdate)) {// 医生升级过程中添加项目
				// Iterates up to checkPos.size() and reads list by the same index, relying on keys
				// 0..n-1 matching list positions. Entries of newoldprojectlist matching this list are
				// replaced by the current selection; other entries stay.
				for (int i = 0; i < checkPos.size(); i++) {
					// Removing first and re-adding only when selected keeps each id at most once:
					// deselected items leave newoldprojectlist, and selected ones are appended
					// again.
					removeById(HostViewUtil.newoldprojectlist, list.get(i).getId());
					if (checkPos.get(i).booleanValue()) {
						checklist.add(list.get(i));
						HostViewUtil.newoldprojectlist.add(list.get(i));
					}
				}

				// Joins ids without a trailing comma, so ids [3,7] give "3,7" and an empty
				// selection gives "".
				StringBuffer str = new StringBuffer();
				for (int k = 0; k < checklist.size(); k++) {
					if (k == checklist.size() - 1) {
						str.append(checklist.get(k).getId());
					} else {
						str.append(checklist.get(k).getId() + ",");
					}
				}
				checklist.clear();
				Intent intent = new Intent();
				intent.putExtra("proIds", str.toString());
				setResult(1, intent);
				finish();
			} else {
				// Any other mode rebuilds projectlist from scratch with only the rows selected
				// now, in row order.
				HostViewUtil.projectlist.clear();
				for (int i = 0; i < checkPos.size(); i++) {
					if (checkPos.get(i).booleanValue()) {
						checklist.add(list.get(i));
						HostViewUtil.projectlist.add(list.get(i));
					}
				}
				StringBuffer str = new StringBuffer();
				for (int k = 0; k < checklist.size(); k++) {
					if (k == checklist.size() - 1) {
						str.append(checklist.get(k).getId());
					} else {
						str.append(checklist.get(k).getId() + ",");
					}
				}
				checklist.clear();
				Intent intent = new Intent();
				intent.putExtra("proIds", str.toString());
				setResult(1, intent);
				finish();
			}

			break;
		default:
			break;
		}
	}

}
