/*
 * Base type for address-book entries (groups and staff) that adds a selection flag and request
 * codes, plus static helpers that cache organization lists in the SQLite table
 * tb_content_organization. saveOrganizationToDB wraps a list in ListSaveBean, serializes it into
 * one blob and writes one row per account and company key. getOrganizationListFromDB reads that
 * blob back through a callback. searchFromDB loads the stored blobs, deserializes them, filters
 * staff entries by name, pinyin or initials, and hands the callback one row holding the serialized
 * matches under GET_SEARCH_STAFF_LIST. The company key comes from getGroupId, so saving and
 * loading must derive it from equivalent GroupBean values.
 */
package reconstruction.model.address;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.garratia.util.SerializableBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.model.chat.BaseContactBean;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.database.DBOperate;
import reconstruction.utils.http.CallBack;

/**
 * 通讯录基类
 */
public class BaseAddressBookBean extends BaseContactBean {
	/** 获取组织架构列表 */
	public static final int GET_GROUP_LIST = 1;

	/** 获取名片列表 */
	public static final int GET_STAFF_LIST = 2;

	/** 当前加载页 */
	public static int currentLoadPage = 0;

	/** 获取搜索名片列表 */
	public static final int GET_SEARCH_STAFF_LIST = 3;

	/** 获取我的群聊列表 */
	public static final int GET_MYGROUP_LIST = 4;

	/** 获取公众号 */
	public static final int GET_PUBLIC_NUM_LIST = 5;
	
	/** 获取隐藏群组 */
	public static final int GET_HIDDEN_GROUP_LIST=6;

	private static final long serialVersionUID = 6L;

	public BaseAddressBookBean() {
		super();
	}

	public BaseAddressBookBean(String id, String name, boolean isGroup, int type) {
		super(id,name,isGroup,type);
	}

	/**
	 * UI selection state for pickers; it does not affect the database helpers.
	 */
	private boolean isSelected = false;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}



	/**
	 * 从DB读取组织架构列表
	 */
	public static void getOrganizationListFromDB(final Context context,
			GroupBean groupBean, CallBack<String> callBack) {
		try {
			// Rows are keyed by company key and current account, matching the delete and insert in
			// saveOrganizationToDB.
			String mCompanyId = getGroupId(groupBean);
			// Both values are quoted through DatabaseUtils.sqlEscapeString before being joined
			// into the SQL.
			String sql = "select organization from tb_content_organization where companyId=" + DatabaseUtils.sqlEscapeString(mCompanyId) + " and account="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(SPAgreement.getInstance(context).getMembershipNum()));
			DBOperate.getInstance(context).getArrayList(sql, new char[] {},
					callBack, 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getGroupId(GroupBean groupBean) {
		// A null group gives an empty key; an empty id falls back to the type number, e.g. id ""
		// with type 3 gives "3".
		String mCompanyId = "";
		if (groupBean != null) {
			if (TextUtils.isEmpty(groupBean.getId())) {
				mCompanyId = String.valueOf(groupBean.getType());
			} else {
				mCompanyId = groupBean.getId();

			}
		}
		return mCompanyId;
	}

	/**
	 * 保存组织架构列表到DB
	 */
	public static void saveOrganizationToDB(Context context,
			List<BaseAddressBookBean> organizationList, GroupBean groupBean) {

		String mCompanyId = getGroupId(groupBean);
		ListSaveBean<BaseAddressBookBean> saveBean = new ListSaveBean<BaseAddressBookBean>(
				organizationList);
		// The row is only written when the wrapped list can be serialized.
		if (saveBean != null && SerializableBean.toByteArray(saveBean) != null) {
			String tableName = "tb_content_organization";
			DBOperate dbOperate = DBOperate.getInstance(context);
			String[] columns = { "account", "organization", "companyId" };
			String mMembershipNum = SPAgreement.getInstance(context)
					.getMembershipNum();

			// 先删除，后操作
			dbOperate.delete(tableName,columns[0]+"="+DatabaseUtils.sqlEscapeString(String.valueOf(mMembershipNum))+"  and "+columns[2]+"="+DatabaseUtils.sqlEscapeString(mCompanyId),null);

			ContentValues cv = new ContentValues();
			cv.put(columns[0], mMembershipNum);
			cv.put(columns[1], SerializableBean.toByteArray(saveBean));
			cv.put(columns[2],mCompanyId);
			dbOperate.insert(tableName, null, cv);
		}
	}

	/**
	 * @throws Exception 
	 * 
	 * @Description: 按姓名、拼音或首字母搜索名片，companyId 为空表示搜索全部公司
	 */
	public static void searchFromDB(final Context context, final String key,  String companyId,
			final CallBack<String> callBack) throws Exception {
		final String mMembershipNum = SPAgreement.getInstance(context)
				.getMembershipNum();
		
		// With no company given, it first reads every company key stored for the account, then
		// searches each one; the callback can fire once per company that has matches.
		if(TextUtils.isEmpty(companyId)){//多公司
			String sql = "select companyId from tb_content_organization where account=" + DatabaseUtils.sqlEscapeString(String.valueOf(mMembershipNum));
			DBOperate dbOperate = DBOperate.getInstance(context);
			dbOperate.getArrayList(sql, new char[] {},
					new CallBack<String>() {

						@Override
						public void onDBSuccess(List<Object[]> arrayList) {
							super.onDBSuccess(arrayList);
							List<String> CompanyIdList = ListUtils.getStringList(arrayList);
							for (int i = 0; i < CompanyIdList.size(); i++) {
								String mCompanyId = CompanyIdList.get(i);
								searchDBAsCompanyId(context, key, mCompanyId,
										mMembershipNum, callBack);
							}
						}
					});

		}else{//适用于单个公司查的情况
			searchDBAsCompanyId(context, key, companyId,
					mMembershipNum, callBack);
			
		}
		
		
	}



	
	private static void searchDBAsCompanyId(final Context context, final CharSequence key, String mCompanyId,
			String mMembershipNum, final CallBack<String> callBack) {
		String sql;
		StringBuffer sb = new StringBuffer();
		sb.append("select organization from tb_content_organization where companyId=" + DatabaseUtils.sqlEscapeString(String.valueOf(mCompanyId)) + " and account=" + DatabaseUtils.sqlEscapeString(String.valueOf(mMembershipNum)));
		sql = sb.toString();
		try {
			DBOperate.getInstance(context).getArrayList(sql, new char[] {},
					new CallBack<String>() {

						@Override
						public void onDBSuccess(List<Object[]> arrayList) {
							try {

								// The stored blob is taken from the result rows and deserialized
								// only when present.
								byte[] mByte = ListUtils
										.getByte(arrayList);
								if (mByte != null) {
									Object object = SerializableBean
											.getObject(mByte);
									if (object instanceof ListSaveBean<?>) {
										ListSaveBean<BaseAddressBookBean> saveBean = (ListSaveBean<BaseAddressBookBean>) object;
										List<BaseAddressBookBean> mOrganizationList = saveBean.getList();

										if (mOrganizationList != null && saveBean != null) {

											ArrayList<BaseAddressBookBean> mChildArrayList = new ArrayList<BaseAddressBookBean>();

											for (int j = 0; j < mOrganizationList.size(); j++) {
												BaseAddressBookBean mBase = mOrganizationList
														.get(j);
												// Groups are skipped; every non-group entry is cast
												// to StaffBean, so the stored lists must hold only
												// StaffBean for staff entries.
												if (!mBase.isGroup()) {
													String namestr = mBase
															.getName();
													String pinyinstr = ((StaffBean) mBase)
															.getNamePinYin();
													String firstLetterInquery = ((StaffBean) mBase)
															.getFirstLetterInquery();
													// Matches need a non-empty name and the key in the
													// name, in the pinyin, or, upper-cased, in the
													// initials; e.g. key "zhang" matches pinyin
													// "zhangsan".
													if (!TextUtils
															.isEmpty(namestr)
															&& (namestr
																	.contains(key)
																	|| (!TextUtils
																			.isEmpty(pinyinstr) && pinyinstr
																			.contains(key)) || (!TextUtils
																			.isEmpty(firstLetterInquery) && firstLetterInquery
																			.contains(StringUtils
																					.toUpperCase(key
																							.toString())))))
														mChildArrayList.add(mBase);
												}
											}

											// The caller's callback is tagged so its handler
											// treats the result as a search result.
											callBack.setRequestCode(BaseAddressBookBean.GET_SEARCH_STAFF_LIST);
											Object[] mObject = new Object[] { SerializableBean
													.toByteArray(new ListSaveBean<BaseAddressBookBean>(
															mChildArrayList)) };
											// Reuses the incoming row list: it is cleared and
											// given one row holding the serialized matches, the
											// same shape as a normal organization read; a null
											// list reports nothing.
											if (arrayList != null) {
												arrayList.clear();
												arrayList.add(mObject);
												callBack.onDBSuccess(arrayList);
											}
										}
									}
								}
							} catch (Exception e) {
								// A failed cast or deserialization is only logged, and the
								// callback is not called for that company.
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
