package com.garratia.components;

/**
 * 联系人功能的回调接口<br>
 *
 */
public interface ContactDataCallBack {

	/**
	 * 搜索结果发生变化的时候调用 
	 */
	public void onSearchResultUpdate();
}
