/*
 * Callback that receives upload progress for the upload identified by guid.
 */
package com.garratia.httpclient;

/**
 * 更新进度条
 */
public abstract interface UploadUpdate {
	public abstract void updateprogress(String guid, int progress);
}
