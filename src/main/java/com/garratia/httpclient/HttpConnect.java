/*
 * Sends the GET or POST request described by Connect through HttpURLConnection and reports the
 * result to the observer. On a WAP network it rewrites the URL to go through a proxy host and
 * sends the real host in X-Online-Host. A 200 response is either decoded by clientInputStream or,
 * for WML pages, turned into a new URL. That new URL, or a 302 location, is followed by
 * restartthread. Cancellation is checked at several points, and the finally block releases streams
 * and removes the request from HttpThreadFactory unless a retry was scheduled.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpConnect extends Connect {
	/**
	 * Decided once at construction, so a network change does not affect an existing object.
	 */
	private boolean iswap=false;
	private Context context;

	public HttpConnect(Context context,String senddata,String url,int requesttype,int requestid,HttpObserve ho) {
		super(senddata,url,requesttype,requestid,ho);
		this.context=context;
		iswap=HttpTool.IsWapNet(context);
	}
	
	
	/**
	 * 通过HttpURLConnection发送请求，结果通过观察者回调
	 */
	protected void getConn() {
		InputStream is = null;//数据输入流
		HttpURLConnection httpConnGet = null;//连接
		OutputStream os = null;//数据输出流
		
		try{
			StringBuffer sb = new StringBuffer();
			String name="";
			String u=url;
			String sendstr= senddata;
			// isRetry is reset at the start of every run, including runs started by
			// restartthread. isCancel is kept so a cancel made before the run starts still applies.
			// isRun stays true until finally has read isRetry, so restartthread waits for it.
			isRetry=false;isRun=true;
			if(iswap){
				// WAP网络下通过代理访问，原主机放入X-Online-Host
				int n=   u.indexOf("http://");
				if(n>-1){
					int s=u.substring(n+7).indexOf("/");
					if(s>-1){
						name=u.substring(n+7,n+8+s-1);
						u="http://10.0.0.172"+u.substring(n+8+s-1);
					}else{
						name=u.substring(n+7);
						u="http://10.0.0.172";
					}	
				}
			}
			// Ampersands written as "&amp;" are turned back into "&" before the URL is opened.
			u=HttpTool.replaceString(u, "&amp;", "&");
			
			// Each early return still passes through finally, which closes resources and, since
			// isRetry is false here, removes the request.
			if(isCancel) {
				HttpThreadFactory.getInstance(context).removeHttp(this);
				return;
			}
			httpConnGet = (HttpURLConnection) new URL(u).openConnection();
			if(iswap) httpConnGet.setRequestProperty("X-Online-Host", name);
			if(isCancel) {
				if (httpConnGet != null) httpConnGet.disconnect();
				HttpThreadFactory.getInstance(context).removeHttp(this);
				return;
			}
			if(httpConnGet==null){
				HttpThreadFactory.getInstance(context).removeHttp(this);
				return;
			}
			if(this.requesttype==1){
				httpConnGet.setRequestMethod("POST");		
			}else{
				httpConnGet.setRequestMethod("GET");
			}
			// 设置http头参数
			httpConnGet.setRequestProperty("User-Agent",
					"Mozilla/5.0 (MOT-XT800/TITA_M2_15.13.0;U;Android/2.1.1;480*854;CTC/2.0) AppleWebkit/528.5+(KHTML,like Gecko) Version/3.1.2 Mo");
			// Sent on every request, whatever requesttype is.
			httpConnGet.setRequestProperty("x-method", "POST");
			// 设置超时时间
			httpConnGet.setConnectTimeout(30000);
			httpConnGet.setReadTimeout(30000);
			//增加Accept-Language参数
			httpConnGet.addRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			
			httpConnGet.setRequestProperty("Accept-Charset", "utf-8");
			
			// With no network, status 6 is reported and finally still cleans up.
			if(!HttpTool.checkNetwork(context)){
				ho.handleEvent("网络连接失败，请检查您的网络设置", 6,requestid);
				Log.i("**LOG**response**str**","未检测到网络");
				return;
			}
			

			// SDK 8以下关闭keep-alive
			if(Integer.parseInt(Build.VERSION.SDK)<8){ 
				System.setProperty("http.keepAlive", "false");
			}
			
			// A null or empty body writes no bytes, but the output stream is still opened, flushed
			// and closed.
			if (this.requesttype == 1){
					httpConnGet.setRequestMethod("POST");
					httpConnGet.setDoInput(true);
		            httpConnGet.setDoOutput(true);
		            httpConnGet.setRequestProperty("Charset", "UTF-8");

		            os = httpConnGet.getOutputStream();
		            if(sendstr!=null){
		            	if(!sendstr.equals("")){
		            		os.write(sendstr.getBytes("UTF-8"));
		            	}
		            }        
		            os.flush();
		            os.close();              
			}
			
			if(isCancel) {
				if (httpConnGet != null) httpConnGet.disconnect();
				HttpThreadFactory.getInstance(context).removeHttp(this);
				return;
			}
			// 获取status code
			int code = 0;
			try {
				
				// getResponseCode sends the request; a timeout here is reported as status 5, and
				// any other error as status 1.
				code = httpConnGet.getResponseCode();
			} catch (SocketTimeoutException e) {
				ho.handleEvent("请求超时，请稍候再试", 5,requestid);
				Log.i("**LOG**response**str**","SocketTimeoutException");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
				Log.i("**LOG**response**str**","Exception");
				return;
			}
			
			// 获取Content-Type
			String cType = httpConnGet.getHeaderField("Content-Type");
			// 判断是否gzip压缩
			String content_encoding= httpConnGet.getHeaderField("Content-Encoding")==null?"":httpConnGet.getHeaderField("Content-Encoding");
			// 判断主机编码
			String content_charset = cType==null?null:cType.contains("=") ? cType.substring(cType.indexOf("=") + 1) : null;
			Log.i("tag", "--------------------:" + cType + ":" + content_charset);
			// 读取内容
			if (code == 200) {

				// 读取服务器返回的数据
				is = httpConnGet.getInputStream();//inputstream

				if (cType != null && (cType.indexOf("text/vnd.wap.wml") > -1||cType.indexOf("application/vnd.wap.wmlc") > -1)) {
					
						int by=-1;
						while((by=is.read())!=-1){
							if(isCancel) {
								is.close();
								if (httpConnGet != null) httpConnGet.disconnect();
								HttpThreadFactory.getInstance(context).removeHttp(this);
								return;
							}
								
							sb.append((char)by);
						}
						// Each byte was stored as one char, so the ISO-8859-1 round trip rebuilds
						// the bytes, which are then decoded as UTF-8.
						String page = new String(sb.toString().getBytes("ISO8859_1"),"UTF-8");
						String surl = HttpTool.checkPushPage(page,url);
						surl = HttpTool.replaceString(surl, "&amp;", "&");
						url=surl;
						// Marks a retry so finally keeps this object registered while
						// restartthread runs again with the new url.
						isRetry=true;
						restartthread();
						
					
				} else {
				   // The content encoding goes in as cType and the charset as encoding, matching
				   // clientInputStream's order.
				   clientInputStream(is, requestid, content_encoding,content_charset);
				}

			} else if (code == 302) {// 302重定向
				// The Location header becomes the new url, and the request is run again.
				String surl = httpConnGet.getHeaderField("location");
				Log.e(getClass().getName(), "url5");
				surl = HttpTool.replaceString(surl, "&amp;", "&");
				url=surl;
				isRetry=true;
				restartthread();
			} else {
				// Any code other than 200 or 302 is reported as status 1.
				ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
				Log.i("**LOG**response**str**","无法正确获得数据, responseCode="+code);
			}

		}catch (SocketTimeoutException e) {
			if(ho!=null){
				ho.handleEvent("请求超时，请稍候再试", 5,requestid);
				Log.i("**LOG**response**str**","SocketTimeoutException");
			}
		} catch (ProtocolException e) {
			if(ho!=null){
				ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
				Log.i("**LOG**response**str**","ProtocolException");
			}
		}catch (MalformedURLException e) {
			if(ho!=null){
				ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
				Log.i("**LOG**response**str**","MalformedURLException");
			}
		} catch (IOException e) {
			if(ho!=null){
				ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
				Log.i("**LOG**response**str**","IOException");
			}
		}catch (Exception e) {
			if(ho!=null){
				ho.handleEvent("获取数据失败，请稍候再试!", 1,requestid);
				Log.i("**LOG**response**str**","Exception");
			}
		}finally{
			
			// Read before clearing isRun: after that, restartthread may start a new run, which
			// resets isRetry, and reading it later could remove a request that is still active.
			boolean retried=isRetry;
			isRun=false;
			
			try {
				if (is != null) is.close();
				if(os!=null) os.close();
				if (httpConnGet != null) httpConnGet.disconnect();
				System.gc();
			} catch (Exception e) {
				e.getMessage();
			}
			// Only finished or failed requests are removed; a scheduled retry keeps its
			// registration.
			if(!retried) HttpThreadFactory.getInstance(context).removeHttp(this);
		}
	}


}
