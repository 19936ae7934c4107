/*
 * Holds one request's URL, post data, type and id, and runs getConn on a background thread;
 * getConn is empty here. startThread starts a thread only while isRun is false. stopthread clears
 * isRun and sets isCancel. restartThread waits on another thread until isRun drops, then calls
 * startThread.
 */
package com.PelviRo;

/**
 * 描述 通信数据
 * 包含变量 连接地址 提交数据 请求类型 请求ID
 */
public class Connect implements Runnable  {
	
	//请求类型 默认为其他类型
	protected int requestId = 0;
	protected int requestType = 0;
	protected String url = null;
	protected String postData = null;
	/**
	 * Volatile so the polling loop in restartThread sees the write made by stopthread.
	 */
	public volatile boolean isRun = false;
	protected boolean isCancel = false;
	
	protected boolean isRetry = false;
	private Thread thread;
	
	public Connect(String postData, String url, int requestType,
			int requestId) {
		super();
		this.url = url;
		this.postData = postData;
		this.requestType = requestType;
		this.requestId = requestId;
	}
	
	public String GetUrl(){
		return url;
	}
	
	public int getRequestID(){
		return requestId;
	}
	
	protected void getConn(){
		
	}
		public  void stopthread() {
		
		isCancel = true;
		isRun = false;
		
	}
	
public  void restartThread() {
		
		// 等待当前线程结束后重新启动
		Thread thread = new Thread() {
			public void run() {
				// Checks every 100 ms until isRun is cleared, for example by stopthread.
				while (isRun) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				if (!isRun) startThread();
			}
		};
		thread.start();
		
	}
public  void startThread() {
		
		if(!isRun){ 
			isRun = true;
			if (thread != null) thread = null;
			thread = new Thread(this);
			thread.start();
		}
	}
	@Override
	public void run() {
		getConn();
	}

}
