/*
 * Lets the user pick a person or group to forward a message to. It requests the group list over
 * HTTP and shows it with two fixed entries at the top, recent contacts and group selection; a
 * group tap opens a sub-list through AddressBookUtil. The choice comes back in onActivityResult. A
 * chosen contact or group marks the forward as pending in CreateMeetingManager, closes any open
 * chat screen, opens a new chat with that target and finishes this activity.
 */
package com.garratia.sun.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.garratia.components.CreateMeetingManager;
import com.garratia.httpbackground.AddressBookHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.custom.AddressBookListView;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;
import com.garratia.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import jsondata.contact.ContactBean;
import jsondata.im.GroupItem;

import reconstruction.controller.shared.BaseActivity;

public class ForwardingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // 联系人列表
    private List<AddressBookBaseBean> mAddressBookList = new ArrayList<AddressBookBaseBean>();
    private AddressBookListView mBookListView;
    private CustomProgressDialog mProgressDialog;
    private AddressBookUtil mAddressBookUtil;
    /**
     * Clears the list on every message, so a repeated response replaces the entries instead of
     * appending to them.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mAddressBookList.clear();
            switch (msg.what) {
                case AddressBookHttp.GET_ADDRESS_BOOK_LIST:
                    // An arg1 of 0 means the server list is in obj; any other value falls back to
                    // the organization list stored in the database.
                    if (msg.arg1 == 0) {
                        mAddressBookList.addAll((List<AddressBookBaseBean>) msg.obj);
                    } else {
                        mAddressBookList.addAll(mAddressBookUtil.getOrganizationListFromDB(
                                ForwardingActivity.this, null));
                    }
                    if (mAddressBookList != null) {
                        // The two fixed entries go at indices 0 and 1 ahead of the loaded groups;
                        // their group types route taps in clickGroupItem.
                        mAddressBookList.add(0, new GroupItem(null, getString(R.string.recent_contact), null, AddressBookUtil.LATEST_CONTACTS, true,
                                false));
                        mAddressBookList.add(1, new GroupItem(null, getString(R.string.select_group), null, AddressBookUtil.SELECT_GROUP, true,
                                false));
                        // The divider at index 2 separates the two fixed entries from the loaded
                        // groups.
                        mBookListView.addDividerIndex(2);
                    }
                    mBookListView.setList(mAddressBookList);
                    mBookListView.setIsLoadAll(true);
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forwarding_activity_layout);

        // The group list response comes back to mHandler as GET_ADDRESS_BOOK_LIST.
        AddressBookHttp mAddressBookHttp = new AddressBookHttp(this, mHttpUtils, mHandler);
        mAddressBookUtil = AddressBookUtil.getInstance(this, true);

        // 进度条
        mProgressDialog = ProgressDialogUtil.showCustomProgressDialog(this, getString(R.string.being_load), true, false);

        mBookListView = (AddressBookListView) findViewById(R.id.forwarding_listView);
        mAddressBookHttp.getGroupList(null, null);

        // 设置标题
        setTitle(R.string.select_forward_bean);

        mBookListView.setOnItemClickListener(this);
    }

    /**
     * Recent contacts opens the LATEST_CONTACTS list; group selection opens the MY_GROUP list with
     * the flag set to true; any other group opens its organization list.
     */
    private void clickGroupItem(GroupItem bean) {
        switch (bean.getGroupType()) {
            case AddressBookUtil.LATEST_CONTACTS:
                mAddressBookUtil.startToGroupList(this, AddressBookUtil.LATEST_CONTACTS, getString(R.string.recent_contact),
                        false);
                break;
            case AddressBookUtil.SELECT_GROUP:
                mAddressBookUtil.startToGroupList(this, AddressBookUtil.MY_GROUP, getString(R.string.select_group),
                        true);
                break;
            default:
                mAddressBookUtil.startToOriganizationList(this, bean);
                break;
        }
    }

    private void forwardToPerson(Intent data) {
        // The forward flag is set before the new chat activity is started.
        CreateMeetingManager.getInstance().setShouldForwardMessage(true);
        // Chat screens that are still open are finished through their static references, so the
        // new chat starts without them.
        if (SessionTalkingActivity.sessionTalkingActivity != null) {
            SessionTalkingActivity.sessionTalkingActivity.finish();
        }
        if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
            SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
        }
        // The picked contact arrives under "contactBean"; its name and username fill the chat
        // entity.
        ContactBean contactBean = (ContactBean) data.getExtras().getSerializable("contactBean");
        Intent talking = new Intent(this, SessionTalkingActivity.class);
        Bundle mBundle = new Bundle();
        ChatEntity bean = new ChatEntity();
        bean.setUserImage(1);
        bean.setName(contactBean.getName());
        bean.setUsername(contactBean.getUsername());
        bean.setWhophoto(Agreement.getaccount(this));
        mBundle.putSerializable("chat_MSG", bean);
        talking.putExtras(mBundle);
        startActivity(talking);
        finish();
    }

    private void forwardToGroup(Intent data) {
        // The picked group arrives under "groupBean"; its id, name and type fill a chat entity
        // marked as a group chat.
        GroupItem groupBean = (GroupItem) data.getSerializableExtra("groupBean");
        CreateMeetingManager.getInstance().setShouldForwardMessage(true);
        if (SessionTalkingActivity.sessionTalkingActivity != null) {
            SessionTalkingActivity.sessionTalkingActivity.finish();
        }
        if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
            SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
        }
        Intent it = new Intent(this, SessionGroupTalkingActivity.class);
        ChatEntity chatEntity = new ChatEntity();

        chatEntity.setGroupid(groupBean.getId());
        chatEntity.setGroupName(groupBean.getName());
        chatEntity.setGroupType(groupBean.getGroupType());
        chatEntity.setWhophoto(Agreement.getaccount(this));
        chatEntity.setIsgroupchat(true);
        Bundle extras = new Bundle();
        extras.putSerializable("chat_MSG", chatEntity);
        it.putExtras(extras);
        startActivity(it);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Staff entries are ignored here; only group items navigate further.
        AddressBookBaseBean bean = mBookListView.getBaseBean(index);
        if (!bean.isStaff()) {
            clickGroupItem((GroupItem) bean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // A person result is forwarded to a one-to-one chat, and a group result to a group
                // chat.
                case AddressBookUtil.START_ORIGANIZATION_GET_STAFF:// 返回人员列表的是联系人列表
                    forwardToPerson(data);
                    break;
                case AddressBookUtil.START_ORIGANIZATION_GET_GROUP:// 返回组列表的是组
                    forwardToGroup(data);
                    break;
            }
        }
    }
}
