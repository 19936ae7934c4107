/*
 * Shared helper for the address book screens, created once and holding an application context, a
 * database helper and a four-thread pool. It opens group, organization and contact screens, either
 * normally or, when the static isForwardSelectStaff flag is set, for a result from
 * ForwardingActivity or by returning the chosen contact. It stores each account's organization
 * tree per company as a serialized blob, searches staff in those blobs on the pool and posts
 * results to the caller's Handler. It also rebuilds the horizontal strip of selected staff names.
 * Navigation depends on the flag set by getInstance(context, flag); clickStaffItem clears it.
 */
package com.garratia.sun.module.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.Assistant.SessionHelper;
import com.garratia.components.CommonPopupDialog;
import com.garratia.components.CommonPopupDialog.CommonPopupDialogListener;
import com.garratia.components.CreateMeetingManager;
import com.garratia.dao.DBOperator;
import com.garratia.easyncim.ChatBean;
import com.garratia.httpbackground.AddressBookHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.OrganizationSaveBean;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.util.SerializableBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jsondata.contact.ContactBean;
import jsondata.im.GroupItem;

import reconstruction.utils.ListUtils;
import reconstruction.utils.StringUtils;

public class AddressBookUtil {

    /**
     * Created on the first getInstance call and reused afterwards; later contexts passed to
     * getInstance are ignored.
     */
    private static AddressBookUtil mAddressBookUtil;

    /**
     * Static and shared by all callers; when true, navigation returns results for forwarding
     * instead of opening screens normally.
     */
    public static boolean isForwardSelectStaff = false;
    private Context mContext;
    /**
     * 我的群组
     */
    public static final int MY_GROUP = 1101;
    /**
     * 我的讨论
     */
    public static final int MY_DISCUSS = 1102;
    /**
     * 公共号
     */
    public static final int PUBLIC_NUM = 1103;
    /**
     * 最新联系人
     */
    public static final int LATEST_CONTACTS = 1104;

    /**
     * 选人-群聊
     */
    public static final int SELECT_GROUP = 1105;

    /**
     * 隐藏群
     */
    public static final int HIDDEN_GROUP = 1106;



    //---------- < extra > ----------//
    /**
     * 保存标识，作为KEY值
     */
    public static final String ADDRESS_BOOK_MAIN_SAVE_ID = "address_book_main_id";
    /**
     * Fallback ids used by getSaveId when the company id is empty, so each screen's cached
     * organization tree gets its own row.
     */
    public static final String MY_GROUP_SAVE_ID = "group_id";
    public static final String DISCUSS_SAVE_ID = "discuss_id";
    public static final String FORWARD_MAIN_SAVE_ID = "forward_main_id";
    /**
     * Request codes for startActivityForResult from ForwardingActivity; GET_RECENT_CONTACT_LOCAL
     * is instead the message code posted by getRecentContactList.
     */
    public static final int START_ORIGANIZATION_GET_STAFF = 1200;
    public static final int START_ORIGANIZATION_GET_GROUP = 1201;
    public static final int GET_RECENT_CONTACT_LOCAL = 1203;


    private DBOperator mDbOperator;
    /**
     * Filled and read only through the accessors; this class does not build it.
     */
    private List<SelectStaffBean> mSelectStaffList = null;
    private ExecutorService mExecutorService;

    private AddressBookUtil(Context context) {
        // The application context is kept so the long-lived instance does not hold an activity.
        this.mContext = context.getApplicationContext();
        this.mDbOperator = new DBOperator(mContext);
        // Four worker threads shared by searchFromDB and getRecentContactList.
        mExecutorService = Executors.newFixedThreadPool(4);
    }



    /**
     * Unlike the other overload, this overwrites the forwarding flag on every call, e.g.
     * getInstance(ctx, true) makes startToGroupList start for a result.
     */
    public static AddressBookUtil getInstance(Context context, boolean isForwardChooseStaff) {
        if (mAddressBookUtil == null) {
            mAddressBookUtil = new AddressBookUtil(context);
        }
        isForwardSelectStaff = isForwardChooseStaff;
        return mAddressBookUtil;
    }

    /**
     * Leaves the forwarding flag as the last caller set it.
     */
    public static AddressBookUtil getInstance(Context context) {
        if (mAddressBookUtil == null) {
            mAddressBookUtil = new AddressBookUtil(context);
        }
        return mAddressBookUtil;
    }



    public List<SelectStaffBean> getSelectStaffList() {
        return mSelectStaffList;
    }

    public void setSelectStaffList(List<SelectStaffBean> selectStaffList) {
        mSelectStaffList = selectStaffList;
    }

    /**
     * 跳转到群
     * @param context
     */
    public void startToGroupList(Context context, int type, String EXTRA_TITLE_NAME, boolean isForwardingGroup) {
        Intent groupIntent = new Intent(context, MyGroupActivity.class);
        groupIntent.putExtra("type", type);
        groupIntent.putExtra("EXTRA_TITLE_NAME", EXTRA_TITLE_NAME);
        groupIntent.putExtra("isForwardingGroup", isForwardingGroup);
        // In forward mode only a ForwardingActivity context starts the screen, with code 1201 for
        // group forwarding and 1200 for staff; any other context starts nothing.
        if (!isForwardSelectStaff) {
            context.startActivity(groupIntent);
        } else {
            if (context instanceof ForwardingActivity) {
                ((ForwardingActivity) context).startActivityForResult(groupIntent,
                        (isForwardingGroup ? START_ORIGANIZATION_GET_GROUP : START_ORIGANIZATION_GET_STAFF));
            }
        }
    }

    /**
     * 跳转到组织结构页面
     * @param context
     * @param groupBean
     */
    public void startToOriganizationList(Context context, GroupItem groupBean) {
        Intent intent = new Intent(context, OriganizationActivity.class);
        intent.putExtra("groupBean", groupBean);
        intent.putExtra("EXTRA_IS_SYSGROUP", new SessionHelper(context).isSystemGroup(groupBean.getGroupType()));
        // The cast is unchecked, so in forward mode the context must be a ForwardingActivity.
        if (isForwardSelectStaff) {
            ((ForwardingActivity)context).startActivityForResult(intent, START_ORIGANIZATION_GET_STAFF);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 根据头像类型设置对应的图标
     * @param headIconTextView 头像View
     * @param type 类型
     */
    public static void setGroupIcon(RoundTextView headIconTextView, int type) {
        // The five local constants map to drawables, e.g. 1103 gives the public number icon. Other
        // types are compared with SessionType values in an if chain because those are not
        // compile-time constants. System org, company and project types get a text label on a
        // colored background, and any unmatched type gets the "机构" label.
        switch(type) {
            case MY_GROUP:
                headIconTextView.setImageResource(R.drawable.grouphead);
                break;
            case MY_DISCUSS:
                headIconTextView.setImageResource(R.drawable.bg_discuss_logo);
                break;
            case PUBLIC_NUM:
                headIconTextView.setImageResource(R.drawable.bg_session_public_num);
                break;
            case LATEST_CONTACTS:
                headIconTextView.setImageResource(R.drawable.recentcontant);
                break;
            case SELECT_GROUP:
                headIconTextView.setImageResource(R.drawable.grouphead);
                break;
            default:
                if (type == SessionType.GROUP_SYSTEM_ORG.getValue()) {
                    headIconTextView.setText("部门");
                    headIconTextView.setBackgroundResource(R.color.orange_ffe74f2b);
                } else if (type == SessionType.GROUP_SYSTEM_COMPANY.getValue()) {
                    headIconTextView.setText("企业");
                    headIconTextView.setBackgroundResource(R.color.blue_ff4ca2f9);
                } else if (type == SessionType.GROUP_SYSTEM_PROJECT.getValue() || type == SessionType.GROUP_SYSTEM_PROJECT_2.getValue()) {
                    headIconTextView.setText("项目");
                    headIconTextView.setBackgroundResource(R.color.purple_ff7f59ae);
                } else if (type == SessionType.DISCUSS.getValue()) {
                    headIconTextView.setImageResource(R.drawable.bg_discuss_logo);
                } else if (type == SessionType.GROUP.getValue()) {
                    headIconTextView.setImageResource(R.drawable.grouphead);
                } else {
                    headIconTextView.setText("机构");
                    headIconTextView.setBackgroundResource(R.color.orange_ffeeb654);
                }
                break;
        }
    }

    /**
     * 以登录用户和公司id，保存该用户的某个公司所拥有的组织结构
     * @param context
     * @param organizationList
     */
    public void saveOrganizationToDB(Context context, List<AddressBookBaseBean> organizationList, String companyId) {
        // An empty companyId is replaced by the screen's fallback id; the read path does the same
        // replacement, so both use the same key.
        companyId =  getSaveId(context, companyId);
        OrganizationSaveBean organizationSaveBean = new OrganizationSaveBean(organizationList);
        if (organizationSaveBean == null) return;//保存对象不能为null
        byte[] saveByte = SerializableBean.toByteArray(organizationSaveBean);
        // If serialization fails the method returns before the delete, leaving the stored row as
        // it was.
        if (saveByte == null) return;//对象转换byte
        String condition = "account=? and companyId=?";
        String[] column = { "account", "organization", "companyId"};
        // Deleting matching rows before inserting leaves one row for this account and company id.
        mDbOperator.delete("tb_content_organization", condition,
                new String[]{ String.valueOf(Agreement.getaccount(mContext)), String.valueOf(companyId) });
        mDbOperator.insert("tb_content_organization", column, Agreement
                .getaccount(mContext), saveByte, companyId);

    }

    /**
     * 从数据库获取当前用户的组织结构
     * @param context
     * @return
     */
    public List<AddressBookBaseBean> getOrganizationListFromDB(Context context, String companyId) {
        companyId =  getSaveId(context, companyId);
        // Values are quoted through toSqlLiteral before being placed in the SQL text.
        String sql = "select organization from tb_content_organization where companyId=" + toSqlLiteral(companyId) + " and account=" + toSqlLiteral(Agreement.account);
        byte[] saveByte = mDbOperator.getBlobResultBysql(sql);
        // A missing blob or a failed deserialization gives an empty list, never null.
        if (saveByte != null) {
            //数据库获取byte转为对象
            OrganizationSaveBean organizationSaveBean = (OrganizationSaveBean) SerializableBean.getObject(saveByte);
            if (organizationSaveBean != null) {
                return organizationSaveBean.getList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Runs on the pool: for each company id stored for the account it loads that tree and keeps
     * staff whose name contains the text, whose pinyin contains it, or whose first-letter string
     * contains its upper-case form, e.g. "zs" matches first letters "ZS". The matches are posted
     * as SEARCH_STAFF_BY_KEY with the list as the message object.
     */
    public void searchFromDB(final Context context, final String searchContent, final Handler handler) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<AddressBookBaseBean> allOrganizationList = new ArrayList<>();
                String sql = "select companyId from tb_content_organization where account=" + toSqlLiteral(Agreement.account);
                List<String> companyIdList = mDbOperator.getList(sql);
                for (int i = 0; i < companyIdList.size(); i++) {
                    // Stored ids include the screen fallback ids written by saveOrganizationToDB,
                    // so those caches are searched too.
                    List<AddressBookBaseBean> organizationList = getOrganizationListFromDB(context, companyIdList.get(i));
                    if (organizationList != null) {
                        for (int j = 0; j < organizationList.size(); j++) {
                            AddressBookBaseBean addressBookBaseBean = organizationList.get(j);
                            if (addressBookBaseBean.isStaff()) {
                                StaffBean staffBean = ((StaffBean)addressBookBaseBean);
                                String originName =staffBean.getName();//原名
                                String pinyinName = staffBean.getNamePinYin();//原名的拼音
                                String inqueryName = staffBean.getFirstLetterInquery();//原名的查询字母排序
                                //原名匹配，拼音匹配，简拼匹配
                                if(!TextUtils.isEmpty(originName)){
                                    // Only the first-letter match upper-cases the search text;
                                    // name and pinyin matches are case-sensitive.
                                    if (originName.contains(searchContent) || (!TextUtils.isEmpty(pinyinName) && pinyinName.contains(searchContent)) || (!TextUtils.isEmpty(inqueryName) && inqueryName.contains(searchContent.toUpperCase(Locale.CHINESE)))) {
                                        allOrganizationList.add(addressBookBaseBean);
                                    }
                                }
                            }
                        }
                    }

                }

                // Sent even when nothing matched, with an empty list, so the handler always gets a
                // reply.
                handler.sendMessage(handler.obtainMessage(AddressBookHttp.SEARCH_STAFF_BY_KEY, 0, 0, allOrganizationList));

            }
        });
    }

    /**
     * Wraps the value in single quotes and doubles embedded ones, e.g. O'Neil becomes 'O''Neil';
     * null becomes bare NULL, which matches no row with =.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * 获取保存ID
     * @param context
     * @param id
     * @return
     */
    public String getSaveId(Context context, String id) {
        // Non-empty ids pass through unchanged; an empty id from AddressBookActivty becomes
        // "address_book_main_id", and from an unlisted screen the literal string "null".
        if (TextUtils.isEmpty(id)) {
            if (context instanceof AddressBookActivty) {
                id = ADDRESS_BOOK_MAIN_SAVE_ID;
            } else if (context instanceof MyGroupActivity) {
                id = MY_GROUP_SAVE_ID;
            } else if (context instanceof ForwardingActivity) {
                id = FORWARD_MAIN_SAVE_ID;
            } else{
                id = "null";
            }
        }
        return id;
    }

    /**
     * Loads the latest chat contacts on the pool, turns each into a StaffBean with a URL-decoded
     * name, and posts GET_RECENT_CONTACT_LOCAL with the list, which may be empty.
     */
    public void getRecentContactList(final Handler handler) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<AddressBookBaseBean> recentContactsList = new ArrayList<>();
                ChatBean chatBean = new ChatBean(mContext);
                List<ChatEntity> result = chatBean
                        .getLatestContacts();
                if (!ListUtils.isEmpty(result)) {
                    Iterator<ChatEntity> iter = result.iterator();
                    while (iter.hasNext()) {
                        ChatEntity entity = iter.next();
                        // A contact whose name fails decoding is skipped; the rest are still
                        // added.
                        try {
                            StaffBean staffBean = new StaffBean(StringUtils
                                    .getUrlDecoderString(entity
                                            .getName()), entity.getUsername(), true, "");
                            recentContactsList.add(staffBean);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                handler.sendMessage(handler.obtainMessage(GET_RECENT_CONTACT_LOCAL, recentContactsList));
            }
        });
    }

    public void removeSelectStaffBean(StaffBean staffBean, List<SelectStaffBean> list) {
        SelectStaffBean selectStaffBean = null;
        // Matches by staff member number; if several entries match, the last one is used.
        for (SelectStaffBean bean : list) {
            if (bean.getStaffBean().getStaffMemberNum().equals(staffBean.getStaffMemberNum())) {
                selectStaffBean = bean;
            }
        }
        if (selectStaffBean != null) {
            // Clicking the check view first lets that view's own listener react before the bean is
            // deselected and removed.
            selectStaffBean.getCheckStateIV().performClick();
            selectStaffBean.getStaffBean().setSelected(false);
            list.remove(selectStaffBean);
        }
    }

    /**
     * 点击StaffItem
     * @param context
     * @param staffBean
     */
    public void clickStaffItem(Context context, StaffBean staffBean) {
        Intent intent = new Intent();
        // The contact is carried as a serializable ContactBean under the key "contactBean".
        ContactBean entity = new ContactBean();
        entity.setUsername(staffBean.getStaffMemberNum());
        entity.setPosition(staffBean.getOffice());
        entity.setName(staffBean.getName());
        entity.setOid(staffBean.getId());
        entity.setGroupType(staffBean.getGroupType());
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactBean", entity);
        intent.putExtras(bundle);
        // The context must be an Activity.
        Activity activity = (Activity) context;
        // In forward mode the contact is returned to the caller and the flag is cleared, so later
        // navigation opens screens normally; otherwise the contact detail screen opens.
        if (isForwardSelectStaff) {
            isForwardSelectStaff = false;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            intent.setClass(context, ContactInfoActivity.class);
            activity.startActivity(intent);
        }

    }

    /**
     * 弹出转发提示框
     * @param context
     */
    public void showForwardingDialog(final Context context, final AddressBookBaseBean bean) {
        String type = CreateMeetingManager.getInstance().getForwardMessageType();
        String message = CreateMeetingManager.getInstance().getForwardMessageMessage();
        // For image forwards the body is fixed confirmation text, otherwise the message being
        // forwarded; the type must not be null.
        CommonPopupDialog dialog = new CommonPopupDialog(context, context.getString(R.string.forwarding_hint), type.equals("image") ? "确认转发" : message, context.getString(R.string.cancel),
                context.getString(R.string.check), new CommonPopupDialogListener() {

            @Override
            public void onRightClick(View v) {
                // Confirming sends a staff entry through clickStaffItem; a group is handled only
                // when the dialog comes from MyGroupActivity, otherwise nothing happens.
                if (bean.isStaff()) {
                    mAddressBookUtil.clickStaffItem(context, (StaffBean)bean);
                } else if (context instanceof MyGroupActivity){
                    ((MyGroupActivity)context).clickGroupItem((GroupItem)bean);
                }
            }

            @Override
            public void onLeftClick(View v) {
            }
        });
        dialog.show(bean);
    }

    /**
     * 更新被选择的人员信息，并生成新的view
     * @param context
     * @param hScrollView
     * @param linearLayout
     */
    public void updateSelectInfo(final Context context, final TextView selectNumTV, final HorizontalScrollView hScrollView,
                                  final LinearLayout linearLayout, final Handler handler, final List<SelectStaffBean> selectStaffList) {
        // A null list leaves the views untouched; an empty list clears the strip and hides it and
        // the count.
        if (selectStaffList != null) {
            if (selectStaffList.size() == 0) {
                linearLayout.removeAllViewsInLayout();
                hScrollView.setVisibility(View.GONE);
                selectNumTV.setVisibility(View.GONE);
            } else {
                hScrollView.setVisibility(View.VISIBLE);
                selectNumTV.setVisibility(View.VISIBLE);
                updateSelectNum(selectNumTV, selectStaffList.size());
                // All name views are rebuilt from the list each time, so the strip always matches
                // the list order.
                linearLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);
                for (int i = 0; i < selectStaffList.size(); i++) {
                    linearLayout.addView(getSelectNameView(context, selectNumTV, selectStaffList.get(i), inflater, linearLayout, selectStaffList, hScrollView, handler));
                }
                //每选中一个依赖，就滚动到对应位置
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(linearLayout.getMeasuredWidth(), 0);
                    }
                }, 100);
            }

        }

    }

    private View getSelectNameView(final Context context, final TextView selectNumTV, SelectStaffBean selectStaffBean, LayoutInflater inflater,
                                   final LinearLayout linearLayout, final List<SelectStaffBean> selectStaffList, final HorizontalScrollView hScrollView, final Handler handler) {
        // One row per selected staff member; the row and its button both carry the bean as tag and
        // share one listener.
        RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.clickable_item, null);
        TextView t = (TextView) rl.findViewById(R.id.name);
        t.setText(selectStaffBean.getStaffBean().getName());
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectStaffBean selectStaffBean = (SelectStaffBean)v.getTag();
                final ImageView iv = selectStaffBean.getCheckStateIV();
                StaffBean staffBean = selectStaffBean.getStaffBean();
                // If the staff's check mark is visible on the same kind of screen, clicking it
                // hands deselection to that view's listener; otherwise the entry is removed here
                // by member number and the strip rebuilt.
                if (iv != null && iv.getVisibility() == View.VISIBLE
                        && iv.getContext().getClass().equals(v.getContext().getClass())) {
                    iv.setTag(staffBean);
                    iv.performClick();
                }
                else {
                    int posInAll = -1;
                    for (int i = 0; i< selectStaffList.size(); i++) {
                        if (selectStaffList.get(i).getStaffBean().getStaffMemberNum().equals(staffBean.getStaffMemberNum())) {
                            posInAll = i;
                            break;
                        }
                    }

                    // If the member is not found the list and views stay unchanged.
                    if (posInAll != -1) {
                        selectStaffList.remove(posInAll);
                        staffBean.setSelected(false);
                        updateSelectInfo(context, selectNumTV, hScrollView, linearLayout, handler, selectStaffList);
                    }
                }

            }
        };
        Button ibtn = (Button) rl.findViewById(R.id.button);
        ibtn.setOnClickListener(clickListener);
        rl.setOnClickListener(clickListener);
        rl.setTag(selectStaffBean);
        ibtn.setTag(selectStaffBean);
        return rl;
    }

    /**更新已选择人数**/
    private void updateSelectNum(TextView selectNumTV, int selectedNum){
        if (selectedNum == 0) {
            selectNumTV.setVisibility(View.GONE);
        } else {
            selectNumTV.setVisibility(View.VISIBLE);
            // The count is formatted into the select_num string, e.g. 3 selected people.
            selectNumTV.setText(mContext.getString(R.string.select_num, selectedNum));
        }
    }


}
