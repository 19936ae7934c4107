// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 请求参数: 文本参数、文件/流参数(有则以 multipart 发送)和请求头。
package com.lidroid.xutils.http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private String charset = "UTF-8";
	private final List<Header> headers = new ArrayList<Header>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	/** 值为 File, 或 Object[]{InputStream, Long 长度} */
	private final LinkedHashMap<String, Object> fileParams = new LinkedHashMap<String, Object>();

	public RequestParams() {
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	public void addBodyParameter(String key, InputStream stream, long length) {
		fileParams.put(key, new Object[] { stream, length });
	}

	public String getCharset() {
		return charset;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	public LinkedHashMap<String, Object> getFileParams() {
		return fileParams;
	}
}
