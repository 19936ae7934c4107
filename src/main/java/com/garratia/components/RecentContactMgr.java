/*
 * Keeps a per-account list of up to 20 recent contact accounts in memory and in SharedPreferences,
 * with the oldest at the front of _stackList and the newest at the end. init must run first: it
 * sets the context, builds the preference key from the current account and loads the stored list.
 * add moves each accepted account to the end and saves, and get returns the newest first.
 */
package com.garratia.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garratia.mytools.Agreement;

import java.util.ArrayList;
import java.util.List;

/**
 *  近期联系人管理器
 */
public enum RecentContactMgr {
	INSTANCE;

	public Context context;
	
	// 是否增加了近期联系人
	private boolean dataChanged = false;
	
	public final int MAX_RECENT_CONTACT_COUNT = 20; //最大20个
	
	/**
	 * 近期联系人栈，最新的在末尾
	 */
	private List<String> _stackList = new ArrayList<String>();

	String dataForStackList = null;
	
	final String prefName = "EnterpriseIMData";
	
	final String prefKey_prefix = "RecentContactString";
	private String prefKey = "";
	/*
	 *解析本地存储的近期联系人
	 */
	private void read() {
		// The stored string is newest first, so reading it backwards rebuilds _stackList oldest
		// first, skipping the current account; entries are appended to whatever _stackList already
		// holds.
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if(sp!=null) {
			dataForStackList = sp.getString(prefKey, null);
		}
		if (dataForStackList != null) {
			String[] old = dataForStackList.split(",");
			for (int i = old.length - 1; i >= 0; i--) { //逆向是因为拼接到字符串的时候正向拼接的,比如 3,2,1 解析回去需要3-->2-->1
				if(!old[i].equals(Agreement.getaccount(context
						))) {
					_stackList.add(old[i]);
				}
			}
		}
	}
	
	/*
	 * 将_stackList最后的20个拼接成一个String然后存到SharedPreferences
	 */
	private void save() {
		if (_stackList == null) {
			return;
		}
		// Keeps only the last 20 entries, then writes them newest first, joined by commas: [a,b,c]
		// is stored as "c,b,a". An empty list writes nothing, so the stored value stays.
		_stackList = _stackList.subList(Math.max(0, _stackList.size() - MAX_RECENT_CONTACT_COUNT), _stackList.size());
		StringBuffer sb = new StringBuffer();		
		for (int i = _stackList.size() - 1; i >= 0; i--) { //逆向是为了保证最近一次拿第一个..伪队列
			sb.append(_stackList.get(i)).append(",");
		}
		if (sb.length() > 0) {
			dataForStackList = sb.substring(0, sb.length() - 1);	//去掉最后一个逗号啊
			SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor PE = settings.edit(); //获取编辑器
			PE.putString(prefKey, dataForStackList);
			PE.commit(); //提交修改
		}
	}
	
	public void init(Context context) {
		this.context = context;
		this.prefKey = prefKey_prefix+"_"+Agreement.getaccount(context);
		read();
	}
	
	private void add(String account) {
		if (account == null) {
			return;
		}
		// Removing first keeps each account once and moves a repeat to the newest position.
		if (_stackList.contains(account)) {
			_stackList.remove(account);
		}
		_stackList.add(account);
	}

	/*
	 * 暴露给外部的对象,对最近联系人进行一次添加+存储
	 */
	public void add(String... accounts) {
		
		// Accounts rejected by CreateMeetingManager's filter or equal to the current account are
		// skipped; the list is saved even when none was added.
		dataChanged = true;
		
		for (String account : accounts) {
			if(CreateMeetingManager.getInstance().isFilterAccount(account)) {
				//过滤掉的不要进来了.
			} else if(account.equals(Agreement.getaccount(context))) {
				//自己也不要进来....
			} else {
				add(account);
			}
		}
		
		save();
	}

	/**
	 * 返回从后面取出的前20个
	 * @return
	 */
	public ArrayList<String> get() {
		// Copies at most 20 entries, newest first, leaving _stackList unchanged; null entries are
		// skipped.
		dataChanged = false;
		ArrayList<String> data = new ArrayList<String>();
		if (_stackList.size() >= MAX_RECENT_CONTACT_COUNT) {
			for (int i = _stackList.size() - 1; i >= _stackList.size() - MAX_RECENT_CONTACT_COUNT; i--) {
				if (_stackList.get(i) != null) {
					data.add(_stackList.get(i));
				}
			}
		} else {
			for (int i = _stackList.size() - 1; i >= 0; i--) {
				if (_stackList.get(i) != null) {
					data.add(_stackList.get(i));
				}
			}
		}
		return data;
	}


	public void print() {
		Log.w("TTTT","-------------------------");
		int total = 0;
		for (String data : get()) {
			Log.w("KKKKKKK", data);
			total++;
		}
		Log.w("total = ", String.valueOf(total));
	}
	
	private int getLoopCount() {
		return _stackList.size() <= MAX_RECENT_CONTACT_COUNT ? 0 : _stackList.size() - MAX_RECENT_CONTACT_COUNT - 1;
	}
	
	public void clearCache() {
		_stackList.clear();
	}
}
