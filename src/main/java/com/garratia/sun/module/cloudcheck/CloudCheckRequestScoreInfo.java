/*
 * Shows a project's details and a QR code built from its code address, and lets the user go on to
 * CloudCheckChoosePeopleAndProjectActivity to score. initVariable reads the SearchProjectBean from
 * the "detail" extra. initNetRequest then sends that bean's project id to getProjectDetail, so
 * initVariable has to run first. requestSuccess fills the list and the QR image only when the
 * parsed detail has a code address. Otherwise it closes the screen on a server 400 reply.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ProjectDetailBean;
import com.garratia.sun.module.cloudcheck.Bean.SearchProjectBean;
import com.garratia.sun.module.cloudcheck.CustomListView.RequestScoreinfoListView;
import com.garratia.util.ToastManager;
import com.garratia.util.Tool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 
 * 请求打分信息的界面
 * 
 */
public class CloudCheckRequestScoreInfo extends BaseActivityWithCallBack {
	/** 查询的项目bean */
	private SearchProjectBean searchProjectBean;
	/** 项目详情 */
	private ProjectDetailBean projectDetailBean;
	/** 展示项目详情的自定义listview */
	private RequestScoreinfoListView listView;
	/** 显示二维码的imageview */
	private ImageView dimensionalCode;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cloud_chcek_request_score_info_layout);
	}

	@Override
	public void initVariable() {
		// initNetRequest reads this bean's project id with no null check, so the "detail" extra
		// must be present.
		searchProjectBean = (SearchProjectBean) getIntent().getSerializableExtra("detail");
	}

	@Override
	public void initBodyView() {
		dimensionalCode = (ImageView) findViewById(R.id.code);
		listView = (RequestScoreinfoListView) findViewById(R.id.list);
		Button startScore = (Button) findViewById(R.id.button);
		// The start button gets half of getmywidths; a value of 1080 gives 540.
		int buttonwidth = Agreement.getmywidths(this) / 2;
		startScore.getLayoutParams().width = buttonwidth;
	}

	/** 打分按钮 */
	public void startScore(View view) {
		// projectDetailBean is assigned only in requestSuccess, so a tap before any reply does
		// nothing. It can also hold a bean with no code address.
		if (projectDetailBean != null) {
			Intent intent = new Intent(this, CloudCheckChoosePeopleAndProjectActivity.class);
			intent.putExtra("startScore", projectDetailBean);
			startActivity(intent);
		}
	}

	@Override
	public void initNetRequest() {
		http.getProjectDetail(searchProjectBean.getProjectId());
		showCustomProgressDialog();
	}

	@Override
	public void requestFailure(HttpException arg0, String arg1, int requestCode) {
		customProgressDialog.dismiss();
		String errorHint = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(CloudCheckRequestScoreInfo.this, errorHint);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> arg0, int requestCode) {
		// requestCode is not checked, so every success reply here is parsed as a project detail.
		customProgressDialog.dismiss();
		projectDetailBean = ProjectDetailBean.getProjectDetailBean(arg0.result);
		// A detail without a code address is handled like a failed parse and falls through to the
		// raw JSON check.
		if (projectDetailBean != null && !TextUtils.isEmpty(projectDetailBean.getCodeAddress())) {
			setTitle(projectDetailBean.getProjectName());
			ArrayList<String> list = wrapData(projectDetailBean);
			listView.setData(list);
			// 生成二维码
			generateCodePicture(projectDetailBean.getCodeAddress());
		} else {
			try {
				// code为400时提示返回的信息并关闭界面
				JSONObject jsonObject = new JSONObject(arg0.result);
				int code = jsonObject.getInt("code");
				// Only code 400 gives feedback: its info text is toasted and the screen finishes
				// 1500 ms later. Other codes, and JSON that fails to parse, leave the screen open
				// and empty.
				if (code == 400) {
					String info = jsonObject.getString("info");
					ToastManager.showShort(CloudCheckRequestScoreInfo.this, info);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							CloudCheckRequestScoreInfo.this.finish();
						}
					}, 1500);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/** 生成二维码图片 */
	public void generateCodePicture(String codeAddress) {
		Bitmap qrcode = null;
		try {
			// The QR side is two thirds of getmywidths; 1080 gives 720.
			int boundarylength = Agreement.getmywidths(this) * 2 / 3;
			qrcode = Tool.qr_code(this, codeAddress, BarcodeFormat.QR_CODE, boundarylength);
		} catch (WriterException e) {
			ToastManager.showShort(CloudCheckRequestScoreInfo.this, "生成二维码失败");
		}
		// A WriterException or a null result from Tool.qr_code both fall back to the app icon.
		if (qrcode == null) {
			qrcode = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}
		dimensionalCode.setImageBitmap(qrcode);
	}

	/** 包装项目详情的List数据 */
	public ArrayList<String> wrapData(ProjectDetailBean bean) {
		// Returns null for a null bean. Otherwise it returns five entries in a fixed order: name,
		// type, address, getEntCompany, getMajordomoName.
		ArrayList<String> list = null;
		if (bean != null) {
			list = new ArrayList<String>();
			list.add(bean.getProjectName());
			list.add(bean.getProjectType());
			list.add(bean.getProjectAddress());
			list.add(bean.getEntCompany());
			list.add(bean.getMajordomoName());
		}
		return list;
	}
}
