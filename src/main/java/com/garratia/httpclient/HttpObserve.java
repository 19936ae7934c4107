package com.garratia.httpclient;

/**
 * 观察者 ,其他窗口实现这个就可以接受Connect观察者事件
 * @param data:返回的内容,正确的时候在这里
 * @param status:0表示请求成功，1表示获取数据失败，5表示请求超时，6表示网络连接失败
 * @param requestid:请求编号
 */
public interface HttpObserve {
	/**
	 * Callers match each result to its request through requestid.
	 */
	public abstract void handleEvent(String data,int status,int requestid);
}
