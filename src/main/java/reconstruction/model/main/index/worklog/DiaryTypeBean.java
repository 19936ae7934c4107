/*
 * Holds a diary type with its categories, parses the type list from server JSON, counts and
 * uploads unsent diaries across all types, and restores collapsed state from preferences.
 * resolveJSONResult walks "list" through resolveTypeBean and resolveCategoryList, then applies
 * updateOpenState. uploadAllDiary sets the static mToatalUploadNum and resets the static
 * DiaryCategoryBean.mNowUploadNum before handing each type's categories to DiaryCategoryBean, so
 * these counters are shared by every instance.
 */
package reconstruction.model.main.index.worklog;

import android.content.Context;
import android.text.TextUtils;

import com.garratia.mytools.Agreement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.view.CustomProgressDialog;

public class DiaryTypeBean extends BaseBean implements Serializable {

	/**
	 * Defaults to open; only updateOpenState sets it to false.
	 */
	private boolean isOpen = true;
	// 商户日志下的分类
	private ArrayList<DiaryCategoryBean> diaryCategoryList;
	/**
	 * Total of unsent diaries for the current batch, set by uploadAllDiary and shared across
	 * instances.
	 */
	public static int mToatalUploadNum = 0;

	public DiaryTypeBean() {
	}

	public DiaryTypeBean(String id, String name) {
		super(id, name);
	}

	/**
	 * Takes name before id, the reverse order of the two-argument constructor.
	 */
	public DiaryTypeBean(String name, String id,
			boolean isOpen,ArrayList<DiaryCategoryBean> diaryCategoryList) {
		super(id, name);
		this.isOpen = isOpen;
		this.diaryCategoryList = diaryCategoryList;
	}
	

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public ArrayList<DiaryCategoryBean> getDiaryCategoryList() {
		return diaryCategoryList;
	}

	public void setDiaryCategoryList(
			ArrayList<DiaryCategoryBean> diaryCategoryList) {
		this.diaryCategoryList = diaryCategoryList;
	}


	
	/**
	 * Returns null when result is not a JSON object or has no "list"; entries that are not objects
	 * are skipped. A type missing typeId or typeName throws JSONException to the caller.
	 */
	public final static ArrayList<DiaryTypeBean> resolveJSONResult(Context context,
			String result) throws JSONException {
		ArrayList<DiaryTypeBean> typeBeans = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(result);
		if (jsonObject != null) {
			JSONArray jsonArray = JSONUtils.getJsonArray(jsonObject, "list");
			if (jsonArray != null) {
				typeBeans = new ArrayList<DiaryTypeBean>(jsonArray.length());
				for (int index = 0; index < jsonArray.length(); index++) {
					DiaryTypeBean typeBean = resolveTypeBean(jsonArray, index);
					if (typeBean != null) {
						typeBeans.add(typeBean);
					}
				}
				updateOpenState(context, typeBeans);
			}
		}
		return typeBeans;
	}

	private final static DiaryTypeBean resolveTypeBean(JSONArray jsonArray, int index)
			throws JSONException {
		DiaryTypeBean typeBean = null;
		JSONObject object = jsonArray.optJSONObject(index);
		if (object != null) {
			String typeId = object.getString("typeId");
			typeBean = new DiaryTypeBean(object.getString("typeName"), typeId, true, resolveCategoryList(object, typeId));
		}
		return typeBean;
	}

	/**
	 * Each category needs categoryId, categoryName and the integers type and dailyNum. A category
	 * missing any of them is printed and skipped rather than failing the whole type. Returns null
	 * when there is no "list".
	 */
	private final static ArrayList<DiaryCategoryBean> resolveCategoryList(JSONObject object,
			String typeId) {
		ArrayList<DiaryCategoryBean> diaryCategoryList = null;
		JSONArray array = JSONUtils.getJsonArray(object, "list");
		if (array != null) {
			diaryCategoryList = new ArrayList<DiaryCategoryBean>(
					array.length());
			for (int index = 0; index < array.length(); index++) {
				JSONObject diaryCategoryObject = array.optJSONObject(index);
				if (diaryCategoryObject == null) {
					continue;
				}
				try {
					diaryCategoryList.add(new DiaryCategoryBean(diaryCategoryObject
							.getString("categoryId"), diaryCategoryObject
							.getString("categoryName"), typeId,
							diaryCategoryObject.getInt("type"),
							diaryCategoryObject.getInt("dailyNum"), null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return diaryCategoryList;
	}
	
	/**
	 * 获取还没有上传的商户日志的数量
	 */
	public static int getUnUploadDiaryNum(List<DiaryTypeBean> list) {
		int count = 0;
		if (ListUtils.isEmpty(list)) {
			return count;
		}
		for (DiaryTypeBean typeBean : list) {
			if (typeBean == null) {
				continue;
			}
			count += DiaryCategoryBean.getUnUploadDiaryNum_1(typeBean.getDiaryCategoryList());
		}
		return count; 
	}
	
	/**
	 * With an empty list nothing happens and callBack is not called. The total is computed before
	 * the shared counter is reset and progress is reported as 0, so the display starts at zero of
	 * the total.
	 */
	public static void uploadAllDiary(final Context context, final CustomHttpUtils<String> httpUtils,
			final CallBack<String> callBack,final String orgId,List<DiaryTypeBean> diaryTypeList,CustomProgressDialog progressDialog) {
		if (ListUtils.isEmpty(diaryTypeList)) {
			return;
		}
		mToatalUploadNum = getUnUploadDiaryNum(diaryTypeList);
		DiaryCategoryBean.mNowUploadNum = 0;
		DiaryCategoryBean.updateState(callBack, 0, progressDialog);
		for (DiaryTypeBean typeBean : diaryTypeList) {
			if (typeBean == null) {
				continue;
			}
			DiaryCategoryBean.uploadAllDiary_1(context, httpUtils, callBack, orgId, typeBean.getDiaryCategoryList(), progressDialog);
		}
	}

	/**
	 * The preference string stored under Agreement.account is checked with contains, a substring
	 * test. A type whose ID appears is collapsed and its categories are left alone; otherwise,
	 * each category whose ID appears is collapsed. For example, with a stored "12,35", type "35"
	 * is closed.
	 */
	public static void updateOpenState(Context context, List<DiaryTypeBean> list) {
		if (context == null) {
			return;
		}
		if (ListUtils.isEmpty(list)) {
			return;
		}
		SPAgreement instance = SPAgreement.getInstance(context);
		String listStates = instance.getString(Agreement.account);
		if ( ListUtils.isEmpty(list) || TextUtils.isEmpty(listStates)) {
			return;
		}
		for (DiaryTypeBean typeBean : list) {
			if (listStates.contains(typeBean.getId())) {
				typeBean.setIsOpen(false);
				continue;
			}
			List<DiaryCategoryBean> diaryCategoryList = typeBean.getDiaryCategoryList();
			if (ListUtils.isEmpty(diaryCategoryList)) {
				continue;
			}
			for (DiaryCategoryBean diaryCategoryBean : diaryCategoryList) {
				if (listStates.contains(diaryCategoryBean.getId())) {
					diaryCategoryBean.setIsOpen(false);
				}
			}
		}
	}
}
