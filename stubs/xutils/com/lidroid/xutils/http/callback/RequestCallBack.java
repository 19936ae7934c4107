// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 请求回调, 全部在主线程上调用。
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onCancelled() {
	}

	/** isUploading 为 true 时是上传请求体的进度, 否则是读取响应的进度 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
