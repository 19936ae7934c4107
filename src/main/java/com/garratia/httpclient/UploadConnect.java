/*
 * Runs a network request on its own thread and turns a text response into a callback on the
 * HttpObserve held in ho. startthread wraps the object in a Thread whose run calls getConn, which
 * is empty here so that subclasses supply the request and pass the response stream to
 * clientInputStream. isCancel and isRun are shared between the caller's thread and the worker:
 * stopthread sets both to halt work, and restartthread waits for isRun to drop before starting
 * again.
 */
package com.garratia.httpclient;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * 链接上传基类
 */

public class UploadConnect implements Runnable {
	//请求发送的数据
	protected String senddata;
	protected int requestid;
	//请求连接地址
	protected String url;
	//异步接口
	protected HttpObserve ho;
	protected Bitmap file;
	protected boolean isRun=false;
	//记录连接是否被停止
	protected boolean isCancel=false;
	private Thread td;
	//判断是否需要重试
	protected boolean isRetry=false;
	
	public UploadConnect(String senddata,String url, Bitmap file,
			int requestid,HttpObserve ho) {
		this.ho=ho;
		this.requestid=requestid;
		this.url=url;
		this.senddata=senddata;
		this.file=file;
	}

	public int getRequestid() {
		return requestid;
	}
	

	protected void getConn() {
		
	}
	
	/**
	 * Lines are joined without their line breaks, so a body of "a\nb" reaches the observer as
	 * "ab"; the result is true after a full read or a cancel and false after a read error.
	 */
	public boolean clientInputStream(InputStream inp,int requestid,String contentEncoding) {
		BufferedReader buffread = null;
		String str = "";
		StringBuffer sb = new StringBuffer();
		try{
			//进行是否为GZIP解码处理
			if(contentEncoding.equals("gzip")){
				buffread = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(inp),"utf-8"));
			}else{
				buffread = new BufferedReader(new InputStreamReader(inp,"UTF-8"));
			}
			while ((str = buffread.readLine()) != null) {
				sb.append(str);
				//检测连接是否被停止，停止时不回调结果
				if(isCancel){
					buffread.close();
					return isCancel;
				}
			}
			buffread.close();
			// Setting isCancel here makes a finished read return true, the same value a cancelled
			// read returns.
			isCancel=true;
		}catch(Exception e){
			ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
			isCancel = false;
			Log.i("**LOG**response**str**","获取数据失败，请稍候再试!Exception");
			return isCancel;
		}
		ho.handleEvent(sb.toString(), 0, requestid);
		Log.i("**LOG**response**str**",sb.toString());
		return isCancel;
	}
	
	
	public void stopthread(){
		isCancel=true;
		isRun=false;
	}
	
	public void restartthread(){
		new Thread(){
			public void run() {
				// Checks every 100 ms and only calls startthread once the running request has
				// cleared isRun.
				while(isRun){
					try{
						Thread.sleep(100);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(!isRun){
					startthread();
				}
			};
		}.start();
	}
	
	public void startthread(){
		if(!isRun){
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

	@Override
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
