/*
 * Loads a member's diary category list for one organization and date, from the server or from a
 * SQLite cache, and stores fresh results. getInterDiaryCategoryList posts a JSON body. The reply
 * is parsed by getStaffDiaryCategoryList, which leaves item parsing to
 * DiaryTypeBean.resolveJSONResult. insertDB then replaces the cached row for that account,
 * organization and date. getLocalDiaryCategories queries the same key, and change rebuilds a bean
 * from the first row. Both sources report through a CallBack tagged GET_DIARY_CATEGORIES.
 */
package reconstruction.model.main.index.worklog;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DateTool;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SerializableBean;
import reconstruction.utils.TypeConversion;
import reconstruction.utils.database.DBOperate;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

/**
 *@Description: (日志标签列表的获取、解析与本地缓存)
 */
public class StaffDiaryCategoriesBean {
	public static final int GET_DIARY_CATEGORIES = 100;
	private String diaryId;// 组织ID/项目ID
	private String membershipNum;
	private List<DiaryTypeBean> diaryTypeList;//选择标签列表
	
	public String getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(String diaryId) {
		this.diaryId = diaryId;
	}

	public String getMembershipNum() {
		return membershipNum;
	}

	public void setMembershipNum(String membershipNum) {
		this.membershipNum = membershipNum;
	}

	public List<DiaryTypeBean> getDiaryTypeList() {
		return diaryTypeList;
	}

	public void setDiaryTypeList(List<DiaryTypeBean> diaryTypeList) {
		this.diaryTypeList = diaryTypeList;
	}

	public StaffDiaryCategoriesBean(String diaryId, String membershipNum, List<DiaryTypeBean> diaryTypeList) {
		super();
		this.diaryId = diaryId;
		this.membershipNum = membershipNum;
		this.diaryTypeList = diaryTypeList;
	}

	/**
	 * @Description:通过接口获取标签列表
	 * @param context
	 * @param httpUtils
	 * @param callBack
	 * @param date
	 * @param orgId
	 * @param membershipNum
	 * @param isAddJournal
	 *            是否在添加日志那里调用。
	 * @throws Exception
	 */
	public static void getInterDiaryCategoryList(Context context, CustomHttpUtils<String> httpUtils,
			CallBack<String> callBack, String date, String orgId, String membershipNum, boolean isAddJournal)
			throws Exception {
		// Does nothing when either the HTTP helper or the callback is null. A JSONException while
		// building the body is printed, and the request is not sent.
		if (httpUtils != null && callBack != null) {
			RequestParams params = new RequestParams();
			try {
				params.addBodyParameter("data", getPostJsonData(membershipNum, date, orgId, isAddJournal));
				httpUtils.httpPost("http://api.worklog.example/serverInterface/getDiaryV02.do", params, GET_DIARY_CATEGORIES, callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description:获取查询数据库的SQL语句
	 * @param orgUserName
	 * @param orgId
	 * @param createDate
	 * @return String
	 */
	private static String getSelectSql(String orgUserName, String orgId, String createDate) {
		// Each value is quoted after escapeSql doubles its single quotes. Ordering by id ascending
		// means change, which reads only the first row, uses the lowest-id match.
		return "SELECT * FROM tb_content_diary_categories where  account='" + escapeSql(orgUserName) + "' and orgId='"
				+ escapeSql(orgId) + "' and createDate='" + escapeSql(createDate) + "' order by id asc";
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @Description:查询结果各列的类型
	 * @return char[]
	 */
	private static char[] getReturnType() {
		// One type code per column returned by SELECT *: an integer, three text columns, and the
		// serialized category blob at index 4.
		return new char[] { 'i', 't', 't', 't', 'b' };
	}

	/**
	 * @Description:从本地数据库检查DB
	 * @param context
	 * @param orgUsername
	 * @param orgId
	 * @param createDate
	 * @param callBack
	 */
	public static void getLocalDiaryCategories(Context context, String orgUsername, String orgId, String createDate,
			CallBack<String> callBack) {
		// The query is skipped, and no callback is made, when any of the date, organization id or
		// user name is empty.
		if (!TextUtils.isEmpty(createDate) && !TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(orgUsername)) {
			DBOperate dbOperate = DBOperate.getInstance(context);
			try {
				dbOperate.getArrayList(getSelectSql(orgUsername, orgId, createDate), getReturnType(), callBack, GET_DIARY_CATEGORIES);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description:解析获取的Json
	 * @param context
	 * @param jsonResult
	 * @param orgId
	 * @param createDate
	 * @return StaffDiaryCategoriesBean
	 * @throws JSONException
	 */
	public static StaffDiaryCategoriesBean getStaffDiaryCategoryList(Context context, String jsonResult, String orgId,
			Date createDate) throws JSONException {
		// Returns null unless the reply parses and has a "list" array. That array is not read
		// here, because resolveJSONResult parses the whole reply again. diaryId is set to an empty
		// string, and the member number comes from the reply's "userName", which throws
		// JSONException if it is missing.
		StaffDiaryCategoriesBean categoriesBean = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
		if (jsonObject != null) {
			JSONArray jsonArray = JSONUtils.getJsonArray(jsonObject, "list");
			if (jsonArray != null) {
				List<DiaryTypeBean> diaryTypeBeanList = DiaryTypeBean.resolveJSONResult(context, jsonResult);
				categoriesBean = new StaffDiaryCategoriesBean("", jsonObject.getString("userName"), diaryTypeBeanList);
			}
		}
		return categoriesBean;

	}

	/**
	 * @Description:插入新数据到表里面
	 * @param context
	 * @param categoriesBean
	 * @param orgId
	 * @param selectDate
	 */
	public static void insertDB(Context context, StaffDiaryCategoriesBean categoriesBean, String orgId,
			Date selectDate) {
		// The old row is deleted before inserting, so each account, organization and date keeps at
		// most one row, and an empty category list leaves no row at all. selectDate is formatted
		// as yyyy-MM-dd, so every time within one day maps to the same key.
		if (categoriesBean != null && context != null && !TextUtils.isEmpty(orgId)) {
			String userName = categoriesBean.getMembershipNum();
			String createDate = DateTool.getTime(selectDate, "yyyy-MM-dd");
			DBOperate dbOperate = DBOperate.getInstance(context);
			String whereClause = "account=? and orgId=? and createDate=?";
			String[] whereArgs = { userName, orgId, createDate };
			// The delete uses bound arguments, so these values are not passed through escapeSql as
			// in getSelectSql.
			dbOperate.delete("tb_content_diary_categories", whereClause, whereArgs);

			// ---------------------------要插入的类型
			if (!ListUtils.isEmpty(categoriesBean.getDiaryTypeList())) {
				ContentValues cv = new ContentValues();
				cv.put("account", userName);
				cv.put("orgId", orgId);
				cv.put("createDate", createDate);
				cv.put("diaryCategoryList",
						SerializableBean.toByteArray(new ListSaveBean<DiaryTypeBean>(categoriesBean.getDiaryTypeList())));

				dbOperate.insert("tb_content_diary_categories", null, cv);
			}
		}
	}

	/**
	 * @Description:
	 * @param userName
	 * @param createDate
	 * @param orgId
	 * @param isAddJournal
	 * @return String
	 * @throws JSONException
	 */
	private static String getPostJsonData(String userName, String createDate, String orgId, boolean isAddJournal)
			throws JSONException {
		// diaryId is sent empty, and "list" is sent as the two-character string "[]" rather than
		// as a JSON array.
		JSONObject object = new JSONObject();
		object.put("userName", userName);
		object.put("date", createDate);
		object.put("orgId", orgId);
		object.put("diaryId","");
		object.put("list", "[]");
		return object.toString();
	}

	/**
	 * @Description:把数据库读取出来的List<Object[]>转换成StaffDiaryCategoriesBean
	 * @param list
	 * @return StaffDiaryCategoriesBean
	 */
	public static StaffDiaryCategoriesBean change(List<Object[]> list) {
		// Columns 2 and 3 of the first row, typed by getReturnType, are passed to the constructor
		// as diaryId and membershipNum. Returns null for an empty result or for a blob that does
		// not deserialize to a ListSaveBean.
		if (!ListUtils.isEmpty(list)) {
			Object[] objects = list.get(0);
			String itemOrgId = TypeConversion.parseString(objects[2]);
			String itemMembershipNum = TypeConversion.parseString(objects[3]);
			byte[] bytes = TypeConversion.parseBytes(objects[4]);
			Object object = SerializableBean.getObject(bytes);
			if (object instanceof ListSaveBean<?>) {
				ListSaveBean<DiaryTypeBean> saveBean = (ListSaveBean<DiaryTypeBean>) object;
				List<DiaryTypeBean> itemDiaryCategoryList = null;
				if (saveBean != null) {
					itemDiaryCategoryList = saveBean.getList();
				}

				return new StaffDiaryCategoriesBean(itemOrgId, itemMembershipNum, itemDiaryCategoryList);
			}
		}
		return null;
	}
}
