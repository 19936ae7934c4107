/*
 * Sends one fragment of a file to the server as a multipart/form-data POST, either directly or
 * through a WAP gateway. The upload session id, fragment number and total file size travel as
 * request headers, and the fragment bytes go in the body. Failures are reported to the observer as
 * a message plus a numeric code. A 200 response stream is handed to the inherited
 * clientInputStream for parsing, and the finally block clears isRun and disconnects on every exit.
 */
package com.garratia.httpclient;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.garratia.im.ChatEntity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UploadFragmentFileConnect extends UploadTempConnect {

	private static final String twoHyphens = "--";// 定义前缀
	private static final String boundary = "******";// 定义边界值
	private static final String end = "\r\n";// 定义换行

	/**
	 * Read once in the constructor, so a network change after construction does not switch this
	 * upload between direct and proxied mode.
	 */
	private boolean iswap = false;
	/**
	 * Holds only this fragment's bytes, which are written whole into the single multipart part;
	 * fileSize is the full file's size and is sent only as a header.
	 */
	private byte[] mBytes = null;
	private long fileSize;
	private int mFragmentNum;
	private String mFileName;

	public UploadFragmentFileConnect(Context context, ChatEntity bean, String url,
			String guid, int requestID, UploadObserve ho, int fragmentNum,
			String filename, byte[] bytes, long fileSize) {
		// The superclass gets null for the parameters this subclass does not use, because the
		// fragment data is kept in this class's own fields.
		super(context, bean, url, null, null, guid, null, null, requestID,
				null, ho);
		this.mBytes = bytes;
		this.fileSize = fileSize;
		this.mFragmentNum = fragmentNum;
		this.mFileName = filename;
		iswap = HttpTool.IsWapNet(context);
	}

	@Override
	protected void getConn() {
		HttpURLConnection client = null;
		InputStream in = null;
		OutputStream os = null;
		try {
			String url_new = url;
			String str_host = "";
			isCancel = false;
			isRetry = false;
			// WAP 网络下经 10.0.0.172 代理访问，原主机名放入 X-Online-Host
			if (iswap) {
				int post = url_new.indexOf("http://");
				if (post > -1) {
					int postl = url_new.substring(post + 7).indexOf("/");
					if (postl > -1) {
						str_host = url_new
								.substring(post + 7, post + 8 + postl - 1);
						url_new = "http://10.0.0.172"
								+ url_new.substring(post + 8 + postl - 1);
					} else {
						str_host = url_new.substring(post + 7);
						url_new = "http://10.0.0.172";
					}
				}
			}
			// Turns HTML-escaped ampersands in the query string into literal ones before the URL
			// is parsed.
			url_new = HttpTool.replaceString(url_new, "&amp;", "&");
			if (!isCancel) {
				client = (HttpURLConnection) new URL(url_new).openConnection();
				if (iswap) {
					client.setRequestProperty("X-Online-Host", str_host);
				}
				if (isCancel) {// 如果在上一步操作中中断掉了则，不进行接下来的处理。
					if (client != null) {
						client.disconnect();
					}
					return;
				}
				if (client != null) {
					client.setRequestProperty("Content-Type",
							"multipart/form-data;");
					client.setRequestProperty("Charsert", "UTF-8");
					client.setDoOutput(true);
					client.setDoInput(true);
					client.setUseCaches(false);
					client.setRequestMethod("POST"); // 请求方式
					client.setConnectTimeout(30000);
					client.setReadTimeout(60000);
					client.setRequestProperty("Accept", "*/*");
					client.setRequestProperty("Accept-Charset", "utf-8");
					client.setRequestProperty("Connection", "Keep-Alive");
					client.setRequestProperty("Charset", "UTF-8");
					// 设置文件类型
					client.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					client.setRequestProperty("Garratia-Encoding", "gzip");
					client.setRequestProperty("guid", guid);
					// 自定义参数。
					client.setRequestProperty("fragmentnum",
							String.valueOf(mFragmentNum));
					client.setRequestProperty("fileSize",
							String.valueOf(fileSize));
					client.setRequestProperty("Garratia-Encoding", "gzip"); // 设置接收的格式
					
					// Network availability is checked only after the connection object exists;
					// returning here still runs the finally block, which disconnects and clears
					// isRun.
					if (!HttpTool.checkNetwork(context)) {
						ho.handleEvent("网络连接失败，请检查您的网络设置",
								bean, 6, requestid, guid, filepath);
						Log
								.i("**LOG**response**str**",
										"未检测到网络");
						return;
					}
					// Disables HTTP keep-alive connection reuse process-wide on API levels below
					// 8.
					if (Integer.parseInt(Build.VERSION.SDK) < 8) {
						System.setProperty("http.keepAlive", "false");
					}
					DataOutputStream dos = new DataOutputStream(client
							.getOutputStream());
					// The body has one part: opening boundary, disposition header naming the file,
					// blank line, raw bytes, CRLF, then the closing boundary marked by trailing
					// "--"; the boundary must match the one in the Content-Type header.
					dos.writeBytes(twoHyphens + boundary + end);
					dos.writeBytes("Content-Disposition:form-data; name=\"file\"; filename=\"" + mFileName
									+ "\"" + end);
					dos.writeBytes(end);
					dos.write(mBytes, 0, mBytes.length);
					dos.writeBytes(end);
					dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
					dos.flush();

					if (isCancel) {// 如果在上一步操作中中断掉了则，不进行接下来的处理。
						if (client != null) {
							client.disconnect();
						}
						return;
					}
					int responseCode;
					try {
						// This call is what sends the request and waits for the reply, so a read
						// timeout surfaces here as SocketTimeoutException and is reported with
						// code 5, and other failures with code 1.
						responseCode = client.getResponseCode();
					} catch (SocketTimeoutException e) {
						ho
								.handleEvent("请求超时，请稍候再试", bean,
										5,
										requestid, guid, filepath);
						Log
								.i("**LOG**response**str**",
										"SocketTimeoutException");
						return;
					} catch (OutOfMemoryError e) {
						ho
								.handleEvent("获取数据失败，请稍候再试!", bean,
										1, requestid, guid, filepath);
						Log.i("**LOG**response**str**", "OutOfMemoryError");
						return;
					} catch (Exception e) {
						ho
								.handleEvent("获取数据失败，请稍候再试!", bean,
										1, requestid, guid, filepath);
						Log.i("**LOG**response**str**", "Exception");
						return;
					}

					String Content_Encoding = "";

					// An absent Content-Encoding header becomes an empty string, so
					// clientInputStream never receives null.
					if (client.getHeaderField("Content-Encoding") == null) {
						Content_Encoding = "";
					} else {
						Content_Encoding = client
								.getHeaderField("Content-Encoding");
					}

					// Only HTTP 200 counts as success; any other status, including other 2xx
					// codes, is reported as a failure with code 1.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						in = client.getInputStream();
						clientInputStream(in, requestid,
								Content_Encoding);
					} else {
						ho.handleEvent("获取数据失败，请稍候再试!", bean,
								1, requestid, guid, filepath);
						Log.i("**LOG**response**str**",
								"无法正确获得数据, responseCode=" + responseCode);
					}
				}
			}
		} catch (SocketTimeoutException e) {
			if (ho != null) {
				ho
						.handleEvent("请求超时，请稍候再试", bean,
								5, requestid, guid, filepath);
				Log.i("**LOG**response**str**", "SocketTimeoutException");
			}
		} catch (Exception e) {
			if (ho != null) {
				ho.handleEvent("获取数据失败，请稍候再试!", bean,
						1, requestid, guid, filepath);
				e.printStackTrace();
			}
		} finally {
			// Runs on every return path, including the early ones, so isRun is always reset and
			// any open input stream and the connection are released.
			isRun = false;
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
				if (client != null) {
					client.disconnect();
				}
				System.gc();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

}
