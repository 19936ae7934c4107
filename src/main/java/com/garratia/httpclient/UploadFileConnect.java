package com.garratia.httpclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 使用HttpURLConnection的方式的网络连接.<br>
 * 使用POST的方式上传图片
 * 
 */
public class UploadFileConnect extends UploadConnect {
	private Context context = null;

	// 是否wap网络
	private boolean iswap = false;

	public UploadFileConnect(Context context, String send, String url, Bitmap bytes,
			int requestid, HttpObserve observer) {

		super(send, url, bytes, requestid, observer);
		this.context = context;
		// Computed once here, so a network change after construction is not seen by getConn.
		iswap = HttpTool.IsWapNet(context);
	}

	/**
	 * 建立网络连接.<br>
	 * 使用HttpURLConnection方式连接
	 */
	@Override
	protected void getConn() {
		URL realURL = null;
		HttpURLConnection httpConnGet = null;
		InputStream is = null;
		OutputStream os = null;
		try {

			String str = url;
			String strHost = "";
			// Both flags are reset at the start of each attempt, so a cancel set before getConn
			// runs is discarded.
			isCancel = false;
			isRetry = false;

			// wap网络下经由代理10.0.0.172访问
			if (iswap) {
				int first = str.indexOf("http://");
				if (first > -1) {
					int temp = str.substring(first + 7).indexOf("/");
					if (temp > -1) {
						strHost = str.substring(first + 7, first + 7 + 1 + temp - 1);// 原主机名
						str = "http://10.0.0.172" + str.substring(first + 7 + 1 + temp - 1);
					} else {
						strHost = str.substring(first + 7);
						str = "http://10.0.0.172";
					}
				}
			}
			// Unescaping runs after the proxy rewrite, so only the final URL is changed.
			str = HttpTool.replaceString(str, "&amp;", "&");

			if (isCancel)
				return;

			realURL = new URL(str);
			httpConnGet = (HttpURLConnection) realURL.openConnection();

			if (iswap) {
				httpConnGet.setRequestProperty("X-Online-Host", strHost);// 主机名
			}

			if (isCancel) {
				if (httpConnGet != null)
					httpConnGet.disconnect();
				return;
			}

			if (httpConnGet != null) {
				httpConnGet.setRequestProperty("Content-Type", "multipart/form-data;");

				httpConnGet.setRequestProperty("Charsert", "UTF-8");

				httpConnGet.setDoOutput(true);
				httpConnGet.setDoInput(true);
				httpConnGet.setUseCaches(false); // 不使用Cache，否则可能会缓存文件内容
				httpConnGet.setRequestMethod("POST");

				// 设置超时时间，单位毫秒
				httpConnGet.setConnectTimeout(30000);
				// 设置读取超时时间(毫秒)
				httpConnGet.setReadTimeout(30000);

				httpConnGet.setRequestProperty("Accept", "*/*");
				httpConnGet.setRequestProperty("Accept-Charset", "utf-8");

				httpConnGet.setRequestProperty("Garratia-Encoding", "gzip");

				// 检查网络是否可用
				if (!HttpTool.checkNetwork(context)) {
					ho.handleEvent("网络连接失败，请检查您的网络设置", 6, requestid);
					Log.i("**LOG**response**str**", "未检测到网络");
					return;
				}

				// 2.1及以下采用短连接
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty("http.keepAlive", "false");
				}

				// Getting the output stream opens the connection. The body is the UTF-8 senddata
				// bytes followed directly by the PNG bytes.
				os = httpConnGet.getOutputStream();
				os.write(senddata.getBytes("utf-8"));

				DataInputStream in = new DataInputStream(Bitmap2IS(file));
				int bytes = 0;
				byte[] bufferOut = new byte[5 * 1024];

				while ((bytes = in.read(bufferOut)) != -1) {
					os.write(bufferOut, 0, bytes);
				}

				in.close();
				os.close();

				if (isCancel) {
					if (httpConnGet != null)
						httpConnGet.disconnect();
					return;
				}

				int responseCode = 0;
				try {
					// Has its own try so that a timeout while reading the status reports code 5
					// rather than 1.
					responseCode = httpConnGet.getResponseCode();
				} catch (SocketTimeoutException ex) {
					ho.handleEvent("请求超时，请稍候再试", 5, requestid);
					Log.i("**LOG**response**str**", "SocketTimeoutException");
					return;
				} catch (Exception e) {
					ho.handleEvent("获取数据失败，请稍候再试!", 1, requestid);
					Log.i("**LOG**response**str**", "Exception");
					return;
				}

				String HeaderField = "";
				// A missing header becomes "", so clientInputStream is never passed null.
				if (httpConnGet.getHeaderField("Content-Encoding") == null)
					HeaderField = "";
				else
					HeaderField = httpConnGet.getHeaderField("Content-Encoding");

				if (responseCode == 200) {
					is = httpConnGet.getInputStream();
					clientInputStream(is, requestid, HeaderField);
				} else {
					ho.handleEvent("获取数据失败，请稍候再试!", 1, requestid);
					Log.i("**LOG**response**str**", "无法正确获得数据, responseCode=" + responseCode);
				}
			}
		} catch (SocketTimeoutException ex) {
			// Unlike the inner catches, these report only when ho is non-null.
			if (ho != null) {
				ho.handleEvent("请求超时，请稍候再试", 5, requestid);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
			}
		} catch (ProtocolException ex) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", 1, requestid);
				Log.i("**LOG**response**str**", "ProtocolException");
			}
		} catch (MalformedURLException ex) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", 1, requestid);
				Log.i("**LOG**response**str**", "MalformedURLException");
			}
		} catch (IOException ex) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", 1, requestid);
				Log.i("**LOG**response**str**", "IOException");
			}
		} catch (Exception ex) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", 1, requestid);
				Log.i("**LOG**response**str**", "Exception");
			}
		} finally {
			// Runs on every exit, early returns included.
			isRun = false; // 请求处理完成
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				if (httpConnGet != null)
					httpConnGet.disconnect();
				System.gc();
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}

	/**
	 * Compresses the whole bitmap into memory first. PNG is lossless, so the quality value of 100
	 * has no effect.
	 */
	private InputStream Bitmap2IS(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 将位图压缩为PNG字节
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

}
