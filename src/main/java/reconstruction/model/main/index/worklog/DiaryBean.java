/*
 * Models one work-log diary entry and sends its server requests through CustomHttpUtils, with each
 * request tagged by a request code and answered on a CallBack. A new diary goes out through
 * uploadDiary, which posts the content, stores the returned id and then either reports through
 * setResult or hands over to DiaryPhotoBean to upload photos. An edit goes through updateDiary,
 * then updateDiaryContent, then editDiaryPhoto. These steps update photo descriptions, then the
 * content, then delete or upload photos, and each step starts only after the previous request
 * succeeds. The instance state they share is the photo list, a cached list of the server's photos,
 * the removal list derived from it, and the content and upload flags that setResult reads to
 * decide success. isDiaryChanged and isPhotoListChanged compare this bean with an older copy, and
 * deepCopy can produce such a copy.
 */
package reconstruction.model.main.index.worklog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.CacheTool;
import reconstruction.utils.DateTool;
import reconstruction.utils.FileUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;

/**
 * Implements Serializable so that deepCopy can clone the bean through object streams, which means
 * every object reachable from its fields must be serializable as well.
 */
public class DiaryBean implements Serializable {

	private static final long serialVersionUID = 19;
	/**
	 * Request codes are passed to CustomHttpUtils and set on the CallBack so that one callback can
	 * tell which request answered. setResult reports UPLOAD_DIARY or UPDATE_DIARY depending on
	 * isEdit.
	 */
	public static final int CHECK_CREATEABLE_STATE = 102;// 检查当前时间是否可建工作日志
	public static final int GET_DIARY_LIST = 103;// 从服务器端获取当天工作日志
	public static final int GET_DIARY_PHOTO_LIST = 104;// 获取一篇工作日志的图片列表
	public static final int DELETE_DIARY = 105;// 删除服务器端的某篇工作日志
	public static final int UPLOAD_DIARY = 106;// 发布新日志
	public static final int EDIT_DIARY_CONTENT = 107;// 编辑工作日志的内容
	public static final int UPDATE_DIARY = 108;// 编辑并更新工作日志
	public static final int GET_WORKLOG_GUIDE = 109;// 获取日志指引

	private int folderName;
	private String tag;// photo批量copy标识，根据此标识符，获取指定文件夹下的图片文件列表
	private String time;// 工作日志的发布日期
	private String diaryId;// 工作日志id
	private String categoryId;// 类型id
	private String diaryContent;// 工作日志内容
	private boolean isHasPhoto;// 是否含有图片
	/**
	 * Milliseconds since the epoch, as passed to new Date. It feeds the timeStamp and date request
	 * fields and serves as the fallback for the update time.
	 */
	private long diaryTime;// 添加日志的时间戳
	private boolean isUpload;// 是否发布到服务器端
	/**
	 * Boxed so that isDiaryChanged can call compareTo on it. The getter and setter convert it to
	 * and from a primitive boolean.
	 */
	private Boolean isJoinLogbook;// 是否加入企业日志
	/**
	 * May end with an add-button placeholder entry, which getPhotoListSize and isPhotoListChanged
	 * skip. An entry without an id has not been uploaded yet.
	 */
	private List<DiaryPhotoBean> photoList;
	/**
	 * Holds the server photos as they were before editing. isRemoveInterPhoto compares it with
	 * photoList to find deletions, and setResult clears it after each report.
	 */
	private List<DiaryPhotoBean> mCachePhotoList = null;

	private boolean isContentChanged = false;// 工作日志的内容是否被修改
	/**
	 * Rebuilt by isRemoveInterPhoto on this instance, while setResult reads the list on the bean
	 * it is given and appends those entries back to that bean's photo list.
	 */
	private List<DiaryPhotoBean> mRemovePhotoList;

	private String categoryName;

	/**
	 * Cached display string, set from a timestamp by setUpdateTime or filled lazily from diaryTime
	 * by getUpdateTime.
	 */
	private String updateTime;
	private String typeId;

	private boolean isCategoryChanged = false;

	public DiaryBean() {
		super();
	}

	/**
	 * resolveJsonResult calls this with isUpload set to true, and the primitive join flag is boxed
	 * into the field.
	 */
	public DiaryBean(String diaryId, String diaryContent, boolean isHasPhoto, long diaryTime, boolean isUpload, boolean isJoinLogbook) {
		super();
		this.diaryId = diaryId;
		this.diaryContent = diaryContent;
		this.isHasPhoto = isHasPhoto;
		this.diaryTime = diaryTime;
		this.isUpload = isUpload;
		this.isJoinLogbook = isJoinLogbook;
	}

	/**
	 * 获取当前日志的最近修改时间
	 * 默认返回yyyy-MM-dd HH:mm形式，isContent为true时只返回日期部分
	 * 
	 * @return
	 */
	public String getUpdateTime(boolean isContent) {
		// A null or empty value is derived from diaryTime and then cached, so later changes to
		// diaryTime no longer show here unless setUpdateTime is called.
		if (TextUtils.isEmpty(updateTime)) {
			updateTime = DateTool.getTime(new Date(diaryTime), "yyyy-MM-dd HH:mm");
		}
		// Returns the text before the first space, which is the yyyy-MM-dd part. A value without a
		// space is returned whole.
		if (isContent && updateTime.contains(" ")) {
			return updateTime.substring(0, updateTime.indexOf(" "));
		}
		return updateTime;
	}

	/**
	 * 将时间戳格式化为"yyyy-MM-dd HH:mm"，作为最近修改时间
	 * 
	 * @param updateTime
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = DateTool.getTime(new Date(updateTime), "yyyy-MM-dd HH:mm");
	}

	public String getDiaryId() {
		return diaryId;
	}

	public int getFolderName() {
		return folderName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isCategoryChanged() {
		return isCategoryChanged;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setCategoryChanged(boolean isCategoryChanged) {
		this.isCategoryChanged = isCategoryChanged;
	}

	public List<DiaryPhotoBean> getCachePhotoList() {
		return mCachePhotoList;
	}

	public boolean isContentChanged() {
		return isContentChanged;
	}

	public List<DiaryPhotoBean> getRemovePhotoList() {
		return mRemovePhotoList;
	}

	public void setRemovePhotoList(List<DiaryPhotoBean> removePhotoList) {
		this.mRemovePhotoList = removePhotoList;
	}

	public void setContentChanged(boolean isContentChanged) {
		this.isContentChanged = isContentChanged;
	}

	public void setCachePhotoList(List<DiaryPhotoBean> list) {
		mCachePhotoList = list;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTag() {
		// The UUID is created on first read and kept, so every later call, copyPhoto included,
		// uses the same folder name.
		if (TextUtils.isEmpty(tag)) {
			tag = StringUtils.getUUID();
		}
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<DiaryPhotoBean> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<DiaryPhotoBean> photoList) {
		this.photoList = photoList;
	}

	/**
	 * 将图片从SD卡路径复制至指定的文件夹下，用于上传,路径存放在copyPath属性内
	 * 
	 * @param diaryBean
	 *            以其tag作为文件夹名称
	 */
	public void copyPhoto(DiaryBean diaryBean) {
		// Copies only photos that have no server id, do have a local path and have not been copied
		// yet, so repeated calls skip files already copied. The folder name comes from the
		// argument's tag, not from this bean's tag.
		if (!ListUtils.isEmpty(photoList) && diaryBean != null) {
			DiaryPhotoBean photoBean;
			String folder = diaryBean.getTag(),// 获取文件夹名称
			fileName;
			File copyFile;
			for (int i = 0; i < photoList.size(); i++) {
				photoBean = photoList.get(i);
				if (photoBean != null && TextUtils.isEmpty(photoBean.getId()) && !TextUtils.isEmpty(photoBean.getLocalPath()) && TextUtils.isEmpty(photoBean.getCopyPath())) {
					fileName = FileUtils.getFileName(photoBean.getLocalPath());
					// Cuts the name at the first dot, so a.b.jpg becomes a.
					if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {// 执行图片名称去后缀操作
						fileName = fileName.substring(0, fileName.indexOf("."));
					}
					copyFile = new File(CacheTool.getWorkLogPicCopyPath(folder), fileName);
					// The copy path is recorded before the copy runs, and the size is read from
					// the destination afterwards. File.length returns 0 when that file does not
					// exist.
					photoBean.setCopyPath(copyFile.getPath());
					FileUtils.fileChannelCopy(new File(photoBean.getLocalPath()), copyFile, HttpAgreement.isArtwork);
					photoBean.setSize(copyFile.length());
				}
			}
		}
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setFolderName(int folderName) {
		this.folderName = folderName;
	}

	public void setDiaryId(String diaryId) {
		this.diaryId = diaryId;
	}

	public String getDiaryContent() {
		return diaryContent;
	}

	public void setDiaryContent(String diaryContent) {
		this.diaryContent = diaryContent;
	}

	public boolean isHasPhoto() {
		return isHasPhoto;
	}

	public void setHasPhoto(boolean isHasPhoto) {
		this.isHasPhoto = isHasPhoto;
	}

	public long getDiaryTime() {
		return diaryTime;
	}

	public void setDiaryTime(long diaryTime) {
		this.diaryTime = diaryTime;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isJoinLogbook() {
		return isJoinLogbook;
	}

	public void setJoinLogbook(boolean isJoinLogbook) {
		this.isJoinLogbook = isJoinLogbook;
	}

	/**
	 * 通过日志id，请求该日志下所有的图片
	 * 
	 * @param httpUtils
	 * @param diaryBean
	 * @param callBack
	 * @return
	 */
	public static List<DiaryPhotoBean> getPhotoList(CustomHttpUtils<String> httpUtils, DiaryBean diaryBean, CallBack<String> callBack) {
		if (diaryBean != null && httpUtils != null) {
			// A request is sent only when the bean is marked as having photos. Otherwise nothing
			// is sent and the callback is never called.
			if (diaryBean.isHasPhoto()) {// 当该篇日志包含有图片时，从服务器获取
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("itemId", diaryBean.getDiaryId());
					// photoList is sent as the string "[]", not as a JSON array.
					jsonObject.put("photoList", "[]");
					RequestParams params = new RequestParams();
					params.addBodyParameter("data", jsonObject.toString());
					httpUtils.httpPost("http://api.worklog.example/serverInterface/getDiaryPhoto.do?", params, GET_DIARY_PHOTO_LIST, callBack);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// 结果通过callBack返回，此处始终返回null
		return null;
	}

	/**
	 * 删除服务器端的日志
	 * 
	 * @param context
	 * @param httpUtils
	 * @param bean
	 * @param callBack
	 */
	public static void deleteDiary(Context context, CustomHttpUtils<String> httpUtils, DiaryBean bean, CallBack<String> callBack) {
		// A bean without a server id sends nothing and triggers no callback. httpUtils must be
		// non-null whenever a request is made.
		if (bean != null && !TextUtils.isEmpty(bean.getDiaryId())) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("version", "1.10.2.10.0");
			params.addBodyParameter("code", HttpAgreement.getCode(context));
			params.addBodyParameter("itemId", bean.getDiaryId());
			httpUtils.httpPost("http://api.worklog.example/serverInterface/deleteDiary.do?", params, DELETE_DIARY, callBack);
		}
	}

	/**
	 * 发布新日志，成功后再上传其图片
	 * 服务器端数据更新：以后台返回为准
	 * 
	 * @param bean
	 * @param orgId
	 */
	public void uploadDiary(final Context context, final CustomHttpUtils<String> mHttpUtils, final DiaryBean bean, final CallBack<String> callBack, final String orgId) {
		// Blank content means no request and no callback. A fresh CustomHttpUtils is built from
		// the context and reused for the follow-up photo upload.
		if (bean != null && !TextUtils.isEmpty(bean.getDiaryContent())) {
			final CustomHttpUtils<String> httpUtils = new CustomHttpUtils<String>(context);
			RequestParams params = new RequestParams();
			params.addBodyParameter("version", "1.10.2.10.0");
			params.addBodyParameter("code", HttpAgreement.getCode(context));
			params.addBodyParameter("diaryContent", bean.getDiaryContent());
			params.addBodyParameter("timeStamp", String.valueOf(bean.getDiaryTime()));
			// isJoinDailyRecord is sent as "1" or "0" through getJoinLogFlag, and the date field
			// is derived from the same timestamp as timeStamp.
			params.addBodyParameter("isJoinDailyRecord", getJoinLogFlag(bean));
			params.addBodyParameter("orgId", orgId);
			params.addBodyParameter("userName", SPAgreement.getInstance(context).getMembershipNum());
			params.addBodyParameter("dairyCategoryId", bean.getCategoryId());
			params.addBodyParameter("date", DateTool.getTime(new Date(bean.getDiaryTime()), "yyyy-MM-dd"));
			httpUtils.httpPost("http://api.worklog.example/serverInterface/addDiary.do?", params, UPLOAD_DIARY, new CallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// A response that does not parse as a JSON object, or that lacks itemId,
						// is reported as a failure through showUploadFailure.
						JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
						if (jsonObject != null) {
							bean.setDiaryId(jsonObject.getString("itemId"));// 后台会将原先的复写掉
							// setResult later overwrites this flag with its own verdict, but the
							// server id stays on the bean even if the photo upload fails.
							bean.setUpload(true);
							if (ListUtils.isEmpty(bean.getPhotoList())) {// 当图片不存在时，则直接返回提示信息
								setResult(callBack, bean, false);
							} else {
								// Passes isEdit as false, so the photo step is treated as part of
								// an upload rather than an edit.
								new DiaryPhotoBean().requestUploadDiaryPhoto(context, httpUtils, callBack, bean, orgId, false);
							}
						} else {
							showUploadFailure(context, callBack);
						}
					} catch (JSONException e) {
						showUploadFailure(context, callBack);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// An HTTP failure goes straight to the caller without setResult, so the bean's
					// flags and cached photo list stay unchanged.
					callBack.onFailure(error, msg);
				}

			});
		}
	}

	public static void setResult(CallBack<String> callBack, DiaryBean bean, boolean isEdit) {
		if (callBack != null) {
			// 获取照片是否上传成功
			JSONObject jsonObject = new JSONObject();
			boolean isSuccess;
			if (bean == null || bean.isContentChanged()) {// 如果编辑过内容，则将其标记为未发布状态
				isSuccess = false;
			} else {// 如果日志编辑的情况下，就需要对列表中的图片进行分析
				if (ListUtils.isEmpty(bean.getPhotoList())) {// 当图片为空时，说明图片信息已经上传成功了
					isSuccess = true;
				} else {// 计算需要上传的图片数量
					if (DiaryPhotoBean.getTotalUploadNum(bean) == 0) {// 当没有待上传的图片时
						isSuccess = true;
					} else {
						isSuccess = false;
					}
				}
			}
			// Appends the pending-removal entries to the bean's photo list, creating the list
			// first if it is null.
			if (bean != null && !ListUtils.isEmpty(bean.getRemovePhotoList())) {// 在当编辑成功后，在判断其是否存在本身需要被删除的图片
				List<DiaryPhotoBean> nowPhotoList = bean.getPhotoList();
				if (nowPhotoList == null) {
					nowPhotoList = new ArrayList<DiaryPhotoBean>();
				}
				nowPhotoList.addAll(bean.getRemovePhotoList());
				bean.setPhotoList(nowPhotoList);
			}
			if (bean != null) {
				bean.setUpload(isSuccess);
				// Once the cache is cleared, a later isRemoveInterPhoto call finds no cache and
				// reports no removals until a new cache list is set.
				bean.setCachePhotoList(null);// 清空缓存图片集合
			}
			try {
				jsonObject.put("code", isSuccess ? JSONUtils.RESULT_CODE_SUCCESS : 400);
				jsonObject.put("info", isSuccess ? "success" : "failure");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 不管是成功还是失败，都拟制添加“info”信息
			ResponseInfo<String> info = new ResponseInfo<String>(null, jsonObject.toString(), false);
			// The code is set before dispatch so that a shared callback can tell an upload result
			// from an edit result.
			callBack.setRequestCode(isEdit ? UPDATE_DIARY : UPLOAD_DIARY);
			if (isSuccess) {
				callBack.onSuccess(info);
			} else {
				callBack.onFailure(null, null);
			}
		}
	}

	/**
	 * Shows a toast and then reports with a null bean, which setResult always turns into onFailure
	 * with the UPLOAD_DIARY code.
	 */
	private static void showUploadFailure(Context context, CallBack<String> callBack) {
		Toast.makeText(context, R.string.worklog_upload_failure, Toast.LENGTH_SHORT).show();
		setResult(callBack, null, false);
	}

	/**
	 * 编辑网络日志：先更新图片描述信息
	 * 
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 * @param bean
	 *            被编辑的日志
	 */
	public void updateDiary(final Context context, final CustomHttpUtils<String> httpUtils, final CallBack<String> callBack, final DiaryBean bean, final String orgId) {
		// Photo descriptions are sent first, but only if some already-uploaded photo has a changed
		// description. Otherwise the chain starts directly at the content step.
		if (isUpdatePhotoDes(bean)) {// 更新图片描述信息
			DiaryPhotoBean photoBean = new DiaryPhotoBean();
			photoBean.updatePhotoDes(context, httpUtils, new CallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
					if (jsonObject != null) {// 更新成功后，重置图片描述的修改标记
						// Only photos that have a server id get their description flag cleared. A
						// response that is not a JSON object ends the chain through setResult as
						// an edit.
						for (DiaryPhotoBean item : bean.getPhotoList()) {
							if (!TextUtils.isEmpty(item.getId())) {
								item.setDesChanged(false);
							}
						}
						updateDiaryContent(context, httpUtils, callBack, bean, orgId);
					} else {
						setResult(callBack, bean, true);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					callBack.onFailure(error, msg);
				}
			}, bean);
		} else {
			updateDiaryContent(context, httpUtils, callBack, bean, orgId);
		}
	}

	private void updateDiaryContent(final Context context, final CustomHttpUtils<String> httpUtils, final CallBack<String> callBack, final DiaryBean bean, final String orgId) {
		// If either the id or the content is empty, the content request is skipped and photo
		// handling runs directly.
		if (!TextUtils.isEmpty(bean.getDiaryId()) && !TextUtils.isEmpty(bean.getDiaryContent())) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("itemId", bean.getDiaryId());
			params.addBodyParameter("diaryContent", bean.getDiaryContent());
			params.addBodyParameter("timeStamp", String.valueOf(bean.getDiaryTime()));
			params.addBodyParameter("isJoinDailyRecord", getJoinLogFlag(bean));

			httpUtils.httpPost("http://api.worklog.example/serverInterface/saveDiary.do?", params, EDIT_DIARY_CONTENT, new CallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
					if (jsonObject != null) {
						bean.setUpload(true);
						// With the changed flag cleared, setResult can count the edit as a success
						// once the photo work finishes.
						bean.setContentChanged(false);
						editDiaryPhoto(context, httpUtils, callBack, bean, true, orgId);
					} else {
						setResult(callBack, bean, true);
						Toast.makeText(context, R.string.worklog_edit_failure, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					callBack.onFailure(error, msg);
				}

			});
		} else {
			editDiaryPhoto(context, httpUtils, callBack, bean, true, orgId);
		}
	}

	/**
	 * 当日志编辑成功后：判断其图片的变化情况，将添加过的图片进行发布；将被删除的图片进行删除
	 * isEdit用于标记该操作是否为编辑操作，经过此方法，可区分上传和编辑两个操作的返回code
	 * 
	 * @param orgId
	 */
	public void editDiaryPhoto(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, DiaryBean bean, boolean isEdit, String orgId) {
		DiaryPhotoBean photoBean = new DiaryPhotoBean();
		// With no new photos and no removals, it shows a toast and reports. In both branches,
		// pending removals run before anything else. New photos are uploaded only when nothing
		// needs removing.
		if (!isContainUnUploadPhoto(bean)) {// 当照片等待上传集合没有需要上传的图片时，判断是否有需要删除的图片
			if (isRemoveInterPhoto(bean)) {// 删除当前编辑列表中不包含的缓存照片
				// Passes this instance's mRemovePhotoList, which the isRemoveInterPhoto call just
				// above has filled.
				photoBean.deleteDiaryPhoto(context, httpUtils, callBack, mRemovePhotoList, bean, orgId);
			} else {
				Toast.makeText(context, R.string.worklog_edit_success, Toast.LENGTH_SHORT).show();
				setResult(callBack, bean, isEdit);
			}
		} else {// 上传照片
			if (isRemoveInterPhoto(bean)) {
				photoBean.deleteDiaryPhoto(context, httpUtils, callBack, mRemovePhotoList, bean, orgId);
			} else {
				photoBean.requestUploadDiaryPhoto(context, httpUtils, callBack, bean, orgId, isEdit);
			}
		}
	}

	/**
	 * 返回true：存在待编辑照片描述信息的图片；否则不需要进行任何改变
	 * 
	 * @param bean
	 * @return
	 */
	private boolean isUpdatePhotoDes(DiaryBean bean) {
		if (!ListUtils.isEmpty(bean.getPhotoList())) {
			for (DiaryPhotoBean photoBean : bean.getPhotoList()) {
				// A photo counts only when it already has a server id and its description-changed
				// flag is set.
				if (!TextUtils.isEmpty(photoBean.getId()) && photoBean.isDesChanged()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否执行删除被排除的缓存图片
	 * 
	 * @param bean
	 * @return
	 */
	private boolean isRemoveInterPhoto(DiaryBean bean) {
		// Collects the cached server photos whose id matches no id in the current list. For
		// example, cache ids A, B, C against current ids A, C plus a photo without an id gives the
		// removal list [B], so the result is true. When the cache is empty, mRemovePhotoList keeps
		// its previous value.
		boolean isRemove = false;
		List<DiaryPhotoBean> nowPhotoList = bean.getPhotoList();
		int cacheListCount = ListUtils.getCount(bean.getCachePhotoList());
		if (cacheListCount != 0) {// 当缓存照片列表不为空，才执行需要删除缓存照片的例行判断
			mRemovePhotoList = new ArrayList<DiaryPhotoBean>();
			for (DiaryPhotoBean cachePhotoBean : bean.getCachePhotoList()) {
				if (!TextUtils.isEmpty(cachePhotoBean.getId())) {
					boolean isFindRemove = true;
					// A non-empty cache requires a non-null current list. The inner loop does not
					// stop at the first match, and current entries without an id are ignored.
					for (DiaryPhotoBean nowBean : nowPhotoList) {
						if (!TextUtils.isEmpty(nowBean.getId())) {
							if (cachePhotoBean.getId().equals(nowBean.getId())) {// 当缓存列表中的照片ID等于当前列表中的照片ID时，则不删除
								isFindRemove = false;
							}
						}
					}
					if (isFindRemove) {// 当isFindRemove等于true时，则表明当前被编辑的日志集合中不存在此照片，被存入待删除集合
						mRemovePhotoList.add(cachePhotoBean);
					}
				}
			}
			if (!ListUtils.isEmpty(mRemovePhotoList)) {
				isRemove = true;
			}
		}
		return isRemove;
	}

	/**
	 * 当本地日志的图片列表中有包含尚未被上传的图片时，返回true，否则返回false
	 * 
	 * @param bean
	 * @return
	 */
	public static boolean isContainUnUploadPhoto(DiaryBean bean) {
		if (!ListUtils.isEmpty(bean.getPhotoList())) {
			for (DiaryPhotoBean photoBean : bean.getPhotoList()) {
				// A photo without a server id is treated as not yet uploaded.
				if (TextUtils.isEmpty(photoBean.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	private static String getJoinLogFlag(DiaryBean bean) {
		return bean.isJoinLogbook() ? "1" : "0";
	}

	/**
	 * @Description: 检查当前时间是否可进行写日志
	 * @param httpUtils
	 * @param callBack
	 * @param orgId
	 * @param selectDate
	 */
	public static void checkDiaryDeadline(CustomHttpUtils<String> httpUtils, CallBack<String> callBack, String orgId, String selectDate) {
		// The date and orgId are formatted straight into the query, and String.format writes a
		// null argument as the text "null". The answer arrives under CHECK_CREATEABLE_STATE.
		httpUtils.httpGet(String.format("http://api.worklog.example/serverInterface/checkDiaryDeadline.do?date=%s&orgId=%s", selectDate, orgId), CHECK_CREATEABLE_STATE, callBack);
	}

	/**
	 * 获取日志指引
	 * 
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 * @param classifyId
	 *            分类ID
	 */
	public static void getWorklogGuide(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, String classifyId) {
		// The userName comes from the membership number stored in SPAgreement, and the answer
		// arrives under GET_WORKLOG_GUIDE.
		httpUtils.httpGet(String.format("http://guide.worklog.example/SunInterface/getDiaryPoint.do?userName=%s&classifyId=%s", SPAgreement.getInstance(context).getMembershipNum(), classifyId), GET_WORKLOG_GUIDE, callBack);
	}

	/**
	 * 用于判断当前被编辑的日志类，是否有新的变化
	 * 
	 * @param oldDiaryBean
	 * @return
	 */
	public boolean isDiaryChanged(DiaryBean oldDiaryBean) {
		// A null old bean counts as changed. The entry counts as unchanged only when the content
		// matches, the category matches, the join flags compare equal and isPhotoListChanged
		// returns false.
		if (oldDiaryBean != null) {
			String oldContent = oldDiaryBean.getDiaryContent();
			boolean isOldBlank = TextUtils.isEmpty(oldContent), isNowBlank = TextUtils.isEmpty(diaryContent);
			boolean isContentChanged = true;
			// When one content value is blank and the other is not, the content stays marked as
			// changed. For example, old "a" against new "" is a change.
			if ((isOldBlank && !isNowBlank) || (!isOldBlank && isNowBlank)) {// 新旧两值一个为空内容，一个不为空！

			} else {// 两者都为空，或者都不为空且内容相等时，判定此新旧日志内容没变化
				// This branch is reached only when both values are blank or both are non-blank, so
				// the blank checks here can only match the case where both are blank.
				if (isOldBlank || isNowBlank || oldContent.equals(diaryContent)) {
					isContentChanged = false;
				}
			}
			// An empty category name on this bean counts as no change, whatever the old name was.
			if (!isContentChanged && (TextUtils.isEmpty(categoryName) || categoryName.equals(oldDiaryBean.getCategoryName())) && (isJoinLogbook.compareTo(oldDiaryBean.isJoinLogbook()) == 0) && !isPhotoListChanged(oldDiaryBean)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 当图片被修改后，返回true；否则返回false
	 * 
	 * @param diaryBean
	 * @return
	 */
	public boolean isPhotoListChanged(DiaryBean diaryBean) {
		// The counts exclude a trailing add button. Different counts mean a change. With equal
		// non-zero counts, every old photo must find a match in the current list.
		int oldPhotoListSize = diaryBean == null ? 0 : getPhotoListSize(diaryBean.getPhotoList());
		int nowPhotoListSize = getPhotoListSize(photoList);
		if (oldPhotoListSize != nowPhotoListSize) {
			return true;
		} else {
			if (oldPhotoListSize != nowPhotoListSize || oldPhotoListSize != 0) {// 当两者相等且都不为空时
				boolean isPhotoExist;
				DiaryPhotoBean oldPhotoBean, nowPhotoBean;
				for (int i = 0; i < diaryBean.getPhotoList().size(); i++) {
					oldPhotoBean = diaryBean.getPhotoList().get(i);
					if (!oldPhotoBean.isAddButton()) {
						isPhotoExist = false;
						inner: for (int j = 0; j < photoList.size(); j++) {
							nowPhotoBean = photoList.get(j);
							if (!nowPhotoBean.isAddButton()) {
								// A photo without a server id is matched by local path, and any
								// other photo by url. A match whose description differs still
								// counts as a change.
								if (TextUtils.isEmpty(oldPhotoBean.getId())) {
									if (!TextUtils.isEmpty(nowPhotoBean.getLocalPath()) && nowPhotoBean.getLocalPath().equals(oldPhotoBean.getLocalPath())) {
										if (isDescriptionDifferent(nowPhotoBean, oldPhotoBean)) {
											return true;
										} else {
											isPhotoExist = true;
											break inner;
										}
									}
								} else {
									if (oldPhotoBean.getUrl().equals(nowPhotoBean.getUrl())) {
										if (isDescriptionDifferent(nowPhotoBean, oldPhotoBean)) {
											return true;
										} else {
											isPhotoExist = true;
											break inner;
										}
									}
								}
							}
						}
						if (!isPhotoExist) {// 当经过多次循环，旧日志的某张图片在新日志集合总找不到时
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 图片描述是否不同
	 * 
	 * @param nowBean
	 * @param oldBean
	 * @return
	 */
	private boolean isDescriptionDifferent(DiaryPhotoBean nowBean, DiaryPhotoBean oldBean) {
		// An empty new description differs only from a non-empty old one. A non-empty new
		// description is compared with equals, so a null old one differs from it.
		boolean isDifferent = false;
		if (TextUtils.isEmpty(nowBean.getDescribtion())) {
			if (!TextUtils.isEmpty(oldBean.getDescribtion())) {// 当新列表中没有文字，而老列表中包含文字，则视为改变了
				isDifferent = true;
			}
		} else {
			if (!nowBean.getDescribtion().equals(oldBean.getDescribtion())) {
				isDifferent = true;
			}
		}
		return isDifferent;
	}

	/**
	 * 获取实际使用中的图片列表，由于这个集合默认含有一个添加的按钮图片，所以处理过程中集合的size需要排除其影响
	 * 
	 * @param list
	 * @return
	 */
	private int getPhotoListSize(List<DiaryPhotoBean> list) {
		// Only the last entry is checked for the add button. For example, three photos plus the
		// button give 3.
		int size = ListUtils.getCount(list);
		if (size != 0) {
			DiaryPhotoBean lastPhotoBean = list.get(size - 1);
			if (lastPhotoBean.isAddButton()) {
				return size - 1;
			}
		}
		return size;
	}

	/**
	 * 向服务器发起当天工作日志的网络请求,返回Boolean变量，是用于判别某项网络请求是否发送成功
	 * 
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 * @param typeBean
	 * @param index
	 * @return
	 */
	public static final boolean getDiaryListFromInter(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack, DiaryTypeBean typeBean, String orgId, String date, String selectAccount, int index) {
		// Sends nothing and returns false if context, httpUtils or typeBean is null. index picks
		// the category from typeBean's category list and must be within that list's range.
		if (context != null && httpUtils != null && typeBean != null) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userName", selectAccount);
			params.addBodyParameter("orgId", orgId);
			params.addBodyParameter("date", date);
			params.addBodyParameter("diaryTypeId", typeBean.getId());
			params.addBodyParameter("typeId", typeBean.getDiaryCategoryList().get(index).getId());
			httpUtils.httpPost("http://api.worklog.example/serverInterface/getDiaryContentList.do", params, GET_DIARY_LIST, callBack);
			return true;
		}
		return false;
	}

	/**
	 * 解析当天的工作日志
	 * 
	 * @param jsonResult
	 * @return
	 */
	public static final ArrayList<DiaryBean> resolveJsonResult(String jsonResult) {
		// Returns null when the text is not a JSON object or has no list array, and returns an
		// empty list for an empty array. An entry missing any read key is skipped after its stack
		// trace is printed. A value of 1 for hasPhoto or isJoinDailyRecord means true.
		ArrayList<DiaryBean> list = null;
		JSONObject jsonObject;
		JSONArray jsonArray;
		JSONObject object;
		jsonObject = JSONUtils.getJsonObject(jsonResult);
		if (jsonObject != null) {
			jsonArray = JSONUtils.getJsonArray(jsonObject, "list");
			if (jsonArray != null) {
				list = new ArrayList<DiaryBean>(jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					object = jsonArray.optJSONObject(i);
					if (object != null) {
						try {
							long time = object.getLong("timeStamp");
							DiaryBean diaryBean = new DiaryBean(object.getString("id"), object.getString("content"), object.getInt("hasPhoto") == 1, time, true, object.getInt("isJoinDailyRecord") == 1);
							// time keeps only the date part of the timestamp, and every parsed
							// bean is marked as already uploaded.
							diaryBean.setTime(DateTool.getTime(new Date(time), "yyyy-MM-dd"));
							list.add(diaryBean);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Writes the bean to a byte array and reads it back, so the lists and photo beans in the
	 * result are copies, not shared objects. Any non-serializable field value makes writeObject
	 * throw.
	 */
	public DiaryBean deepCopy() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return (DiaryBean) ois.readObject();
	}
}
