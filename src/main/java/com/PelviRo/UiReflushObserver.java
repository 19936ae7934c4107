package com.PelviRo;

/*
 * UI刷新置命令的接口
 */
public interface UiReflushObserver {
	/*
	 * 通知界面刷新，result表示刷新类型
	 */
	public void onUiReflush(int result);
}
