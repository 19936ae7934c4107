/*
 * Tracks checked state for a two-level group/child list. Subclasses define how to reach a group's
 * children and how to set or read the marks stored on the beans. This class keeps group marks
 * consistent with their children and keeps checkedChildren in the order children were checked.
 * Call setContentData before any position-based method, since groups starts empty.
 */
package com.garratia.sun.module.cloudcheck.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可折叠列表（分组-子项）的勾选数据，DataHolder 与 PersonelDataHolder 共用：
 * 勾选标记存在 bean 上，已勾选的子项按勾选顺序记在 checkedChildren 中；分组的子项全部勾选时分组也勾选。
 */
public abstract class CheckDataHolder<G, C> {
	/**
	 * Public and not cleared by setContentData, so checks made on earlier data stay listed.
	 */
	public List<C> checkedChildren = new ArrayList<C>();
	private List<G> groups = new ArrayList<G>();

	protected abstract List<C> children(G group);

	protected abstract void markGroup(G group, boolean selected);

	protected abstract boolean isMarked(C child);

	protected abstract void markChild(C child, boolean selected);

	public void setContentData(List<G> list) {
		groups = list;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public Object getGroupData(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getChildCount(int groupPosition) {
		return children(groups.get(groupPosition)).size();
	}

	public Object getChildData(int groupPosition, int childPosition) {
		return children(groups.get(groupPosition)).get(childPosition);
	}

	public boolean isChildSelected(int groupPosition, int childPosition) {
		return isMarked(children(groups.get(groupPosition)).get(childPosition));
	}

	/**
	 * For example, take a group with children A, B and C where A and B are marked: checking C also
	 * marks the group. If any child is still unmarked, the loop returns early and the group mark
	 * is left as it was.
	 */
	public void setChildChecked(int groupPosition, int childPosition) {
		G group = groups.get(groupPosition);
		check(children(group).get(childPosition), true);
		for (C child : children(group)) {
			if (!isMarked(child)) {
				return;
			}
		}
		markGroup(group, true);
	}

	public void setChildUnChecked(int groupPosition, int childPosition) {
		G group = groups.get(groupPosition);
		check(children(group).get(childPosition), false);
		// Any unchecked child makes its group unchecked.
		markGroup(group, false);
	}

	public void setGroupChecked(int groupPosition) {
		setGroup(groups.get(groupPosition), true);
	}

	public void setGroupUnChecked(int groupPosition) {
		setGroup(groups.get(groupPosition), false);
	}

	public void setAllGroupAndChildChecked() {
		for (G group : groups) {
			setGroup(group, true);
		}
	}

	public void setAllUnGroupAndChildChecked() {
		for (G group : groups) {
			setGroup(group, false);
		}
	}

	/**
	 * Same effect as setAllUnGroupAndChildChecked.
	 */
	public void setUnAllGroupAndChildChecked() {
		setAllUnGroupAndChildChecked();
	}

	private void setGroup(G group, boolean selected) {
		markGroup(group, selected);
		for (C child : children(group)) {
			check(child, selected);
		}
	}

	private void check(C child, boolean selected) {
		markChild(child, selected);
		// Removing first keeps each child listed once, and re-checking moves it to the end. remove
		// matches by equals.
		checkedChildren.remove(child);
		if (selected) {
			checkedChildren.add(child);
		}
	}
}
