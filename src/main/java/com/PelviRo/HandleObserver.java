/*
 * Callback carrying an event code, its URL and an HTTP status.
 */
package com.PelviRo;

public interface HandleObserver {

	//观察者事件
	public void handleEvent(int event,String url,int httpReturnState);
	
}
