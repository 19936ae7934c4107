/*
 * Shows the customers this service account is currently handling and refreshes them by pull-down.
 * onAttach creates a ServerHttp bound to mHandler. onCreateView wires the list and fires the first
 * onRefresh, which requests GET_LIST_CONDUCT for app.SERVERNO. The reply arrives in mHandler,
 * which rebuilds listum from the JSON udmbList and redraws the adapter that shares that list.
 * Tapping a row stores the customer in app.CLIENTNO and opens the chat through
 * ShareTool.sendMessage.
 */
package com.garratia.sun.module.server;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alririo.myview.XListViews;
import com.garratia.adapter.ServerListAdapter;
import com.garratia.httpbackground.ServerHttp;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.entity.ServerListEntity;
import com.garratia.sun.R;
import com.garratia.util.ShareTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服台第二页"处理中"：本客服号正在处理的客户（queryUnFinishMsg），点一位回到与他的聊天。
 */
public class ConductFragment extends BaseFragment implements XListViews.IXListViewListener {
	private Activity mActivity;
	private WeizhanApplication app;
	private XListViews list;
	private ServerListAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so the handler clears and refills it in place
	 * instead of replacing it.
	 */
	private List<ServerListEntity> listum = new ArrayList<ServerListEntity>();
	private ServerHttp mServerHttp;

	public static ConductFragment newInstance() {
		return new ConductFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		app = (WeizhanApplication) activity.getApplication();
		// Built here so it already exists when onCreateView calls onRefresh; its replies are
		// posted to mHandler.
		mServerHttp = new ServerHttp(activity, mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doing, container, false);
		list = (XListViews) v.findViewById(R.id.s_fc_list);
		// Only pull-to-refresh is enabled: each reply carries the whole list, which is why
		// onLoadMore is empty.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		list.setXListViewListener(this);
		mAdapter = new ServerListAdapter(mActivity, listum, true);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ServerListEntity bean = (ServerListEntity) parent.getItemAtPosition(position);
				if (bean != null) {
					// CLIENTNO is set before the chat opens, so it names the customer that was
					// tapped.
					app.CLIENTNO = bean.getUserName();
					ShareTool.sendMessage(mActivity, bean.getName(), bean.getUserName(), position, false);
				}
			}
		});
		onRefresh();
		return v;
	}

	@Override
	public String getFragmentName() {
		return "conduct";
	}

	@Override
	public void onRefresh() {
		// No request is sent while SERVERNO is the empty string.
		if (!app.SERVERNO.equals("")) {
			mServerHttp.handleEvent(app.SERVERNO, ServerHttp.GET_LIST_CONDUCT);
		}
	}

	@Override
	public void onLoadMore() {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops other message kinds and any reply that arrives after the fragment has been
			// detached, when its views may be gone.
			if (msg.what != ServerHttp.GET_LIST_CONDUCT || !isAdded()) {
				return;
			}
			// The refresh header is stopped before parsing, so it ends on success, on rs false and
			// on a parse error alike.
			list.stopRefresh();
			try {
				JSONObject obj = new JSONObject(msg.obj.toString());
				// When rs is false the old rows stay untouched, because listum is cleared only
				// inside this branch.
				if (obj.getBoolean("rs")) {
					listum.clear();
					JSONArray arr = obj.getJSONArray("udmbList");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject data = arr.getJSONObject(i);
						ServerListEntity param = new ServerListEntity();
						param.setHeadImgPath(data.getString("headImgPath"));
						param.setMessage(data.getString("latestMsg"));
						param.setName(data.getString("name"));
						param.setNum(data.getInt("cnt"));
						param.setTime(data.getString("lastDateStr"));
						param.setId(data.getInt("id"));
						param.setUserName(data.getString("userName"));
						listum.add(param);
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
				app.showToast("列表加载失败，请稍候再试！");
			}
		}
	};
}
