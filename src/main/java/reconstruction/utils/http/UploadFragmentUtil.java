/*
 * Uploads a file in numbered fragments keyed by a guid. requestUploadFragment first posts the
 * caller's params to a start endpoint. On any JSON reply it picks a source: a stream for bitmaps
 * not sent as originals, or random-access reads of the file. It then sends one fragment at a time,
 * each following only after the server says not all are finished. Static maps shared by all
 * instances hold each guid's in-flight handler and caller callback, so cancelUpload can stop any
 * upload. When isAllFinish is "true", the reply is converted according to uploadType.
 */
package reconstruction.utils.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.FileUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.bitmap.BitmapUtil;

public class UploadFragmentUtil {

	/** 上传工作日志的文件 */
	public static final int UPLOAD_WORKLOG_FILE = 1;
	/** 上传现场照片的文件 */
	public static final int UPLOAD_SITE_PHOTO_FILE = 2;

	/** 上传消息中心附件文件 */
	public static final int UPLOAD_MESSAGE_CENTER_FILE = 3;

	/** 上传文件柜文件 */
	public static final int UPLOAD_CABINET_FILE = 4;

	/**
	 * Shared by all instances and replaced by each constructor, so every request goes through the
	 * most recently created client.
	 */
	private static HttpUtils httpUtils;

	/**
	 * Handler of the current request per guid. It is replaced with each fragment and removed when
	 * a reply arrives.
	 */
	private static HashMap<String, HttpHandler<String>> handlerHashMap = new HashMap<String, HttpHandler<String>>();
	private static HashMap<String, UploadCallBack> callBackHashMap = new HashMap<String, UploadCallBack>();
	private static HashMap<String, Long> mLastReturnSizeMap = new HashMap<String, Long>();

	private String guid;
	private String filePath;
	private long fileSize;
	private int uploadType;
	private boolean isArtwork = false;
	/**
	 * Running total of bytes acknowledged per guid, kept per instance and used for progress
	 * reports.
	 */
	private HashMap<String, Long> mUploadSizeMap = new HashMap<String, Long>();
	InputStream inputStream = null; // 上传非原图图片时读取分片用的输入流
	// 是否上传非原图的图片
	private boolean isUploadSD = false;
	private UploadFragmentUtil mUploadFragmentUtil;
	/**
	 * Bytes read so far. No further fragment is sent once this reaches fileSize.
	 */
	private long hasReadLength = 0;
	/**
	 * Incremented before each read, so the first fragment is number 1. The same number is sent in
	 * the fragmentnum header.
	 */
	private int fragmentNum = 0;

	private UploadFragmentUtil(Context context, int uploadType) {
		context.getApplicationContext();
		httpUtils = new HttpUtils();
		// Defaults to the static HttpAgreement.isArtwork value; setIsArtwork can override it
		// before the upload starts.
		isArtwork = HttpAgreement.isArtwork;
		this.uploadType = uploadType;
	}

	/**
	 * Every call creates a new instance; nothing is reused between uploads.
	 */
	public static UploadFragmentUtil getInstance(Context context, int uploadType) {
		return new UploadFragmentUtil(context, uploadType);
	}

	public static UploadFragmentUtil getInstance(Context context) {
		return new UploadFragmentUtil(context, -1);
	}

	/**
	 * A stream set here is used in place of one opened in calculateFile, but it is read only when
	 * the file is a bitmap and not sent as the original.
	 */
	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void requestUploadFragment(final String guid, RequestParams params,
			final String filePath, final long fileSize,
			final UploadCallBack callBack) {
		// Registered before the request so that the failure path can find it.
		callBackHashMap.put(guid, callBack);
		this.guid = guid;
		this.filePath = filePath;
		this.fileSize = fileSize;

		CallBack<String> callBack2 = new CallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				super.onSuccess(arg0);
				handlerHashMap.remove(guid);
				JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
				if (jsonObject != null) {
					// Any JSON object counts as a successful start; its fields are not inspected.
					calculateFile();
				} else {
					uploadFailure(guid);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				super.onFailure(arg0, arg1);
				uploadFailure(guid);
			}

		};
		HttpHandler<String> httpHandler = httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"http://ims.service.example/SunInterface/doChatFileFragmentAppAction.do", params,
						callBack2);
		// Stored so that cancelUpload can abort the start request.
		handlerHashMap.put(guid, httpHandler);
	}

	/** 取消上传 */
	public static void cancelUpload(String guid) {
		// A null or empty guid, or one with no stored handler, is ignored. Cancelling does not
		// notify the caller.
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		if (handlerHashMap.containsKey(guid)) {
			HttpHandler<String> httpHandler = handlerHashMap.get(guid);
			if (httpHandler != null) {
				httpHandler.cancel();
			}
			handlerHashMap.remove(guid);
		}

	}

	public interface UploadCallBack {
		public void onSuccess(Object object);

		public void onFailure();

		public void onLoading(long total, long current, boolean isUploading);

		public void onStart();
	}

	public void setIsArtwork(boolean isArtwork) {
		this.isArtwork = isArtwork;
	}

	private void calculateFile() {
		// Bitmaps not sent as originals take the stream path; a stream is opened only if none was
		// set.
		isUploadSD = BitmapUtil.isBitmap(filePath) && !isArtwork;
		if (isUploadSD && inputStream == null) {
			try {
				inputStream = FileUtils.getUploadSDInputStream(filePath);
				uploadFragment();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				uploadFailure(guid);
			}
		} else {
			uploadFragment();
		}
	}

	private void uploadFragment() {
		try {
			// When hasReadLength has reached fileSize, nothing is sent and no callback fires.
			// Completion otherwise depends on the server's isAllFinish.
			if (hasReadLength < fileSize) {
				byte[] content = null;
				if (isUploadSD && inputStream != null) {
					// The fragment number selects which piece FileUtils returns; the piece's size
					// is decided there.
					content = FileUtils.readFromInputStream(++fragmentNum,
							inputStream);
				} else {
					content = FileUtils.readFileByRandomAccess(filePath,
							++fragmentNum);
				}

				if (content != null) {
					startUploadFragment(content);
					// Counts the bytes just queued. The request is asynchronous, so this runs
					// before any reply.
					hasReadLength += content.length;
				} else {
					// A null piece ends the upload as a failure.
					uploadFailure(guid);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailure(guid);
		}
	}

	private void startUploadFragment(final byte[] content) {

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", UploadAgreement.CONTENT_TYPE);
		params.addHeader("Charsert", UploadAgreement.CHARSERT);
		params.addHeader("Accept", UploadAgreement.ACCEPT);
		params.addHeader("Accept-Charset", UploadAgreement.ACCEPT_CHARSET);
		params.addHeader("guid", guid);
		params.addHeader("fragmentnum", String.valueOf(fragmentNum));
		params.addHeader("fileSize", String.valueOf(fileSize));
		params.addBodyParameter("file", new ByteArrayInputStream(content),
				content.length);

		RequestCallBack<String> callBack = new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.w("tag", arg0.result);
				handlerHashMap.remove(guid);
				UploadCallBack uploadCallBack = callBackHashMap.get(guid);
				// 更新进度
				long lastReturnSize = 0;
				if (mUploadSizeMap.containsKey(guid)) {
					lastReturnSize = mUploadSizeMap.get(guid);
					lastReturnSize += content.length;
				} else {
					lastReturnSize = content.length;
				}
				mUploadSizeMap.put(guid, lastReturnSize);
				if (uploadCallBack != null) {
					uploadCallBack.onLoading(fileSize, lastReturnSize, true);
				}
				JSONObject jsonObject = JSONUtils.getJsonObject(arg0.result);
				if (jsonObject != null) {
					try {
						// "true" ends the upload and any other value sends the next fragment. A
						// missing key throws and fails the upload.
						if (jsonObject.getString("isAllFinish").equals(
								UploadAgreement.UPLOAD_SUCCESS)) {
							mUploadSizeMap.remove(guid);
							if (uploadCallBack != null) {
								allUploadSuccess(guid, jsonObject);
							}
						} else {
							uploadFragment();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uploadFailure(guid);
					}
				} else {
					// A reply that is not JSON goes straight to the caller's onFailure, bypassing
					// uploadFailure.
					if (uploadCallBack != null) {
						uploadCallBack.onFailure();
					}
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (callBackHashMap.containsKey(guid)) {
					UploadCallBack uploadCallBack = callBackHashMap.get(guid);
					if (uploadCallBack != null) {
						uploadCallBack.onStart();
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				uploadFailure(guid);
			}
		};
		// Fragments go to a different endpoint from the start request.
		HttpHandler<String> httpHandler = httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://ims.service.example/SunInterface/doChatFileFragmentAction.do", params, callBack);
		handlerHashMap.put(guid, httpHandler);
	}

	private void allUploadSuccess(String guid, JSONObject jsonObject)
			throws JSONException {
		UploadCallBack uploadCallBack = callBackHashMap.get(guid);
		// The callback is removed before dispatch, so later events for this guid find none.
		callBackHashMap.remove(guid);
		if (jsonObject == null) {
			uploadCallBack.onFailure();
			return;
		}
		// Work logs get the "path" string and message-center files get "attatId". Site photos and
		// cabinet files get the JSONObject itself. Any other type, including -1, gets the JSON
		// text.
		switch (uploadType) {
		case UPLOAD_WORKLOG_FILE:
			uploadCallBack.onSuccess(jsonObject.getString("path"));
			break;
		case UPLOAD_SITE_PHOTO_FILE:
			uploadCallBack.onSuccess(jsonObject);
			break;
		case UPLOAD_CABINET_FILE:
			uploadCallBack.onSuccess(jsonObject);
			break;
		case UPLOAD_MESSAGE_CENTER_FILE:
			String attachId = jsonObject.getString("attatId");
			uploadCallBack.onSuccess(attachId);
			break;
		default:
			if (uploadCallBack != null) {
				uploadCallBack
						.onSuccess(jsonObject == null ? null : jsonObject
								.toString());
			}
			break;
		}
	}

	private void uploadFailure(String guid) {
		// Cancels any in-flight request and clears progress. The callback is notified once and
		// then removed, so later calls for the same guid do not notify again.
		cancelUpload(guid);
		if (mUploadSizeMap.containsKey(guid)) {
			mUploadSizeMap.remove(guid);
		}
		if (callBackHashMap.containsKey(guid)) {
			UploadCallBack uploadCallBack = callBackHashMap.get(guid);
			if (uploadCallBack != null) {
				uploadCallBack.onFailure();
			}
			callBackHashMap.remove(guid);
		}
	}

}
