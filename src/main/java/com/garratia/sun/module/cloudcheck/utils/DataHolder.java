/*
 * Adapts the generic group and child selection holder to model indicators. A first-level indicator
 * bean is the group, and the list from getSonIndexList holds its second-level children. Selection
 * is read from and written to each bean's own group or child selected flag.
 */
package com.garratia.sun.module.cloudcheck.utils;

import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListControllerBean;
import com.garratia.sun.module.cloudcheck.Bean.ModleIndexListSonControllerBean;

import java.util.List;

/**
 * 模型指标（一级指标-二级指标）的勾选数据
 */
public class DataHolder extends CheckDataHolder<ModleIndexListControllerBean, ModleIndexListSonControllerBean> {
	@Override
	protected List<ModleIndexListSonControllerBean> children(ModleIndexListControllerBean group) {
		return group.getSonIndexList();
	}

	@Override
	protected void markGroup(ModleIndexListControllerBean group, boolean selected) {
		group.setGroupSelected(selected);
	}

	@Override
	protected boolean isMarked(ModleIndexListSonControllerBean child) {
		return child.isChildSelected();
	}

	@Override
	protected void markChild(ModleIndexListSonControllerBean child, boolean selected) {
		child.setChildSelected(selected);
	}
}
