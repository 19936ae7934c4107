/*
 * Hosts a two-page swipe view of service fragments, with two radio buttons acting as tabs that
 * stay in step with the pager in both directions. On creation it starts IMService, broadcasts a
 * login check and registers a receiver for GenVariable.INDISPOSE_DONE, which onDestroy
 * unregisters. When that broadcast carries msg 1, the receiver passes the value to
 * indisposeHandler on the main thread, and the handler only logs it.
 */
package com.garratia.sun.module.server;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garratia.easyncim.IMService;
import com.garratia.mytools.GenVariable;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

public class ServerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private static final String TAG = "server";
	private static final int COUNT = 2;
	private RadioButton undo, conduct;
	public static final int UNDO = 0;
	public static final int CONDUCT = 1;
	public static final int INDISPOSE_OK=5;

	/**
	 * Receives the INDISPOSE_OK messages posted by msgReceiver. msg.obj must be an Integer; a
	 * failed cast is caught and logged rather than thrown.
	 */
	public Handler indisposeHandler = new Handler() {
		@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
		@Override
		public void handleMessage(Message msg) {
			int ivalue;
			switch (msg.what) {
			case INDISPOSE_OK:
				try {
					ivalue=(Integer) msg.obj;
					Log.i(TAG,"ivalueIndispose:"+ivalue);
					if (ivalue==1){
						Log.i(TAG, "000");
					}
				} catch (Exception e) {
					Log.i(TAG,"e:"+e);
				}
					break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		initViews();
	}

	// init views
	private void initViews() {
		// Starting the IM service and broadcasting the login check come first and happen on every
		// creation of the activity, before any view is looked up.
		Intent intent=new Intent(ServerActivity.this,IMService.class);
		startService(intent);
		sendBroadcast(new Intent("com.garratia.easync.checklogin"));
		// 设置toolbar
		TextView title = (TextView) findViewById(R.id.title_tv_label);
		title.setText("");
		// 设置选项卡
		RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
		viewPager = (ViewPager) findViewById(R.id.pager);
		undo = (RadioButton) findViewById(R.id.tab_one);
		conduct = (RadioButton) findViewById(R.id.tab_two);
		//设置
		ImageButton img_back=(ImageButton)findViewById(R.id.title_ib_back);
		//定义监听
		img_back.setOnClickListener(this);
		// 监听
		undo.setOnClickListener(this);
		conduct.setOnClickListener(this);

		// 设置
		viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		// 点击效果
		viewPager.setOnPageChangeListener(this);
		// 注册监听
		IntentFilter filter = new IntentFilter();
		// The receiver is registered here and unregistered in onDestroy, and the two must stay
		// paired: unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		filter.addAction(GenVariable.INDISPOSE_DONE);
		registerReceiver(msgReceiver, filter);
		tabListener();
	}

	// 点击选项，出现相应的滑动界面
	private void tabListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Swiping to a page checks the matching tab button. onClick does the reverse, moving
			// the pager when a tab is tapped.
			public void onPageSelected(int id) {
				switch (id) {
				case UNDO:
					undo.setChecked(true);
					break;
				case CONDUCT:
					conduct.setChecked(true);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		this.getActionBar().setSelectedNavigationItem(position);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	/**
	 * Supplies exactly COUNT (2) pages. FragmentStatePagerAdapter may destroy a page and recreate
	 * it later, so getItem can be called again for the same position and must build a new fragment
	 * each time.
	 */
	public static class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions map to UNDO (0) and CONDUCT (1), and any other position yields null.
			// getCount keeps the pager from asking for such a position.
			BaseFragment fragment = null;
			switch (position) {
			case UNDO:
				fragment = UnDisposeFragment.newInstance();
				break;
			case CONDUCT:
				fragment =ConductFragment.newInstance();
				break;
			default:
				break;
			}
			return fragment;
		}

	}

	@Override
	public void onClick(View v) {
		// Tab taps select pages by the same UNDO/CONDUCT indices the adapter uses, so tab_one
		// shows the first fragment and tab_two the second.
		switch (v.getId()) {
		case R.id.tab_one:
			viewPager.setCurrentItem(UNDO);
			break;
		case R.id.tab_two:
			viewPager.setCurrentItem(CONDUCT);
			break;
		// 返回
		case R.id.title_ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GenVariable.INDISPOSE_DONE)) {
				// A missing extra reads as 0, so only an explicit value of 1 is forwarded to the
				// handler, where it arrives boxed as an Integer in obj.
				int msg=intent.getIntExtra("msg", 0);
				if (msg == 1) {
					Message msg1 = Message.obtain();
					msg1.what=INDISPOSE_OK;
					msg1.obj=msg;
					indisposeHandler.sendMessage(msg1);
				}
				}
			}
		};

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(msgReceiver);
		}
	}
