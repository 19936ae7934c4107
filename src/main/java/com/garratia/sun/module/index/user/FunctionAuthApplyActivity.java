/*
 * Collects a company name, a real name and a telephone number for a function authorization
 * request, shows the account's stored mobile number, and submits all of them through
 * CreateMeetingHttp. The result arrives at the handler as a CodeInfo under TO_GET_BUSINESS_OPEN.
 * Code 200 records the account as opened in shared preferences and shows a tip dialog whose
 * closing ends the activity. Any other code shows the URL-decoded info as a toast. The progress
 * dialog shown on submit is dismissed by the handler when a result arrives.
 */
package com.garratia.sun.module.index.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CommonDataManager;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.util.ShareTool;
import com.garratia.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jsondata.result.CodeInfo;

public class FunctionAuthApplyActivity extends BaseActivity implements View.OnClickListener {

	private EditText etCompany, etRealName, etTel;
	private TextView tvMobile;
	private CreateMeetingHttp loginHttp;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Bound to the looper of the thread that constructs the activity. It is passed to
	 * CreateMeetingHttp in init, and its only case reads msg.obj as a CodeInfo.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// result of the business-open request
				case CommonDataManager.TO_GET_BUSINESS_OPEN:
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					CodeInfo codeInfo = (CodeInfo) msg.obj;
					// A null CodeInfo only dismisses the progress dialog and shows nothing.
					if (codeInfo != null) {
						if (codeInfo.getCode() == 200) {
							showAuthApplySuccessDialog();
						} else {
							try {
								// The server info is URL-decoded as UTF-8 before display; if
								// decoding throws, the trace is printed and no toast appears.
								ToastManager.showShort(FunctionAuthApplyActivity.this, URLDecoder.decode(codeInfo.getInfo(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_auth_apply);
		init();
	}

	private void init() {
		// The HTTP helper has to exist before any submit click, because onClick uses it.
		loginHttp = new CreateMeetingHttp(this, handler);
		Button tvSend = ((Button) findViewById(R.id.title_btn_send));
		tvSend.setText("提交");
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setOnClickListener(this);
		etCompany = ((EditText) findViewById(R.id.func_apply_et_company));
		etRealName = (EditText) findViewById(R.id.func_apply_et_real_name);
		etTel = (EditText) findViewById(R.id.func_apply_et_tel);
		tvMobile = (TextView) findViewById(R.id.func_auth_apply_tv_mobile);
		// The number is read from the user-info preferences under the current account name plus a
		// phone suffix, so each account has its own entry.
		tvMobile.setText(ShareTool.getShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_PHONE_POST));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_btn_send:
				// Company, the displayed mobile, the real name and tel must all be non-empty.
				// isError only ever turns true, so a single empty field blocks the request with
				// the complete-info toast. realName first holds the mobile text for its emptiness
				// check and is then overwritten with the entered real name.
				String company = etCompany.getText().toString(), realName, tel, mobile;
				boolean isError;
				isError = TextUtils.isEmpty(company);
				realName = tvMobile.getText().toString();
				isError = TextUtils.isEmpty(realName) ? true : isError;
				realName = etRealName.getText().toString();
				isError = TextUtils.isEmpty(realName) ? true : isError;
				tel = etTel.getText().toString();
				isError = TextUtils.isEmpty(tel) ? true : isError;
				if (isError) {
					ToastManager.showLong(v.getContext(), "请输入完整信息!");
					return;
				} else {
					mobile = tvMobile.getText().toString();
					// The mobile must be digits only and at least 8 characters long: 12345678
					// passes, while 1234567 and 1234-5678 fail.
					if (!(TextUtils.isDigitsOnly(mobile) && mobile.length() >= 8)) {
						Toast.makeText(this, "请输入正确电话号码!", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The dialog is not cancelable, so it stays up until the handler receives the
				// result.
				mProgressDialog = CustomProgressDialog.createDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setMessage("提交中...");
				mProgressDialog.show();
				// Arguments in order: account, mobile, real name, company, tel.
				loginHttp.getBusinessOpenHttp(Agreement.getaccount(this), mobile, realName, company, tel);
				break;
		}
	}

	private void showAuthApplySuccessDialog() {
		// "1" is stored under the account-prefixed key before the dialog appears, so the open
		// state is recorded however the dialog is closed.
		ShareTool.setShareStr(this, ShareTool.FILE_USER_INFO, Agreement.getaccount(this) + ShareTool.KEY_USER_INFO_IS_OPEN_COMPANY_POST, "1");
		final Dialog dialog = new Dialog(this, R.style.dialogUpload);
		dialog.setContentView(R.layout.dialog_func_auth_tip);
		// Tapping check and dismissing the dialog any other way both end the activity.
		dialog.findViewById(R.id.func_auth_tip_tv_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
