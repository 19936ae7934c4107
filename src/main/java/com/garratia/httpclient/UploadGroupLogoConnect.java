/*
 * Uploads one file to a server as a single multipart/form-data part and sends guid, username,
 * filename, groupId and filetype as request headers. It runs on the worker thread that the base
 * class's startthread creates, since run calls the getConn override here. A file that BitmapTool
 * does not classify as an image is streamed as is, with progress callbacks. An image is downscaled
 * and re-encoded as JPEG at quality 40. A 200 response body goes to the inherited
 * clientInputStream, which reports it with flag 0; failures report flag 1, 5 or 6, and the finally
 * block removes the guid entry from the factory's upload map.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.garratia.im.ChatEntity;
import com.garratia.sun.common.BitmapTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UploadGroupLogoConnect extends UploadTempConnect {
     private String groupid;
     /**
      * Multipart framing: a part opens with "--" + boundary + CRLF, and the body closes with "--"
      * + boundary + "--" + CRLF. The boundary must match the one declared in the Content-Type
      * header.
      */
     private static final String twoHyphens = "--";
     private static final String boundary = "******";
     private static final String end = "\r\n";
     
	public UploadGroupLogoConnect(Context context,ChatEntity bean,String url, String username, String touser, String guid, File file,
			String filetype, int requestid, String filepath,UploadObserve ho,String groupid) {
		super(context,bean, url, username, touser, guid, file, filetype, requestid, filepath,ho);
		this.groupid=groupid;
	}
	protected void getConn(){
		HttpURLConnection httpConnGet = null;
		int flag=0;
		InputStream is=null;
		OutputStream os=null;
		try{
			String host="";
			String strUrl=url;
			// Resets the flags left by an earlier attempt so a restarted upload is not cancelled
			// at once. stopthread can still set isCancel from another thread, and the checks below
			// pick that up.
			isCancel=false;
			isRetry=false;
			boolean iswap=false;//true-cmwap
			if(iswap){
				int post=url.indexOf("http://");
				if(post>-1){
					int postl=url.substring(post+7).indexOf("/");
					if(postl>-1){
						host=url.substring(post+7,post+7+postl+1-1);
						strUrl="http://10.0.0.172"+url.substring(post+7+postl+1-1);
					}
					else{
						host=url.substring(post+7);
						strUrl="http://10.0.0.172";
					}
				}
			}
			strUrl=HttpTool.replaceString(strUrl, "&amp;", "&");//将“&amp;”替换为“&”
			if(isCancel){
				return;
			}
			URL url1 = new URL(strUrl);
			httpConnGet = (HttpURLConnection) url1.openConnection();
			if(iswap){
				httpConnGet.setRequestProperty("X-Online-Host",host);
			}
			if(isCancel){
				if(httpConnGet!=null){
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);//不能移到finally
				return;
			}
			if(httpConnGet==null){
				HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);//不能移到finally
				return;
			}
			httpConnGet.setRequestProperty("Content-Type", "multipart/form-data;");  
			 httpConnGet.setRequestProperty("Charsert", "UTF-8");
			 httpConnGet.setDoOutput(true);//当需要传回数据到服务器/上传数据时将其设定为true,默认false,若用get方式来取数据，无需设定  
			 httpConnGet.setDoInput(true);//将connection用于输入,不需要从connection读取响应信息,false
			 httpConnGet.setUseCaches(false);//禁止cache
			 httpConnGet.setRequestMethod("POST");
			 httpConnGet.setConnectTimeout(1000 * 20);
			 httpConnGet.setReadTimeout(1000 * 30);
			 //获得代码指示此客户端是否可以处理的内容类型，“*/*” 表示任何类型
			 httpConnGet.setRequestProperty("Accept", "*/*");
			 httpConnGet.setRequestProperty("Accept-Charset", "utf-8");
			 httpConnGet.setDoInput(true);
			 httpConnGet.setDoOutput(true);//将connection用于输出（即上传/发送数据）
			 httpConnGet.setUseCaches(false);//禁止cache
			 httpConnGet.setRequestMethod("POST");//设置http连接请求方式
			 httpConnGet.setRequestProperty("Connection", "Keep-Alive");//表明http请求处理结束连接不关闭
			 httpConnGet.setRequestProperty("Charset", "UTF-8");//设置request消息体编码
			 // setRequestProperty replaces the earlier Content-Type with one that carries the
			 // boundary used by the body.
			 httpConnGet.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);//内容类型
			 httpConnGet.setRequestProperty("guid", guid);
			 httpConnGet.setRequestProperty("username", username);
			 httpConnGet.setRequestProperty("filename", file.getName());
			 httpConnGet.setRequestProperty("groupId", groupid);
			 httpConnGet.setRequestProperty("filetype", filetype);
			 httpConnGet.setRequestProperty("Garratia-Encoding", "gzip");
			 // When no network is detected, the observer gets flag 6 and nothing is sent. The
			 // finally block still clears the upload map entry.
			 if(!HttpTool.checkNetwork(context)){
					ho.handleEvent("网络连接失败，请检查您的网络设置", bean, 6, requestid,guid,filepath);
					Log.i("**LOG**response**str**", "未检测到网络");
				}
				else{
					// Build.VERSION.SDK is parsed as an int. Below API level 8, keep-alive is
					// turned off for the whole process.
					if (Integer.parseInt(Build.VERSION.SDK) < 8) {
						System.setProperty("http.keepAlive", "false");
					}
					
					DataOutputStream dos = new DataOutputStream(
							httpConnGet.getOutputStream());
				  dos.writeBytes(twoHyphens + boundary + end);
				  // The header line is encoded as UTF-8 bytes because writeBytes keeps only the
				  // low byte of each char, which would garble non-ASCII file names.
				  dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end).getBytes("UTF-8"));
				  dos.writeBytes(end);
				  
				  //非图片原样上传，图片压缩后提交
				  if(!BitmapTool.isImage(BitmapTool.getFileType(file.getAbsolutePath()))){		
					  FileInputStream fis = new FileInputStream(file);
					  byte[] buffer = new byte[1024*10];
					  int count = 0;
					  int toalsizes=0;
					  // Progress is bytes sent against this total. For a 25600-byte file, full
					  // 10240-byte reads give callbacks at 10240, 20480 and 25600.
					  int length=(int)file.length();
					  Log.e(UploadGroupLogoConnect.class.getName(), "上传文件" +file.getName()+" "+length);
					  try{
					  while ((count = fis.read(buffer)) != -1) {
						  	dos.write(buffer, 0, count);
						  	
					  	toalsizes+=count;
					  	ho.progress(toalsizes, length);
					  }//end while
					  }finally{
					  // Closing in finally releases the file even when a write to the connection
					  // throws.
					  fis.close();	
					  }
				  }else{
					  // Images get no progress callbacks. The logged size is row bytes times
					  // height of the decoded bitmap, not the size of the compressed JPEG.
					  Bitmap bm=BitmapTool.getSmallBitmap(file.getAbsolutePath());
					  bm.compress(Bitmap.CompressFormat.JPEG, 40, dos);
					  Log.e(UploadGroupLogoConnect.class.getName(), "上传图片" +file.getName()+" "+bm.getRowBytes()*bm.getHeight());
				  }
				  // The CRLF ends the part data, and the closing delimiter's trailing "--" marks
				  // the end of the multipart body.
				  dos.writeBytes(end);
				  dos.writeBytes(twoHyphens + boundary + twoHyphens + end); 
				  dos.flush();
				  // A cancel that arrives during the upload drops the connection before the
				  // response is read, so no observer event is sent.
				  if(isCancel){
						if(httpConnGet!=null){
							httpConnGet.disconnect();
						}
						return;
					}
				   int responseCode;
				  try{
				    // Waiting for the status is where the 30-second read timeout applies. Each
				    // failure here reports to the observer and returns, and the outer finally does
				    // the cleanup.
				    responseCode = httpConnGet.getResponseCode();
				  }catch(SocketTimeoutException e){
					  ho.handleEvent("请求超时，请稍候再试", bean, 5, requestid,guid,filepath);
					  Log.i("**LOG**response**str**", "SocketTimeoutException");
					  return;
				  }catch(OutOfMemoryError e){
					  ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid,guid,filepath);
					  Log.i("**LOG**response**str**", "OutOfMemoryError");
					  
					  return;
				  }catch(Exception e){
					  ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid,guid,filepath);
					  Log.i("**LOG**response**str**", "Exception");
					  return;
				  }
				  // An empty string means the response had no Content-Encoding header, and
				  // clientInputStream then reads plain UTF-8. Only the exact value "gzip" selects
				  // decompression.
				  String contentEncoding="";
					if (httpConnGet.getHeaderField("Content-Encoding") != null) {
						contentEncoding = httpConnGet.getHeaderField("Content-Encoding");
					}
					if (responseCode == 200) {
					    is = httpConnGet.getInputStream();
					    	clientInputStream(is,requestid,contentEncoding);
					}
					else {
						ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid,guid,filepath);
						Log.i("**LOG**response**str**", "无法正确获得数据, responseCode="+responseCode);
					}	
				}
		}catch(SocketTimeoutException e){
			// These handlers catch failures outside the response-code step, such as opening the
			// output stream or writing the body. They send nothing when no observer is set.
			if(ho!=null){
				ho.handleEvent("请求超时，请稍候再试", bean, 5, requestid,guid,filepath);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
			}
		}catch(Exception e){
			if(ho!=null){
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid,guid,filepath);
				Log.i("**LOG**response**str**", "Exception");
			}
		}finally{
			// isRun is also cleared here so that restartthread's wait loop can end as soon as
			// getConn returns.
			isRun=false;
			HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
			try{
				if(is!=null){
				   is.close();
				}
				if(flag!=0){
					os.close();
				}
				if(httpConnGet!=null){
					httpConnGet.disconnect();
				}
				System.gc();
			}catch(Exception e){
				e.getMessage();
			}
		}
	}
}
