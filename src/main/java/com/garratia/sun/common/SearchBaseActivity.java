/*
 * Abstract base for search screens whose title bar holds a back button, a search box and a text or
 * image search button. onCreate creates the HTTP helper and database operator and installs a
 * process-wide crash handler. The setContentView overrides then look up the title-bar views and
 * route clicks, the keyboard search action and text changes to abstract hooks that the subclass
 * implements. HTTP results arrive through the shared callBack, connectivity changes toggle a
 * network banner between onResume and onPause, and search history is kept per account and key in
 * the search_history_detail table.
 */
package com.garratia.sun.common;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.dao.DBOperator;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomProgressDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public abstract class SearchBaseActivity extends FragmentActivity implements View.OnClickListener {

	protected EditText head_search;

	protected TextView search_button_text;

	protected ImageButton search_button_image;

	protected CustomHttpUtils<String> mHttpUtils;

	/**
	 * Runs the CallBack default handling first, then hands the outcome to the subclass with the
	 * callback's requestCode, so one callback can serve several requests told apart by code.
	 */
	protected CallBack<String> callBack = new CallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			requestFailure(requestCode, error, msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);

			requestSuccess(requestCode, responseInfo);
		}
	};

	protected CloudCheckCustomProgressDialog customProgressDialog;
	protected DBOperator operator;

	protected ImageButton title_ib_back;
	protected View divide_line;
	protected TextView title_bar_networkUnavailable;

	public abstract void requestFailure(int requestCode, HttpException error, String msg);

	public abstract void requestSuccess(int requestCode, ResponseInfo<String> responseInfo);

	public abstract void searchClick();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// registerHandler replaces the default uncaught-exception handler for every thread in the
		// process, so each search activity that is created reinstalls it.
		mHttpUtils = new CustomHttpUtils<String>(this);
		operator = new DBOperator(this);
		registerHandler();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The lookups in initTitleView only work after the layout is set. The layout must contain
		// title_ib_back, head_search and both search buttons, or the listener wiring throws
		// NullPointerException.
		super.setContentView(layoutResID);

		initTitleView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		initTitleView();
	}

	protected void initTitleView() {
		title_ib_back = (ImageButton) findViewById(R.id.title_ib_back);
		divide_line = findViewById(R.id.divide_line);

		head_search = (EditText) findViewById(R.id.head_search);
		search_button_text = (TextView) findViewById(R.id.search_button_text);
		search_button_image = (ImageButton) findViewById(R.id.search_button_image);

		// title_bar_networkUnavailable may be absent from a layout: networkStateChange checks it
		// for null, whereas isShowDivideLine uses divide_line unchecked.
		title_bar_networkUnavailable = (TextView) findViewById(R.id.title_bar_networkUnavailable);

		setEditTextHint(head_search);

		setViewClickListener();

		setEditTextSearchClick();

		setEditTextChangeObserver();
	}
	
	public abstract void setEditTextHint(EditText search);

	public void setViewClickListener() {
		title_ib_back.setOnClickListener(this);
		search_button_text.setOnClickListener(this);
		search_button_image.setOnClickListener(this);
	}

	protected CloudCheckCustomProgressDialog createProgressDialog() {
		return CloudCheckCustomProgressDialog.createDialog(this);
	}

	/**
	 * Dismisses a still-showing dialog before replacing the reference, since the old dialog would
	 * otherwise stay on screen with nothing left pointing to it.
	 */
	protected void showCustomProgressDialog() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		customProgressDialog = createProgressDialog();
		customProgressDialog.show();
	}

	public void setEditTextSearchClick() {
		head_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed by returning true; other actions
				// return false so the default handling runs. getCurrentFocus can return null, and
				// the catch keeps that from ending the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchClick();

					try {
						InputMethodManager imm = (InputMethodManager) head_search.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					return true;
				}
				return false;
			}
		});
	}

	// 编辑框的内容变化的拦截，所有继承此类的在输入框发生变化时都会经过此方法做相应的操作
	public abstract void beforeEditTextChange(CharSequence s, int start, int count, int after);

	public abstract void onEditTextChange(CharSequence charSequence, int start, int before, int count);

	public abstract void afterEditTextChange(Editable editable);

	public void setEditTextChangeObserver() {
		head_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeEditTextChange(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onEditTextChange(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				afterEditTextChange(s);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_ib_back:
				backToPreviousView();
				break;
	        case R.id.search_button_image:
	        case R.id.search_button_text:
	        	searchClick();
				break;
			default:
				break;
		}
	}

	// 监听back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs on the back key's down event, and the event still goes to super.onKeyDown,
		// so the default handling also sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backToPreviousView();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void backToPreviousView() {
		finish();
	}

	/**
	 * 右侧按钮显示图片（true）还是文字（false）
	 * 
	 * @param showImage
	 */
	public void showRightImageHideRightText(boolean showImage) {
		if (showImage) {
			showImageButton();
		} else {
			showTextButton();
		}
	}

	public void showImageButton() {
		search_button_image.setVisibility(View.VISIBLE);
		search_button_text.setVisibility(View.GONE);
	}

	public void showTextButton() {
		search_button_text.setVisibility(View.VISIBLE);
		search_button_image.setVisibility(View.GONE);
	}

	public void isShowDivideLine(boolean isShow) {
		if (isShow) {
			divide_line.setVisibility(View.VISIBLE);
		} else {
			divide_line.setVisibility(View.GONE);
		}
	}

	protected void registerHandler() {
		// On any uncaught exception, the stack trace is logged under the package name and stored
		// through SPAgreement, with the membership number stored as the error number. Only then
		// does System.exit(0) end the process, so the stores happen first.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
                Log.e(getPackageName(), sw.toString());

				SPAgreement spAgreement = SPAgreement.getInstance(SearchBaseActivity.this);
				spAgreement.setErrorNum(SPAgreement.getInstance(SearchBaseActivity.this).getMembershipNum());
				spAgreement.setErrorInfo(sw.toString());

                System.exit(0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause keeps the two calls paired; unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		registerBroadCastReceiver();
	}

	protected void registerBroadCastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(mBroadcastReceiver, filter);
	}

	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A broadcast with a null or empty action is ignored.
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				networkStateChange();
			}
		}
	};


	/**
	 * 网络状态改变的广播上来的处理
	 */
	protected void networkStateChange() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, which is treated the same
		// as an unavailable network and shows the banner.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// 非空且有效
		if (null != activeNetInfo && activeNetInfo.isAvailable()) {
			if (null != title_bar_networkUnavailable) {
				title_bar_networkUnavailable.setVisibility(View.GONE);
			}
		} else {
			if (null != title_bar_networkUnavailable) {
				title_bar_networkUnavailable.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();

		if (null != mHttpUtils) {
			mHttpUtils.cancel();
		}
	}

	public void clearHistoryTextClick(String key) {
		// Removes every stored history entry for the current account under this key.
		operator.delete("search_history_detail", "account = ? and type = ?", new String[] { Agreement.getaccount(this), key });
	}

	/**
	 * Only a result not already in the list is stored, and an existing one keeps its place. With
	 * five or more entries, the one at the end of the list from getSaveHistory is deleted first,
	 * so five entries become five again. Which row that is depends on the order
	 * operator.getSearchHistory returns.
	 */
	public void saveHistory(String result, String key) {
		ArrayList<String> historyList = getSaveHistory(key);

		boolean isExist = isExistHistory(result, historyList);

		if (!isExist) {
			if (historyList.size() >= 5) {
				// 删除最后一条
				operator.delete("search_history_detail", "account = ? and type = ? and history = ?",
						new String[] { Agreement.getaccount(this), key, historyList.get(historyList.size() - 1) });
			}

			String account = Agreement.getaccount(this);
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("type", key);
			values.put("history", result);

			operator.saveSearchHistory(values);
		}
	}

	/**
	 * Case-sensitive comparison over the whole list with no early exit. A null history gives
	 * false, while a null list element would throw NullPointerException.
	 */
	private boolean isExistHistory(String history, ArrayList<String> historyList) {
		boolean isExist = false;
		for (String string : historyList) {
			if (string.equals(history)) {
				isExist = true;
			}
		}

		return isExist;
	}

	public ArrayList<String> getSaveHistory(String key) {
		// History is scoped to the logged-in account from Agreement.getaccount, so each account
		// keeps its own list for each key.
		String account = Agreement.getaccount(this);

		return operator.getSearchHistory(account, key);
	}
}
