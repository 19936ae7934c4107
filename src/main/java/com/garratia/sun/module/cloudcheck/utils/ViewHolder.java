/*
 * Remembers the group and child rows currently on screen, keyed by list position, and pushes check
 * state into their CheckBoxes without touching any data. Group views are keyed by group index, and
 * child views by a "group_child" string so that a whole group can be found by prefix. Positions
 * with no registered row are skipped silently, so a row that scrolls back in must take its state
 * from the data when it is rebound.
 */
package com.garratia.sun.module.cloudcheck.utils;

import com.garratia.sun.module.cloudcheck.view.ChildView;
import com.garratia.sun.module.cloudcheck.view.GroupView;

import java.util.HashMap;
import java.util.Map;

/**
 * 记下可折叠列表中正在显示的分组、子项视图，勾选变化时同步它们的勾选框（与 DataHolder 配合使用）
 */
public class ViewHolder {
	private final Map<Integer, GroupView> groupViews = new HashMap<Integer, GroupView>();
	/** 键为 分组位置_子项位置 */
	private final Map<String, ChildView> childViews = new HashMap<String, ChildView>();

	public void setGroupView(int groupPosition, GroupView view) {
		groupViews.put(groupPosition, view);
	}

	public void setChildView(int groupPosition, int childPosition, ChildView view) {
		// 复用的视图只记在它当前的位置上
		childViews.values().remove(view);
		// Example: group 2, child 5 gives the key "2_5".
		childViews.put(groupPosition + "_" + childPosition, view);
	}

	public void setChildChecked(int groupPosition, int childPosition) {
		setChild(groupPosition + "_" + childPosition, true);
	}

	/**
	 * Unchecking any child also clears its group's box, because the group is then no longer fully
	 * checked. Checking a child leaves the group box as it is.
	 */
	public void setChildUnChecked(int groupPosition, int childPosition) {
		setChild(groupPosition + "_" + childPosition, false);
		setGroup(groupPosition, false);
	}

	public void setGroupChecked(int groupPosition) {
		setGroupAndChildren(groupPosition, true);
	}

	public void setGroupUnChecked(int groupPosition) {
		setGroupAndChildren(groupPosition, false);
	}

	public void setAllGroupAndChildChecked() {
		setAll(true);
	}

	public void setAllUnGroupAndChildChecked() {
		setAll(false);
	}

	/**
	 * Has the same effect as setAllUnGroupAndChildChecked: both clear every registered box.
	 */
	public void setUnAllGroupAndChildChecked() {
		setAll(false);
	}

	private void setAll(boolean checked) {
		for (GroupView view : groupViews.values()) {
			view.getSelectGroup().setChecked(checked);
		}
		for (ChildView view : childViews.values()) {
			view.getSelectChild().setChecked(checked);
		}
	}

	private void setGroupAndChildren(int groupPosition, boolean checked) {
		setGroup(groupPosition, checked);
		for (Map.Entry<String, ChildView> e : childViews.entrySet()) {
			// The trailing underscore keeps group 1 from matching the keys of group 10, such as
			// "10_0".
			if (e.getKey().startsWith(groupPosition + "_")) {
				e.getValue().getSelectChild().setChecked(checked);
			}
		}
	}

	private void setGroup(int groupPosition, boolean checked) {
		GroupView view = groupViews.get(groupPosition);
		if (view != null) {
			view.getSelectGroup().setChecked(checked);
		}
	}

	private void setChild(String key, boolean checked) {
		ChildView view = childViews.get(key);
		if (view != null) {
			view.getSelectChild().setChecked(checked);
		}
	}
}
