/*
 * Keeps the IM background service alive based on network state and settings. runBynet and
 * runWithSystem check connectivity first. They then use AppMainActivity.isstart and isNeedService
 * to decide whether to start IMService or, when it is already listed as running, to broadcast a
 * login check instead. checkIMservice1 repeats runBynet every ten minutes while
 * IMService.backgroundrun stays true.
 */
package com.garratia.easyncim;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garratia.httpclient.HttpTool;
import com.garratia.mytools.Agreement;
import com.garratia.sun.AppMainActivity;

import java.util.List;

import reconstruction.utils.SPAgreement;

public class MonitorBean {

	/**
	 * 网络可用时确保后台服务运行，服务已运行则发送广播尝试登录
	 */
	public static void runBynet(Context context){
		boolean isconnected=HttpTool.checkNetwork(context);
		if(isconnected){
			
			boolean isrun =AppMainActivity.isstart;
			// Once the main activity has started, the service is wanted regardless of settings;
			// otherwise it is only started or pinged when isNeedService allows it.
			if(isrun){
				if(!isServiceRunning(context)){
					startService(context);
				}else{
					//发送消息尝试连接
					BroadSend.broadChecklogin(context);
				}
				
			}else{
				boolean needservice=isNeedService(context);
				if(needservice){
					if(!isServiceRunning(context)){
						startService(context);
					}else{
						//发送消息尝试连接
						BroadSend.broadChecklogin(context);
					}
					
				}
			}
			
		}
	}
	
	/**
	 * 网络可用且需要后台服务时，启动service
	 */
	public static void runWithSystem(Context context){
		// Unlike runBynet, this uses isConnected and starts the service without first checking
		// whether it is already running.
		boolean isconnected=isConnected(context);
		if(isconnected){
			boolean needservice=isNeedService(context);
			if(needservice){
				startService(context);
			}
		}
	}
	public static boolean isConnected(Context context) {

		ConnectivityManager mConnMgr;
		boolean isOk = false;
		try {
			if (null != context) {
				mConnMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnMgr != null) {
					NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
					// With no active network the null info throws; the exception is caught and
					// false is returned.
					isOk = aActiveInfo.isConnected();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOk;
	}
	
	/**
	 * 判断后台服务是否已经启动
	 */
	public static boolean isServiceRunning(Context mContext) {
		boolean isRunning = false;
		String className = "com.garratia.im.IMService";
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are inspected, matched by fully qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * 启动后台的服务
	 */
	public static void startService(Context context) {
		context.startService(new Intent(context, IMService.class));
	}
	public static boolean isNeedService(Context context) {
		boolean hasofflinemsg =Agreement.isneedOfflinemsg(context);

		if (hasofflinemsg) {
			SPAgreement spAgreement= SPAgreement.getInstance(context);
			// Side effect: the saved membership number and password are copied into IMService's
			// static fields even when the result is false.
			IMService.username = spAgreement.getMembershipNum();
			IMService.pwd = spAgreement.getPassWord();
			if(IMService.username==null||IMService.pwd==null||IMService.username.equals("")||IMService.pwd.equals("")){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	
	public static void checkIMservice1(Context context) {
		// Blocks the calling thread for as long as backgroundrun stays true; an interrupted sleep
		// is ignored and the loop re-checks the flag.
		while (true) {
			if (IMService.backgroundrun) {
				MonitorBean.runBynet(context);
				try {
					Thread.sleep(10 * 60 * 1000);
				} catch (Exception e) {

				}
			} else {

				return;
			}
		}
	}
}
