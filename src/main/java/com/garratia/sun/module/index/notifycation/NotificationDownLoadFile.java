/*
 * Downloads one attachment, passed as an AccessoryBean in the "bean" extra, and opens it when
 * finished. A single image button either starts a download through initDownUtil or cancels the
 * running one through the stored HttpHandler. isDownloading decides which of the two a tap does
 * and picks the button icon. Progress callbacks update the bar and a "received/total" label.
 * Success hides the controls, opens the saved file and closes the screen, and leaving the screen
 * cancels the download in onPause.
 */
package com.garratia.sun.module.index.notifycation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;
import com.garratia.util.CacheTool;
import com.garratia.util.ToastManager;

import java.io.File;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.FileUtils;

public class NotificationDownLoadFile extends BaseActivity{
	
	private HttpUtils http;
	private HttpHandler handler;
	private ProgressBar notification_download_file_progress;
	private ImageView notification_download_file_type;
	private ImageView notification_download_file_startorstop;
	private TextView notification_download_file_name;
	private TextView notification_download_file_text_progress;
	private AccessoryBean bean;
	
	/**
	 * Set to true in onStart and to false on success, failure, a cancelling tap and pause, so it
	 * follows the latest callback or user action.
	 */
	private boolean isDownloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_download_layout);
		bean = (AccessoryBean)getIntent().getSerializableExtra("bean");
		String fileName = bean.getName();
		setTitle(fileName);
		http = new HttpUtils();
		new DownLoadFoldUtil(this);
		findView();
		NotificationUtils.getImageDrawable(bean.getType(), notification_download_file_type, this);
		notification_download_file_name.setText(fileName);
		setMyListener();
	}
	public void findView(){
		notification_download_file_type = (ImageView)findViewById(R.id.notification_download_file_type);
		notification_download_file_name = (TextView)findViewById(R.id.notification_download_file_name);
		notification_download_file_progress = (ProgressBar)findViewById(R.id.notification_download_file_progress);
		notification_download_file_startorstop = (ImageView)findViewById(R.id.notification_download_file_startorstop);
		notification_download_file_text_progress=(TextView)findViewById(R.id.notification_download_file_text_progress);
	}
	
	/**
	 * Shows the received amount, formatted by FileUtils, against the bean's own size text. When
	 * the bean has no size, the label keeps whatever it showed before.
	 */
	private void setProgress(long current){
		if(bean.getSize() != null){
			String text = FileUtils.formetFileSize(current) + "/" + bean.getSize();
			notification_download_file_text_progress.setText(text);
		}
	}
	
	/**
	 * Each call starts a new request and replaces handler, so cancelling acts on the most recent
	 * download. The target path is computed once and captured, so onSuccess opens the same file
	 * the download wrote.
	 */
	public void initDownUtil(){
		final String downloadFilePath = getDownloadFilePath();
		handler = http.download(bean.getUrl(), downloadFilePath, true, false,new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				isDownloading = false;
				switchStartButtonIcon(isDownloading);
				notification_download_file_progress.setVisibility(View.GONE);
				notification_download_file_startorstop.setVisibility(View.GONE);
				notification_download_file_text_progress.setVisibility(View.GONE);
				//打开文件
				FileUtils.openFile(NotificationDownLoadFile.this,new File(downloadFilePath));
				ToastManager.showShort(NotificationDownLoadFile.this, "下载成功");
				finish();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				setProgress(current);
				// Both progress and max come from each callback, so the bar fills as current
				// approaches total.
				notification_download_file_progress.setProgress((int) current);
				notification_download_file_progress.setMax((int) total);
			}

			@Override
			public void onStart() {
				notification_download_file_text_progress.setText("正在连接服务器 ...");
				isDownloading = true;
				switchStartButtonIcon(isDownloading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isDownloading = false;
				switchStartButtonIcon(isDownloading);
				notification_download_file_text_progress.setText("下载失败，请重新下载 ...");
				ToastManager.showShort(NotificationDownLoadFile.this, "错误代码" + error.getExceptionCode()  + ",错误信息" + error.getMessage());
		}
		});
	}
	
	/**
	 * Only the last path segment of the bean's name is kept. For example, "docs/report.pdf" is
	 * saved as "report.pdf" directly in the notification download folder, and a null name becomes
	 * the file name "null".
	 */
	private String getDownloadFilePath(){
		String fileName = new File(String.valueOf(bean.getName())).getName();
		return CacheTool.getNotificationDownloadPath() + fileName;
	}
	
	/**
	 * 切换下载图标
	 * @param isDownload true：正在下载，则显示“暂停图标”
	 */
	private void switchStartButtonIcon(boolean isDownload){
		int resId = isDownload ? R.drawable.stop : R.drawable.start;
		notification_download_file_startorstop.setImageResource(resId);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// handler stays null until the first tap starts a download, so pausing before that changes
		// nothing.
		if(handler != null){
			handler.cancel();
			isDownloading = false;
			switchStartButtonIcon(isDownloading);
		}
	}
	
	public void setMyListener(){
		notification_download_file_startorstop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// handler is non-null here, because isDownloading only becomes true in onStart of
				// a request that initDownUtil created.
				if(isDownloading){
					handler.cancel();
					isDownloading = false;
					switchStartButtonIcon(isDownloading);
				}else{
					initDownUtil();
				}
			}
		});
	}
}
