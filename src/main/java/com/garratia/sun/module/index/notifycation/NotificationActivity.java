/*
 * Lists stored notifications of one type, chosen by the "typeCode" extra, and keeps the list
 * current while the screen is visible. init loads rows from the InfoBean store into bean_list;
 * each entry is an array with the row id at index 0 and the NotificationBean at index 1. A
 * broadcast receiver, registered in onResume and removed in onPause, reloads the list through
 * inidata whenever a new notification arrives. The long-press dialog uses the same reload after
 * deleting a row. The static notificationactivity field exposes the live instance and is cleared
 * in onDestroy.
 */
package com.garratia.sun.module.index.notifycation;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alririo.myview.LongClickDialog;
import com.garratia.Assistant.NotificationBean;
import com.garratia.adapter.NotificationAdapter;
import com.garratia.easyncim.InfoBean;
import com.garratia.easyncim.XMPPMindBean;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationActivity extends BaseActivity implements View.OnClickListener{
	private NotificationAdapter adapter=null;
	private ListView list;
	
	private List<Object[]> bean_list=new ArrayList<Object[]>();
	InfoBean notificationDao;
	public static NotificationActivity notificationactivity=null;
	
	/**
	 * Reacts only to the notification action; the "message" extra supplies the bean whose type
	 * code inidata marks as read.
	 */
	protected BroadcastReceiver msgReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.garratia.easync.infonotification")){
				NotificationBean bean=(NotificationBean) intent.getSerializableExtra("message");
				inidata(bean);
			}
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity_layout);
		findViewById(R.id.server_iv_more).setVisibility(View.INVISIBLE);
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter failfilter = new IntentFilter();
		failfilter.addAction("com.garratia.easync.infonotification");
		// With a permission given, only senders holding it can deliver this action to the
		// receiver. The matching unregister in onPause keeps registration balanced across resume
		// and pause cycles.
		registerReceiver(msgReceiver, failfilter, "com.garratia.sun.permission.IM_BROADCAST", null);
		
	}
	
	private void init(){
		// Clears the status-bar notification with id 0, but only when the shared manager exists.
		if (XMPPMindBean.mNotificationManager != null) {
			XMPPMindBean.mNotificationManager.cancel(0);
		}
		notificationactivity=this;
		notificationDao=new InfoBean(this);
		LinearLayout titlestationlayout=(LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton imagebackbtn=(ImageButton) titlestationlayout.findViewById(R.id.title_ib_back);
		imagebackbtn.setOnClickListener(this);
		
		TextView headtitletext=(TextView) titlestationlayout.findViewById(R.id.title_tv_label);
		headtitletext.setText(getTitle());
		
		RelativeLayout backrlayout=(RelativeLayout) titlestationlayout.findViewById(R.id.title_vg_back);
		backrlayout.setOnClickListener(this);
		
		// The intent must carry extras containing "typeCode"; if getExtras() returned null, this
		// line would throw a NullPointerException.
		bean_list.addAll(notificationDao.getInfolist(getIntent().getExtras().getString("typeCode")));
		setTitle(getIntent().getExtras().getString("typeName"));
		adapter=new NotificationAdapter(bean_list,this);
		list=(ListView) findViewById(R.id.notification_list);
		list.setSelected(true);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Opens the dialog in mode 4. On delete, the row id is read from index 0 and the
				// bean from index 1 before the entry is removed, and the list is then reloaded
				// from the store so it matches the database.
				new LongClickDialog(NotificationActivity.this, new LongClickDialog.longclickdialoglistener() {
					
					@Override
					public void ondelete() {
						NotificationBean    bean= (NotificationBean) bean_list.get(position)[1];
						notificationDao.delInfoData((Integer) bean_list.get(position)[0]);
						bean_list.remove(position);
						inidata(bean);
					}
					
					@Override
					public void onfarword() {
					}
					
					@Override
					public void oncopy() {
						ClipboardManager cmb = (ClipboardManager)
								getSystemService(CLIPBOARD_SERVICE);  
						cmb.setText(((NotificationBean) bean_list.get(position)[1]).getContent()); 
					}
					
					@Override
					public void onSendAgain() {
						app.showToast("转发成功！");
					}
					
					@Override
					public void onSave() {
					}
				},4).showDialog(false,null,-1);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		list.setAdapter(adapter);
	}
	
	/**
	 * Marks the bean's type as read and empties bean_list in place. It then refills the list from
	 * the store for the intent's type code, sets a fresh adapter and scrolls to the top.
	 */
	private void inidata(NotificationBean bean){
		notificationDao.readNotice(bean.getTypeCode());
		// Calling removeAll with the list itself removes every element. This empties the list
		// while keeping the same object that the dialog callbacks index into.
		bean_list.removeAll(bean_list);
		bean_list.addAll(notificationDao.getInfolist(getIntent().getExtras().getString("typeCode")));
		adapter=new NotificationAdapter(bean_list,this);
		list.setAdapter(adapter);
		list.setSelection(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(msgReceiver);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		notificationactivity=null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_back:
		case R.id.title_vg_back:
				finish();
			break;

		default:
			break;
		}
		
	}
}
