/*
 * Fetches one page of search results for a key from the server by HTTP GET and parses the JSON
 * reply into a SupervisorGroup. Both public methods build the same three query parameters and call
 * getJsonData. getJsonData URL-encodes each pair, appends it to the base URL and runs the request
 * on its own DefaultHttpClient. It returns the body, or the fallback text {"code":1}. No state is
 * shared between calls.
 */
package com.garratia.httpbackground;

import android.content.Context;

import com.garratia.jsonbeancontrol.NormalResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jsondata.supervisor.SupervisorGroup;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SupervisorHttp {

	// 获取网上督察信息
	public static SupervisorGroup getSupervisorData(Context aContext, int pageindex, int pagepernum, String key)
			throws Exception
	{
		// A HashMap has no fixed order, so the three pairs can reach the query in any order; the
		// server must read them by name.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageindex",String.valueOf(pageindex));
		params.put("pagepernum",String.valueOf(pagepernum));
		params.put("key", key);
		// The URL ends in "?" and getJsonData puts "&" before each pair, so pageindex 1,
		// pagepernum 10 and key "a b" give "?&pageindex=1&pagepernum=10&key=a+b", in some order.
		String loginurl = "http://server.example/SunInterface/getWikiPedia.do?";
		SupervisorGroup bean = null;
		try
		{
			String jsonData = getJsonData(aContext, loginurl, params, "utf-8");
			bean = NormalResult.GetSupervisorResult(jsonData);
		} catch (Exception e)
		{
			// Exceptions from parsing reach the caller unchanged.
			throw e;
		}
		return bean;
	}

	private static String encodeParam(String value, String charset)
	{
		try
		{
			// String.valueOf turns a null key or value into the text "null", which is then encoded
			// and sent.
			return URLEncoder.encode(String.valueOf(value), charset);
		} catch (UnsupportedEncodingException e)
		{
			// An unknown charset name ends the call here, before any request is sent.
			throw new IllegalArgumentException(e);
		}
	}

	public static String getJsonData(Context context, String loginurl, Map<String, String> params,
			String charset)
	{
		String strResult = "1";
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, String> name = iterator.next();
			sb.append("&");
			sb.append(encodeParam(name.getKey(), charset));
			sb.append("=");
			sb.append(encodeParam(name.getValue(), charset));
		}
		loginurl = loginurl + sb.toString();
		System.out.println(loginurl);
		HttpGet httpget = new HttpGet(loginurl);
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpResponse result = httpClient.execute(httpget);
			// Only status 200 yields the body. Any other status gives the same {"code":1} as a
			// network error, so callers cannot tell the two apart.
			if (result.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				strResult = EntityUtils.toString(result.getEntity(), charset);
				System.out.println(strResult);
			} else
			{
				strResult = "{\"code\":1}";
			}
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
			strResult = "{\"code\":1}";
		} catch (IOException e)
		{
			e.printStackTrace();
			strResult = "{\"code\":1}";
		} finally
		{
			// Each call creates its own client, so it is shut down on every path.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	// 获取网上督察信息列表
	public static SupervisorGroup getSuperListData(Context aContext, String key,int pageindex,int pagepernum) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageindex",String.valueOf(pageindex));
		params.put("pagepernum",String.valueOf(pagepernum));
		params.put("key", key);
		String loginurl = "http://server.example/SunInterface/getWikiPedia.do?";
		SupervisorGroup bean = null;
		try
		{
			String jsonData = getJsonData(aContext, loginurl, params, "utf-8");
			bean = NormalResult.GetSupervisorResult(jsonData);
		} catch (Exception e)
		{
			throw e;
		}
		return bean;
	}
}
