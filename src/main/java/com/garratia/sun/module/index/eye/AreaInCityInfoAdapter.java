/*
 * Supplies the rows of the district choice list, one centred single-line TextView per
 * SkyEyeSmallProjectBean, labelled from the bean's area name. setChooseText stores the chosen name
 * and the current city name, and getView compares each row against both. Callers must refresh the
 * list after setChooseText for the change to show.
 */
package com.garratia.sun.module.index.eye;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;

/**
 * 选择城区Popup的Adapter
 */
public class AreaInCityInfoAdapter extends BaseAdapter {
	private Context con;
	private ArrayList<SkyEyeSmallProjectBean> cityNameList = new ArrayList<SkyEyeSmallProjectBean>();
	private String text = null;
	private String nowCity = null;

	public AreaInCityInfoAdapter(ArrayList<SkyEyeSmallProjectBean> cityNameList,
			Context con) {
		super();
		// The caller's list is stored by reference, so the row count and the rows follow later
		// changes to that list.
		this.cityNameList = cityNameList;
		this.con = con;
	}

	public void setChooseText(String text, String nowCity) {
		this.text = text;
		this.nowCity = nowCity;
	}

	@Override
	public int getCount() {
		return cityNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		TextView tv = null;
		// A recycled view is reused as it is, so only a newly built TextView gets its gravity,
		// padding and text colour set here.
		if (view == null) {
			tv = new TextView(con);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setPadding(0, 5, 0, 5);
			tv.setTextColor(con.getResources().getColor(R.color.black));
		} else {
			tv = (TextView) view;
		}
		tv.setBackgroundResource(R.drawable.pop_up_window_selector);

		// The row whose name equals the chosen text gets the gray background; every other row gets
		// the black-stroked white one.
		if (cityNameList.get(i).getCityAreaName().equals(text))
			tv.setBackgroundResource(R.drawable.stroke_gray_solid_background);
		else
			tv.setBackgroundResource(R.drawable.stroke_black_soild_white_background);

		// The row that matches the current city shows the label "全城" instead of its own area name.
		if (cityNameList.get(i).getCityAreaName().equals(nowCity))
			tv.setText("全城");
		else
			tv.setText(cityNameList.get(i).getCityAreaName());

		return tv;
	}

}
