/*
 * Sends a scanned QR code to the server to log in a web session and passes the parsed reply to a
 * UI Handler. sendwebloginhttp fills the shared RequestMgr.INSTANCE, packs it into a post string
 * and splits it into RequestParams. It then posts through the shared HttpThreadFactory under
 * TO_WEB_LOGIN. handleEvent answers only that id, sending a Message whose what is the id and whose
 * obj is the parsed CodeInfo.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.garratia.components.RequestMgr;
import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.util.Tool;

import jsondata.result.CodeInfo;

public class XianglanHttp implements HttpObserve{
	public final static int TO_WEB_LOGIN = 765;//扫一扫
	public final static int TO_GET_CLASS = 766;//获取最新课程信息
	public final static int TO_GET_COURSE = 767;//获取最新课程信息
	Context context;
	Handler handler;
	private HttpThreadFactory httpFactory = null;
	public XianglanHttp(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		httpFactory = HttpThreadFactory.getInstance(context);
	}
	//扫一扫登录网页
	public void sendwebloginhttp(String qrcode){
		// RequestMgr.INSTANCE is one shared builder, so it is prepared and filled right before
		// packing.
		RequestMgr.INSTANCE.prepare();
		RequestMgr.INSTANCE.put("qrcode", qrcode);
		RequestMgr.INSTANCE.setUrlEncodeKeys("qrcode");
		RequestMgr.INSTANCE.setEncryptedKeys("key");
		String post_url = "http://server.example/SunInterface/getWeblogin.do";
		String url = RequestMgr.INSTANCE.packPostRequest();
		RequestParams post_params = Tool.splitPost_url(url);
		httpFactory.doPost(post_url, post_params, this, TO_WEB_LOGIN);
	}

	@Override
	public void handleEvent(String result, int success, int requestid) {
		switch (requestid)
		{
		case TO_WEB_LOGIN:
			Message message=new Message();
			CodeInfo bean=null;
			// On failure bean stays null, so the Handler receives obj null and must check for it.
			if(success == 0){
				bean = getresult(result);
			}
			message.what=requestid;
			message.obj=bean;
			handler.sendMessage(message);
			break;
		}
	}
	
	public CodeInfo getresult(String results)
    {
        // Parsing is left to NormalResult.GetreSult; its result, or any exception it throws,
        // passes straight back to the caller.
        CodeInfo result=NormalResult.GetreSult(results);
        return result;
    }
}
