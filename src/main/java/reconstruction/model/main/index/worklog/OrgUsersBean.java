/*
 * Gets the current member's organizations with their staff, either from the server or from a
 * per-account SQLite cache, and keeps that cache up to date. getInterOrgUsersList sends the
 * request; the caller passes the reply to getOrgUsersList, which parses it into OrgUsersBean
 * objects and hands them to insertOrUpdateDB. That method serializes the whole list into one blob
 * row keyed by account. getLocalOrgUsersList and change read that row back. Both the network and
 * cache paths report through a CallBack tagged GET_ORG_USERS_LIST.
 */
package reconstruction.model.main.index.worklog;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.model.BaseBean;
import reconstruction.model.address.StaffBean;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.SerializableBean;
import reconstruction.utils.database.DBOperate;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;

public class OrgUsersBean extends BaseBean {
	private static final long serialVersionUID = 18L;
	/**
	 * The same tag is used for the network reply and the local query result, so one callback can
	 * handle either source.
	 */
	public static final int GET_ORG_USERS_LIST = 101;

	private boolean isAgencies;
	private List<StaffBean> staffList;

	public List<StaffBean> getStaffList() {
		return staffList;
	}

	public void setStaffList(List<StaffBean> staffList) {
		this.staffList = staffList;
	}

	public boolean isAgencies() {
		return isAgencies;
	}

	public void setAgencies(boolean isAgencies) {
		this.isAgencies = isAgencies;
	}

	/**
	 * isCharge is stored as isAgencies; getOrgUsersList passes each organization's isChief flag
	 * here.
	 */
	public OrgUsersBean(String orgId, String orgName, boolean isCharge, List<StaffBean> staffList) {
		super(orgId, orgName);
		this.isAgencies = isCharge;
		this.staffList = staffList;
	}

	/**
	 * @Description: 请求接口获得stafflist
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 */
	public static void getInterOrgUsersList(Context context, CustomHttpUtils<String> httpUtils,
			CallBack<String> callBack) {
		// The version query value is a fixed string sent with every request.
		String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
		String url = String.format("http://api.worklog.example/serverInterface/getOrgUsers.do?code=%s&userName=%s&version=%s",
				HttpAgreement.getCode(context), membershipNum, "1.10.2.10.0");
		httpUtils.httpGet(url, GET_ORG_USERS_LIST, callBack);
	}

	/**
	 * @Description: 获取本地staffList
	 * @param context
	 * @param callBack
	 * @param membershipNum
	 */
	public static void getLocalOrgUsersList(Context context, CallBack<String> callBack, String membershipNum) {
		DBOperate dbOperate = DBOperate.getInstance(context);
		try {
			// Result rows go to the callback, and change turns them into beans. Any exception
			// raised while setting up the query is printed and not passed on to the caller.
			dbOperate.getArrayList(getSelectSql(membershipNum), getSelectReturnType(), callBack, GET_ORG_USERS_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 解析OrgUsersList，并把结果写入DB
	 * @param jsonResult
	 * @return ArrayList<OrgUsersBean>
	 * @throws JSONException
	 */
	public static ArrayList<OrgUsersBean> getOrgUsersList(Context context, String jsonResult) throws JSONException {
		// Returns null when the text does not parse or has no "orglist". Organizations without a
		// "userlist" are left out. The cache write below runs even when the list is null, and in
		// that case insertOrUpdateDB does nothing.
		ArrayList<OrgUsersBean> list = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
		SPAgreement.getInstance(context);
		if (jsonObject != null) {
			JSONArray array = JSONUtils.getJsonArray(jsonObject, "orglist");
			if (array != null) {
				list = new ArrayList<OrgUsersBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					if (object != null) {
						JSONArray jsonArray = JSONUtils.getJsonArray(object, "userlist");
						if (jsonArray != null) {
							ArrayList<StaffBean> staffList = new ArrayList<StaffBean>();
							JSONObject userListObject;
							// Only the value 1 counts as chief; any other integer gives false. A
							// missing "isChief" key throws JSONException.
							boolean isChief = object.getInt("isChief") == 1 ? true : false;
							for (int j = 0; j < jsonArray.length(); j++) {
								userListObject = jsonArray.optJSONObject(j);
								if (userListObject != null) {
									staffList.add(
											new StaffBean(userListObject.getString("userName"), userListObject.getString("realName")));
								}
							}
							list.add(new OrgUsersBean(object.getString("orgId"), object.getString("orgName"), isChief, staffList));
						}
					}
				}
			}
		}

		insertOrUpdateDB(context, list);
		return list;
	}

	/**
	 * @Description: 向DB插入或更新orgList
	 * @param context
	 * @param orgUsersList
	 */
	public static void insertOrUpdateDB(Context context, final List<OrgUsersBean> orgUsersList) {
		// A non-empty member number from preferences is required; otherwise nothing is stored.
		if (orgUsersList != null) {
			final String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
			if (!TextUtils.isEmpty(membershipNum)) {
				final String sql = getSelectSql(membershipNum);
				final DBOperate dbOperate = DBOperate.getInstance(context);
				try {
					// The existing row is read first so that the callback can choose between
					// insert and update. The write happens inside onDBSuccess, after the query has
					// finished.
					dbOperate.getArrayList(sql, getSelectReturnType(), new CallBack<String>() {
						@Override
						public void onDBSuccess(List<Object[]> list) {
							super.onDBSuccess(list);
							ContentValues cv = new ContentValues();
							cv.put("orgList", SerializableBean.toByteArray(new ListSaveBean<OrgUsersBean>(orgUsersList)));

							// A null result is treated as no cached row, so a new row is inserted
							// with the account column. Otherwise only the orgList blob of the
							// matching row is replaced.
							if (list == null) {
								cv.put("account", membershipNum);
								dbOperate.insert("tb_content_stafflist", null, cv);
							} else {
								dbOperate.update("tb_content_stafflist", cv, "account='" + escapeSql(membershipNum) + "'");
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Description: 查询select
	 * @param membershipNum
	 * @return String
	 */
	private static String getSelectSql(String membershipNum) {
		return "select orgList from tb_content_stafflist where account='" + escapeSql(membershipNum) + "'";
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside the SQL string literal: a'b becomes
		// a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @Description: 查询select的ReturnType
	 * @return char[]
	 */
	private static char[] getSelectReturnType() {
		// One type code per selected column; the single orgList column is read as bytes.
		return new char[] { 'b' };
	}

	/**
	 * @Description:从查询结果List<Object[]>中转换出orgUsers
	 * @param list
	 * @return List<OrgUsersBean>
	 */
	public static List<OrgUsersBean> change(List<Object[]> list) {
		// Only the first column of the first row is used. A blob that deserializes to a
		// ListSaveBean yields its list; a plain List or anything else yields null.
		if (list != null && list.size() != 0) {
			Object object = list.get(0)[0];
			if (object != null) {
				byte[] bytes = (byte[]) object;
				Object listObject = SerializableBean.getObject(bytes);
				if (listObject instanceof ListSaveBean) {
					return ((ListSaveBean<OrgUsersBean>) listObject).getList();
				} else if (listObject instanceof List) {
					return null;
				}
			}
		}
		return null;
	}
}
