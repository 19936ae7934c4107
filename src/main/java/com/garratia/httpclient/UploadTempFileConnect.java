/*
 * Uploads one file as a multipart/form-data POST through HttpURLConnection, then hands a 200
 * response body to clientInputStream from UploadTempConnect. Unless isArtwork is set, the image is
 * decoded at half size and re-encoded as JPEG before sending; otherwise the file bytes are
 * streamed as they are. Progress goes to ho.progress after each chunk, and failures go to
 * ho.handleEvent with code 6 (no network), 5 (timeout) or 1 (other). Call setArtwork before
 * getConn, since the flag is read only there.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.garratia.im.ChatEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UploadTempFileConnect extends UploadTempConnect {
	/**
	 * When false (the default), getConn sends a downscaled JPEG instead of the file's own bytes.
	 */
	private boolean isArtwork; // 是否原图
	
	private static final String end = "\r\n";

	private static final String twoHyphens = "--";

	/**
	 * Must match the boundary declared in the Content-Type header; the body ends with twoHyphens +
	 * boundary + twoHyphens.
	 */
	private static final String boundary = "******";

	public UploadTempFileConnect(Context context, ChatEntity bean, String url,
			String username, String touser,  String guid, File f,
			String filetype, int accurecode, String filepath,
			UploadObserve handleObserve) {
		super(context, bean, url, username, touser, guid, f, filetype,
				accurecode, filepath, handleObserve);
	}

	public boolean isArtwork() {
		return isArtwork;
	}

	public void setArtwork(boolean isArtwork) {
		this.isArtwork = isArtwork;
	}

	@Override
	protected void getConn() {
		HttpURLConnection httpConnGet = null;
		InputStream is = null;
		OutputStream os = null;
		String strHost = "";

		try {
			String strUrl = this.url;
			// Resetting here means a cancel requested before this line is discarded.
			isCancel = false;
			isRetry = false;
			System.out.println(strUrl);
			boolean iswap = false;
			if (iswap) {
				int post = strUrl.indexOf("http://");
				if (post > -1) {
					int postl = strUrl.substring(post + "http://".length())
							.indexOf("/");
					if (postl > -1) {
						strHost = strUrl.substring(post + "http://".length(),
								post + "http://".length() + postl + 1 - 1);
						strUrl = "http://" + "10.0.0.172"
								+ strUrl.substring(post + "http://".length()
										+ postl + 1 - 1);
					} else {
						strHost = strUrl.substring(post + "http://".length());
						strUrl = ("http://" + "10.0.0.172");
					}
				}
			}
			// Turns the escaped form &amp; back into a plain & before the URL is parsed.
			strUrl = HttpTool.replaceString(strUrl, "&amp;", "&");
			if (this.isCancel) {
				return;
			}
			// 建立URL链接，并设置请求的方式,post提交
			URL url = new URL(strUrl);
			httpConnGet = (HttpURLConnection) url.openConnection();
			// 将通过代理服务器提交请求
			if (iswap) {
				httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}

			if (this.isCancel) {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				HttpThreadFactory.getInstance(context).getUploadtempHashMap()
						.remove(guid);
				return;
			}
			if (httpConnGet == null) {
				HttpThreadFactory.getInstance(context).getUploadtempHashMap()
						.remove(guid);
				return;
			}
			httpConnGet.setRequestProperty("Content-Type",
					"multipart/form-data;");
			httpConnGet.setRequestProperty("Charsert", "UTF-8");
			httpConnGet.setDoOutput(true);
			// 指示应用程序要从此打开的连接读取数据,如果应用程序不需要读取,则为false,默认为true;
			httpConnGet.setDoInput(true);
			httpConnGet.setUseCaches(false);
			// 设置请求头的方法为POST
			httpConnGet.setRequestMethod("POST");
			// 设置连接超时，单位：毫秒
			httpConnGet.setConnectTimeout(20000);
			// 设置读取数据超时，单位：毫秒
			httpConnGet.setReadTimeout(30000);

			httpConnGet.setRequestProperty("Accept", "*/*");
			httpConnGet.setRequestProperty("Accept-Charset", "utf-8");
			httpConnGet.setRequestProperty("Connection", "Keep-Alive");
			httpConnGet.setRequestProperty("Charset", "UTF-8");
			// Replaces the Content-Type set above, adding the boundary that the body uses.
			httpConnGet.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			// Upload metadata travels as custom request headers, not as form fields.
			httpConnGet.setRequestProperty("guid", guid);
			httpConnGet.setRequestProperty("username", username);
			httpConnGet.setRequestProperty("touser", touser);
			httpConnGet.setRequestProperty("filetype", filetype);

			// 要求gzip压缩
			httpConnGet.setRequestProperty("Garratia-Encoding", "gzip");

			// 网络环境异常
			if (!HttpTool.checkNetwork(context)) {
				ho.handleEvent("网络连接失败，请检查您的网络设置", bean, 6, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "未检测到网络");
				return;
			}

			if (Integer.parseInt(Build.VERSION.SDK) < 8) { // 2.2以下版本
															// 默认的http是长连接，现将其变为短连接
				System.setProperty("http.keepAlive", "false");
			}

			// getOutputStream connects and sends the headers, so every request property must be
			// set before this call.
			DataOutputStream dos = new DataOutputStream(httpConnGet
					.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			// Written with getBytes("UTF-8") because writeBytes keeps only the low byte of each
			// char, which would corrupt a non-ASCII file name.
			dos.write(("Content-Disposition: form-data; " + "name=\""
					+ "file" + "\"; filename=\"" + file.getName() + "\"" + end).getBytes("UTF-8"));
			// The blank line ends the part headers; no per-part Content-Type is sent.
			dos.writeBytes(end); // 回车
			// 发送文件数据
			int toalsizes = 0;
			int length = (int) file.length();
			InputStream fis;
			byte[] buffer = new byte[8 * 1024]; // 8k
			int count = 0;
			// inSampleSize 2 halves each side, e.g. 2000x1500 becomes 1000x750, then JPEG quality
			// 50. length becomes the compressed size, so progress measures the bytes actually
			// sent. A file that does not decode leaves bitmap null, and the outer catch reports
			// code 1.
			if (!isArtwork) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				fis = new ByteArrayInputStream(baos.toByteArray());
				length = baos.size();
			} else {
				fis = new FileInputStream(file);
				length = (int) file.length();
			}
			try {
				// Reports cumulative bytes against the total, e.g. a 20000-byte body gives 8192,
				// 16384, then 20000.
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
					toalsizes += count;
					ho.progress(toalsizes, length);
				}
			} finally {
				// Closes the source even when a write to the connection throws.
				fis.close();
			}
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();

			// A cancel after the body is sent disconnects without reporting any event to ho.
			if (this.isCancel) {
				if (httpConnGet != null) {
					httpConnGet.disconnect();
				}
				return;
			}
			int responseCode;
			// Reading the status is where the server's reply is awaited, so each failure here gets
			// its own code.
			try {
				// 取得返回码
				responseCode = httpConnGet.getResponseCode();
			} catch (SocketTimeoutException e) {
				// 连接请求超时
				ho.handleEvent("请求超时，请稍候再试", bean, 5, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
				return;
			} catch (OutOfMemoryError e) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "OutOfMemoryError");
				return;
			} catch (Exception e) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "Exception");
				return;
			}
			// Passed on so clientInputStream can tell whether the body is gzip-encoded.
			String contentEncoding = "";
			if (!(httpConnGet.getHeaderField("Content-Encoding") == null)) {// 是否采用gzip压缩
				contentEncoding = httpConnGet.getHeaderField("Content-Encoding");
			}
			// Only 200 counts as success; for example, 201 or 500 is reported as code 1.
			if (responseCode == 200) {
				// 取得返回的数据
				is = httpConnGet.getInputStream();
				clientInputStream(is, requestid, contentEncoding);
			} else {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "无法正确获得数据, responseCode="
						+ responseCode);
				return;
			}
		} catch (SocketTimeoutException e) {
			// 连接请求超时
			if (ho != null) {
				ho.handleEvent("请求超时，请稍候再试", bean, 5, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
			}
		} catch (Exception e) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean, 1, requestid, guid,filepath);
				Log.i("**LOG**response**str**", "Exception");
			}
		} finally {
			// Runs on every return above, so the guid entry is cleared even after a cancel or
			// failure.
			isRun = false;
			HttpThreadFactory.getInstance(context).getUploadtempHashMap()
					.remove(guid);
			try {
				if (is != null)
					is.close();

				if (os != null)
					os.close();

				if (httpConnGet != null)
					httpConnGet.disconnect();
				// 关闭连接，释放内存
				System.gc();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
}
