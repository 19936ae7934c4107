/*
 * Uploads one file as a multipart/form-data POST, with the upload's metadata carried in request
 * headers rather than form fields. getConn runs on the worker thread started by the base class. It
 * sets up the connection, checks the network and writes the single file part, then hands a 200
 * response body to the inherited clientInputStream. Failures that getConn sees are sent to the
 * observer as a message with a code: 6 for no network, 5 for a timeout and 1 for anything else.
 * Image files are decoded and re-encoded as JPEG, while other files are streamed with progress
 * callbacks, and the finally block clears isRun, removes guid from the HttpThreadFactory upload
 * map and closes the connection on every exit.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.im.ChatEntity;
import com.garratia.sun.common.BitmapTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import reconstruction.utils.bitmap.BitmapUtil;

public class UploadConstructionPicConnect extends UploadTempConnect {
	private String orgId="";
	private String desc = "";
	private String itemid = "";
	private String mRecordTime;
    private boolean flag = false;
	private boolean isArtWork;
	private boolean isPublic;
	private String mRecordAddress;
	private String orgItemId;

	/**
	 * Passes the shared connection values to UploadTempConnect and keeps the upload-specific ones:
	 * flag decides whether itemid is sent, isArtWork whether images are decoded at full size, and
	 * isPublic becomes the state header as "1" or "0".
	 */
	public UploadConstructionPicConnect(Context context,ChatEntity bean, String serverip, String token,
			String orgId,String touser, String guid, File file, String filetype, int requestid,
			String desc,String path,UploadObserve ho,boolean isArtWork,String itemid,boolean flag,String recordTime,
				String address,boolean isPublic,String orgItemId) {

		super(context,bean,serverip, token,touser, guid, file,filetype,requestid,path,ho);
		this.orgId=orgId;
		this.desc = desc;
		this.isArtWork = isArtWork;
		this.itemid = itemid;
		this.flag = flag;
		this.isPublic=isPublic;
		this.mRecordAddress = address;
		this.mRecordTime = recordTime;
		this.orgItemId=orgItemId;
	}

	private static final String end = "\r\n";
	private static final String twoHyphens = "--";
	/**
	 * With this boundary the body reads "--******\r\n", the Content-Disposition line, an empty
	 * line, the file bytes, then "\r\n--******--\r\n"; the Content-Type header must name the same
	 * boundary.
	 */
	private static final String boundary = "******";

	protected void getConn() {

		HttpURLConnection httpConnGet = null;
		InputStream is = null;
		
		try {
			String strUrl = url;
			String strHost = "";
			// Resetting the flags at the start lets the same object run again, and setting isRun
			// marks an upload in progress for startthread and restartthread.
			isCancel = false;
			isRetry = false;
			isRun = true;
			boolean iswap=false;
			if(iswap){
				int post=strUrl.indexOf("http://");
				if(post>-1){
					int postl=strUrl.substring(post+7).indexOf("/");
					if(postl>-1){
						strHost=strUrl.substring(post+7, post+8+postl-1);
						strUrl="http://10.0.0.172"+strUrl.substring(post+8+postl-1);
					}else{
						strHost=strUrl.substring(post+7);
						strUrl="http://10.0.0.172";
					}
				}
			}
			// Turns HTML-escaped "&amp;" in the URL into a plain "&".
			strUrl=HttpTool.replaceString(strUrl, "&amp;", "&");
			// A cancel seen before or just after the connection object is created ends the run
			// without any callback.
			if (isCancel) {
				return;
			}
			URL urlget = new URL(strUrl);
			httpConnGet = (HttpURLConnection) urlget.openConnection();
			if(iswap){
	            httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}
			if (isCancel) {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
				return;
			}
			if (httpConnGet == null) {
				HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
				return;
			}

			httpConnGet.setRequestProperty("Content-Type",
					"multipart/form-data;");
			httpConnGet.setRequestProperty("Charsert", "UTF-8");
			httpConnGet.setDoOutput(true);
			// 允许输入
			httpConnGet.setDoInput(true);
			// 不允许缓存
			httpConnGet.setUseCaches(false);
			// 使用POST方式
			httpConnGet.setRequestMethod("POST");
			httpConnGet.setConnectTimeout(20000);
			httpConnGet.setReadTimeout(30000);

			httpConnGet.setRequestProperty("Accept", "*/*");
			httpConnGet.setRequestProperty("Accept-Charset", "utf-8");
			httpConnGet.setDoInput(true);
			httpConnGet.setDoOutput(true);
			httpConnGet.setUseCaches(false);
			httpConnGet.setRequestMethod("POST");

			httpConnGet.setRequestProperty("Connection", "Keep-Alive");
			httpConnGet.setRequestProperty("Charset", "UTF-8");
			httpConnGet.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			httpConnGet.setRequestProperty("guid", guid);
			httpConnGet.setRequestProperty("username", username);
			httpConnGet.setRequestProperty("fid", touser);
			// itemId is sent only when flag is true. Address, description and file name are
			// URL-encoded in UTF-8 so non-ASCII text fits in a header, and an empty address or
			// description is sent as "".
			if(flag){
				httpConnGet.setRequestProperty("itemId", itemid);
			}
			httpConnGet.setRequestProperty("filetype",filetype);
			httpConnGet.setRequestProperty("uploadTime",mRecordTime);
			httpConnGet.setRequestProperty("orgitemId",orgItemId);
			httpConnGet.setRequestProperty("state",isPublic ? "1":"0");
			httpConnGet.setRequestProperty("someWhere", TextUtils.isEmpty(mRecordAddress) ? "" : URLEncoder.encode(mRecordAddress,"UTF-8"));
			httpConnGet.setRequestProperty("filename", file == null ? new Date().toString() :URLEncoder.encode(file.getName(), "UTF-8"));
			httpConnGet.setRequestProperty("orgId", orgId);
			httpConnGet.setRequestProperty("desc", TextUtils.isEmpty(desc) ? "" : URLEncoder.encode(desc, "UTF-8"));
			httpConnGet.setRequestProperty("Garratia-Encoding", "gzip");

			// The check comes before getOutputStream, where the connection is actually opened, so
			// an offline device fails at once with code 6.
			if (!HttpTool.checkNetwork(context)) {
				ho.handleEvent("网络连接失败，请检查您的网络设置",bean, 6,requestid,guid,filepath);
				Log.i("**LOG**response**str**","未检测到网络");
				return;
			}
			
			//Android 2.1 及以下关闭 keep-alive
			if(Integer.parseInt(Build.VERSION.SDK)<8){
				System.setProperty("http.keepAlive", "false");
			}
			
			DataOutputStream dos = new DataOutputStream(httpConnGet.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + end);
			dos.write(("Content-Disposition: form-data; "
					+ "name=\"file\"; filename=\"" + file.getName() + "\""
					+ end).getBytes("UTF-8"));
			dos.writeBytes(end);


			// Non-artwork images go through BitmapTool.getSmallBitmap, while artwork is decoded
			// with BitmapFactory; an exception or out-of-memory error while decoding reports code
			// 1 and stops the upload.
			if (BitmapTool.isImage(BitmapTool.getFileType(file.getAbsolutePath()))) {
				Bitmap bm = null;
				if(!isArtWork){
					bm = BitmapTool.getSmallBitmap(file.getAbsolutePath());
				}else{
					try{
						bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					}catch(Exception e){
						ho.handleEvent("上传图片过大内存溢出!",
								bean,1,requestid,guid,filepath);

						return;
					}catch(OutOfMemoryError e){
						ho.handleEvent("上传图片过大内存溢出!",
								bean,1,requestid,guid,filepath);

						return;
					}

				}
				// The image is written as JPEG at quality 100 whatever its format on disk, then
				// handed to BitmapUtil.recycle before the response is awaited.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, dos);
				BitmapUtil.recycle(bm);
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
				byte[] buffer = new byte[10240];
				int count = 0;
				int toalsizes = 0;
				// Progress counts bytes sent against the file length; a 25000-byte file is read as
				// 10240, 10240 and 4520 bytes, giving progress(10240, 25000), progress(20480,
				// 25000) and progress(25000, 25000).
				int length=(int) file.length();
				Log.e(UploadConstructionPicConnect.class.getName(),"上传文件"+file.getName()+" "+length);
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
					toalsizes += count;
					ho.progress(toalsizes, length);
				}
				} finally {
					fis.close();
				}
			}
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);


			dos.flush();

			// A cancel during the upload is only noticed after the whole body is flushed; the
			// connection is dropped and no result is reported.
			if (isCancel) {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				return;
			}
			int responseCode = 0;
			try {
				// getResponseCode waits for the server, so the 30 s read timeout applies here and
				// becomes code 5, while any other error, out-of-memory included, becomes code 1.
				responseCode = httpConnGet.getResponseCode();
			} catch (SocketTimeoutException e) {
				ho.handleEvent("请求超时，请稍候再试",bean, 5,requestid,guid,filepath);
				Log.i("**LOG**response**str**","SocketTimeoutException");
				
				return;
			} catch (OutOfMemoryError e){
				ho.handleEvent("获取数据失败，请稍候再试!",bean, 1,requestid,guid,filepath);
				Log.i("**LOG**response**str**","OutOfMemoryError");
				return;
			} catch (Exception e) {
				ho.handleEvent("获取数据失败，请稍候再试!",bean, 1,requestid,guid,filepath);
				Log.i("**LOG**response**str**","Exception");
				return;
			}
			
			String ContentEncoding="";
			// A missing Content-Encoding header becomes an empty string, so clientInputStream's
			// gzip check compares against a non-null value.
			if(httpConnGet.getHeaderField("Content-Encoding")==null){
				ContentEncoding="";
			}else{
				ContentEncoding=httpConnGet.getHeaderField("Content-Encoding");
			}

			// Only 200 counts as success; any other status, such as 201 or 500, is reported with
			// code 1.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = httpConnGet.getInputStream();
				clientInputStream(is, requestid,ContentEncoding);
				return;
			}else{
				ho.handleEvent("获取数据失败，请稍候再试!",bean, 1,requestid,guid,filepath);
				Log.i("**LOG**response**str**","无法正确获得数据, responseCode="+responseCode);
			}
		} catch (SocketTimeoutException e) {
			if (ho != null) {
				ho.handleEvent("请求超时，请稍候再试",bean, 5,requestid,guid,filepath);
				Log.i("**LOG**response**str**","SocketTimeoutException");
			}
		} catch (Exception e) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!",bean, 1,requestid,guid,filepath);
				Log.i("**LOG**response**str**","Exception");
			}
		} finally {
			// Runs after every return above as well, so isRun always drops and restartthread can
			// proceed, and the guid entry never outlives the upload.
			isRun = false;
			HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
			try {
				if (is != null)
					is.close();
				if (httpConnGet != null)
					httpConnGet.disconnect();
				System.gc();
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return;
	}
}
