/*
 * Keeps one shared instance holding the organization and contact data used to start a meeting or
 * group chat, the current participant selection and pending forward-message fields. initManager
 * must run first: it sets the context, database and HTTP helpers and builds the recent-contacts
 * node that setOrganizationHashMap and prepareOrganizationStructure dereference. The private build
 * path runs prepareOrganizationStructure, setOrganizationHashMap, constructOrganizationTree and
 * constructContactTree in that order, each relying on the root or map the step before it filled.
 * Lookups try organizationHashMap, then contactHashMap, then the database, and database results
 * are cached in contactHashMap. initUpdateInfo drops cached trees, maps and rows when the server
 * timestamps differ from the stored ones.
 */
package com.garratia.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garratia.components.imgloader.DebugUtil;
import com.garratia.dao.DBOperator;
import com.garratia.httpbackground.MyAddressBookHttp;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.util.SerializableBean;
import com.garratia.util.ShareTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;

import jsondata.contact.ContactBean;
import jsondata.contact.ContactGroup;
import jsondata.contact.ExtendedContactData;
import jsondata.contact.OrganizationBean;

/**
 * singleton. Manage data used by start a new meeting.
 */
public class CreateMeetingManager {
	/**
	 * Set by initManager and read by the database, settings and shared-preference calls, so those
	 * calls need initManager to have run first.
	 */
	public Context context;
	/**
	 * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
	 * an instance.
	 */
	private static CreateMeetingManager _instance;
	/**
	 * hold data from back-end
	 */
	private ArrayList<OrganizationBean> allBeans;
	/**
	 * Synthetic root of the tree, named "root" by prepareOrganizationStructure; initUpdateInfo
	 * sets it back to null when a timestamp changes, so it stays null until the structure is
	 * rebuilt.
	 */
	private ExtendedContactData rootData = null;
	/**
	 * Organization id to tree node, in insertion order; after setOrganizationHashMap it also holds
	 * the recent-contacts node under the id "recentContact".
	 */
	private LinkedHashMap<String, ExtendedContactData> organizationHashMap = new LinkedHashMap<String, ExtendedContactData>();
	/**
	 * Username to contact node; during the tree build the first node seen for a username wins, and
	 * database lookups are cached here too.
	 */
	private LinkedHashMap<String, ExtendedContactData> contactHashMap = new LinkedHashMap<String, ExtendedContactData>();
	private DBOperator dbOperator;
	private MyAddressBookHttp https;
	private ExtendedContactData recentContactExtendedBean;

	/**
	 * -1 means no type has been set; resetParam restores it.
	 */
	private int type = -1;

	private String qixin_Secretary_UserName = null;

	private ArrayList<ContactBean> allContactBeans = null;

	/**
	 * Added to the selection size by GroupMgr.packSelectCount.
	 */
	public int participantCountShouldIgnore = 0;

	public boolean contactDataNeedsReconstruct = false;
	/**
	 * Every message falls into the default branch and returns, so nothing MyAddressBookHttp posts
	 * to this handler triggers any action in this class.
	 */
	Handler handler = new Handler() {

		private String requstOrgNewTimeStamp = null;

		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					return;
			}
		}
	};

	@Deprecated
	HashMap<String, ExtendedContactData> extendedHashMap = new HashMap<String, ExtendedContactData>();

	private CreateMeetingManager() {

	}

	public static CreateMeetingManager getInstance() {
		if (_instance == null) {
			_instance = new CreateMeetingManager();
		}
		return _instance;
	}

	/**
	 * Cached after the first non-null read; while SettingInfo yields null, each call asks it
	 * again.
	 */
	public String getSecretaryUserName() {
		if (qixin_Secretary_UserName == null) {
			qixin_Secretary_UserName = SettingInfo.getQixinSecretaryUserName(context);
		}
		return qixin_Secretary_UserName;
	}

	public void initManager(Context con) {
		context = con;

		dbOperator = new DBOperator(context);
		https = new MyAddressBookHttp(context, handler);

		// The recent-contacts node built here is dereferenced by setOrganizationHashMap and
		// prepareOrganizationStructure, so both depend on this call.
		OrganizationBean _recentContactOrgBean = constructRecentContactOrgBean();

		recentContactExtendedBean = constructRecentContactExtendedBean(_recentContactOrgBean);
	}

	public void requestOrganizationGroups() {
		Log.e(getClass().getName(), "===>加载服务端组织架构数据");
		// Creates the helper on demand when initManager has not run, using whatever the context
		// field currently holds.
		if (https == null) {
			https = new MyAddressBookHttp(context, handler);
		}
		https.getOrganizationList();
	}

	/**
	 * fatherBeans is rebuilt on every call, but the two maps are cleared only when allBeans is
	 * non-null; with null allBeans the old entries stay and only the recent-contacts node is put
	 * again.
	 */
	private void setOrganizationHashMap() {
		fatherBeans.clear();
		if (allBeans != null) {
			organizationHashMap.clear();
			contactHashMap.clear();
			for (OrganizationBean bean : allBeans) {
				if (bean.getIsfathercode() == 1) {
					fatherBeans.add(bean);
				}
				organizationHashMap.put(bean.getId(), new ExtendedContactData(bean));
			}
		}
		// Placed outside the null check, so the recent-contacts node is in the map after every
		// call.
		organizationHashMap.put(recentContactExtendedBean.getOrganizationBean().getId(),
				recentContactExtendedBean);
	}

	/**
	 * Deletes the current account's cached contact rows whose fatherid equals the fixed oid that
	 * saveContactToDB writes; the return value is true in every case.
	 */
	private boolean delContactFromDb() {
		String sql = "delete from tb_content_contact"
				+ " where account='" + Agreement.getaccount(context)
				+ "' and fatherid='" + "str" + "'";
		new DBOperator(context).updateBySQL(sql);
		return true;
	}

	public void setRootData(ExtendedContactData rootData) {
		this.rootData = rootData;
	}

	/**
	 * Clears the type, every organization node's state and the root's check flag, then decrements
	 * selectNum.
	 */
	public void resetParam() {
		type = -1;
		resetScrollStates();
		if (rootData != null) {
			rootData.setItemCheck(false);
		}
		removeSelectNum();
	}

	public void prepareCreate() {
		resetParam();
	}

	/**
	 * Stamps the group with the fixed oid and serializes it; if serialization yields null, nothing
	 * is deleted or written. The old row is deleted before the insert, so one row per account
	 * remains for that oid.
	 */
	public void saveContactToDB(final ContactGroup group) {
		if (group == null) {
			return;
		}
		group.setOid("str");
		byte[] bytes = SerializableBean.toByteArray(group);
		if (bytes != null) {
			delContactFromDb();
			String[] params = {
					"account",
					"fatherid",
					"contactgroup"};

			dbOperator.insertWith3Param(
					"tb_content_contact",
					params,
					Agreement.getaccount(context),
					group.getOid(),
					bytes);
		}
	}

	/**
	 * For example, an organization id is answered from organizationHashMap; a username found in
	 * neither map triggers a database read, whose result is cached in contactHashMap even when
	 * null.
	 */
	public ExtendedContactData getExtendedContactData(String name) {
		ExtendedContactData bean = organizationHashMap.get(name);
		if (bean == null) {
			// 组织hashmap取不到，则从联系人hashmap或数据库取
			if (contactHashMap.get(name) != null) {
				bean = contactHashMap.get(name);
			} else {
				bean = getExtendedContactDataForDb(name);
				if (bean == null) {
					bean = contactHashMap.get(name);
				}
			}
		}
		return bean;
	}

	/**
	 * Replaces any previous root with a fresh node and hangs the recent-contacts node under it as
	 * a child.
	 */
	private void prepareOrganizationStructure() {
		ExtendedContactData rootData = new ExtendedContactData(-1);
		rootData.setDisplayName("root");
		setRootData(rootData);
		Log.e(getClass().getName(), this.recentContactExtendedBean.toString());
		this.rootData.getChildrenList().add(this.recentContactExtendedBean);
		this.recentContactExtendedBean.setFather(rootData);
	}

	/**
	 * The order matters: the contact tree looks up parents in organizationHashMap and rootData,
	 * which the earlier steps fill.
	 */
	private void constructOrganizationStructure() {
		prepareOrganizationStructure();
		setOrganizationHashMap();
		constructOrganizationTree();
		constructContactTree();

	}

	private void constructContactTree() {
		if (allContactBeans != null) {
			for (ContactBean contactBean : allContactBeans) {
				if (contactBean == null) {
					DebugUtil.error("nullll");
					continue;
				}
				ExtendedContactData fatherOfBean;
				// Contacts without an oid go directly under the root; contacts whose oid has no
				// node in organizationHashMap are dropped.
				if (contactBean.getOid() == null) {
					fatherOfBean = rootData;
				} else {
					fatherOfBean = organizationHashMap.get(contactBean
							.getOid());
				}

				if (fatherOfBean != null) {

					if (fatherOfBean.getChildrenList() == null) {
						fatherOfBean
								.setChildrenList(new OrderedNonDuplicatedList<ExtendedContactData>());
					}
					String username = contactBean.getUsername();
					ExtendedContactData data = new ExtendedContactData(
							contactBean);
					// Only the first node per username goes into the map, yet every node is added
					// to its parent, so a user listed under two organizations appears in both
					// child lists.
					if (!contactHashMap.containsKey(username) && username != null
							&& data != null) {
						contactHashMap.put(username, data);
					}
					fatherOfBean.getChildrenList().add(data);

				}
			}
		}
	}

	private void constructOrganizationTree() {
		if (allBeans != null) {
			for (OrganizationBean organizationBean : allBeans) {
				if (organizationBean == null) {
					DebugUtil.error("nullll");
					continue;
				}
				// Organizations whose fatherid is the text "null", in any case, are top-level and
				// hang under the root; the others hang under their parent's node, skipped when
				// either node is missing from the map.
				if (organizationBean.getFatherid().equalsIgnoreCase("null")) {
					if (rootData.getChildrenList() == null) {
						rootData.setChildrenList(new OrderedNonDuplicatedList<ExtendedContactData>());
					} else {
						ExtendedContactData data = organizationHashMap.get(organizationBean
								.getId());
						if (data != null) {
							rootData.getChildrenList().add(data);
							data.setFather(rootData);
						}
					}
				} else {
					ExtendedContactData fatherOfBean = organizationHashMap.get(organizationBean
							.getFatherid());
					ExtendedContactData data = organizationHashMap.get(organizationBean.getId());
					if (fatherOfBean != null && data != null) {
						data.setFather(fatherOfBean);
						if (fatherOfBean.getChildrenList() == null) {
							fatherOfBean
									.setChildrenList(new OrderedNonDuplicatedList<ExtendedContactData>());
						}
						fatherOfBean.getChildrenList().add(data);
					}
				}

			}
		}

	}

	/**
	 * @return participator string.
	 */

	public String prepareParticipator() {
		// Joins the deduplicated usernames with commas, e.g. [alice, bob] gives "alice,bob"; an
		// empty selection gives "".
		String parti = "";
		ArrayList<ContactBean> beans = getParticipatorArray();
		for (ContactBean bean : beans) {
			String username = null;

			username = bean.getUsername();
			username += ",";

			parti += username;

		}
		if (parti.length() > 0) {
			parti = parti.substring(0, parti.length() - 1);
		}
		return parti;
	}

	/**
	 * Removes repeated usernames from selectPerson in place, keeping the first occurrence, then
	 * returns that same list rather than a copy: [a, b, a] becomes [a, b]. Changing the returned
	 * list changes the selection.
	 */
	public ArrayList<ContactBean> getParticipatorArray() {

		ArrayList<String> usernameList = new ArrayList<String>();

		Iterator<ContactBean> it = selectPerson.iterator();// 删除重复bean
		while (it.hasNext()) {
			ContactBean bean = it.next();
			String name = bean.getUsername();
			if (usernameList.contains(name)) {
				it.remove();
			} else {
				usernameList.add(name);
			}
		}

		return selectPerson;
	}

	public void addSelectNum() {
		selectNum++;
	}

	public void removeSelectNum() {
		selectNum--;
	}

	private int selectNum = 0;
	/**
	 * Selected contacts; addSelectPerson accepts duplicates, and getParticipatorArray removes them
	 * later.
	 */
	private ArrayList<ContactBean> selectPerson = new ArrayList<ContactBean>();

	// 所选人
	public void addSelectPerson(ContactBean c) {
		selectPerson.add(c);
	}

	public void removeSelectPerson(ContactBean c) {
		selectPerson.remove(c);
	}

	// 加载组件
	boolean isReloadFromActivity = false;
	Activity reloadActivity = null;

	private ArrayList<OrganizationBean> fatherBeans = new ArrayList<OrganizationBean>();

	/**
	 * 新增群聊时，删掉数据中已存在的人
	 *
	 * @param particiList
	 */
	void removeExistedParticiFromData(ArrayList<String> particiList) {
		// Removes through the ListIterator so the list can shrink while it is walked; each contact
		// goes at its first matching username, e.g. ["a","c"] removes contacts a and c.
		// allContactBeans must be non-null whenever particiList is.
		if (particiList != null) {
			ListIterator<ContactBean> iterator = allContactBeans.listIterator();
			while (iterator.hasNext()) {
				ContactBean contactBean = iterator.next();
				for (String p : particiList) {
					if (contactBean.getUsername().equals(p)) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the synthetic recent-contacts organization with id "recentContact" and fatherid "0",
	 * flagged as a leaf and with father code 1.
	 */
	private OrganizationBean constructRecentContactOrgBean() {
		OrganizationBean _recentContactOrgBean = new OrganizationBean();
		_recentContactOrgBean.setFatherid("0");
		_recentContactOrgBean.setId("recentContact");
		_recentContactOrgBean.setName("最近联系人");
		_recentContactOrgBean.setIsCheck(0);
		_recentContactOrgBean.setIsleaf(1);
		_recentContactOrgBean.setIsfathercode(1);
		return _recentContactOrgBean;
	}

	/**
	 * Usernames pass through a HashSet, so duplicates go and the output follows the set's
	 * iteration order, not RecentContactMgr's; usernames that resolve to no node are skipped.
	 */
	public OrderedNonDuplicatedList<ExtendedContactData> getRecentContactList() {
		OrderedNonDuplicatedList<ExtendedContactData> list = new OrderedNonDuplicatedList<ExtendedContactData>();
		ArrayList<String> usernames = RecentContactMgr.INSTANCE.get();
		HashSet<String> set = new HashSet<String>(usernames);
		for (String username : set) {
			ExtendedContactData data = getExtendedContactData(username);
			if (data == null) {
				data = getExtendedContactDataForDb(username);
				if (data == null){
					// skip data not in database
					continue;
				}
			}
			Log.e(getClass().getName(), "加载最近联系人" + username);
			list.add(data);
		}
		return list;
	}

	/**
	 * Stores the result under the username in contactHashMap even when it is null.
	 */
	private ExtendedContactData getExtendedContactDataForDb(String username) {
		DBOperator dbOperator = new DBOperator(context);
		ExtendedContactData data = dbOperator.getLastContact(username);
		contactHashMap.put(username, data);
		return data;
	}

	private ExtendedContactData constructRecentContactExtendedBean(OrganizationBean _recentContactOrgBean) {
		return new ExtendedContactData(2, _recentContactOrgBean);
	}

	/**
	 * True only when the account equals the secretary username.
	 */
	public boolean isFilterAccount(String acount) {
		if (acount.equals(CreateMeetingManager.getInstance().getSecretaryUserName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets the state of organization nodes only; nodes held only in contactHashMap keep theirs.
	 */
	public void resetScrollStates() {
		for (ExtendedContactData data : organizationHashMap.values()) {
			data.setState(null);
		}
	}

	/**
	 * The stamp value is not read; any update triggers a full organization request.
	 */
	public void handleAddressBookStampUpdate(String stamp) {
		requestOrganizationGroups();
	}

	/**
	 * An entry such as "u1,123" passes "u1" to HeadMgr; entries that do not split into exactly two
	 * fields are skipped.
	 */
	public void handleUserHeadStampUpdate(String[] headInfos) {
		for (String info : headInfos) {
			String[] data = info.split(",");
			if (data.length != 2) {
				continue;
			}
			HeadMgr.processOldHeadImage(data[0]);
		}
	}

	/**
	 * These three are set together by setForwardMessageData, while shouldForwardMessage is set on
	 * its own.
	 */
	private String forwardMessagePath;
	private String forwardMessageType;
	private String forwardMessageMessage;
	private boolean shouldForwardMessage;

	public void setForwardMessageData(String type, String message, String path) {
		forwardMessagePath = path;
		forwardMessageType = type;
		forwardMessageMessage = message;
	}

	public String getForwardMessagePath() {
		return forwardMessagePath;
	}

	public String getForwardMessageType() {
		return forwardMessageType;
	}

	public String getForwardMessageMessage() {
		return forwardMessageMessage;
	}

	public void setShouldForwardMessage(boolean shouldForwardMessage) {
		this.shouldForwardMessage = shouldForwardMessage;
	}

	public boolean shouldForwardMessage() {
		return shouldForwardMessage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Marks the data for reconstruction and empties the source lists and both maps; rootData, the
	 * selection and fatherBeans stay as they are.
	 */
	public void clear() {
		contactDataNeedsReconstruct = true;
		if (allBeans != null) {
			allBeans.clear();
		}
		if (allContactBeans != null) {
			allContactBeans.clear();
		}
		if (contactHashMap != null) {
			contactHashMap.clear();
		}
		if (organizationHashMap != null) {
			organizationHashMap.clear();
		}
	}

	/**
	 * Example: stored org stamp "s1" and incoming "s2" set rootData to null and clear
	 * organizationHashMap; a null incoming stamp becomes "" and also forces the reset. A
	 * contact-stamp mismatch also clears contactHashMap and deletes the cached contact rows.
	 */
	public void initUpdateInfo(String requestOrgNewTimeStamp, String requestNewContactTimeStamp) {
		String oldusertimestamp = ShareTool.getShareStr(context, ShareTool.FILE_USER_INFO, Agreement.getaccount(context)
				+ ShareTool.KEY_USER_INFO_USERS_TIMESTAMP_POST);
		String oldorgtimestamp = ShareTool.getShareStr(context, ShareTool.FILE_USER_INFO, Agreement.getaccount(context)
				+ ShareTool.KEY_USER_INFO_ORG_TIMESTAMP_POST);
		Log.e(getClass().getName(), "===>本地组织架构时间戳" + requestOrgNewTimeStamp + ":" + oldorgtimestamp);
		Log.e(getClass().getName(), "===>本地组织架构人员时间戳" + requestNewContactTimeStamp + ":" + oldusertimestamp);
		// 若取不到时间戳,默认重新取组织架构
		requestOrgNewTimeStamp = requestOrgNewTimeStamp == null ? "" : requestOrgNewTimeStamp;
		requestNewContactTimeStamp = requestNewContactTimeStamp == null ? ""
				: requestNewContactTimeStamp;
		// 若时间戳不一样或者新的时间戳为空都重新取数据
		if (!requestOrgNewTimeStamp.equals(oldorgtimestamp) || requestOrgNewTimeStamp.equals("")) {
			rootData = null;
			organizationHashMap.clear();
		}
		if (!requestNewContactTimeStamp.equals(oldusertimestamp) || requestNewContactTimeStamp.equals("")) {
			rootData = null;
			contactHashMap.clear();
			delContactFromDb();
		}
	}

}
