// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 一个请求的句柄: 取消、暂停、继续。工作线程在读写之间调用 waitWhilePaused()。
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public abstract class HttpHandler<T> implements Runnable {

	private volatile boolean cancelled;
	private boolean paused;
	/** 正在进行的连接, 取消时断开以结束阻塞的读写 */
	protected volatile HttpURLConnection connection;

	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	protected synchronized void waitWhilePaused() throws InterruptedException {
		while (paused && !cancelled) {
			wait();
		}
	}
}
