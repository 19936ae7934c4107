/*
 * Completes a web-login scan. It takes the "qrcode" extra, drops its first 10 characters and sends
 * the rest through XianglanHttp while a progress dialog is shown. The Handler then hides the
 * dialog and reports the CodeInfo result: 200 shows success text, 201 closes the screen, other
 * codes and a null result show failure text.
 */
package com.garratia.sun.module.index.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.XianglanHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CancelableProgressDialog;

import jsondata.result.CodeInfo;

public class ScanningDealwithActivity extends BaseActivity {
	CancelableProgressDialog progress;
	TextView text;
	/**
	 * A null msg.obj is treated as a network failure; code 201 is the only result that finishes
	 * the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CodeInfo bean = (CodeInfo) msg.obj;

			progress.hide();
			if (bean != null) {
				switch (bean.getCode()) {
				case 200:
                    Toast.makeText(ScanningDealwithActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					text.setText("登陆成功，请在网页版进行操作");
					break;
				case 201:
                    Toast.makeText(ScanningDealwithActivity.this, "二维码不存在", Toast.LENGTH_SHORT).show();
					ScanningDealwithActivity.this.finish();
					break;
				default:
					text.setText("登陆失败，请返回重试");
                    Toast.makeText(ScanningDealwithActivity.this, "参数格式错误", Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				text.setText("登陆失败，请返回重试");
                Toast.makeText(ScanningDealwithActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanningdealwithlayout);
		Intent intent=getIntent();
		String qrcode=intent.getStringExtra("qrcode");
		
		XianglanHttp http=new XianglanHttp(this,handler);
		text=(TextView) findViewById(R.id.text);
		
		// Strips the 10-character "#weblogin#" prefix, so a 42-character code sends a 32-character
		// token.
		String newqrcode=qrcode.substring(10);
		http.sendwebloginhttp(newqrcode);

        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
			@Override
			public void doCancel() {

			}
		});
        progress.show();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		progress.hide();
	}
}
