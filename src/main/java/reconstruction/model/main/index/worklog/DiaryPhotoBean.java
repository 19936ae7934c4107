/*
 * Represents one photo attached to a work diary and drives its server side: deleting removed
 * photos, uploading new ones and registering them on the diary, and saving changed descriptions.
 * Name, type and size are derived from the local path or the URL the first time they are read,
 * then cached. Deletion counts finished replies in mDeletePhotoNum; once every reply has arrived,
 * it either reports success or starts the upload if the diary still holds photos without an ID.
 * Each upload is a single multipart post for files up to 1 MiB or a fragmented upload for larger
 * ones, followed by a request that registers the resulting URL. mNowUploadNum against
 * mTotalUploadNum decides when the copy directory is removed and the diary result reported, so
 * every callback of one batch must reach the instance that started it.
 */
package reconstruction.model.main.index.worklog;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;
import reconstruction.utils.CacheTool;
import reconstruction.utils.DateTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.utils.http.UploadFragmentUtil;

public class DiaryPhotoBean extends BaseBean{
	
	private static final long serialVersionUID = 20L;
	/**
	 * Path of the image on the device, tried first by getName, getType, getSize and getPath; it is
	 * replaced by the thumbnail path before upload when HttpAgreement.isArtwork is false.
	 */
	private String localPath;
	/**
	 * 存放目录下的该图片的路径
	 */
	private String copyPath;
	/**
	 * Starts as an empty string rather than null; after an upload it holds the file server prefix
	 * plus the path the server returned.
	 */
	private String url = "";
	private String type;
	private String describtion;
	/**
	 * 图片名称
	 */
	private String name;
	/**
	 * Human-readable size, computed once from getSize by getPhotoSize.
	 */
	private String photoSize;
	/**
	 * 是否服务器上已有
	 */
	private boolean isExist;
	/**
	 * Zero means unknown; getSize then fills it from the file or by reading the whole URL.
	 */
	private long size;
	private int index;
	private String diaryId;
	public static final int DELETE_DIARY_PHOTO = 110;
	public static final int UPLOAD_DIARY_PHOTO = 111;
	/**
	 * Set by requestUploadDiaryPhoto to the number of photos without an ID; mNowUploadNum counts
	 * finished uploads, whether they succeeded or failed.
	 */
	private int mTotalUploadNum = 0;
	private int mNowUploadNum = 0;
	/**
	 * Marks a photo whose description must be saved; photos that have an ID and this flag are sent
	 * by updatePhotoDes and counted by getTotalUploadNum.
	 */
	private boolean isDesChanged;
	private String identification;

	public DiaryPhotoBean() {
	}

	public DiaryPhotoBean(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * The base name is passed as null and localPath stays unset, so getName later derives the name
	 * from url.
	 */
	public DiaryPhotoBean(String id, boolean isExist, String url,
			String describtion, String type, long size) {
		super(id, null);
		this.isExist = isExist;
		this.url = url;
		this.describtion = describtion;
		this.type = type;
		this.size = size;
	}

	public boolean isDesChanged() {
		return isDesChanged;
	}
	
	public String getCopyPath() {
		return copyPath;
	}

	public void setCopyPath(String copyPath) {
		this.copyPath = copyPath;
	}

	/**
	 * Derives and caches the name: the file name of localPath if that is set, otherwise the text
	 * after the last separator in url; for example, ".../a/b.jpg" gives "b.jpg". If neither
	 * applies, it returns null and tries again on the next call.
	 */
	@Override
	public String getName() {
		if (TextUtils.isEmpty(name)) {
			if (!TextUtils.isEmpty(localPath)) {
				name = FileUtils.getFileName(localPath);
			} else if (!TextUtils.isEmpty(url) && url.contains(File.separator)) {
				name = url.substring(url.lastIndexOf(File.separator) + 1);
			}
		}
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setDesChanged(boolean isDesChanged) {
		this.isDesChanged = isDesChanged;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDescribtion() {
		return describtion;
	}

	public void setDescribtion(String describtion) {
		this.describtion = describtion;
	}
	
	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Derives and caches the extension: FileUtils' type for localPath, otherwise the text after
	 * the last dot in url, with "jpg" as the fallback; for example, "x/photo.png" gives "png".
	 * Because it is cached, a later change of path does not change it.
	 */
	public String getType() {
		if (TextUtils.isEmpty(type)) {
			if (!TextUtils.isEmpty(localPath)) {
				type = FileUtils.getFileType(localPath);
			} else if (!TextUtils.isEmpty(url) && url.contains(".")) {
				type = url.substring(url.lastIndexOf(".") + 1);
			}
			if (TextUtils.isEmpty(type)) {
				type = "jpg";
			}
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Zero triggers a lookup: the local file size, or, when there is only a URL, a download on a
	 * one-shot single-thread executor whose byte count is stored in size. The caller blocks on
	 * submit.get until the stream is fully read. Any failure is printed and 0 is returned, so the
	 * next call tries again.
	 */
	public long getSize() {
		if (size == 0) {
			if (!TextUtils.isEmpty(localPath)) {
				size = FileUtils.getFileSize(localPath);
			} else if (!TextUtils.isEmpty(url)) {
				try {
					ExecutorService executorService = Executors
							.newSingleThreadExecutor();
					Future<Long> submit = executorService
							.submit(new Callable<Long>() {
								@Override
								public Long call() throws Exception {
									URL url = new URL(getUrl());
									InputStream inputStream = url.openStream();
									try {
										long total = 0;
										byte[] buffer = new byte[8192];
										int read;
										while ((read = inputStream.read(buffer)) != -1) {
											total += read;
										}
										size = total;
									} finally {
										inputStream.close();
									}
									return size;
								}
							});
					executorService.shutdown();
					return submit.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}

	/**
	 * Cached after the first call, so a later setSize does not change the text it returns.
	 */
	public String getPhotoSize() {
		if (TextUtils.isEmpty(photoSize)) {
			photoSize = FileUtils.formetFileSize(getSize());
		}
		return photoSize;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLocalPath() {
		return localPath;
	}
	
	/**
	 * Picks the first usable source: localPath if that file exists, then copyPath if that file
	 * exists, then url, otherwise null; the upload methods read the file from this result.
	 */
	public String getPath() {
		if (!TextUtils.isEmpty(localPath) && FileUtils.exists(localPath)) {
			return localPath;
		} else if (!TextUtils.isEmpty(copyPath) && FileUtils.exists(copyPath)) {
			return copyPath;
		} else if (!TextUtils.isEmpty(url)) {
			return url;
		}
		return null;
	}

	public String getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(String diaryId) {
		this.diaryId = diaryId;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	private int mDeletePhotoNum;
	
	/**
	 * Sends one delete request per photo in a snapshot of removeList. Each success removes its
	 * photo from removeList, so failed photos remain there. Every reply raises mDeletePhotoNum,
	 * and the reply that brings it to the snapshot size calls isDeleteAll. An empty removeList
	 * sends nothing, and callBack is never called.
	 */
	public void deleteDiaryPhoto(final Context context,
			final CustomHttpUtils<String> httpUtils,
			final CallBack<String> callBack, final List<DiaryPhotoBean> removeList,
			final DiaryBean bean, final String orgId) {
		if (httpUtils == null || callBack == null) {
			return;
		}
		mDeletePhotoNum = 0;
		// The copy keeps the loop and the final count fixed while success callbacks remove entries
		// from removeList.
		final List<DiaryPhotoBean> cacheList = new ArrayList<DiaryPhotoBean>();
		cacheList.addAll(removeList);
		for (final DiaryPhotoBean photoBean : cacheList) {
			String format = "http://if.worklog.example/serverInterface/deleteDiaryPhoto.do?photoId=%s";
			String url = String.format(format, photoBean.getId());
			httpUtils.httpGet(url, new CallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					removeList.remove(photoBean);
					mDeletePhotoNum++;
					if (mDeletePhotoNum == ListUtils.getCount(cacheList)) {
						isDeleteAll(context, httpUtils, bean, callBack, removeList, orgId);
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					super.onFailure(exception, msg);
					mDeletePhotoNum++;
					if (mDeletePhotoNum == ListUtils.getCount(cacheList)) {
						isDeleteAll(context, httpUtils, bean, callBack, removeList, orgId);
					}
				}
			});
		}
	}

	/**
	 * Runs once all delete replies are in. If the diary has no photo left to upload, it reports
	 * success with a locally built JSON success object wrapped in a ResponseInfo under request
	 * code UPDATE_DIARY; otherwise it hands over to the upload step.
	 */
	private static void isDeleteAll(Context context, CustomHttpUtils<String> httpUtils,
			DiaryBean bean, CallBack<String> callBack, List<DiaryPhotoBean> removeList, String orgId) {
		JSONObject jsonObject = new JSONObject();
		boolean isDeleteSuccess = ListUtils.isEmpty(removeList);
		if (!isDeleteSuccess) {
			if (bean.getPhotoList() == null) {
				bean.setPhotoList(new ArrayList<DiaryPhotoBean>());
			}
			JSONArray jsonArray = JSONUtils.getJsonArray(jsonObject, "removeFailureList");
			if (jsonArray != null) {
				List<DiaryPhotoBean> list = new ArrayList<DiaryPhotoBean>();
				JSONObject object;
				for (int index = 0; index < jsonArray.length(); index++) {
					object = jsonArray.optJSONObject(index);
					if (object == null) {
						continue;
					}
					for (DiaryPhotoBean temp : removeList) {
						try {
							if (temp.getId().equals(object.get("photoId"))) {
								list.add(temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// 如果没有未上传的图片，直接返回
		if (!DiaryBean.isContainUnUploadPhoto(bean)) {
			JSONObject object = new JSONObject();
			try {
				JSONUtils.putJsonObjectInfo(object, true);
				ResponseInfo<String> info = new ResponseInfo<String>(null, object.toString(), false);
				callBack.setRequestCode(DiaryBean.UPDATE_DIARY);
				callBack.onSuccess(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A new bean holds the upload counters for this batch, and isEdit is passed as true.
			new DiaryPhotoBean().requestUploadDiaryPhoto(context, httpUtils, callBack, bean, orgId, true);
		}
	}

	/**
	 * Counts the photos without an ID before starting any request, so isUploadAllPhoto knows which
	 * callback is the last. It then starts one upload per such photo. If every photo already has
	 * an ID, nothing is sent and callBack is never called. The diary's photo list must not be
	 * null.
	 */
	public void requestUploadDiaryPhoto(final Context context, final CustomHttpUtils<String> httpUtils,
			final CallBack<String> callBack, final DiaryBean bean, final String orgId, final boolean isEdit) {
		// 上传
		mTotalUploadNum = 0;
		for (DiaryPhotoBean photoBean : bean.getPhotoList()) {
			if (TextUtils.isEmpty(photoBean.getId())) {
				mTotalUploadNum++;
			}
		}
		mNowUploadNum = 0;
		for (final DiaryPhotoBean photoBean : bean.getPhotoList()) {
			//如果图片没有ID则上传到服务器
			if (TextUtils.isEmpty(photoBean.getId())) {
				String path;
				// When isArtwork is false, a generated thumbnail becomes the photo's localPath, so
				// later getPath calls return it; if no thumbnail path comes back, the original
				// path is used.
				if (HttpAgreement.isArtwork) {
					path = photoBean.getPath();
				} else {
					path = BitmapUtil.getThumbnailsPath(photoBean.getPath());
					if (!TextUtils.isEmpty(path)) {
						photoBean.setLocalPath(path);
					} else {
						path = photoBean.getPath();
					}
				}
				long fileSize = FileUtils.getUploadFileSize(path);
				// The limit is 1,048,576 bytes; for example, a 900 KB file goes as a single post,
				// and a 3 MB file goes through the fragmented upload.
				if (fileSize <= 1024 * 1024) {
					startUploadThumbnail(context, httpUtils, callBack, bean, orgId, photoBean, isEdit);
				} else {
					startUploadEnlarge(context, httpUtils, callBack, bean, photoBean, orgId, isEdit, fileSize);
				}
			}
		}
	}
	
	/**
	 * The fragment count comes from FileUtils.getFragmentCount(fileSize), and the guid ties the
	 * fragments together. On success, the server result appended to the file server prefix becomes
	 * the URL, which uploadPhoto registers. On failure, the photo is only counted as finished, so
	 * the batch can still complete.
	 */
	private void startUploadEnlarge(final Context context,
			final CustomHttpUtils<String> httpUtils, final CallBack<String> callBack,
			final DiaryBean bean, final DiaryPhotoBean photoBean, final String orgId,
			final boolean isEdit, final long fileSize) {
		String fragmentNum = String.valueOf(FileUtils.getFragmentCount(fileSize));
		String guid = StringUtils.getUUID();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("guid", guid);
		requestParams.addBodyParameter("imei", DeviceUtils.getImei(context));
		requestParams.addBodyParameter("fragmentCount", fragmentNum);
		requestParams.addBodyParameter("fragmentType", "diaryFile");
		String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
		requestParams.addBodyParameter("username", membershipNum);
		requestParams.addBodyParameter("filename", photoBean.getName());
		requestParams.addBodyParameter("filetype", photoBean.getType());
		requestParams.addBodyParameter("orgid", orgId);
		requestParams.addBodyParameter("path", getUploadPhotoPath(membershipNum, orgId));
		UploadFragmentUtil uploadFragmentUtil = UploadFragmentUtil.getInstance(context, UploadFragmentUtil.UPLOAD_WORKLOG_FILE);
		uploadFragmentUtil.requestUploadFragment(guid, requestParams,
				photoBean.getPath(), fileSize,
				new UploadFragmentUtil.UploadCallBack() {
			@Override
			public void onSuccess(Object result) {
				String fileAccessAddress = "http://file.worklog.example/";
				photoBean.setUrl(fileAccessAddress + result);
				uploadPhoto(context, httpUtils, callBack, bean, photoBean, isEdit);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure() {
				isUploadAllPhoto(bean, callBack, isEdit);
			}
		});
	}

	/**
	 * Posts the whole file as multipart with its metadata in headers. Only a reply whose
	 * isAllFinish is "true" leads to registration, using the prefix plus the returned path. Any
	 * other reply, a parse error or a failure just counts the photo as finished.
	 */
	private void startUploadThumbnail(final Context context,
			final CustomHttpUtils<String> httpUtils, final CallBack<String> callBack,
			final DiaryBean bean, final String orgId, final DiaryPhotoBean photoBean,
			final boolean isEdit) {
		String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
		String guid = StringUtils.getUUID();
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "multipart/form-data;boundary=******");
		params.addHeader("Charsert", "UTF-8");
		params.addHeader("Accept", "*/*");
		params.addHeader("Accept-Charset", "*/*");
		params.addHeader("guid", guid);
		params.addHeader("username", membershipNum);
		String fileName = guid;
		String fileType = photoBean.getType();
		// Appends the extension unless the name already has a dot; for example, guid "ab12" with
		// type "png" becomes "ab12.png".
		if (!fileName.contains(".")) {
			fileName = fileName + "." + fileType;
		}
		params.addHeader("filename", fileName);
		params.addHeader("path", "");
		params.addHeader("orgid", orgId);
		params.addHeader("filetype", fileType);
		File file = new File(photoBean.getPath());
		params.addBodyParameter("file", file);
		String url = "http://ims.worklog.example/SunInterface/"
				+ "uploadDairyPicFileAction.do";
		httpUtils.httpPost(url, params, new CallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
					if (jsonObject != null) {
						if (jsonObject.getString("isAllFinish").equals("true")) {
							String fileAccessAddress = "http://file.worklog.example/";
							photoBean.setUrl(fileAccessAddress + jsonObject.getString("path"));
							uploadPhoto(context, httpUtils, callBack, bean, photoBean, isEdit);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isUploadAllPhoto(bean, callBack, isEdit);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				isUploadAllPhoto(bean, callBack, isEdit);
			}
		});
	}

	/**
	 * Builds orgId/membershipNum/time from the current date; for example, org "7" and member "m1"
	 * give "7/m1/" followed by the DateTool time.
	 */
	private String getUploadPhotoPath(String membershipNum, String orgId) {
		String currTime = DateTool.getTime(new Date());
		return orgId + File.separator + membershipNum + File.separator + currTime;
	}

	/**
	 * Collects every photo that has an ID and a changed description, and sends them as
	 * {"data":[{"photoId":…,"photoName":…}]}. If there are none, no request is made and callBack
	 * is not called. The isDesChanged flags are left as they are.
	 */
	public void updatePhotoDes(final Context context, final CustomHttpUtils<String> httpUtils,
			final CallBack<String> callBack, final DiaryBean bean) {
		JSONArray array = new JSONArray();
		for (DiaryPhotoBean photoBean : bean.getPhotoList()) {
			if (!TextUtils.isEmpty(photoBean.getId()) && photoBean.isDesChanged()) {
				JSONObject object = new JSONObject();
				try {
					object.put("photoId", photoBean.getId());
					object.put("photoName", photoBean.getDescribtion());
					array.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (array.length() > 0) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userName", SPAgreement.getInstance(context)
					.getMembershipNum());
			params.addBodyParameter("data", String.format("{\"data\":%s}",
					array.toString()));
			String url = "http://if.worklog.example/serverInterface/"
					+ "saveDiaryPhoto.do?";
			httpUtils.httpPost(url, params, callBack);
		}
	}

	/**
	 * 将已上传文件的地址登记到日志的图片中
	 */
	private void uploadPhoto(final Context context,
			final CustomHttpUtils<String> httpUtils, final CallBack<String> callBack,
			final DiaryBean bean, final DiaryPhotoBean photoBean,
			final boolean isEdit) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("itemId", bean.getDiaryId());
		params.addBodyParameter("photoName", TextUtils
				.isEmpty(photoBean.getDescribtion()) ? "" : photoBean
				.getDescribtion());
		params.addBodyParameter("uploadUrl", photoBean.getUrl());
		params.addBodyParameter("type", photoBean.getType());
		params.addBodyParameter("size", String.valueOf(photoBean.getSize()));
		// Sends the photo's position in the diary list as found by indexOf; for example, the third
		// photo sends "2".
		params.addBodyParameter("identification", String.valueOf(bean.getPhotoList().indexOf(photoBean)));
		String url = "http://if.worklog.example/serverInterface/" + "uploadDiaryPhoto.do?";
		httpUtils.httpPost(url, params, new CallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
				if (jsonObject != null) {
					try {
						// The new ID makes later batches skip this photo, and clearing copyPath
						// stops getPath from falling back to the copy, which isUploadAllPhoto
						// deletes.
						photoBean.setId(jsonObject.getString("photoId"));
						photoBean.setCopyPath(null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				isUploadAllPhoto(bean, callBack, isEdit);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				isUploadAllPhoto(bean, callBack, isEdit);
			}
		});
	}

	/**
	 * Called exactly once per photo outcome, whether success or failure. When the count reaches
	 * mTotalUploadNum, it deletes the copy directory keyed by the diary's tag and reports through
	 * DiaryBean.setResult.
	 */
	private void isUploadAllPhoto(DiaryBean bean, CallBack<String> callBack, boolean isEdit) {
		mNowUploadNum++;
		if (mNowUploadNum == mTotalUploadNum) {
			// 上传完成后删除存在目录下的图片
			File targetFile = new File(CacheTool.getWorkLogPicCopyPath(bean.getTag()));
			FileUtils.deleteDir(targetFile);
			DiaryBean.setResult(callBack, bean, isEdit);
		}
	}

	/**
	 * 获取服务器上还未上传的图片的数量
	 */
	public static int getTotalUploadNum(DiaryBean bean) {
		// Counts photos that have no ID or a changed description; for example, three photos, one
		// new and one edited, give 2. This differs from mTotalUploadNum, which counts only photos
		// without an ID.
		int count = 0;
		if (ListUtils.isEmpty(bean.getPhotoList())) {
			return count;
		}
		for (DiaryPhotoBean photoBean : bean.getPhotoList()) {
			// 如果已修改过描述或者图片ID为空
			if (photoBean.isDesChanged() || TextUtils.isEmpty(photoBean.getId())) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * A bean with neither a local path nor a URL is the add placeholder; a bean from the
	 * no-argument constructor qualifies because url starts empty.
	 */
	public boolean isAddButton() {
		return TextUtils.isEmpty(localPath) && TextUtils.isEmpty(url);
	}
	
}
