/*
 * A child row of the expandable list, built from the same layout as the group row but with the
 * type icon hidden. The listener interface lets the owner report a check or uncheck by group and
 * child position.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;

/**
 * 可折叠列表的子项行：勾选框（只显示状态，点击整行由适配器处理）和名称
 */
public class ChildView extends LinearLayout {
	private final CheckBox selectChild;
	private final TextView childName;
	private int groupPosition;
	private int childPosition;

	public ChildView(Activity activity, Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_panel_tasks_layout, this);
		findViewById(R.id.type_icon).setVisibility(View.GONE);
		selectChild = (CheckBox) findViewById(R.id.check_score);
		// Without this the box would toggle itself on a tap and fall out of step with the row's
		// data.
		selectChild.setClickable(false);
		childName = (TextView) findViewById(R.id.name);
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

	public CheckBox getSelectChild() {
		return selectChild;
	}

	public TextView getChildName() {
		return childName;
	}

	public interface OnChildClickListener {
		void onChildChecked(int groupPosition, int childPosition);

		void onChildUnChecked(int groupPosition, int childPosition);
	}
}
