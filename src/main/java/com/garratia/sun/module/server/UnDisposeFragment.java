package com.garratia.sun.module.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alririo.myview.XListViews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.adapter.ServerListAdapter;
import com.garratia.httpbackground.ServerHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.GenVariable;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.entity.ServerListEntity;
import com.garratia.util.ProgressDialogUtil;
import com.garratia.util.ShareTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnDisposeFragment extends BaseFragment implements View.OnClickListener,XListViews.IXListViewListener {
	private static final int GET_CODE = 1;
	private Activity mActivity;
	private XListViews list;
	private ServerListAdapter mAdapter;
	private WeizhanApplication app;
	private List<ServerListEntity> listum = new ArrayList<ServerListEntity>();
	
	private Map<String, Integer> count = new HashMap<String, Integer>();
	List<ChatEntity> runlist=new ArrayList<ChatEntity>();
	private Map<String, Integer> lastcount = new HashMap<String, Integer>();
	
	private Handler rHandler;
	public static final int UPDATE_MESSAGE = 0;
	public static final int MONITOR_CHANGE = 1;
	public static final int NEW_MESSAGE = 2;
	public static final int OFFLINE_MSG = 4;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	private int select = -1; //选择的有效数值从1开始
	private ServerHttp mServerHttp;
	// 数据
	private String csNo = "";
	private CustomProgressDialog mProgressDialog;
	
		DisplayImageOptions options;

	public static UnDisposeFragment newInstance() {
		return new UnDisposeFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (WeizhanApplication) mActivity.getApplication();
		filter_action();
		notifier = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(mActivity, getString(R.string.being_load), true, false);//初始化等待提示语句
		mServerHttp = new ServerHttp(mActivity, mHandler);
	}
	public  void filter_action()
	{

		IntentFilter filter = new IntentFilter();
		
		filter.addAction("com.garratia.easync.getalreadyread");
		filter.addAction(GenVariable.CHANGESUCCESSFULLY);
		filter.addAction("com.garratia.easync.msgchat");//接收消息
		filter.addAction("com.garratia.easync.msgchatoffline");
		mActivity.registerReceiver(msgReceiver, filter, "com.garratia.sun.permission.IM_BROADCAST", null);
		

		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_undo, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	private void initViews(View v)
	{
		csNo = app.SERVERNO;
		list = (XListViews) v.findViewById(R.id.s_fud_list);
		if (!csNo.equals("")) {// 验证是否存在客服号码
			mServerHttp.handleEvent(csNo, ServerHttp.GET_LIST_CONTENT); // 请求未处理列表
			mProgressDialog.show();
		}
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		mAdapter = new ServerListAdapter(mActivity, listum, false);
		list.setAdapter(mAdapter);
		list.setXListViewListener(this);
		rHandler = new Handler();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (view != null) {
						for (int i = 1; i < listum.size() + 1; i++) {
							if (i == position) {
								app.CLIENTNO = listum.get(i - 1).getUserName();//保存客户的账号
								select = i;
								delrecoed(i);

							}
						}

					}
				}
			});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == GET_CODE && data != null) {
				if (data.getAction().toString().equals("2")) {
					app.showToast(data.getAction());
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(msgReceiver);		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public String getFragmentName() {
		return "undo";
	}
	
	private void onLoad() {
		Activity activity = this.getActivity();
		if (isAdded() && activity != null) {
			list.stopRefresh();
			list.stopLoadMore();
			list.setRefreshTime((String.format(this.getResources().getString(
					R.string.xlist_refresh_last)
					+ new Date().toLocaleString())));
		}
	}
	
	@Override
	public void onRefresh() {
		rHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (!csNo.equals("")) {
						mServerHttp.handleEvent(csNo, ServerHttp.GET_LIST_CONTENT); // 请求未处理列表
						mProgressDialog.show();
					}
					onLoad();
				} catch (Exception e) {
				}
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		rHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onClick(View view) {
	}
	
	public void showDialog(Context context) {
		// AlertDialog的创建和属性设置
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_menu_help);
		builder.setNegativeButton(R.string.check,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击取消时触发的事件

					}
				});
		builder.show();
	}
	
	private void delrecoed(int position)
	{
		final int index = position;
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		try {
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Window window = dlg.getWindow();
		window.setContentView(R.layout.out_dialayout);
		
		Button ok = (Button) window.findViewById(R.id.out_dia_sure);
		TextView title = (TextView) window.findViewById(R.id.out_dia_title);
		TextView content = (TextView) window.findViewById(R.id.out_dia_message);
		title.setText("受理提示");
		content.setText("确定受理此用户请求吗？");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listum.get(index -1).setNum(0);
				String clientNo = ""+listum.get(index-1).getUserName();
				if (!csNo.equals("")) {
					app.CLIENTNO = clientNo;
					app.FROMUSERNAME = listum.get(index-1).getUserName();
					String str = "?customServiceNo=" + csNo + "&customNo="+ clientNo;
					mServerHttp.handleEvent(str, ServerHttp.GET_INDISPOSE);//发送确定受理代码
					mProgressDialog.show();
				}
				dlg.cancel();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.out_dia_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	public void getOnlineMsg()
	{
		List<ServerListEntity> listum2 = app.listum;
		if(listum2!=null)
		{
			int ivalue = 0;
			for(int i=0;i<listum.size();i++)
		    {
		    	for(int j=0;j<listum2.size();j++)
		    	{
		    		ServerListEntity slbean = listum2.get(j);
		    		if(slbean.getUserName().equals(listum.get(i).getUserName()))
		    		{
		    			listum.get(i).setUserName(slbean.getUserName());
		    			listum.get(i).setMessage(slbean.getMessage());
		    			listum.get(i).setTime(slbean.getTime());
		    			if (count!=null&&count.size()>0)
			    		{

			    			if (count.containsKey(slbean.getUserName()))
			    			{
			    				ivalue=count.get(slbean.getUserName());
	    						count.remove(slbean.getUserName());
			    				count.put(slbean.getUserName(),ivalue+1);
		        		    }
			    			else
			    			{
			    				count.put(slbean.getUserName(),1);
			    			}
		    			}
			    		else
		    			{
		    				count.put(slbean.getUserName(),1);
			    		}
			    		listum.get(i).setNum(count.get(slbean.getUserName()));	
		    		}
		    	}
		    }	
			if (listum != null && listum.size() > 0) {
				mAdapter.notifyDataSetChanged();	
			}		
			app.count.clear();
		}
	}
	
	public void getOffLineMsg()
	{
		runlist=app.offline_msg;
		if(runlist!=null)
		{
		for(int i=0;i<listum.size();i++)
		{
			for(int j=0;j<runlist.size();j++)//客户端上线接收离线消息
			{
					ChatEntity beanChatEntity=runlist.get(j);
				if(listum.get(i).getUserName().equals(beanChatEntity.getUsername()))
				{
					listum.get(i).setUserName(beanChatEntity.getUsername());
					listum.get(i).setMessage(beanChatEntity.getContent());
					listum.get(i).setTime(""+beanChatEntity.getChatTime());
					
					if (count!=null&&count.size()>0)
		    		{
			    			if (count.containsKey(beanChatEntity.getUsername()))
			    			{
					    		int num = count.get(beanChatEntity.getUsername());
					    		count.remove(beanChatEntity.getUsername());
					    		count.put(beanChatEntity.getUsername(), num+1);
		        		    }
			    			else
			    			{
				
				    			count.put(beanChatEntity.getUsername(), 1);
			    			}
		    		}
		    		else
		    		{
		    				count.put(beanChatEntity.getUsername(), 1);
			    	}
		    		listum.get(i).setNum(count.get(beanChatEntity.getUsername()));		
		    	}
		    }	
		}	
		mAdapter.notifyDataSetChanged();
		app.offline_msg.clear();
		}
	}
	

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerHttp.FAIL_MSG: // 网络异常
				app.showToast("网络异常，请稍候再试！");
				break;
			case ServerHttp.GET_LIST_CONTENT:// 未处理客户列表
				mProgressDialog.dismiss();
				try {
					String s = msg.obj.toString();
					if (s != "" && s != null) {
						JSONObject obj = new JSONObject(s);
						boolean rs = obj.getBoolean("rs");
						if (rs) {
							listum.clear();
							JSONArray arr = obj.getJSONArray("udmbList");
							if (arr != null && arr.length() > 0) {
								if (app.THISCOUNT != null) {
									app.LASTCOUNT = app.THISCOUNT;
								}
								Map<String, Integer> tempcount = app.LASTCOUNT;
								for (int i = 0; i < arr.length(); i++) {
									JSONObject data = arr.getJSONObject(i);
									ServerListEntity param = new ServerListEntity();
									
									param.setHeadImgPath(data.getString("headImgPath"));
									param.setMessage(data.getString("latestMsg"));
									param.setName(data.getString("name"));
									param.setNum(data.getInt("cnt"));
									
									param.setTime(data.getString("lastDateStr"));
									param.setId(Integer.parseInt(data.getString("id")));
									param.setUserName(data.getString("userName"));
									
									
									String userName = data.getString("userName");
									String name = data.getString("name");
									if (lastcount.containsKey(userName)) { // 当前包含
										int ki = data.getInt("cnt")- lastcount.get(userName);
										ki = ki > 1 ? 1 : ki;
										app.ICOUNT = app.ICOUNT + ki;
										String untstr = getString(R.string.server_notification_str);
										if (ki > 0) {
											String unrstr ="博站消息:" 
													+ name+":"
													+ data.getString("latestMsg");
											soundRemind(untstr, unrstr,NOTIFY_1);// 振铃
										}
									}
									if (count != null) { // 如果缓存了
										if (count.containsKey(userName)) {
											count.remove(userName);
											count.put(userName,data.getInt("cnt"));
										} else {
											count.put(userName,data.getInt("cnt"));
											app.NEWI = app.NEWI + 1;
										}
									} else {
										count.put(userName, data.getInt("cnt"));
										app.NEWI = app.NEWI + 1;
									}
									if (count != null && count.containsKey(userName)) {// 替换未读消息数目
										param.setNum(count.get(userName));
									}
									listum.add(param);
									if (app.LASTCOUNT != null) {
										lastcount = tempcount;
									}
								}
								if (listum != null && listum.size() > 0) {
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
					app.THISCOUNT = count;
				} catch (Exception e) {
					mAdapter.notifyDataSetChanged();
					app.showToast("列表加载失败，请稍候再试！");
				}
				break;
			// 确定受理
			case ServerHttp.GET_INDISPOSE:
				mProgressDialog.dismiss();
				try {
					String s = msg.obj.toString();
					if (s != "" && s != null) {
						JSONObject obj = new JSONObject(s);
						boolean rs = obj.getBoolean("rs");
						if (rs && select!=-1) {
								ShareTool.sendMessage(mActivity,
										listum.get(select-1).getName(),
										listum.get(select-1).getUserName(), select,
										true);// 分享个人信息
								String userName = listum.get(select-1).getUserName();
								listum.remove(select-1);
								mAdapter.notifyDataSetChanged();
								if (count != null && count.size() > 0
										&& count.containsKey(userName)) {// 删除已记录的数量
									count.remove(userName);
								}
								// 还要通知Main删除消息，并且跳转到聊天界面
								Intent intent = new Intent(GenVariable.SERVERITEM_INDEX);// 发送广播
								intent.putExtra("msg", 1);
								intent.putExtra("username", userName);
								mActivity.sendBroadcast(intent);
								Intent intent2 = new Intent(GenVariable.INDISPOSE_DONE);// 发送广播
								intent2.putExtra("msg", 1);
								mActivity.sendBroadcast(intent2);
						} else {
							app.showToast(obj.getString("msg"));
						}
					}
				} catch (Exception e) {
					app.showToast("受理失败，请稍候再试！");
				}
				break;
			}
		}
	};

	private NotificationManager notifier = null;
	private static final int NOTIFY_1 = 0x1001;
	public void soundRemind(String tstr, String str, int noti_type) {
		Notification notify = new Notification();
		notify.icon = R.drawable.logo;
		notify.tickerText = tstr;
		notify.defaults = Notification.DEFAULT_SOUND;//声音默认

		notify.defaults = Notification.DEFAULT_VIBRATE;//振动
		notify.defaults = Notification.DEFAULT_ALL;//使用全部系统默认提醒
		notify.when = System.currentTimeMillis();
		notify.number++;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent toLaunch = new Intent(mActivity,
				AppMainActivity.class);
		PendingIntent intentBack = PendingIntent.getActivity(mActivity, 0,
				toLaunch, 0);
		notify.setLatestEventInfo(mActivity, "点击查看", str, intentBack);
		notifier.notify(noti_type, notify);
	}
	/**
	 * receiver 未读消息实时接受接过的广播
	 */
	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GenVariable.CHANGESUCCESSFULLY)) {
				try {
				int msg1 = intent.getIntExtra("msg", 0);
				Message msg = Message.obtain();
				msg.what = MONITOR_CHANGE;
				msg.obj = msg1;
				broadcastHandler.sendMessage(msg);

				} catch (Exception e) {
				}
			}
			if (action.equals("com.garratia.easync.getalreadyread")) {
				try {
				String msg1 = intent.getStringExtra("msg1");
				Message msg = Message.obtain();
				msg.what = UPDATE_MESSAGE;
				msg.obj = msg1;
				broadcastHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
			if (action.equals("com.garratia.easync.msgchatoffline")) {
				List<ChatEntity> ce = (ArrayList<ChatEntity>) intent.getSerializableExtra("chat_MSG");
				Message msg = Message.obtain();
				msg.what = OFFLINE_MSG;
				msg.obj =ce;

				broadcastHandler.sendMessage(msg);
				int chat_num = intent.getIntExtra("chat_NUM", 0);
				if(chat_num==-1){		
				}
			}// 离线消息
			if (action.equals("com.garratia.easync.msgchat")) {
				ChatEntity bean=(ChatEntity) intent.getSerializableExtra("chat_MSG");
				Message msg = Message.obtain();

				msg.what = NEW_MESSAGE;
				msg.obj = bean;

				broadcastHandler.sendMessage(msg);
			} // 实时聊天
		}
	};
	public Handler broadcastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MESSAGE:// 更新未读消息状态
				try {
					String str = msg.obj.toString();
					String myaccount = SettingInfo.HasmyAccount(mActivity);
					Pattern p = Pattern.compile(myaccount);
					Matcher m = p.matcher(str);
					
					
					Pattern p2 = Pattern.compile("fromStaff:");
					Matcher m2 = p2.matcher(str);
					
					Pattern p3 = Pattern.compile(
							"to=" + "\"" + myaccount);
					Pattern p4 = Pattern.compile("from=" + "\"");
					Matcher m3 = p3.matcher(str);
					Matcher m4 = p4.matcher(str);
					boolean recognition_to = m.find();
					boolean recognition_from = m2.find();
					boolean recognition_to2 = m3.find();
					boolean recognition_from2 = m4.find();
					
					if (recognition_to&&recognition_from) {
						if (!csNo.equals("")) {
							mServerHttp.handleEvent(csNo,ServerHttp.GET_LIST_CONTENT); // 请求未处理列表
							mProgressDialog.show();
						}
						mAdapter.notifyDataSetChanged();
						app.showToast("收到一条来自客服的转交，请及时处理！");

						Notification notify = new Notification();
						notify.icon = R.drawable.logo;
						notify.tickerText = getText(R.string.status_bar_notifications_happy_message);
						notify.defaults = Notification.DEFAULT_SOUND;//声音默认
						notify.defaults = Notification.DEFAULT_VIBRATE;//振动
						notify.defaults = Notification.DEFAULT_ALL;
						notify.when = System.currentTimeMillis();
						notify.number++;
						notify.flags |= Notification.FLAG_AUTO_CANCEL;
						Intent toLaunch = new Intent(mActivity,ServerActivity.class);
						PendingIntent intentBack = PendingIntent.getActivity(mActivity, 0,toLaunch, 0);
						notify.setLatestEventInfo(mActivity, "点击查看",getText(R.string.status_bar_notifications_undis_msg), intentBack);
						notifier.notify(NOTIFY_1, notify);// 振铃
					}
					//判断是否是自己发送还是对方		
					if(recognition_to2&&recognition_from2){		
					if (!csNo.equals("")) {
						mServerHttp.handleEvent(csNo,ServerHttp.GET_LIST_CONTENT); // 请求未处理列表
						mProgressDialog.show();
					}
					mAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
				}
				break;
			case MONITOR_CHANGE:// 修改成功
				try {
					int imsg = Integer.parseInt(msg.obj.toString());
					if (imsg == 1) {
						if (!csNo.equals("")) {
							mServerHttp.handleEvent(csNo,ServerHttp.GET_LIST_CONTENT); // 请求未处理列表
							mProgressDialog.show();
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {}
				break;
			case NEW_MESSAGE:// 实时聊天消息
				try{
					ChatEntity bean = (ChatEntity) msg.obj;

					String userName=bean.getUsername();
			    	String pat="yyyy年MM月dd日 HH时mm分ss秒";
					SimpleDateFormat sdf=new SimpleDateFormat(pat);
					String date=sdf.format(bean.getChatTime());	
					bean.getNewnum();
					String result=bean.getContent();
					
					if (listum!=null && listum.size()>0){
						for (int i=0;i<listum.size();i++){
					    	if (listum.get(i).getUserName().equals(userName)){
					    		listum.get(i).setUserName(userName);
					    		listum.get(i).setMessage(result);
					    		listum.get(i).setTime(date+"");
					    		
					    		if (count!=null && count.size()>0){
					    			if (count.containsKey(userName)){
					    				int num = count.get(userName);
					    				count.remove(userName);
					    				count.put(userName,num+1);
				        		    }else{
				    				count.put(userName,1);
				    			}
					    		}else{
					    			count.put(userName,1);
				        		}
					    		listum.get(i).setNum(count.get(userName));
					    	}
					    }
					}
					
					mAdapter.notifyDataSetChanged();
					
				}catch (Exception e){
				}
				break;
			case OFFLINE_MSG:// 离线消息
				try {
					getOffLineMsg();
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
