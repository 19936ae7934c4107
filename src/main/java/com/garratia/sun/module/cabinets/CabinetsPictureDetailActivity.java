/*
 * Shows a picture's name, category, description, upload date and uploader, taken from the
 * SearchPicListBean and sort label in the starting Intent. Closes on the close button or on any
 * touch-down on the root layout.
 */
package com.garratia.sun.module.cabinets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;

/**
 * 图片详细信息页面
 * 
 */
public class CabinetsPictureDetailActivity extends Activity {

	/**
	 * The bean must not be null, since init reads its fields without a check.
	 */
	public static void startPictureDetail(Context context, SearchPicListBean bean, String sort) {
		Intent intent = new Intent();
		intent.setClass(context, CabinetsPictureDetailActivity.class);
		intent.putExtra("sort", sort);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_picture_detail_activity);
		init();
	}

	private void init() {
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		TextView close_detail = (TextView) findViewById(R.id.close_detail);
		TextView picture_name = (TextView) findViewById(R.id.picture_name);
		TextView picture_sort = (TextView) findViewById(R.id.picture_sort);
		TextView picture_des = (TextView) findViewById(R.id.picture_des);
		TextView upload_date = (TextView) findViewById(R.id.upload_date);
		TextView upload_people = (TextView) findViewById(R.id.upload_people);
		SearchPicListBean bean = (SearchPicListBean) getIntent().getSerializableExtra("bean");
		String sort = getIntent().getStringExtra("sort");
		setTextContent(picture_name, bean.getPicName());
		// The sort label is set as given, with no "null" substitution.
		picture_sort.setText(sort);
		setTextContent(picture_des, bean.getPicDesc());
		setTextContent(upload_date, bean.getPicDate());
		setTextContent(upload_people, bean.getUpDateUser());
		close_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CabinetsPictureDetailActivity.this.finish();
			}
		});
		// Returning true consumes every touch on the layout; finishing on ACTION_DOWN closes the
		// screen at first contact.
		linear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CabinetsPictureDetailActivity.this.finish();
				}
				return true;
			}
		});
	}

	/**
	 * Turns the literal text "null" into an empty string; name itself must not be null, or equals
	 * throws a NullPointerException.
	 */
	private void setTextContent(TextView text, String name) {
		if (name.equals("null")) {
			name = "";
		}
		text.setText(name);
	}
}
