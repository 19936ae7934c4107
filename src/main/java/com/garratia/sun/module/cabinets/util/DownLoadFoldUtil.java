/*
 * Downloads cabinet files through the system DownloadManager and keeps the one enqueued download
 * id in the default shared preferences. Because of that stored id, a repeat call polls the
 * existing download instead of enqueuing another. download checks for a local copy first, then
 * either calls queryDownloadStatus or builds and enqueues a new request. queryDownloadStatus
 * reports success, and on failure it removes the download and clears the preferences so the next
 * download call starts over. The other helpers map extensions to MIME types for openFile and
 * format sizes and progress as text.
 */
package com.garratia.sun.module.cabinets.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.garratia.util.FileUtils;
import com.garratia.util.CacheTool;

import java.io.File;
import java.text.DecimalFormat;

public class DownLoadFoldUtil {
	// 并将DownloadManager返回唯一标识记录到SharePreferences中
	private SharedPreferences prefs;
	private DownloadManager downloadManager;
	private String DOWNLOADID = null;
	private Context context;
	public static final int KB_2_BYTE = 1024; // 1KB大小
	public static final int MB_2_BYTE = 1024 * 1024; // 1MB大小

	// double数据的小数点后保留两位输出
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat(
			"0.##");
	
	/**
	 * Each row is {extension with its leading dot, MIME type}; getType compares the first column
	 * exactly, so ".pdf" matches but "pdf" or ".PDF" do not.
	 */
	public static final String[][] MIME_MapTable = {
			// {后缀名， MIME类型}
			{ ".doc", "application/msword" },
			{ ".docx",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".pdf", "application/pdf" }, { ".pps", "application/vnd.ms-powerpoint" }, { ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx",
					"application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".gif", "image/gif" }, { ".jpg", "image/jpeg" }, { ".png", "image/png" },
			{ ".wbmp", "image/vnd.wap.wbmp" }, { ".jpeg", "image/jpeg" } };
	
	public DownLoadFoldUtil(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public boolean isFileExist(String str) {
		if (FileUtils.fileExist(str)) {
			return true;
		}else{
			return false;
		}
	}

	// 下载文件
	public String download(String fileName,String url) {
		// The directory and name are joined by plain concatenation, so the save path must already
		// end with a separator for the file to land inside it.
		String filePath = CacheTool.getCabinetsSavePath() + fileName;
		if (!FileUtils.fileExist(filePath)) {
			// A stored id means a download was already enqueued; polling it avoids a duplicate,
			// and the expected path is returned whether or not it has finished.
			if (prefs.contains(DOWNLOADID)) {
				queryDownloadStatus();
				return filePath;
			} else {
				// 创建下载任务
				DownloadManager.Request down = new DownloadManager.Request(
						Uri.parse(url));
				// 指定下载地址
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					down.setDestinationInExternalPublicDir(
							"/bozhan/easync/cabinets/", fileName);
				} else {
					Toast.makeText(context, "\u6ca1\u6709\u5927\u5bb9\u91cf\u5b58\u50a8\u5668", Toast.LENGTH_SHORT)
							.show();
				}
				// 设置通知的标题
				down.setTitle("\u4e0b\u8f7d" + fileName);
				// 设置通知的描述
				down.setDescription("\u6b63\u5728\u4e0b\u8f7d" + fileName);
				down.setShowRunningNotification(true);
				down.setVisibleInDownloadsUi(true);
				// 设置通知的显示类型，下载进行时和完成后显示通知
				down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// 设置可用的网络类型
				down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				// 将下载任务加入下载队列，否则不会进行下载
				long downid = downloadManager.enqueue(down);
				// commit writes synchronously, so the id is stored before this returns and the
				// next call takes the polling branch.
				prefs.edit().putLong(DOWNLOADID, downid).commit();
				filePath = new File(Environment.getExternalStoragePublicDirectory(CacheTool.getCabinetsSavePath()),fileName).getAbsolutePath();
				return filePath;
			}

		}
		return filePath;
	}

	// 判断下载状态
	public boolean queryDownloadStatus() {
		boolean bool = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DOWNLOADID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Only STATUS_SUCCESSFUL makes the result true; paused, pending and running are only
			// logged, so a caller must poll again to see completion.
			switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Log.e("down", "STATUS_PAUSED");
					break;
				case DownloadManager.STATUS_PENDING:
					Log.e("down", "STATUS_PENDING");
					break;
				case DownloadManager.STATUS_RUNNING:
					// 正在下载，不做任何事情
					Log.e("down", "STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					// 完成
					Log.e("down", "\u4e0b\u8f7d\u5b8c\u6210");
					bool = true;
					break;
				case DownloadManager.STATUS_FAILED:
					// 清除已下载的内容，重新下载
					Log.e("down", "STATUS_FAILED");
					// Removes the failed download, then clears every entry of the default
					// preferences including the stored id, so the next download call enqueues a
					// fresh request.
					downloadManager.remove(prefs.getLong(DOWNLOADID, 0));
					prefs.edit().clear().commit();
					break;
			}
		}
		c.close();
		return bool;
	};

	public void openFile(String path, String fileType) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, fileType);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "\u6ca1\u6709\u6253\u5f00\u8be5\u6587\u4ef6\u7684\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	public String getType(String str){
		String type = null;
		// The loop never breaks, so a duplicated extension would return its last row; an unknown
		// extension leaves type null.
		for (int i=0;i<MIME_MapTable.length;i++){
			if (MIME_MapTable[i][0].equals(str)){
				type = MIME_MapTable[i][1];
				Log.e("LOG", "type ==>"+type);
			}
		}
		return type;
	}

	/**
	 * 把应用的byte大小转化为M，K，b
	 * 
	 * @param size
	 * @return
	 */
	public CharSequence getAppSize(long size) {

		StringBuilder strBuilder = new StringBuilder(16);

		// Zero and negative sizes print "0M". At least 1 MB is divided by 1048576 with up to two
		// decimals, e.g. 1500000 gives 1.4305 and prints "1.43M". At least 1 KB works the same
		// way, e.g. 1536 gives "1.5K". Anything smaller prints raw bytes, e.g. 500 gives "500B".
		if (size <= 0) {
			return "0M";
		} else if (size >= MB_2_BYTE) {
			double result = (size / (double) MB_2_BYTE);
			strBuilder.append(DOUBLE_DECIMAL_FORMAT.format(result));
			strBuilder.append("M");
		} else if (size >= KB_2_BYTE) {
			double result = (size / (double) KB_2_BYTE);
			strBuilder.append(DOUBLE_DECIMAL_FORMAT.format(result));
			strBuilder.append("K");
		} else {
			strBuilder.append(size).append("B");
		}

		return strBuilder;
	}
	
	/**
	 * 把数字进度转化为百分比数值
	 * 
	 * @param completed
	 *            已经完成的下载
	 * @param total
	 *            下载总大小
	 * @return
	 */
	public String getNotiPercent(long completed, long total) {
		int result = 0;

		// A non-positive value on either side gives "0%", and overshoot is capped at 100.
		// Otherwise the int cast truncates, e.g. 1 of 3 is 33.33 and prints "33%", 50 of 200
		// prints "25%".
		if (completed > 0 && total > 0) {
			if (completed > total) {
				result = 100;
			} else {
				result = (int) (((double) completed / (double) total) * 100);
			}
		}

		return new StringBuilder(16).append(result).append("%").toString();
	}
}
