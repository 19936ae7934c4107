/*
 * Runs one HTTP request on its own thread and reports the outcome to an HttpObserve. The fields
 * hold the request, and run calls getConn, which does nothing here and is overridden by a subclass
 * to do the network work. startthread, restartthread and stopthread coordinate through the isRun
 * and isCancel flags. clientInputStream turns a response stream into a string and reports it to
 * the observer as status 0 on success or status 1 on failure.
 */
package com.garratia.httpclient;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

public class Connect implements Runnable {
	protected int requesttype;//0 get  1 post
	protected int requestid;//请求编号
	protected String url;
	protected String senddata;
	protected HttpObserve ho;//观察者对象
	private Thread td;
	/**
	 * Volatile because the polling thread created by restartthread reads it while the request
	 * thread clears it.
	 */
	protected volatile boolean isRun=false;//线程是否在执行中
	/**
	 * Set by stopthread to cancel, and also set to true by clientInputStream when a read completes
	 * normally.
	 */
	protected boolean isCancel=false;//线程是否被中断
	protected boolean isRetry=false;
	
	public Connect(String senddata,String url,int requesttype,int requestid,HttpObserve ho) {
		this.ho=ho;
		this.requestid=requestid;
		this.url=url;
		this.senddata=senddata;
		this.requesttype=requesttype;
	}
	
	public int getRequestid() {
		return this.requestid;
	}
	/**
	 * 实现中需注意HttpURLConnection类InputStream的关闭
	 */
	protected void getConn(){
		
	}
	
	
	/*
	 * 通过InputStream来获取输出的字符串,参数为返回的inputstream,请求的ID,content_encoding
	 * content_charset
	 */
	public boolean clientInputStream(InputStream is,int requestid,String cType,String encoding) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader;
			// cType is compared with "gzip", so it carries the content encoding; a null value
			// throws and is reported below as status 1.
			if (cType.equals("gzip")) {
				GZIPInputStream gzin = new GZIPInputStream(is);
				reader = new BufferedReader(new InputStreamReader(gzin, readCharset(encoding)));
			} else {
				reader = new BufferedReader(new InputStreamReader(is, readCharset(encoding)));
			}
			String line;
			// Lines are appended without separators, so line breaks in the body are dropped.
			while (true) {
				line = reader.readLine();
				if (line == null) {
					// 读取完毕
					reader.close();
					isCancel=true;
					break;
				}
				sb.append(line);
				// Cancellation is checked after each line; returning here skips the observer
				// callback.
				if(isCancel) {
					// 被取消时不回调结果
					reader.close();
					return isCancel;
				}
			}

		} catch (Exception e) {
			// Any read or decode failure is reported as status 1, and the method returns false.
			ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
			isCancel=false;
			return isCancel;
		}
		String respStr = sb.toString();
		
		Log.i("**LOG**response**str**", respStr);

		// encoding is the charset taken from Content-Type. For any supported charset but utf-8, the
		// text was read as ISO-8859-1 so every byte is kept, and is now decoded with that charset. If
		// the charset is unknown, the text is kept as read.
		if (encoding != null && !encoding.equalsIgnoreCase("utf-8")) {
			try {
				respStr=new String(respStr.getBytes("ISO-8859-1"),encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		ho.handleEvent(respStr, 0,requestid);
		return isCancel;
	}
	
	
	/**
	 * Picks the reader charset: ISO-8859-1 for a supported charset other than utf-8, such as GBK,
	 * so each byte survives for re-decoding; UTF-8 for null, utf-8, unsupported names, or names
	 * that throw IllegalArgumentException.
	 */
	private static String readCharset(String encoding) {
		try {
			if (encoding != null && !encoding.equalsIgnoreCase("utf-8") && Charset.isSupported(encoding)) {
				return "ISO-8859-1";
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return "UTF-8";
	}
	
	/**
	 * Does not interrupt the thread; it only sets flags that the running code checks.
	 */
	public void stopthread(){
		this.isCancel=true;
		isRun=false;
	}
	
	/**
	 * 重启线程
	 */
	public void restartthread(){
		new Thread(){
			public void run() {
				// Polls every 100 ms until the current run clears isRun, and only then starts a
				// new run.
				while(isRun){
					try {Thread.sleep(100);} catch(Exception e) { e.printStackTrace();}
				}
				if(!isRun) startthread();
			}
		}.start();
	}
	
	/**
	 * 开启线程
	 */
	public synchronized void startthread(){
		// Synchronized with the isRun guard, so a call made while a run is active does nothing.
		if(!isRun){
			isRun=true;
			if(td!=null){
				td=null;
			}
			td=new Thread(this);
			td.start();	
		}
			
	}
	
	public HttpObserve getHo() {
		return ho;
	}

	public void setHo(HttpObserve ho) {
		this.ho = ho;
	}

	public void run() {
		getConn();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}	
}
