/*
 * Turns a chat message's text view into a single download link without underline, and downloads
 * the file behind it. A click starts a background thread that streams the URL into the download
 * directory and sends numbered messages to a Handler. The Handler updates the progress bar, the
 * text view and the ChatEntity, and stores the entity in the database. While an entity is
 * downloading, its span is kept in a static map keyed by guid, so getInstance can return the
 * running span for a rebuilt row instead of starting over.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.dao.DBOperator;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.util.CacheTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 自定义无下划线的超链接span，可以下载文件<p>
 * 同一个TextView中可以有多个此类对象<p>
 * 通过getInstance()方法获取对象，正在下载的聊天记录复用缓存中的对象
 * 
 */
public class NoLineClickSpan extends ClickableSpan {

	protected Context mContext;
	private String mUrl = "http://www.baidu.com";
	protected TextView mTextView;
	private ProgressBar progressBar;
	/**
	 * Expected size taken from the entity's recorded file size, not from the response; it serves
	 * as the progress maximum.
	 */
	private int FileLength;
	private int DownedFileLength = 0;
	private String mOpenString;
	private String mDownloadString;
	private String mFileName;
	private OutputStream outputStream;
	// 正在下载的缓存
	private static HashMap<String, SoftReference<NoLineClickSpan>> mDownloadCacheMap = new HashMap<String, SoftReference<NoLineClickSpan>>();
	private ChatEntity mChatEntity;
	private DBOperator mDbOperator;

	private NoLineClickSpan(Context pContext, TextView pTextView, String pFileName, String pUrl,
			ProgressBar progressBar, ChatEntity pChatEntity) {
		mContext = pContext.getApplicationContext();
		mTextView = pTextView;
		mFileName = pFileName;
		mUrl = pUrl;
		mChatEntity = pChatEntity;
		this.progressBar = progressBar;
		mDbOperator =  new DBOperator(pContext);
		updateClickSpan(pTextView);
		mOpenString = pContext.getString(R.string.open);
		mDownloadString = pContext.getString(R.string.download);
	}

	public TextView getTextView() {
		return mTextView;
	}

	public void setTextView(TextView pTextView) {
		this.mTextView = pTextView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * A cached span comes back as it was built: still bound to its old text view and progress bar,
	 * and without a new updateClickSpan. Callers rebind it with setTextView and setProgressBar.
	 * SoftReference.get returns null once the collector has cleared the span.
	 */
	public static NoLineClickSpan getInstance(Context pContext, TextView pTextView, String pFilename, String pUrl,
			ProgressBar pProgressBar, ChatEntity entity) {

		String pKey = entity.getGuid();
		if (entity.isDownLoading() && mDownloadCacheMap.containsKey(pKey)) {
			return mDownloadCacheMap.get(pKey).get();
		} else {
			return new NoLineClickSpan(pContext, pTextView, pFilename, pUrl, pProgressBar, entity);
		}

	}

	/**
	 * 重新设置文本点击的span
	 * 
	 * @param pTextView
	 *            : 要添加点击span的文本
	 */
	public void updateClickSpan(TextView pTextView) {

		final String LINK_TEXT = "下载";
		String mHtml = "<a href='" + mUrl + "'>" + LINK_TEXT + "</a>";
		pTextView.setText(Html.fromHtml(mHtml));
		// This movement method is what delivers clicks on the text to its clickable spans.
		pTextView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence tmpCharSequence = pTextView.getText();
		if (tmpCharSequence instanceof Spannable) {
			int end = tmpCharSequence.length();
			Spannable sp = (Spannable) pTextView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(tmpCharSequence);
			// Html.fromHtml turned the anchor into a URLSpan. Clearing every span and putting this
			// span over each URLSpan's range, here characters 0 to 2 of the link text, makes a
			// click reach onClick instead of opening the URL.
			style.clearSpans();
			for (URLSpan url : urls) {
				style.setSpan(this, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			pTextView.setText(style);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(ds.linkColor);

		ds.setUnderlineText(false);// 不需要下划线
	}

	@Override
	public void onClick(View widget) {
		startDownLoad();
	}

	/**
	 * Runs on the UI thread, since it touches the progress bar. The entity is flagged and the span
	 * cached before the thread starts, so a row rebuilt during the download finds it through
	 * getInstance.
	 */
	public void startDownLoad() {
		progressBar.setVisibility(View.VISIBLE);
		mChatEntity.setDownLoading(true);
		mDownloadCacheMap.put(mChatEntity.getGuid(), new SoftReference<NoLineClickSpan>(NoLineClickSpan.this));
		new Thread(new Runnable() {

			@Override
			public void run() {

				DownFile(mUrl);
			}
		}).start();
	}

	private void DownFile(String pUrl) {

		HttpURLConnection conn = null;
		InputStream inputStream = null;
		File partFile = null;
		try {
			// 创建URL
			URL imageUrl = new URL(mUrl);

			// 创建连接
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0");
			conn.setRequestProperty("Connection", "Keep-Alive");
			int responseCode = conn.getResponseCode();
			String mLocalPath = CacheTool.getDownloadFilePath() + mFileName;
			File mFile = new File(mLocalPath);
			// The canonical-path check rejects a file name that resolves outside the download
			// directory, such as one starting with ../. The exception lands in the catch below,
			// which reports failure.
			if (!isInsideDownloadDir(mFile)) {
				throw new IOException("Invalid file name: " + mFileName);
			}
			if (mFile.exists()) {
				mFile.delete();
			}
			if (responseCode == HttpURLConnection.HTTP_OK) {

				Message mMessage = new Message();
				inputStream = conn.getInputStream();
				outputStream = new FileOutputStream(mLocalPath);
				partFile = mFile;
				int len = 0;
				byte[] data = new byte[1024];
				FileLength = (int) mChatEntity.get_fileSize();
				mMessage.what = 0;
				// Message codes: 0 before the first read sets the progress maximum, 1 after each 1
				// KB chunk, 2 with the local path when the stream ends, and 3 on a non-OK response
				// or any exception.
				handler.sendMessage(mMessage);
				while ((len = inputStream.read(data)) != -1) {

					outputStream.write(data, 0, len);
					DownedFileLength += len;
					Message mMessage2 = new Message();
					mMessage2.what = 1;
					handler.sendMessage(mMessage2);

				}
				Message mMessage2 = new Message();
				mMessage2.what = 2;
				mMessage2.obj = mLocalPath;
				handler.sendMessage(mMessage2);
			} else {
				Message mMessage2 = new Message();
				mMessage2.what = 3;
				handler.sendMessage(mMessage2);
			}
		} catch (Exception e) {

			// partFile is set only after the output file is opened, so only a file this call
			// started writing is deleted.
			if (partFile != null) {
				partFile.delete();
			}
			Message mMessage2 = new Message();
			mMessage2.what = 3;
			handler.sendMessage(mMessage2);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appending the separator keeps a sibling directory such as dl2 from matching a base ending in
	 * dl.
	 */
	private static boolean isInsideDownloadDir(File pFile) throws IOException {
		String base = new File(CacheTool.getDownloadFilePath()).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return pFile.getCanonicalPath().startsWith(base);
	}

	/**
	 * Built with the span, so it handles messages on the Looper of the thread that created the
	 * span; the download thread only sends to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {

			} else {
				switch (msg.what) {
					case 0 :
						mChatEntity.setDownLoading(true);
						mDbOperator.updateSingleChatLog(mChatEntity);
						progressBar.setMax(FileLength);
						break;
					case 1 :
						progressBar.setProgress(DownedFileLength);
						// Multiplying as long avoids int overflow, since 30,000,000 bytes times
						// 100 exceeds the int range. Example: 512,000 of 1,024,000 bytes shows
						// 50%, and a size of 0 shows 0%.
						long tmpProgress = FileLength > 0 ? (long) DownedFileLength * 100 / FileLength : 0;
						mTextView.setText(tmpProgress + "%");
						break;
					case 2 :
						// Removing the cache entry makes a later getInstance build a fresh span.
						mDownloadCacheMap.remove(mChatEntity.getGuid());
						mTextView.setText(mOpenString);
						progressBar.setVisibility(View.GONE);
						mChatEntity.setDownloadComplete(true);
						mDbOperator.updateSingleChatLog(mChatEntity);
						break;
					case 3 :
						Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
						mDownloadCacheMap.remove(mChatEntity.getGuid());
						mChatEntity.setDownloadComplete(false);
						mChatEntity.setDownLoading(false);
						progressBar.setVisibility(View.GONE);
						mTextView.setText(mDownloadString);
						mDbOperator.updateSingleChatLog(mChatEntity);
					default :
						break;
				}

			}
		};
	};

}
