package com.garratia.httpclient;

import com.garratia.im.ChatEntity;

/**
 * 上传附件临时返回对像
 * 
 */
public interface UploadObserve {
	/**
	 * 
	 * @param responsevalue    请求返回值
	 * @param bean  聊天实体
	 * @param flag           0.请求完成;1.获取数据失败;5.超时;6.网络错误
	 * @param requestid   请求id
	 */
	public void handleEvent(String responsevalue, ChatEntity bean, int flag,int requestid,String guid,String filepath);
	
	/**
	 * Called with the bytes sent so far and the total file length.
	 */
	public void progress(int progress,int max);
}
