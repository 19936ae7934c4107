/*
 * Shows the details screen for a system-type group chat whose session arrives in the launching
 * intent as a ChatEntity under "chat_MSG", and lets the user open the organization view, the
 * notices, the chat history, invite members, mute, close or leave the group. onCreate builds the
 * views and the MyGroupHttp client in init, then requests the group details straight away.
 * Requests report back through mHandler, keyed by MyGroupHttp's message codes, and most of them
 * show the shared progress dialog first. The returned GroupInfoBean is kept in bean; it fills the
 * name, latest notice and member count, and sets isGroupCreat, which is later passed to the notice
 * list. Child screens return through onActivityResult, which either updates the name in place or
 * fetches the details again.
 */
package com.garratia.sun.module.address.group;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.adapter.GroupAdapter;
import com.garratia.components.CancelableCallBack;
import com.garratia.components.CommonPopupDialog;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.address.OriganizationActivity;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.session.FriendtalkReacordActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsondata.groupitem.GroupInfoBean;
import jsondata.groupitem.GroupMemberBean;
import jsondata.im.GroupItem;
import jsondata.result.CodeInfo;

/**
 * Serves as the click listener for every tappable view that init wires up, so all taps route
 * through onClick by view id.
 */
public class GroupSystemInfoActivity extends KillableActivity implements View.OnClickListener {
    private GridView gvMembers;
    private List<GroupMemberBean> member_list = new ArrayList<GroupMemberBean>();
    private GroupAdapter group_adapter;
    private MyGroupHttp https;
    /**
     * Progress dialog shared by the requests below; its cancel callback aborts the pending request
     * through https, and mHandler hides it when it handles a reply.
     */
    CancelableProgressDialog progress;

    /**
     * Becomes true once the loaded creator field matches the signed-in account, and nothing here
     * sets it back to false; it is forwarded to the notice list as the creator flag.
     */
    private boolean isGroupCreat = false;

    private WeizhanApplication app;

    /**
     * Session passed in by the caller; its group id keys the detail, delete, close and exit
     * requests, the mute setting and the cleanup after closing or leaving.
     */
    private ChatEntity records;

    private TextView tvName;
    private TextView tvNoticeNew;

    /**
     * Stays null until the first successful details reply, so a tap on the member container before
     * then does nothing.
     */
    private GroupInfoBean bean = null;

    private ScrollView svContainer;

    /**
     * A result with this code only replaces the shown name from the "new_name" extra and does not
     * fetch the details again.
     */
    public static final int REQUEST_NAME_CODE = 5;

    /**
     * A result with this code triggers a fresh details request whatever the result code is.
     */
    public static final int REQUEST_CODE_ADD_GROUP_MEMBER = 0x194;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application object is cast here because init reads and writes the per-group mute
        // setting through it.
        super.onCreate(savedInstanceState);
        app = (WeizhanApplication) getApplication();

        setContentView(R.layout.activity_group_info);
        // init must run before get_detail, because it creates both progress and https, which
        // get_detail uses.
        init();
        get_detail();
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog so it is not left showing on a window that is going away.
        super.onDestroy();
        if (progress != null) {
            progress.hide();
        }
    }

    /**
     * Shows the progress dialog and asks for the details of the group in records; the reply
     * arrives in mHandler as TO_GET_GROUP_INFO.
     */
    private void get_detail() {
        progress.show();
        https.getGroupInfohttp(records.getGroupid());
    }

    private void init() {
        records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");

        ImageView ivGroupLogo = (ImageView) findViewById(R.id.group_info_iv_group_logo);
        findViewById(R.id.group_info_vg_member_container).setOnClickListener(this);
        if (records != null) {
            // Only a type that resolves to GROUP_SYSTEM_COMPANY reaches the logo selection; for
            // other types the image view is left as the layout sets it.
            switch (SessionType.valueOf(records.getGroupType())) {
                case GROUP_SYSTEM_COMPANY: {
                    if (records.getGroupType() == SessionType.GROUP_SYSTEM_ORG.getValue()) {
                        ivGroupLogo.setImageResource(R.drawable.img_group_system_org);
                    } else if (records.getGroupType() == SessionType.GROUP_SYSTEM_COMPANY.getValue()) {
                        ivGroupLogo.setImageResource(R.drawable.img_group_system_compay);
                    } else if (records.getGroupType() == SessionType.GROUP_SYSTEM_PROJECT.getValue()) {
                        ivGroupLogo.setImageResource(R.drawable.img_group_system_proj);
                    } else {
                        ivGroupLogo.setImageResource(R.drawable.bg_group_sys_logo);
                    }
                    break;
                }
            }
        }

        LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
        ibTitleBack.setOnClickListener(this);
        TextView tvTitle = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
        // The title bar shows the activity's own label.
        tvTitle.setText(getTitle());
        ViewGroup vgTitleBack = (ViewGroup) vgTitleLayout.findViewById(R.id.title_vg_back);
        vgTitleBack.setOnClickListener(this);

        Button btnMemberPlus = (Button) findViewById(R.id.group_info_btn_member_plus);
        Button btnMemberRemove = (Button) findViewById(R.id.group_info_btn_member_remove);

        gvMembers = (GridView) findViewById(R.id.group_info_gv_members);
        // A transparent selector removes the pressed highlight from the member grid cells.
        gvMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));

        ViewGroup vgNameContainer = (ViewGroup) findViewById(R.id.group_info_vg_member_name_container);

        tvName = (TextView) findViewById(R.id.group_info_tv_name);

        ViewGroup vgRecordContainer = (ViewGroup) findViewById(R.id.group_info_vg_chat_record_container);
        vgRecordContainer.setOnClickListener(this);

        TextView tvMemberLabel = (TextView) findViewById(R.id.group_info_tv_member_label);
        tvMemberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Fake bold is set as well as the bold typeface so the label is drawn bold even when the
        // font has no bold style.
        tvMemberLabel.getPaint().setFakeBoldText(true);

        Button btnClose = (Button) findViewById(R.id.group_info_btn_close);
        CheckBox cbSlience = (CheckBox) findViewById(R.id.group_info_cb_slience);
        // The initial state is applied before the listener is attached, so loading the saved value
        // does not write it back; after that, each toggle is saved at once through the
        // application.
        cbSlience.setChecked(app.isGroupSlience(records.getGroupid()));
        cbSlience.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.addGroupSlienceItem(GroupSystemInfoActivity.this, records.getGroupid(), isChecked);
            }
        });

        svContainer = (ScrollView) findViewById(R.id.group_info_sv_container);

        // Posted so the scroll runs after the first layout pass, which puts the screen at its top
        // instead of where a focused child may have scrolled it.
        svContainer.post(new Runnable() {
            @Override
            public void run() {
                svContainer.scrollTo(0, 0);
            }
        });

        tvNoticeNew = (TextView) findViewById(R.id.group_info_tv_notice);

        // mHandler is a field initializer, so it already exists when init runs and every reply
        // from this client lands on it.
        https = new MyGroupHttp(this, mHandler);

        vgNameContainer.setOnClickListener(this);

        findViewById(R.id.group_info_btn_exit).setOnClickListener(this);

        btnMemberPlus.setOnClickListener(this);
        btnMemberRemove.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Built after https because the cancel callback calls https.doCancel.
        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
            @Override
            public void doCancel() {
                https.doCancel();
            }
        });
        findViewById(R.id.group_info_vg_notice).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code alone; only the notices branch checks that the child
        // returned RESULT_OK.
        switch (requestCode) {
            case REQUEST_NAME_CODE: {
                if (data != null) {
                    String name = data.getStringExtra("new_name");
                    // The returned name is decoded the same way as the loaded group name, so both
                    // show the same text.
                    tvName.setText(Tool.decodeHtmlCode(name));
                }
                break;
            }
            case REQUEST_CODE_ADD_GROUP_MEMBER: {
                https.getGroupInfohttp(records.getGroupid());
                break;
            }
            case GroupInfoActivity.REQUEST_CODE_NOTICES_LIST: {
                if (resultCode == RESULT_OK) {
                    // The notice list is expected to return RESULT_OK when notices changed, so the
                    // latest notice title is then reloaded.
                    https.getGroupInfohttp(records.getGroupid());
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_info_vg_member_container:
                if (bean != null) {
                    // Builds the organization entry from the loaded details (relation id, parent
                    // id, group type) and the session's group name, which is why this branch waits
                    // for bean.
                    GroupItem item = new GroupItem(bean.getRelationId(),
                        records.getGroupName(), bean.getParentId(), bean.getGtype(), false, false);
                    Intent intent = new Intent(this, OriganizationActivity.class);
                    intent.putExtra("groupBean", item);
                    startActivity(intent);
                }
                break;
            case R.id.group_info_vg_notice: {
                Intent groupNoticeIntent = new Intent(this, GroupNoticeListActivity.class);
                groupNoticeIntent.putExtra("EXTRA_GROUP_ID", records.getGroupid());
                // Whether the viewer counts as creator is decided by the last details reply;
                // before the first reply it is false.
                groupNoticeIntent.putExtra("EXTRA_GROUP_CREATOR", isGroupCreat);
                startActivityForResult(groupNoticeIntent, GroupInfoActivity.REQUEST_CODE_NOTICES_LIST);
                break;
            }
            case R.id.group_info_vg_chat_record_container: {
                Intent go = new Intent(this, FriendtalkReacordActivity.class);
                // The chat history screen reads the group id under the "mobile" key.
                go.putExtra("mobile", records.getGroupid());
                startActivity(go);
                break;
            }
            case R.id.group_info_btn_member_plus:
                startAddMemberActivity();
                break;
            case R.id.group_info_btn_close:
                showCloseGroupDialog();
                break;
            case R.id.group_info_btn_exit:
                showExitGroupDialog();
                break;
            case R.id.title_vg_back:
            // Both the back area and the back icon close the screen.
            case R.id.title_ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation; only the right-hand button starts the close request, whose reply
     * arrives as TO_CLOSE_GROUP.
     */
    private void showCloseGroupDialog() {
        CommonPopupDialog dialog = new CommonPopupDialog(this,
                getString(R.string.address_group_info_close_dialog_title),
                getString(R.string.address_group_info_close_dialog_content),
                getString(R.string.cancel),
                getString(R.string.check),
                new CommonPopupDialog.CommonPopupDialogListener() {

                    @Override
                    public void onRightClick(View view) {
                        progress.show();
                        // The session's name is sent together with the group id.
                        https.doGetGroupClose(records.getGroupid(), records.getName());
                    }

                    @Override
                    public void onLeftClick(View view) {
                    }
                });
        dialog.show();
    }

    /**
     * Asks for confirmation; only the right-hand button starts the leave request, whose reply
     * arrives as TO_EXIT_GROUP.
     */
    private void showExitGroupDialog() {
        CommonPopupDialog dialog = new CommonPopupDialog(this,
                getString(R.string.address_group_info_exit),
                getString(R.string.address_group_info_exit_dialog_content),
                getString(R.string.cancel),
                getString(R.string.check),
                new CommonPopupDialog.CommonPopupDialogListener() {

                    @Override
                    public void onRightClick(View view) {
                        progress.show();
                        https.doGetExitGroup(records.getGroupid(), "1");
                    }

                    @Override
                    public void onLeftClick(View view) {
                    }
                });
        dialog.show();
    }

    private void startAddMemberActivity() {
        ArrayList<String> nameList = new ArrayList<String>();
        for (GroupMemberBean bean : member_list) {
            nameList.add(bean.getUsername());
        }
        // Without a non-empty group id there is nothing to invite into, so the picker is not
        // opened.
        if (records == null || records.getGroupid() == null || records.getGroupid().length() < 1) {
            return;
        }
        Intent intent = new Intent(this, SelectStaffActivity.class);
        int createType = GroupCreateNameSetActivity.TYPE_GROUP;
        // The picker is told which kind of group it is adding to: a DISCUSS session maps to
        // TYPE_DISCUSS and any other type, such as a company group, maps to TYPE_GROUP.
        intent.putExtra(SelectStaffActivity.EXTRA_CREATE_TYPE_KEY,
                SessionType.valueOf(records.getGroupType()) == SessionType.DISCUSS ? GroupCreateNameSetActivity.TYPE_DISCUSS : createType);
        intent.putExtra(SelectStaffActivity.EXTRA_CONTROLL_TYPE, SelectStaffActivity.INVITE_STAFF);
        intent.putExtra(SelectStaffActivity.EXTRA_ADD_GROUP_KEY, records);
        // When the picker returns, onActivityResult reloads the details so that the member count
        // reflects the new members.
        startActivityForResult(intent, REQUEST_CODE_ADD_GROUP_MEMBER);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first press of back is consumed and closes the screen; auto-repeat events from
        // a held key and all other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            handled = true;
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Shows the dialog and asks to remove the given account from this group; on success the dialog
     * stays up until the reloaded details arrive.
     */
    public void deleteGroupMember(String toDeleteAccount) {
        progress.show();
        https.doGetDeleteGroupMember(toDeleteAccount, records.getGroupid());
    }

    /**
     * Created on the main thread, so replies from MyGroupHttp are handled where views can be
     * touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyGroupHttp.TO_GET_GROUP_INFO:// 成功返回群详情
                    progress.hide();
                    if (msg.obj != null) {
                        // A non-null reply is cast to GroupInfoBean and kept for the member
                        // container click and later checks.
                        bean = (GroupInfoBean) msg.obj;

                        tvName.setText(Tool.decodeHtmlCode(bean.getGroupName()));
                        if (bean.getNewgroupnotice() != null && bean.getNewgroupnotice().getTitle() != null) {
                            tvNoticeNew.setText(Tool.decodeHtmlCode(bean.getNewgroupnotice().getTitle()));
                        } else {
                            // Clears any earlier notice title when the group has no current
                            // notice.
                            tvNoticeNew.setText("");
                        }
                        TextView tvMembers = (TextView) findViewById(R.id.group_info_tv_member);
                        tvMembers.setText(bean.getTotalcount() + "");
                        String createrUsername = Tool.decodeHtmlCode(bean.getCreator());
                        // The creator field may hold one account or several separated by ';'. For
                        // example, with creator "a;b" and signed-in account "b", the exact match
                        // fails but the split list [a, b] contains b, so the flag becomes true.
                        if (createrUsername != null && (createrUsername.equals(Agreement
                                .getaccount(GroupSystemInfoActivity.this))
                                || Arrays.asList(createrUsername.split("[;]")).contains(Agreement.getaccount(GroupSystemInfoActivity.this)))) {
                            isGroupCreat = true;
                        }
                        // These two views are hidden after each successful load, whoever the
                        // viewer is.
                        findViewById(R.id.group_info_btn_exit).setVisibility(View.GONE);
                        findViewById(R.id.group_info_vg_common).setVisibility(View.GONE);

                        // Filling the views changes the content height, so the scroll back to the
                        // top is repeated after that layout.
                        svContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                svContainer.scrollTo(0, 0);
                                svContainer.smoothScrollBy(0, 0);
                            }
                        });
                    } else {
                        // A null reply means the details could not be loaded, and a short
                        // network-failure toast is shown.
                        Toast.makeText(GroupSystemInfoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MyGroupHttp.TO_DELETE_GROUP_MEMBER:// 删除人员
                    CodeInfo codeInfo = (CodeInfo) msg.obj;
                    if (codeInfo != null) {
                        // On code 200 the dialog stays up and the details are fetched again; the
                        // TO_GET_GROUP_INFO reply then hides it and shows the new count.
                        if (codeInfo.getCode() == 200) {
                            https.getGroupInfohttp(records.getGroupid());
                        } else {
                            progress.hide();
                            Toast
                                    .makeText(GroupSystemInfoActivity.this, codeInfo.getInfo(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;

                case MyGroupHttp.TO_EXIT_GROUP:// 退出群
                    codeInfo = (CodeInfo) msg.obj;
                    progress.hide();
                    if (codeInfo != null) {
                        if (codeInfo.getCode() == 200) {
                            // On success the local chat data for the group is removed, this screen
                            // closes, an open group chat screen is closed too, and the group is
                            // dropped from the GroupBean cache.
                            new ChatBean(GroupSystemInfoActivity.this).exitgroup(records.getGroupid());
                            finish();
                            if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
                                SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
                            }
                            GroupBean.hashMap.remove(records.getGroupid());
                        } else {
                            Toast.makeText(GroupSystemInfoActivity.this, codeInfo.getInfo(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                // A closed group is cleaned up locally in the same way as one the user has left.
                case MyGroupHttp.TO_CLOSE_GROUP:
                    codeInfo = (CodeInfo) msg.obj;
                    progress.hide();
                    if (codeInfo != null) {
                        if (codeInfo.getCode() == 200) {
                            new ChatBean(GroupSystemInfoActivity.this).exitgroup(records.getGroupid());
                            finish();
                            if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
                                SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
                            }
                            GroupBean.hashMap.remove(records.getGroupid());
                        } else {
                            Toast.makeText(GroupSystemInfoActivity.this, codeInfo.getInfo(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the grid cells when returning to the screen; the null check covers a resume
        // before init has set the field.
        if (gvMembers != null) {
            gvMembers.invalidateViews();
        }
    }
}
