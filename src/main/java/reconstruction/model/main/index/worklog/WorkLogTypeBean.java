/*
 * Lists the work-log categories of one organization. getInterWorkLogTypes sends a GET request for
 * the current member and the given OrgBean's id. The caller passes the reply to
 * getWorkLogTypesFromJSONResult, which builds one WorkLogTypeBean per object in "list". isSelect
 * marks whether a category is chosen and starts out false.
 */
package reconstruction.model.main.index.worklog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class WorkLogTypeBean extends BaseBean {
	/**
	 * Request code that lets a shared callback recognise the category reply.
	 */
	public static final int GET_WORKLOG_LOG_TYPE = 2001;
	private boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public WorkLogTypeBean(String dailyId, String dailyName) {
		super(dailyId, dailyName);
	}

	/**
	 * 实时获取日志分类的网络链接语句
	 * 
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 *            请求回调
	 * @param org
	 *            日记组织实体
	 */
	public static void getInterWorkLogTypes(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack,
			OrgBean org) {
		String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
		// org must be non-null, since its id is read here before any request is made.
		String url = String.format("http://api.worklog.example/serverInterface/getJournalClassify.do?userName=%s&orgId=%s",
				membershipNum, org.getId());
		httpUtils.httpGet(url, GET_WORKLOG_LOG_TYPE, callBack);
	}

	/**
	 * 从服务器获取回的jsonResult解析成List<WorkLogTypeBean>
	 * 
	 * @param context
	 * @param jsonResult
	 *            服务器获取回的jsonResult
	 * @return List<WorkLogTypeBean>
	 * @throws JSONException
	 */
	public static List<WorkLogTypeBean> getWorkLogTypesFromJSONResult(Context context, String jsonResult)
			throws JSONException {
		// Returns null when the reply does not parse or has no "list". Entries that are not
		// objects are skipped, while a missing "dailyId" or "dailyName" throws JSONException and
		// the partly built list is discarded.
		List<WorkLogTypeBean> workLogTypeBeans = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
		if (jsonObject != null) {
			JSONArray array = JSONUtils.getJsonArray(jsonObject, "list");
			if (array != null) {
				workLogTypeBeans = new ArrayList<WorkLogTypeBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						workLogTypeBeans.add(new WorkLogTypeBean(object.getString("dailyId"), object.getString("dailyName")));
					}
				}
			}
		}
		return workLogTypeBeans;
	}
}
