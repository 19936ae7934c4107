/*
 * Final step of creating a group or discussion: the user names it and a create request goes out
 * through MyGroupHttp, whose reply comes back on mHandler. The intent's "type" extra picks the
 * path. For a discussion, the hint lists up to five of the members GroupMgr holds and serves as
 * the name when the box is empty, and GroupMgr packs the request. For a group, a form-encoded
 * string is built from the address book's selected staff and the login values. On success the new
 * chat opens in SessionGroupTalkingActivity and RESULT_OK goes back to the caller before this
 * screen finishes.
 */
package com.garratia.sun.module.address.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CommonDataManager;
import com.garratia.components.GroupMgr;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.SelectStaffBean;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.address.AddressBookUtil;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.MD5;
import com.garratia.util.ProgressDialogUtil;
import com.garratia.util.Tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;
import jsondata.im.GroupItem;

import reconstruction.controller.shared.BaseActivity;

public class GroupCreateNameSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in init to the most recently created instance, and cleared when that instance is destroyed.
     */
    public static GroupCreateNameSetActivity groupCreateNameSetActivity;
    
    /**
     * Intent key for the parent group id; it is sent as parentId, or as an empty string when
     * absent.
     */
    public static final String EXTRA_GROUP_ID = "groupid";

    /**
     * Most member names shown in the discussion hint before an ellipsis is added.
     */
    private static final int mMaxShowNameNum = 5;
    /**
     * Request codes for which a RESULT_OK closes this screen in onActivityResult.
     */
    private static final int REQUST_CREATE_DISUCSS = 103;
    private static final int REQUEST_CREATE_GROUP = 104;

    /**
     * Values of the "type" intent extra; discussion is the default when none is given.
     */
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_DISCUSS  = 2;
    private EditText editText;
    private CustomProgressDialog mProgressDialog;

    private MyGroupHttp mGroupHttp;

    /**
     * Set once from the intent in init; it decides the title, the hint, the name rules and which
     * request create sends.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create_name_set);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer instance's reference survives
        // an older one's destruction.
        if (groupCreateNameSetActivity == this) {
            groupCreateNameSetActivity = null;
        }
    }

    private void init() {
        type = getIntent().getIntExtra("type", TYPE_DISCUSS);
        editText = (EditText) findViewById(R.id.group_title);
        groupCreateNameSetActivity = this;
        mGroupHttp = new MyGroupHttp(this, mHandler);
        
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String keyWord = editText.getText().toString();
                    // Only a typed name triggers next from the keyboard; an empty box is left to
                    // the title button, where a discussion can fall back to the hint.
                    if (keyWord.length() >= 1) {
                        next();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.title_station_layout);
        
        setTitle(type == TYPE_GROUP ? getString(R.string.address_group_create) : getString(R.string.address_discuss_create));

        if(type == TYPE_DISCUSS){
            List<GroupMemberBean> list = GroupMgr.INSTANCE.getSelectMemberList();
            if (list != null && list.size() != 0) {
                // E.g. seven members gives the first five decoded names joined with a full-width
                // comma, followed by "...".
                int maxSize = Math.min(mMaxShowNameNum, list.size());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < maxSize; i++) {
                    try {
                        sb.append(URLDecoder.decode(list.get(i).getName(), "UTF-8"));
                        if (i != maxSize - 1) {
                            sb.append("，");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (list.size() > mMaxShowNameNum)
                    sb.append("...");

                this.editText.setHint(sb);
            }
        }
        
        // The title-bar button's clicks are handled in onTitleRightButtonClick.
        addTitleRightButton(R.string.complete);
        
        setTitleCenter();
    }

    private void createGroupResult(GroupItem groupItem) {
        // Code 200 is success; any other code shows the server's message, and a null reply shows a
        // generic failure.
        if (groupItem == null || groupItem.getCode() != 200) {// 请求失败
            Toast.makeText(
                    this,
                    groupItem == null ? "创建群组失败" : groupItem.getInfo(),
                    Toast.LENGTH_SHORT).show();
        } else {// 请求成功
            Toast.makeText(this,
                    getString(R.string.address_group_create_success),
                    Toast.LENGTH_SHORT).show();
            Intent it = new Intent(this, SessionGroupTalkingActivity.class);
            Bundle extras = new Bundle();
            ChatBean bean = new ChatBean(this);

            try {
                // The reply's name arrives URL-encoded and is decoded for the chat title; the chat
                // entity reaches the session screen under "chat_MSG".
                ChatEntity entity = bean.createGroupchat(this, groupItem.getId(),
                        URLDecoder.decode(groupItem.getName(), "UTF-8"));
                extras.putSerializable("chat_MSG", entity);
                it.putExtras(extras);
                startActivity(it);
                setResult(RESULT_OK);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Reached on failure as well, so a failed group creation also closes this screen without
        // setting a result, and the caller does not finish.
        mProgressDialog.dismiss();
        finish();
    }

    private void createDiscussResult(GroupItem item) {
        // Unlike the group path, failures leave this screen open so another attempt can be made.
        mProgressDialog.hide();
        if (item == null) {
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
            return;
        }

        switch (item.getCode()) {
            case 200:
                // Asks the server to generate the discussion logo; mHandler only switches on the
                // two create messages, so that reply is not handled here.
                mGroupHttp.doGetDiscussLogoGenerate(item.getId());
                createDiscussChatSuccess(item);
                break;
            case 404:
                Toast.makeText(this, "创建讨论组失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, item.getInfo(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void createDiscussChatSuccess(GroupItem item) {
        try {
            // Decoded before storing, so both GroupBean saves and the chat carry the readable
            // name.
            item.setName(URLDecoder.decode(item.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        GroupBean.setGroupItem(this, item);

        Intent it = new Intent(this, SessionGroupTalkingActivity.class);
        Bundle extras = new Bundle();
        ChatBean bean = new ChatBean(this);
        ChatEntity entity = bean.createDiscusschat(this, item.getId(), item.getName());
        extras.putSerializable("chat_MSG", entity);
        // Saved a second time after the type is set, so the stored item records it as a
        // discussion.
        item.setGroupType(TYPE_DISCUSS);
        GroupBean.setGroupItem(this, item);
        it.putExtras(extras);
        startActivity(it);
        setResult(RESULT_OK);

        mProgressDialog.dismiss();
        finish();
    }

    // 进行下一步建群组操作
    private void next() {
        String name = null;
        // For a discussion an empty box falls back to the member-name hint; a group name must be
        // typed.
        if(type == TYPE_DISCUSS){
            if(!TextUtils.isEmpty(editText.getText())){
                name = editText.getText().toString();
            }else if(TextUtils.isEmpty(editText.getHint())){
                Toast.makeText(this, getString(R.string.form_warn_title), Toast.LENGTH_SHORT).show();
                return;
            }else{
                name = editText.getHint().toString();
            }
        }else{
            if(TextUtils.isEmpty(editText.getText())){
                Toast.makeText(this, getString(R.string.form_warn_title), Toast.LENGTH_SHORT).show();
                return;
            }
            name = editText.getText().toString();
        }
        // Rejects names that are blank after HTML decoding; the undecoded name is what gets sent.
        String decode = Tool.decodeHtmlCode(name);
        if (decode.trim().equals("")) {
            Toast.makeText(this, getString(R.string.address_group_special),
                    Toast.LENGTH_SHORT).show();
        } else {
            create(name);
        }
    }

    private void create(String groupName) {

        // The dialog is created once and reused when another attempt follows a failure.
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialogUtil.showCustomProgressDialog(this, "创建中...", true, false);
        else
            mProgressDialog.show();

        if (type == TYPE_DISCUSS) {
            // The name goes into GroupMgr, which combines it with the selection stored by the
            // member picker to build the request.
            GroupMgr.INSTANCE.setDiscussName(groupName);
            mGroupHttp.doPostCreateDiscussChat(GroupMgr.INSTANCE.packDiscussGroup());
        } else {
            // Form-encoded body in which only the title is URL-encoded; the other values are
            // inserted as they are.
            final String params = "imei=%s&username=%s&title=%s&participator=%s" +
                    "&tip=%s&gtype=%s&version=%s&code=%s&parentId=%s";

            StringBuilder sb = new StringBuilder();
            List<SelectStaffBean> selectStaffList = AddressBookUtil.getInstance(this).getSelectStaffList();
            // Member numbers are joined by commas with no trailing separator, e.g. three staff
            // give "a,b,c".
            for (int i = 0; i < selectStaffList.size(); i++) {
                SelectStaffBean staffBean = selectStaffList.get(i);
                sb.append(staffBean.getStaffBean().getStaffMemberNum());
                if (i != selectStaffList.size() - 1)
                    sb.append(",");
            }
            
            String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);

            String encodedName = groupName;
            try {
                encodedName = URLEncoder.encode(groupName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // gtype is 1 for a group and 2 for any other type value that reaches this branch; code
            // is an MD5 of the imei, account and key values taken from Agreement.
            mGroupHttp.doPostCreateGroupChat(String.format(params,
                    Agreement.getimei(this), Agreement.account, encodedName,
                    sb.toString(), "",
                    type == TYPE_GROUP ? 1 : 2,
                    "1.10.2.10.0",
                    MD5.getMD5("imei=" + Agreement.getimei(this) + "&username="
                            + Agreement.getaccount(this) + "&key="
                            + Agreement.pass),
                            TextUtils.isEmpty(groupId) ? "" : groupId), type == TYPE_GROUP ? TYPE_GROUP : TYPE_DISCUSS);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            switch (msg.what) {
                case MyGroupHttp.TO_CREATE_GROUP: // 创建群组
                    createGroupResult((GroupItem) msg.obj);
                    break;
                case MyGroupHttp.TO_CREATE_DISCUSS://创建讨论组
                    createDiscussResult((GroupItem) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUST_CREATE_DISUCSS:
                    finish();
                    break;
                case REQUEST_CREATE_GROUP:
                    finish();
                    break;
            }
        }
    }
    
    @Override
    protected void onTitleRightButtonClick(View v) {
        super.onTitleRightButtonClick(v);
        // Hides the keyboard first, since next may show a toast or start the request.
        CommonDataManager.getInstance().HideIme(editText);
        next();
    }
}
