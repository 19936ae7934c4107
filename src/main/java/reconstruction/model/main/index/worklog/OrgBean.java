/*
 * Models an organization or project choice in the work-log flow. getInterOrgs sends a GET request
 * for the current member, and the caller's callback, tagged with GET_ORG_LIST, passes the raw
 * reply to getOrgsFromJsonResult. Selection and agency flags are kept on each instance. Parsed
 * beans come from the two-argument constructor, so their isAgencies stays false.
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

public class OrgBean extends BaseBean{
	/**
	 * Request code given to httpGet so that a shared callback can tell this reply apart from
	 * others.
	 */
	public static final int GET_ORG_LIST = 1001;
	private boolean isSelect = false;// 是否被选中
	private boolean isAgencies;// true是机构，false是项目

	/**
	 * 获取是否是机构
	 * 
	 * @return true 机构，false项目
	 */
	public boolean isAgencies() {
		return isAgencies;
	}

	/**
	 * 设置是机构还是项目
	 * 
	 * @param isAgencies
	 *            true机构，false项目
	 */
	public void setIsAgencies(boolean isAgencies) {
		this.isAgencies = isAgencies;
	}

	/**
	 * 获取是否已经选择
	 * 
	 * @return true已经选择/false还没有被选择
	 */
	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * 设置是否被选择
	 */
	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public OrgBean(String id, String orgName, boolean isAgencies) {
		super(id, orgName);
		this.isAgencies = isAgencies;
	}

	public OrgBean(String id, String orgName) {
		super(id, orgName);
	}

	/**
	 * 实时获取机构项目名称
	 * 
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 *            请求回调
	 */
	public static void getInterOrgs(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack) {
		// The member number is read from SPAgreement preferences and placed directly into the
		// query string.
		String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
		String url = String.format("http://api.worklog.example/serverInterface/getJournalOrg.do?userName=%s", membershipNum);
		httpUtils.httpGet(url, GET_ORG_LIST, callBack);
	}

	/**
	 * 解析由服务器请求回来的jsonResult,解析成List<OrgBean>对象
	 * 
	 * @param jsonResult
	 *            服务器返回结果
	 * @return List<OrgBean>
	 * @throws JSONException
	 */
	public static List<OrgBean> getOrgsFromJsonResult(Context context, String jsonResult) throws JSONException {
		// Returns null if the text does not parse or has no "list" array. Entries that are not
		// objects are skipped, but a missing "orgId" or "orgName" throws JSONException.
		List<OrgBean> list = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
		if (jsonObject != null) {
			JSONArray array = JSONUtils.getJsonArray(jsonObject, "list");
			if (array != null) {
				list = new ArrayList<OrgBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						list.add(new OrgBean(object.getString("orgId"), object.getString("orgName")));
					}
				}
			}
		}
		return list;
	}

}
