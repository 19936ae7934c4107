/*
 * The same selection adapter as DataHolder, but for personnel check categories. A
 * CheckTypeListBean is the group and its getComList entries are the CheckTypeBean children.
 * Selection lives in each bean's group or child selected flag.
 */
package com.garratia.sun.module.cloudcheck.utils;

import com.garratia.sun.module.cloudcheck.Bean.CheckTypeBean;
import com.garratia.sun.module.cloudcheck.Bean.CheckTypeListBean;

import java.util.List;

/**
 * 人员检查类别（类别-人员类型）的勾选数据
 */
public class PersonelDataHolder extends CheckDataHolder<CheckTypeListBean, CheckTypeBean> {
	@Override
	protected List<CheckTypeBean> children(CheckTypeListBean group) {
		return group.getComList();
	}

	@Override
	protected void markGroup(CheckTypeListBean group, boolean selected) {
		group.setGroupSelected(selected);
	}

	@Override
	protected boolean isMarked(CheckTypeBean child) {
		return child.isChildSelected();
	}

	@Override
	protected void markChild(CheckTypeBean child, boolean selected) {
		child.setChildSelected(selected);
	}
}
