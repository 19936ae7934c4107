/*
 * Base runnable for one chat upload: it holds the request details, runs getConn on its own thread
 * and turns a response stream into an observer event. Subclasses override getConn to send the
 * request and pass the body to clientInputStream. isRun keeps startthread from launching a second
 * thread while it is set. isCancel can be set from other threads through stopthread or setCancel
 * and is polled while the response is read.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.util.Log;

import com.garratia.im.ChatEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/*
 * HTTP请求
 */
public class UploadTempConnect implements Runnable{

	protected Context context;
	protected String filetype;
	protected File file;
	/**
	 * The constructor always overwrites this default with its url argument.
	 */
	protected String url="http://upload.example/SunInterface/uploadChatFileAction.do" ;
	public int getRequestid() {
		return requestid;
	}
	protected volatile boolean isRun=false;//是否运行
	protected volatile boolean isCancel=false; 
	protected boolean isRetry=false;	
	protected UploadObserve ho;
	protected int requestid;
	
	protected String username;
	protected String touser;
	protected String guid;
	protected String filepath;
	protected ChatEntity bean;
	
	public UploadTempConnect(Context context,ChatEntity bean,String url,String username,String touser,String guid,File file,
			String filetype,int requestid,String filepath, UploadObserve ho){
		this.ho=ho;
		this.url = url;
		this.requestid=requestid;
		this.guid=guid;
		this.file=file;
		this.username=username;
		this.touser=touser;
		this.context=context;
		this.filetype=filetype;
		this.filepath=filepath;
		this.bean=bean;
	}
	protected void getConn(){
		
	}
	/**
	 * Reads the body line by line, dropping the line breaks, and reports the joined text with flag
	 * 0. It returns true after a full read, or after a cancel mid-read, which sends no event. It
	 * returns false after an exception, which is reported with flag 1.
	 */
	public boolean clientInputStream(InputStream is,int index,String cType){
		StringBuffer sb = new StringBuffer();;
		try{
			BufferedReader in;
		if (cType.equals("gzip")) {
			in = new BufferedReader(new InputStreamReader(new GZIPInputStream(is), "utf-8"));
		} else {
			in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		}
		  String line = null;
		  while ((line = in.readLine()) != null) {  
			   sb.append(line);
			   if(isCancel){
				   in.close();
				   return isCancel;
			   }
		  }  
		  in.close();
		  // After a successful read, isCancel is set to true, so both the return value and
		  // isCancel() report true.
		  isCancel=true;
	}catch(Exception e){
			if(ho!=null){
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1,index,guid,filepath);
			}
			isCancel=false;
			Log.w("**LOG**response**str**", "获取数据失败，请稍候再试!"+"Exception");
			e.printStackTrace();
			return isCancel;
		}
		if(ho!=null){
			ho.handleEvent(sb.toString(), bean, 0,index,guid,filepath);
		}
		return isCancel;
	}
	public void stopthread(){
		isCancel=true;
		isRun=false;
	}
	/**
	 * A helper thread polls every 100 ms until the current run has cleared isRun, then calls
	 * startthread.
	 */
	public void restartthread(){	 
    	new Thread(){
    		public void run(){
    			while (isRun) {
    				try {
    					Thread.sleep(100);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			if (!isRun) {
    				startthread();
    			}
    		};
    	}.start();
	}
	private Thread td;
	/**
	 * Because the method is synchronized, the isRun test and set are atomic, so two callers cannot
	 * both start a thread while isRun is false.
	 */
	public synchronized void startthread(){
		if(!isRun){
			isRun=true;
			if (td != null) {
				td = null;
			}
			td = new Thread(this);
			td.start();
		}
	}
	public UploadObserve getHo() {
		return ho;
	}
	public void setHo(UploadObserve ho) {
		this.ho = ho;
	}
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The finally clears isRun even if getConn throws, so startthread can run the request
		// again.
		try {
			getConn();
		} finally {
			isRun=false;
		}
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
