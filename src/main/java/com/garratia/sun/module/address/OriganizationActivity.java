/*
 * Hosts one level of the organization tree. All content comes from the fragment declared in
 * organization_layout, and this class only passes selection results back up.
 */
package com.garratia.sun.module.address;

import android.content.Intent;
import android.os.Bundle;

import com.garratia.sun.R;

import reconstruction.controller.shared.BaseActivity;

/**
 * 通讯录的下一级：Intent 带入 "groupBean"（GroupItem，公司或部门），由布局里的 OrganizationFragment
 * 显示其下级部门与人员，标题也由它设置。
 * reconstruction.controller.main.address.OrganizationActivity 不是同一界面：它读的 "groupBean" 是
 * reconstruction.model.address.GroupBean，托管的是另一个 OrganizationFragment。
 */
public class OriganizationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_layout);
	}

	/**
	 * 转发选人时下一级也是以 startActivityForResult 打开的：那里选中的联系人原样交回上一级。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one without data leaves this level open. An OK result closes each
		// level in turn until it reaches the screen that started the selection.
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
