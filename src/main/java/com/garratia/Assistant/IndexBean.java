/*
 * Immutable pair of a drawable resource id and a count, set only by the constructor.
 */
package com.garratia.Assistant;

/**
 * 首页功能格：图标与角标数
 */
public class IndexBean {
	private int drawable;
	private int num;

	public IndexBean(int drawable, int num) {
		this.drawable = drawable;
		this.num = num;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getNum() {
		return num;
	}
}
