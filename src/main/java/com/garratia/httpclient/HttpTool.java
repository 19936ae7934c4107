/*
 * Static network helpers that each work on their own. They check connectivity through
 * ConnectivityManager, probe a fixed host over HttpURLConnection, and rebuild a push-page link
 * from URL parts. They also name and type downloaded files, and spot a session-timeout reply,
 * keeping its tip in sessionTimeOutTip. Most of them catch exceptions and return a default: false,
 * the input, or a generated name.
 */
package com.garratia.httpclient;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garratia.util.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HttpTool {
	/**
	 * Set by isSessionTimeOut when a timeout reply is seen, and reset to empty otherwise.
	 */
	public static String sessionTimeOutTip = "";
	
	/**
	 * 检查网络
	 */
	public static boolean checkNetwork(Context context) {
		// True only when an active network exists, reports connected and is in state CONNECTED; a
		// null context or any exception gives false.
		boolean isConnected = false;
		if (context != null) {
			try {

				ConnectivityManager mConnMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnMgr != null) {
					NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();
					if (aActiveInfo != null && aActiveInfo.isConnected()) {
						if(aActiveInfo.getState() == NetworkInfo.State.CONNECTED){
							isConnected = true;
						}
					}
				}
			} catch (Exception e) {

			}

		}
		return isConnected;
	}
	
	/**
	 * Sends a GET with 20-second timeouts. On a WAP network it goes to another address, with
	 * X-Online-Host naming the real host. A failure while setting up returns false, and only a 200
	 * response gives true.
	 */
	public static boolean isconnectBaidu(Context context) {
		boolean flag = false;
		HttpURLConnection httpConnGet = null;
		boolean iswap = false; 
		String strUrl = "http://3g.baidu.com";
		if(IsWapNet(context)){
			iswap = true;
			strUrl = "http://10.0.0.172";
		}
		try {
			URL url = new URL(strUrl); 
			httpConnGet = (HttpURLConnection) url.openConnection();
			if(iswap){
				httpConnGet.setRequestProperty("X-Online-Host", "3g.baidu.com");
			}
			httpConnGet.setRequestMethod("GET");
			httpConnGet.setRequestProperty("User-Agent", "Mozilla/5.0 (MOT-XT800/TITA_M2_15.13.0;U;Android/2.1.1;480*854;CTC/2.0) AppleWebkit/528.5+(KHTML,like Gecko) Version/3.1.2 Mo");
			httpConnGet.setConnectTimeout(20000);
			httpConnGet.setReadTimeout(20000);
			httpConnGet.setRequestProperty("Accept", "*/*");
			httpConnGet.setRequestProperty("Accept-Charset", "utf-8");
		} catch (Exception e) {
			try {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				System.gc();
			} catch (Exception e1) {
			}
			return flag;
		}
		try {
			if (httpConnGet.getResponseCode() == HttpURLConnection.HTTP_OK) {
				flag = true;
			}
		} catch (Exception e) {

		} finally {
			httpConnGet.disconnect();
		}
		return flag;
	}
	public static String getGatewayPushURL(String data,String url) {
		String result;
		result = HttpTool.replaceString(HttpTool.checkPushPage(data,url),
				"&amp;", "&");
		return result;
	}
	
	
	public static String checkPushPage(String data,String url){
		String urls[] = null;
		urls = parserUrl(url);
		if(urls!=null){
			int p1 = data.indexOf(urls[1]);
			if(p1>-1){
				String temp = data.substring(p1+1);
				int p2 = temp.indexOf("\"");
				if(p2>-1){
					temp = data.substring(p1,p1+p2+1);
					url = urls[0]+temp;
				}
			}
		}
		return url;
	}
	
	public static String[] parserUrl(String url){
		String[] paramstr = new String[3];
		int nindex = url.indexOf("?");
		
		int nstart = url.indexOf("http://");
		if(nstart>-1){
			String temp = url.substring(nstart+7);
			int nindex2 = temp.indexOf("/");
			if(nindex2>-1){
				paramstr[0] = "http://"+url.substring(nstart+7,nstart+8+nindex2-1);
				if(nindex<0){
					paramstr[1] = url.substring(nstart+8+nindex2-1);
				}else{
					paramstr[1] = url.substring(nstart+8+nindex2-1,nindex);
					paramstr[2] = url.substring(nindex);
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
		return paramstr;
	}
	public static boolean isEmpty(String tmpvalue) {
		boolean bool = false;
		if ((tmpvalue == null) || ("null".equals(tmpvalue))
				|| ("".equals(tmpvalue) || ("null null".equals(tmpvalue)))) {
			bool = true;
		}

		return bool;
	}
	
	public static String replaceString(String source, String oldStr,
			String newStr) {
		// The search restarts from index 0 after each replacement, so the equal-strings check
		// stops an endless loop where newStr equals oldStr.
		if ((!isEmpty(source)) && (!isEmpty(oldStr)) && (!oldStr.equals(newStr))) {
			StringBuffer temp = new StringBuffer(source);
			int post = temp.toString().indexOf(oldStr);
			while (post > -1) {
				temp.delete(post, oldStr.length() + post);
				temp.insert(post, newStr);
				post = temp.toString().indexOf(oldStr);
			}
			source = temp.toString();
		}
		return source;
	}
	
	/**
	 * Takes the active network's extra info, lowercases it and cuts it at a colon found past index
	 * 1; it is WAP if what remains ends in "wap". No active network throws, which is caught and
	 * gives false.
	 */
	public static boolean IsWapNet(Context context) {
		boolean isWap = false;
		if (context != null) {
			ConnectivityManager connectivityManager = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE));
			try {
				String wapinfo = connectivityManager.getActiveNetworkInfo()
						.getExtraInfo();
				wapinfo = StringUtil.toLowerCase(wapinfo);
				int i = wapinfo.indexOf(":");
				if (i > 1) {
					wapinfo = wapinfo.substring(0, i);
				}
				if (wapinfo.endsWith("wap")) {
					isWap = true;
				}
			} catch (Exception e) {

			}
		}
		return isWap;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		return activeNetworkInfo != null ? activeNetworkInfo.isAvailable()
				: false;
	}
	
	/**
	 * 获取网络类型
	 * @return
	 */
	public static boolean IsWiFiNet(Activity context) {
		boolean wifiOpen = false;
		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo localNetInfo = connectivityManager.getActiveNetworkInfo();

		if (localNetInfo != null) {
			int netType = localNetInfo.getType();

			// Any type other than mobile counts as true.
			wifiOpen = netType == ConnectivityManager.TYPE_MOBILE ? false: true;
		}

		return wifiOpen;
	}
	
	/**
	 * Uses the text after the last slash of the content-location header. A slash at index 0 or
	 * below, a missing header or any exception gives a random UUID plus "." and filetype.
	 */
	public static String getFileName(HttpURLConnection conn,String filetype) { 
		try{
			String contentdisposition = conn.getHeaderField("content-location");		     
			int i = contentdisposition.lastIndexOf("/");
			if(i>=1){
				return contentdisposition.substring(i+1);//新建的文件名
			}else{
				return UUID.randomUUID().toString()+"."+filetype;//新建的文件名
			}
		}catch(Exception e){}
		return UUID.randomUUID().toString()+"."+filetype;//新建的文件名
    }
	
	
	/**
	 * Reverse lookup: matches column 1 of the MIME table and returns column 0; no match or a null
	 * contentType gives ".tmp".
	 */
	public static String getFileType(String contentType){
		try{
			for(int i=0,length = HttpAgreement.MIME_MapTable.length;i<length;i++){
				if(contentType.equals(HttpAgreement.MIME_MapTable[i][1])){
					return HttpAgreement.MIME_MapTable[i][0];
				}
			}
		}catch(Exception e){}
		return ".tmp";
	}

	/**
	 * 判断是否连接超时,是超时返回true，不是超时返回false
	 * 
	 * @param msg
	 * @return
	 */
	public static boolean isSessionTimeOut(String msg) {
		// Takes the text between the code tags, and when it is "202" stores the text between the
		// tip tags as the timeout tip.
		boolean timeOut = false;
		String code = "";
		if(msg.indexOf("<code>")!=-1){
			code = msg.substring(
			msg.indexOf("<code>") + "<code>".length(),
			msg.indexOf("</code>"));
		}
		if (code.equals("202")) {
			HttpTool.sessionTimeOutTip = msg.substring(
					msg.indexOf("<tip>") + "<tip>".length(),
					msg.indexOf("</tip>"));
			timeOut = true;
		} else {
			HttpTool.sessionTimeOutTip = "";
		}
		return timeOut;
	}

	/**
	 * 判断是否连接超时,是超时返回true，不是超时返回false
	 * 
	 * @param is
	 * @return
	 */
	public static boolean isSessionTimeOut(InputStream is) {
		String content = "";
		StringBuffer sb = new StringBuffer();
		int ch;
		try {
			// Each byte becomes one char, and the ISO8859_1 round trip then restores the raw bytes
			// so they can be decoded as UTF-8.
			while ((ch = is.read()) != -1) {
				sb.append((char) ch);
			}
			content = new String(sb.toString().getBytes("ISO8859_1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return HttpTool.isSessionTimeOut(content);
	}
}
