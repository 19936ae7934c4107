/*
 * Fetches one URL over HTTP and stores the response body as a file in a download folder, reporting
 * to a HandleObserver with event 3 on success and event 1 on failure. getConn opens the
 * connection, rewriting the URL for a gateway when HttpAgreement.proxy is set. A WML page is read
 * whole and searched for the real link, and a 302 follows its location; both set isRetry and call
 * restartThread instead of writing a file. Any other 200 body goes to clientInputStream, which
 * writes a temporary file and renames it into place. Cancellation through isCancel is checked at
 * several points, and the request is removed from HttpThreadFactory unless isRetry is set.
 */
package com.PelviRo;

import android.app.Activity;
import android.util.Log;

import com.garratia.httpclient.HttpAgreement;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.httpclient.HttpTool;
import com.garratia.util.CacheTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadConnect extends Connect {
	HandleObserver ho=null;
	public DownloadConnect(Activity context, String savefolder, String savename, String filetype, String url,
			int requesttype, int requestid,HandleObserver ho) {
		super(null, url, requesttype, requestid);
		this.context = context;
		this.ho=ho;
		this.savefolder = savefolder;
		this.savename = savename;
		this.filetype = filetype;
		this.requestid = requestid;
	}
	
	public HandleObserver getHo() {
		return ho;
	}

	public void setHo(HandleObserver ho) {
		this.ho = ho;
	}
	Activity context;

	String savefolder;
	String savename;
	String filetype;
	int requestid;
	
	/**
	 * Replaces the part after the last dot with .tmp, so /d/a.apk becomes /d/a.tmp. With no dot,
	 * substring(0, -1) throws and the path is used unchanged.
	 */
	private String getTemp(String savepath){
		String s;
		try{
			int i=savepath.lastIndexOf(".");
			s=savepath.substring(0, i)+".tmp";
		}
		catch(Exception e){
			s=savepath;
		}
		return s;
	}
	/**
	 * Returns true only when the whole stream was written and renamed; it stores that result in
	 * isCancel and reports event 3. Any failure reports event 1 and returns false.
	 */
	public boolean clientInputStream(InputStream is,String savefolder,String savepath,int index,String cType){
		try{
			File Folder=new File(savefolder);
			if(!Folder.exists()||!Folder.isDirectory()){
				Folder.mkdirs();
			}
			String temppath=getTemp(savepath);
			File file=new File(temppath);
			// The old temp file is deleted first, so the write starts on an empty file instead of
			// overwriting a prefix of stale data.
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			RandomAccessFile rfile=new RandomAccessFile(file,"rwd");
			try{
				byte[] buffer = new byte[1024];
				int offset = 0;
				while((offset = is.read(buffer,0,1024)) != -1) {
					rfile.write(buffer,0,offset);
				}
			}finally{
				rfile.close();
			}
			is.close();
			try{
				// When getTemp fell back to savepath, the data is already in place and no rename
				// is needed.
				if(!temppath.equals(savepath)){
					File file1=new File(savepath);
					if(file1.exists()){
						file1.delete();
					}
					// A failed rename is turned into an exception, so the handler below reports
					// event 1 and returns false.
					if(!file.renameTo(file1)){
						throw new IOException("Rename failed: " + savepath);
					}
				}
			}catch(Exception e){
				if(ho!=null){
					ho.handleEvent(1, savename, requestid);
				}
				isCancel=false;
				return isCancel;
			}
			if(ho!=null){
				ho.handleEvent(3, savename, requestid);
			}
			isCancel=true;
		}
		catch(Exception e){
			if(ho!=null){
				ho.handleEvent(1, savename, requestid);
			}
			e.printStackTrace();
			isCancel=false;
			Log.i("e", e.getMessage());
		}
		return isCancel;
	}
	
	@Override
	protected synchronized void getConn() {
		HttpURLConnection httpConnGet = null;
		boolean hasInputStream=false;
		InputStream is = null;
		boolean hasOutputStream=false;
		OutputStream os = null;
		try{
			StringBuffer sb = new StringBuffer();
			int responseCode;
			String contentType;
			
			String strUrl = url;
			String strHost = "";
			if(HttpAgreement.proxy){
				int post = strUrl.indexOf("http://");
				if(post > -1){
					int postl = strUrl.substring(post + 7).indexOf("/");
					if(postl > -1){
						strHost = strUrl.substring(post + 7, post + 8 + postl -1);
						strUrl = "http://10.0.0.172"+strUrl.substring(post + 8 + postl -1);
					}
					else{
						strHost = strUrl.substring(post + 7);
						strUrl = "http://10.0.0.172";
					}
				}
			}
			// HTML-escaped ampersands are turned back into a plain & before the URL is built.
			strUrl=strUrl.replace("&amp;", "&");
			//检查是否已取消
			if(isCancel){
					HttpThreadFactory.getInstance(context).removeDownload(this);
					return;
				}
			URL url_get = new URL(strUrl);
			httpConnGet = (HttpURLConnection)url_get.openConnection();
			if(HttpAgreement.proxy){
				httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}
			if(isCancel){
				if(httpConnGet!=null){
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}
			if (httpConnGet==null){
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}
			httpConnGet.setConnectTimeout(5 * 1000);
			httpConnGet.setRequestMethod("GET");
			httpConnGet.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			httpConnGet.setRequestProperty("Accept-Language", "zh-CN");
			httpConnGet.setRequestProperty("Referer", strUrl);
			httpConnGet.setRequestProperty("Charset", "UTF-8");
			httpConnGet.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			httpConnGet.setRequestProperty("Connection", "Keep-Alive");
			
			httpConnGet.connect();
			//检查是否已取消
			if(isCancel){
				if(httpConnGet!=null){
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).removeDownload(this);
				return;
			}
			
			responseCode = httpConnGet.getResponseCode();
			contentType = httpConnGet.getHeaderField("Content-Type");
			Log.e("responseCodeqian", responseCode+"this.requestid"+requestid);
			// Only 200 and 302 are handled; any other code is reported as a failure.
			if(responseCode == 200){
				
				is = httpConnGet.getInputStream();
				hasInputStream = true;
				
				// The WML body is read one byte at a time, each byte becoming one char. The
				// ISO8859_1 round trip turns those chars back into the raw bytes so they can be
				// decoded as UTF-8.
				if(contentType!=null && (contentType.indexOf("text/vnd.wap.wml")>-1 || contentType.indexOf("application/vnd.wap.wmlc")>-1)){
					//wml内容视为推送页面，从中解析出真实地址后重新请求
					String data = "";
					while(true){
						//获取wml页面上的所有跳转表单信息
						int ch = is.read();
						if(ch == -1){
							data = new String(sb.toString().getBytes("ISO8859_1"),"UTF-8");
							String surl = checkPushPage(data,url);
							surl=surl.replace("&amp;", "&");
							url = surl;
							// isRetry stops the finally block from removing this request while it
							// restarts with the new url.
							isRetry = true;
							restartThread();
							return;
						}else{
							//检查是否已取消
							if(isCancel){
								is.close();
								if(httpConnGet!=null){
									httpConnGet.disconnect();
								}
								HttpThreadFactory.getInstance(context).removeDownload(this);
								return;
							}
							sb.append((char)ch);
						}
					}
				}else{
					// Empty parts of the name are filled from the response: the folder from
					// CacheTool, the type from Content-Type and the name from HttpTool. A name
					// given by the caller always gets .filetype appended.
					if(savefolder==null||savefolder.equals("")){
						savefolder=CacheTool.getDownloadPath();
						
					}
					if (filetype==null || filetype.equals("")){
						filetype = HttpTool.getFileType(contentType);
					}
					if(savename==null || savename.equals("")){
						savename=HttpTool.getFileName(httpConnGet, filetype);
					}
					else{
						savename=savename+"."+filetype;
					}
					// Folder and name are joined as plain strings, so savefolder must end with a
					// separator.
					String savepath=savefolder+savename;
					// Rejects names that resolve outside the folder, such as one containing ../,
					// before anything is written.
					if(!isInsideFolder(savefolder, savepath)){
						throw new IOException("Save path is outside the download folder: " + savename);
					}
					clientInputStream(is,savefolder,savepath,requestid,contentType);
				}
			}else if(responseCode == 302){
				// A 302 follows its Location header the same way a push page does, through isRetry
				// and restartThread.
				String surl = httpConnGet.getHeaderField("location");
				surl=surl.replace("&amp;", "&");
				url = surl;
				isRetry = true;
				restartThread();
			}else{
				if(ho!=null){
					ho.handleEvent(1, savename, requestid);
				}
			}
			
		}
		catch (Exception e){
			e.printStackTrace();
			if(ho!=null){
				ho.handleEvent(1, savename, requestid);
			}
		//finally里面是释放线程处理
		}finally{
			// isRun is cleared on every exit path, including the early returns and the restart
			// paths.
			isRun = false;
			try{
				if(hasInputStream){
					is.close();
				}
				if(hasOutputStream){
					os.close();
				}
				if(httpConnGet!=null){
					httpConnGet.disconnect();
				}
				System.gc();
			}catch(Exception e2){
				e2.getMessage();
				if(ho!=null){
					ho.handleEvent(1, savename, requestid);
				}
			}
			if(!isRetry){
				HttpThreadFactory.getInstance(context).removeDownload(this);
			}
		}
	}
	
	/**
	 * Compares canonical paths, with a trailing separator added to the base, so /dl/a.apk counts
	 * as inside /dl but /dl2/a.apk does not.
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	public String checkPushPage(String data,String url){
		String[] str = parserUrl(url);
		if(str != null){
			int post = data.indexOf(str[1]);
			if(post > -1){
				int post1 = data.substring(post+1).indexOf("\"");
				if(post1 > -1 ){
					url = str[0] + data.substring(post,post+post1+1);
				}
			}
		}
		return url;
	}
	
	public static String[] parserUrl(String url){
		String[] str = new String[3];
		int poste = url.indexOf("?");
		int post = url.indexOf("http://");
		if(post > -1){
			int postl = url.substring(post + 7).indexOf("/");
			if(postl > -1){
				str[0] = "http://" + url.substring(post + 7, post + 8 + postl -1);
				if(poste < 0){
					str[1] = url.substring(post + 8 + postl -1 );
				}
				else{
					str[1] = url.substring(post + 8 + postl -1,poste);
					str[2] = url.substring(poste );
				}
			}
			else{
				return null;
			}
		}
		else{
			return null;
		}
		return str;
	}
}
