/*
 * Uploads one file as a multipart/form-data POST and hands a successful reply to
 * clientInputStream. getConn sets request headers carrying the guid, username, file name and type,
 * then streams the body, copying ordinary files as they are and re-encoding images. Outcomes reach
 * the UploadObserve as progress calls or as handleEvent codes: 6 for no network, 5 for a timeout
 * and 1 for other failures. The inherited isCancel flag is polled at several steps, and the
 * finally block clears isRun and removes this guid from the factory's upload map on every exit
 * from the try.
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

/**
 * Overrides only getConn; the constructor passes every argument to UploadTempConnect unchanged.
 */
public class UploadUserPhotoConnect extends UploadTempConnect {

	/**
	 * Multipart framing: each part opens with "--" plus the boundary plus CRLF, and the body
	 * closes with "--" plus the boundary plus "--" plus CRLF.
	 */
	private final static String end = "\r\n";
	private final static String twoHyphens = "--";
	private final static String boundary = "******";

	public UploadUserPhotoConnect(Context context, ChatEntity bean, String url, String username, String toUser, String guid, File file, String filetype, int requestid, String filepath,
			UploadObserve ho) {
		super(context, bean, url, username, toUser, guid, file, filetype, requestid, filepath, ho);
	}

	/**
	 * Runs the whole upload on the calling thread; exceptions from the upload are caught and
	 * reported through handleEvent rather than propagated.
	 */
	@Override
	protected void getConn() {
		HttpURLConnection httpConnGet = null;
		InputStream inStream = null;
		boolean isOutputStream = false;
		OutputStream outStream = null;
		try {
			String strUrl = url;
			boolean iswap = false;
			// Because isCancel is reset here, only a cancel set after this line is seen by the
			// checks below.
			isCancel = false;
			isRetry = false;
			String strHost = "";
			// WAP gateway proxying: move the host into X-Online-Host and send the request to the gateway
			if (iswap) {
				int post = strUrl.indexOf("http://");
				if (post > -1) {
					int postl = strUrl.substring(post + 7).indexOf("/");
					if (postl > -1) {
						strHost = strUrl.substring(post + 7, post + 7 + 1 + postl - 1);
						strUrl = "http://10.0.0.172" + strUrl.substring(post + 7 + 1 + postl - 1);
					} else {
						strHost = strUrl.substring(post + 7);
						strUrl = "http://10.0.0.172";
					}
				}

			}

			// Unescapes "&amp;" before the URL is parsed, so that query separators reach the
			// server as plain "&".
			strUrl = HttpTool.replaceString(strUrl, "&amp;", "&");

			// Nothing is open yet, so returning is enough; the finally block still removes the
			// guid.
			if (isCancel)
				return;
			URL conn = new URL(strUrl);
			httpConnGet = (HttpURLConnection) conn.openConnection();
			if (iswap) {
				httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}
			if (isCancel) {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
				return;
			}

			if (null != httpConnGet) {
				httpConnGet.setRequestProperty("Content-Type", "multipart/form-data;");
				httpConnGet.setRequestProperty("Charsert", "UTF-8");
				httpConnGet.setDoOutput(true);
				httpConnGet.setDoInput(true);
				httpConnGet.setUseCaches(false);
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
				// setRequestProperty replaces the earlier Content-Type, so this value wins and
				// carries the boundary used in the body.
				httpConnGet.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
				// The server receives the file metadata as request headers, in addition to the
				// filename inside the multipart part.
				httpConnGet.setRequestProperty("guid", guid);
				httpConnGet.setRequestProperty("username", username);
				httpConnGet.setRequestProperty("filename", file.getName());
				httpConnGet.setRequestProperty("filetype", filetype);
				httpConnGet.setRequestProperty("Garratia-Encoding", "gzip");
			} else {
				HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
				return;
			}
			// The check runs before getOutputStream, so no bytes have been sent when it fails.
			if (!HttpTool.checkNetwork(context)) {
				ho.handleEvent("网络连接失败，请检查您的网络设置", bean, 6, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "未检测到网络");
				return;
			}
			// Build.VERSION.SDK is a string, hence the parse; below API 8 keep-alive is turned off
			// for the whole process.
			if (Integer.parseInt(Build.VERSION.SDK) < 8) {
				System.setProperty("http.keepAlive", "false");
			}
			// getOutputStream opens the connection, so the 20-second connect timeout applies here.
			DataOutputStream dos = new DataOutputStream(httpConnGet.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end).getBytes("UTF-8"));
			dos.writeBytes(end);
			// Non-image files are sent raw; images are downscaled and recompressed as JPEG
			if (!BitmapTool.isImage(BitmapTool.getFileType(file.getAbsolutePath()))) {
				FileInputStream fis = new FileInputStream(file);
				try {
				byte[] buffer = new byte[1024 * 10];
				int count = 0;
				// With full reads, a 25600-byte file reports progress of 10240, 20480, then 25600
				// out of 25600.
				int toalsizes = 0;
				int length = (int) file.length();
				Log.e(UploadUserPhotoConnect.class.getName(), "上传文件" + file.getName() + " " + length);
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
					toalsizes += count;
					ho.progress(toalsizes, length);
				}
				} finally {
					fis.close();
				}
			} else {
				// Images produce no progress calls; the logged size is the decoded bitmap's
				// memory, not the JPEG bytes sent.
				Bitmap bm = BitmapTool.getSmallBitmap(file.getAbsolutePath());
				bm.compress(Bitmap.CompressFormat.JPEG, 40, dos);
				Log.e(UploadUserPhotoConnect.class.getName(), "上传图片" + file.getName() + " " + bm.getRowBytes() * bm.getHeight());
			}
			// This CRLF ends the file part before the closing boundary.
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();

			// A cancel after the body is sent disconnects without reading the reply and without
			// calling handleEvent.
			if (isCancel) {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				return;
			}

			int responseCode = 0;
			try {
				// Blocks until the reply arrives, subject to the 30-second read timeout.
				responseCode = httpConnGet.getResponseCode();
			} catch (SocketTimeoutException e) {
				ho.handleEvent("请求超时，请稍候再试", bean, 5, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
				return;
			} catch (OutOfMemoryError e) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "OutOfMemoryError");
				return;
			} catch (Exception e) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "Exception");
				return;
			}

			String contentType;
			// An absent Content-Encoding header is passed to clientInputStream as an empty string.
			if (httpConnGet.getHeaderField("Content-Encoding") == null) {
				contentType = "";
			} else {
				contentType = httpConnGet.getHeaderField("Content-Encoding");
			}

			// Only 200 counts as success; any other status, including other 2xx codes, is reported
			// as code 1.
			if (responseCode == HttpURLConnection.HTTP_OK) {

				inStream = httpConnGet.getInputStream();
				clientInputStream(inStream, requestid, contentType);
			} else {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "无法正确获得数据, responseCode=" + responseCode);
			}

		} catch (SocketTimeoutException e) {
			if (ho != null) {
				ho.handleEvent("请求超时，请稍候再试", bean, 5, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
			}
		} catch (Exception e) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "Exception");
			}
		} finally {
			isRun = false;
			HttpThreadFactory.getInstance(context).getUploadtempHashMap().remove(guid);
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (isOutputStream) {
					outStream.close();
				}
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				// Cleanup errors are swallowed so that closing one resource cannot stop the others
				// from being released.
				System.gc();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

}
