/*
 * Sends broadcasts with fixed action strings to report login checks, login results and message
 * send results. Each call builds a new Intent and hands it to the given Context.
 */
package com.garratia.easyncim;

import android.content.Context;
import android.content.Intent;

public class BroadSend {
	
	/**
	 * 登录状态检测广播
	 * @param mcontext
	 */
	public static void broadChecklogin(Context mcontext){
		Intent checklogin_intent = new Intent("com.garratia.easync.checklogin");
		mcontext.sendBroadcast(checklogin_intent);
	}
	
	//消息发送状态广播
	public static void broadMsgsend(Context mContext,int type,Intent intent){
		Intent send=new Intent("com.garratia.easync.msgsendResult");
		// Copies the forsearch extra from the passed intent, which must not be null; result
		// carries the type value.
		send.putExtra("forsearch", intent.getStringExtra("forsearch"));
		send.putExtra("result", type);
		mContext.sendBroadcast(send);
		
	}
	
	/**
	 * 登陆广播
	 * @param mContext
	 * @param type
	 */
	public static void broadLoginResult(Context mContext,int type){
		Intent login_intent=new Intent("com.garratia.easync.loginResult");
		login_intent.putExtra("result", type);
		mContext.sendBroadcast(login_intent);
	}
}
