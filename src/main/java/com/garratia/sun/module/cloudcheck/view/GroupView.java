/*
 * A group row of the expandable list, with a CheckBox, a type icon and a name. Tapping the box
 * reports the new state to the hosting Activity, cast to OnGroupClickListener, along with the
 * group position the adapter last set. An Activity that does not implement the interface fails
 * with ClassCastException on the first tap.
 */
package com.garratia.sun.module.cloudcheck.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;

/**
 * 可折叠列表的分组行：勾选框、展开图标、名称。点勾选框时回调宿主 Activity（须实现 OnGroupClickListener），点其余部分展开/收起
 */
public class GroupView extends LinearLayout {
	private final CheckBox selectGroup;
	private final ImageView typeIcon;
	private final TextView groupName;
	/**
	 * Must be set on every bind because rows are reused; otherwise the callback reports the group
	 * this row showed earlier.
	 */
	private int groupPosition;

	public GroupView(final Activity activity, Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_panel_tasks_layout, this);
		selectGroup = (CheckBox) findViewById(R.id.check_score);
		typeIcon = (ImageView) findViewById(R.id.type_icon);
		groupName = (TextView) findViewById(R.id.name);
		selectGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener runs after the CheckBox has toggled, so isChecked already
				// holds the new state.
				if (selectGroup.isChecked()) {
					((OnGroupClickListener) activity).onGroupChecked(groupPosition);
				} else {
					((OnGroupClickListener) activity).onGroupUnChecked(groupPosition);
				}
			}
		});
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public CheckBox getSelectGroup() {
		return selectGroup;
	}

	public ImageView getTypeIcon() {
		return typeIcon;
	}

	public TextView getGroupName() {
		return groupName;
	}

	public interface OnGroupClickListener {
		void onGroupChecked(int groupPosition);

		void onGroupUnChecked(int groupPosition);
	}
}
