/*
 * Lets the current agent hand a customer over to another online agent. initViews asks ServerHttp
 * for the online staff of app.SERVERNO; the reply arrives in mHandler, which drops the agent's own
 * account and fills a radio-style list. Tapping a row stores its index in position and redraws the
 * rows with only that one checked. The confirm button then sends the handover request, and a
 * successful reply broadcasts GenVariable.CHANGESUCCESSFULLY with msg 1 and closes the screen.
 * After filtering, arr, serverList and listItems are index-aligned, and position indexes all
 * three.
 */
package com.garratia.sun.module.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garratia.httpbackground.ServerHttp;
import com.garratia.mytools.GenVariable;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InlinedApi", "ResourceAsColor" })
public class ServerChangeActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "change";
	private SwipeRefreshLayout swipeLayout;
	private ListView list;
	private SimpleAdapter simpleAdapter;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	RadioButton radioButton;
	// Index of the chosen row, or -1 when nothing is chosen. It is reset to -1 on every list
	// reload, so an old index cannot point into a new list.
	private int position = -1;
	private List<Integer> dataSave = new ArrayList<Integer>();
	private List<String> serverList = new ArrayList<String>();
	private JSONArray arr = null;
	private CustomProgressDialog mProgressDialog;
	private String csNo = "";
	private ServerHttp mServerHttp;
	private String fromUserName = "";
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every reply, whether it succeeded or failed,
			// which pairs it with the show() that follows each request.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case ServerHttp.FAIL_MSG:
				app.showToast("网络异常，请稍候再试！");
				break;
			// 获取在线人数
			case ServerHttp.GET_SERVERLISTINFO:
				// listItems, serverList and position are reset before parsing, so a failed or
				// empty reply leaves no rows and no selection.
				try {
					listItems.clear();
					serverList.clear();
					position = -1;
					String personnel = msg.obj.toString();
					if (personnel != ""&& personnel != null) {
						JSONObject json_result = new JSONObject(personnel);
						boolean rs = json_result.getBoolean("rs");
						if (rs) {
							arr = json_result.getJSONArray("onLineStaffList");
							if (arr != null && arr.length() > 0) {
								//过滤掉自己
								for (int i = 0; i < arr.length(); i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									// When fromUserName is empty this test fails for every entry.
									// Every entry then takes the removal branch, and the list
									// comes out empty.
									if(!fromUserName.equals("")&&!arr.get(i).equals(fromUserName)){
										if(i%2==0){
											listItem.put("status", false);
											listItem.put("waiterName", "客服"+ arr.get(i));
										}
										else{
											listItem.put("status", false);
											listItem.put("waiterName", "客服"+ arr.get(i));
										}
										serverList.add(arr.getString(i));
										listItems.add(listItem);
									}
									else{
										// Removing entry i shifts the next entry down into slot i,
										// so i is decremented to read that entry on the next pass.
										// For example, with arr ["a","me","b"] and own account
										// "me", the loop keeps a, removes me, then reads b at
										// index 1, leaving arr ["a","b"] aligned with rows 0 and
										// 1.
										arr.remove(i);
										i--;
									}
								}
								
								// A new adapter is bound on each successful load. It keeps a
								// reference to listItems, and the catch below relies on that.
								simpleAdapter = new SimpleAdapter(
										ServerChangeActivity.this, listItems,
										R.layout.aus_list_item, new String[] {
												"status", "waiterName" },
										new int[] { R.id.aus_status,
												R.id.waiter_name });
								list.setAdapter(simpleAdapter);

							}
						}
					}
				} catch (Exception e) {
					// listItems has already been cleared and the existing adapter holds that same
					// list, so notifying it redraws the list as empty.
					if (simpleAdapter != null) {
						simpleAdapter.notifyDataSetChanged();
					}
					Log.i(TAG, "e:" + e);
				}
				break;
			// 转交
			case ServerHttp.GET_SERVERCHANGE:
				try {
					String toService = msg.obj.toString();
					if (toService != ""&& toService != null) {
						JSONObject json_result = new JSONObject(toService);
						boolean rs1 = json_result.getBoolean("rs");
						// Only rs true counts as success: listeners for CHANGESUCCESSFULLY receive
						// msg 1, and then the screen closes. An rs of false shows nothing, while a
						// missing or unparsable reply falls into the catch and shows the failure
						// toast.
						if (rs1) {
							Intent intent = new Intent(GenVariable.CHANGESUCCESSFULLY);
							intent.putExtra("msg", 1);
							sendBroadcast(intent);
							app.showToast("转交成功！");
							finish();
						}
					}
				} catch (Exception e) {
					app.showToast("转交失败！");
					Log.e(TAG, "e:" + e);
				}
				break;
			default:
				break;
			}
		}
	};

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_select);
		initViews();
	}

	private void initViews() {
		csNo = app.SERVERNO;
		// 忽略自己,从配置里面取服务ID
		fromUserName = SettingInfo.HasmyAccount(ServerChangeActivity.this);
		mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(this,
				getString(R.string.being_load), true, false);
		// 刷新
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		swipeLayout.setOnRefreshListener(this);
		TextView title = (TextView) findViewById(R.id.title_tv_label);
		Button confirmBtn = (Button) findViewById(R.id.title_btn_send);
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setText("确定");
		confirmBtn.setOnClickListener(ServerChangeActivity.this);
		title.setText("选择客服");
		list = (ListView) findViewById(R.id.aus_list);
		listItems.clear();
		mServerHttp = new ServerHttp(ServerChangeActivity.this, mHandler);
		// 获取在线人员,从配置里面取服务工号
		if (!csNo.equals("")) {
			// No request is made while app.SERVERNO is empty, and in that case the list stays
			// blank.
			mServerHttp.handleEvent(csNo, ServerHttp.GET_SERVERLISTINFO);
			mProgressDialog.show();
		}
		list.setOnItemClickListener(ServerChangeActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int rowid,
			long arg3) {
		if (view != null) {
			try {
				radioButton = ((RadioButton) view.findViewById(R.id.aus_status));
				// Every tap appends to dataSave, so it grows with each selection. The rows are
				// then rebuilt from arr, which the filter above keeps aligned with the visible
				// rows.
				position = rowid;
				dataSave.add(position);
				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				// All rows are rebuilt so that only the tapped one has status true; for example,
				// tapping row 1 of three gives false, true, false. A fresh adapter is bound
				// because the list object itself is replaced.
				for (int i = 0; i < listItems.size(); i++) {
					if (i == position) {
						Map<String, Object> listItem1 = new HashMap<String, Object>();
						listItem1.put("status", true);
						listItem1.put("waiterName", "客服"+ arr.get(i));
						listItems1.add(listItem1);
					} else if (dataSave.size() > 0
							&& dataSave.get(dataSave.size() - 1) != null
							&& i == dataSave.get(dataSave.size() - 1)) {
						Map<String, Object> listItem2 = new HashMap<String, Object>();
						listItem2.put("status", false);
						listItem2.put("waiterName", "客服"+ arr.get(i));
						listItems1.add(listItem2);
					} else {
						Map<String, Object> listItem3 = new HashMap<String, Object>();
						listItem3.put("status", false);
						listItem3.put("waiterName", "客服"+ arr.get(i));
						listItems1.add(listItem3);
					}
				}

				listItems = listItems1;
				simpleAdapter = new SimpleAdapter(this, listItems,
						R.layout.aus_list_item, new String[] { "status",
								"waiterName" }, new int[] { R.id.aus_status,
								R.id.waiter_name });
				list.setAdapter(simpleAdapter);
				list.invalidate();
				Log.i(TAG, "222");
			} catch (Exception e) {
				Log.e(TAG, "e:" + e);
			}

		}

	}

	public void toChange() {
		try {
			// 接口必填内容
			// 服务工号
			String serverNo = app.SERVERNO;
			// 转交特定的服务工号
			String handTo = "";
			// handTo is read from serverList at the selected index, so a row must have been tapped
			// since the last reload. With position at -1, handTo stays empty and the request is
			// refused below.
			if (serverList != null && position != -1) {
				handTo = serverList.get(position);
			}
			// 客户号码
			String customNo = app.CLIENTNO;
			// All four values must be non-empty, and the target must differ from the own account.
			// For example, serverNo 1001, handTo 1002, customNo 5 and fromUserName 1001 produce
			// ?serviceNo=1001&handTo=1002&customNo=5&fromUserName=1001.
			if (!handTo.equals("") && !serverNo.equals("") && !customNo.equals("")&& !fromUserName.equals("")) {
				if(!fromUserName.equals(handTo)){
					String para="?serviceNo=" + serverNo + "&handTo=" + handTo + "&customNo=" + customNo+ "&fromUserName=" + fromUserName;
					mServerHttp.handleEvent(para,ServerHttp.GET_SERVERCHANGE);
					mProgressDialog.show();
				}
				else{
					app.showToast("不可以转交给自己！");
				}
			} else {
				app.showToast("转交信息有误！");
			}
		} catch (Exception e) {
			Log.e(TAG, "e:" + e);
		}

	}

	@Override
	public void onRefresh() {
		// The Handler is created on the main thread, so after the 1000 ms delay the reload and
		// setRefreshing(false) run there. The swipe spinner then stops at once, and the progress
		// dialog marks the pending request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// 获取在线人员,从配置里面取服务工号
					if (!csNo.equals("")) {
						mServerHttp.handleEvent(csNo, ServerHttp.GET_SERVERLISTINFO);
						mProgressDialog.show();
					}
				} catch (Exception e) {
					Log.e(TAG, "e:" + e);
				}
				swipeLayout.setRefreshing(false);
			}
		}, 1000);
	}

	@Override
	public void onClick(View view) {
		// BaseActivity's own click handling runs first; only the confirm button is handled here.
		super.onClick(view);
		switch (view.getId()) {
		// 确认
		case R.id.title_btn_send:
			// 转交信息
			toChange();
			break;
		}
	}
}
