/*
 * Callbacks a download uses to report an event code, its progress sizes or a new state, each keyed
 * by the task's uid.
 */
package com.PelviRo;

public interface DownLoadEventObserver {
    int DOWNLOAD_SUCESS = 0;
    int DOWNLOAD_FAIL = -1;
    int DOWNLOAD_DATA_UPDATE = 2;
    int DOWNLOAD_SESSION_TIMEOUT = 1;
	
	public void onDownloadEvent(String uuid,int event);
	public void onDownloadDataChanged(String uuid,int totalsize,int size);
	public void onDownloadStateChanged(String uuid, int state);
}
