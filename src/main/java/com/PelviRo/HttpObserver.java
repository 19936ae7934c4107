/*
 * Callback contract for an HTTP client: numeric status codes, a hook that receives the response
 * body stream with its length and type, and a hook for state events.
 */
package com.PelviRo;

import java.io.InputStream;

public interface HttpObserver {
	// 状态码
		public static final int HTTPCLIENT_SUCCESS 		= 0;	//连接成功，但无返回值
		public static final int HTTPCLIENT_ERROR 		= 1;	//连接失败
		public static final int HTTPCLIENT_GETBODY 		= 2;	//连接成功，返回字符串相应
		public static final int HTTPCLIENT_COMPLETE 	= 3;	//处理Web页面完毕
		public static final int HTTPCLIENT_CANCEL 		= 4;
		public static final int HTTPCLIENT_TIMEOUT 		= 5;
		
		public boolean clientInputStream(InputStream is,int inlength,String type);
		public void	   clientEvent(int state,String url,int httpReturnState);
}
