/*
 * Builds signed GET requests for an address book service (organisation groups, paged staff lists,
 * keyword staff search, one person's job details and the members of a user's own group) and turns
 * each JSON reply into beans posted to the caller's Handler. Group list and search go through the
 * injected CustomHttpUtils and the inner callBack. The other requests go through HttpThreadFactory
 * with this object as observer and a request code. handleEvent dispatches on that code. Paging
 * state (current page, group type, total count) is written by the request methods and read by the
 * parsers, so a reply is parsed against whatever the latest request set.
 */
package com.garratia.httpbackground;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.module.index.eye.Utility;
import com.garratia.util.JSONUtil;
import com.garratia.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsondata.contact.ContactBean;
import jsondata.im.GroupItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class AddressBookHttp implements HttpObserve {
	/**
	 * Request codes sent with each request and reused as Message.what; group member replies are
	 * the only ones posted under a different code, GET_STAFF_LIST.
	 */
	public static final int GET_ADDRESS_BOOK_LIST = 1;

	public static final int SEARCH_STAFF_BY_KEY = 2;

	public static final int GET_STAFF_LIST = 3;
	public static final int GET_STAFF_INFO = 4;

	public static final int TO_GET_GROUP_MEMBERS = 5;

	private Context mContext = null;

	private CustomHttpUtils<String> httpUtils;

	/**
	 * Read from the reply's uTotal field only while mCurrentLoadPage is 1, so loading later pages
	 * keeps the first page's total.
	 */
	private int mTotalStaffNum = 0;

	/**
	 * Page number of the most recent list request; searchStaff forces it to 1, so every search
	 * reply refreshes mTotalStaffNum.
	 */
	private int mCurrentLoadPage = 0;

	private Handler mHandler;

	/**
	 * Group type of the most recent list or search request, copied into each StaffBean built from
	 * the reply.
	 */
	private int mGroupType;

	/**
	 * Cleared whenever a staff list request asks for page 0 or 1; getStaffList reads its last
	 * entry.
	 */
	private ArrayList<String> mFirstLetterList = new ArrayList<String>();

	public AddressBookHttp(Context cxt, CustomHttpUtils<String> http,
			Handler mHandler) {
		mContext = cxt;
		httpUtils = http;
		this.mHandler = mHandler;
	}

	public int getTotalStaffNum() {
		return mTotalStaffNum;

	}

	// 获取通讯录里的组列表
	public void getGroupList(String type, String companyId) {
		// Null or empty values become empty strings so String.format does not put the word null
		// into the query.
		companyId = TextUtils.isEmpty(companyId) ? "" : companyId;
		type = TextUtils.isEmpty(type) ? "" : type;// 区分是公司还是办事处
		String imei = Agreement.getimei(mContext);
		// Request signature: MD5 of the string imei=<imei>&username=<account>, built the same way
		// in getStaffList.
		String code = MD5.getMD5("imei=" + imei + "&username=" + Agreement.account);
		String url = String.format(
				"http://api.example/SunInterface/getOrganizationListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&version=1.10.2.10.0",
				imei, Agreement.account, code, type, companyId);

		httpUtils.httpGet(url, GET_ADDRESS_BOOK_LIST, callBack);
	}

	/**
	 * 请求天眼员工信息
	 * @param username
	 */
	public void getStuffInfoFromSkyEye(String username) {
		String url = String.format(
				"http://api.example/SunInterface/ty/queryUserJobDeatils.do?username=%s",
				username);
		// The reply is parsed by getStaffInfo and posted as GET_STAFF_INFO.
		HttpThreadFactory.getInstance(mContext).doGet(url, this,
				GET_STAFF_INFO);
	}

	// 获取公司或办事处下的员工列表
	public void getStaffList(int type, String oid, int pageIndex) {
		mCurrentLoadPage = pageIndex;
		mGroupType = type;
		String imei = Agreement.getimei(mContext);
		String code = MD5.getMD5("imei=" + imei + "&username=" + Agreement.account);
		// Page 0 or 1 starts a new list, so first letters kept from earlier pages are dropped.
		if (pageIndex == 0 || pageIndex == 1) {
			mFirstLetterList.clear();
		}
		String url = String.format(
				"http://api.example/SunInterface/getAllUserListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&page=%s&version=1.10.2.10.0",
				imei, Agreement.account, code, type, oid, pageIndex);
		HttpThreadFactory.getInstance(mContext).doGet(url, this,
				GET_STAFF_LIST);
	}

	public void getGroupMemberhttp(String oid, int pageIndex) {
		String url = String.format(
				"http://api.example/SunInterface/getMyGroupUserListPage.do?id=%s&pageIndex=%s&userName=%s",
				oid, pageIndex, Agreement.account);
		// The reply is parsed by getNonSystemGroupStaff but posted as GET_STAFF_LIST, so receivers
		// handle it like a normal staff page.
		HttpThreadFactory.getInstance(mContext)
				.doGet(url, AddressBookHttp.this, TO_GET_GROUP_MEMBERS);
	}

	// 按条件搜索员工
	public void searchStaff(String key, String oid, int type)
			throws UnsupportedEncodingException {
		// An empty key sends no request and posts no message.
		if (TextUtils.isEmpty(key)) {
			return;
		}
		oid = TextUtils.isEmpty(oid) ? "" : oid;
		mGroupType = type;
		// A search reply always counts as page 1, so it resets the total staff count.
		mCurrentLoadPage = 1;
		String url = String.format(
				"http://api.example/SunInterface/queryUserByName.do?username=%s&queryStr=%s&companyId=%s&type=%s",
				Agreement.account,
				URLEncoder.encode(URLEncoder.encode(key, "UTF-8"), "UTF-8"),
				oid, type);
		httpUtils.httpGet(url, SEARCH_STAFF_BY_KEY, callBack);
	}

	/**
	 * Adapts CustomHttpUtils results to handleEvent: success passes the body with event 0, failure
	 * passes null with event 1; requestCode is inherited from CallBack.
	 */
	private CallBack<String> callBack = new CallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);
			handleEvent(responseInfo.result, 0, requestCode);
		};

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			handleEvent(null, 1, requestCode);
		}
	};

	// 获取组列表
	private ArrayList<GroupItem> getGroupList(int event, String result) {
		ArrayList<GroupItem> groupItems = null;
		if (event == 0 && !TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				int errorCode = json.getInt("code");
				if (errorCode == 200) {
					if (JSONUtil.isNotEmpty(json.getString("list"))) {
						groupItems = new ArrayList<GroupItem>();
						JSONArray array = json.getJSONArray("list");
						JSONObject eachGroup;
						for (int i = 0; i < array.length(); i++) {
							eachGroup = array.getJSONObject(i);
							GroupItem item = new GroupItem(
									eachGroup.getString("id"),
									eachGroup.getString("name"),
									eachGroup.getString("fatherid"),
									eachGroup.getInt("type"),
									eachGroup.getInt("isfathercode") == 1 ? true
											: false,
									eachGroup.getInt("isleaf") == 1 ? true
											: false, false);
							groupItems.add(item);
						}
					}
				} else {
					showChildThreadToast(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return groupItems;
	}

	/**
	 * Returns null only for a failed request, an empty body or unparseable JSON. Once the body
	 * parses, the result is at least an empty list, including when the code is not 200, the list
	 * is empty or a field is missing.
	 */
	private List<StaffBean> getStaffListFromSearch(int event, String result) {
		ArrayList<StaffBean> staffs = null;
		if (event == 0 && !TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);

				staffs = new ArrayList<StaffBean>();

				int errorCode = json.getInt("code");
				if (errorCode == 200 && JSONUtil.isNotEmpty(json.getString("list"))) {
					if (mCurrentLoadPage == 1) {
						mTotalStaffNum = json.getInt("uTotal");
					}
					JSONArray array = json.getJSONArray("list");
					JSONObject staff;
					for (int i = 0; i < array.length(); i++) {
						staff = array.getJSONObject(i);
						StaffBean staffBean = new StaffBean(
								staff.getString("oid"),
								staff.getString("name"),
								staff.getString("username"), true,
								staff.getString("position"),
								mGroupType);
						staffs.add(staffBean);
					}
				} else {
					showChildThreadToast(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return staffs;
	}

	// 获取员工的信息
	private ContactBean getStaffInfo(int event, String result) {
		ContactBean con = null;
		if (event == 0 && !TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				int errorCode = json.getInt("code");
				if (errorCode == 200) {
					con = new ContactBean();
					JSONObject bean = json.getJSONObject("bean");
					if (bean != null) {
						String username = bean.getString("username");
						con.setUsername(username);
						String realName = bean.getString("realName");
						con.setName(Utility.isContainComma(realName,false));
						String mobile = bean.getString("mobile");
						con.setMobile(mobile);
						String email = bean.getString("email");
						con.setEmail(email);
						String roleNote = bean.getString("roleNote");
						con.setPosition(Utility.isContainComma(roleNote,false));
						if (JSONUtil.isNotEmpty(bean.optString("prolist"))) {
							JSONArray array = bean.getJSONArray("prolist");
							ArrayList<HashMap<String, String>> array2 = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject object = array.getJSONObject(i);
								String projectname = object.getString("projectname");
								map.put("projectname", projectname);
								String userprojectjob = object.getString("userprojectjob");
								map.put("userprojectjob", Utility.isContainComma(userprojectjob,false));
								array2.add(map);
							}

							con.setArray(array2);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	/**
	 * Same null and empty-list rules as getStaffListFromSearch, but each StaffBean also carries
	 * email and mobile.
	 */
	private List<StaffBean> getStaffList(int event, String result) {
		ArrayList<StaffBean> staffs = null;
		if (event == 0 && !TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);

				staffs = new ArrayList<StaffBean>();

				int errorCode = json.getInt("code");
				if (errorCode == 200 && JSONUtil.isNotEmpty(json.getString("list"))) {
					if (mCurrentLoadPage == 1) {
						mTotalStaffNum = json.getInt("uTotal");
					}
					JSONArray array = json.getJSONArray("list");
					JSONObject staff;
					String preFirstLetter = "";
					int listSize = mFirstLetterList.size();
					if (listSize != 0) {
						preFirstLetter = mFirstLetterList.get(listSize - 1);
					}
					for (int i = 0; i < array.length(); i++) {
						staff = array.getJSONObject(i);
						String realName = staff.getString("name");
						StaffBean staffBean = new StaffBean(
								staff.getString("oid"), realName,
								staff.getString("username"), true,
								staff.getString("position"),
								null, null, null,
								staff.getString("email"),
								staff.getString("mobile"), mGroupType);
						staffs.add(staffBean);
					}
				} else {
					showChildThreadToast(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return staffs;
	}

	// 非主线程弹出toast
	private void showChildThreadToast(final String value) {
		if (mContext != null && mContext instanceof Activity) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Starts with an empty list, so a failed request, an empty body or a non-200 code all return
	 * an empty list. Any exception, including one from UTF-8 decoding of the name, returns null.
	 */
	private ArrayList<StaffBean> getNonSystemGroupStaff(int event, String result) {
		ArrayList<StaffBean> staffs = new ArrayList<StaffBean>();
		if (event == 0 && !TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getInt("code") == 200) {
					JSONArray array = object.getJSONArray("list");
					JSONObject eachStaffObj;
					StaffBean eachStaff;
					for (int i = 0; i < array.length(); i++) {
						eachStaffObj = array.getJSONObject(i);
						eachStaff = new StaffBean(URLDecoder.decode(
								eachStaffObj.getString("name"), "UTF-8"),
								eachStaffObj.getString("username"), true,
								eachStaffObj.getString("position"));
						staffs.add(eachStaff);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				staffs = null;
			}
		}
		return staffs;
	}

	@Override
	public void handleEvent(String content, int event, int requestCode) {
		switch (requestCode) {
		case GET_ADDRESS_BOOK_LIST:
			mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS_BOOK_LIST, event, 0,
					getGroupList(event, content)));
			break;
		case SEARCH_STAFF_BY_KEY:
			mHandler.sendMessage(mHandler.obtainMessage(SEARCH_STAFF_BY_KEY, event, 0,
					getStaffListFromSearch(event, content)));
			break;
		case GET_STAFF_LIST:
			mHandler.sendMessage(mHandler.obtainMessage(GET_STAFF_LIST, event, 0,
					getStaffList(event, content)));
			break;
		case GET_STAFF_INFO:
			mHandler.sendMessage(mHandler.obtainMessage(GET_STAFF_INFO, event, 0,
					getStaffInfo(event, content)));
			break;
		case TO_GET_GROUP_MEMBERS:
			mHandler.sendMessage(mHandler.obtainMessage(GET_STAFF_LIST, event, 0,
					getNonSystemGroupStaff(event, content)));
			break;
		}
	}

}
