/*
 * Shows the details of one discussion group. It reads the chat entity passed in the launching
 * intent, builds the screen, then asks MyGroupHttp for the group info; the reply arrives through
 * mHandler and fills in the name, member count and parent name. Clicks open the member list, chat
 * record, rename and add-member screens, and the last two report back through onActivityResult.
 * Leaving the group goes through a confirm dialog and a network call, then local cleanup on code
 * 200. One progress dialog is shown before each request and hidden when its reply is handled, and
 * cancelling it calls https.doCancel.
 */
package com.garratia.sun.module.address.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.garratia.components.CancelableCallBack;
import com.garratia.components.CommonPopupDialog;
import com.garratia.components.HeadDownloader;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.session.FriendtalkReacordActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.Tool;

import java.util.ArrayList;

import jsondata.groupitem.GroupInfoBean;
import jsondata.result.CodeInfo;

/**
 * 讨论组信息界面
 */
public class DiscussInfoActivity extends KillableActivity implements
        View.OnClickListener {
    /**
     * Request code for the rename screen; its result carries the new name under "new_name".
     */
    public static final int REQUEST_NAME_CODE = 5;
    private MyGroupHttp https;
    /**
     * Parent group id taken from the last info reply; it stays empty until that reply arrives and
     * is passed as "groupid" to the add-member screen.
     */
    private String parentId = "";
    private TextView group_name;
    private ScrollView svContainer;
    // 申明使用自定义ProgressDialog
    CancelableProgressDialog progress;
    private GridView gvMembers;
    /**
     * Creator id from the info reply, forwarded to the member list; null until the first reply is
     * handled.
     */
    private String creater;
    public static final int REQUEST_CODE_ADD_GROUP_MEMBER = 1;
    /**
     * Chat entity from the intent extra "chat_MSG"; its group id keys every request, and most
     * methods use it without a null check.
     */
    private ChatEntity records;
    private ImageView ivLogo;
    private WeizhanApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (WeizhanApplication) getApplication();
        setContentView(R.layout.activity_discuss_info);
        // init must run first because it creates https and progress, which get_detail uses at
        // once.
        init();
        get_detail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progress is only created in init, so the check covers a destroy that happens before init
        // has run.
        if (progress != null) {
            progress.hide();
        }
    }

    /**
     * Starts the first info load; the progress dialog stays up until mHandler handles
     * TO_GET_GROUP_INFO.
     */
    private void get_detail() {
        progress.show();
        https.getGroupInfohttp(records.getGroupid());
    }

    /**
     * Receives the replies from MyGroupHttp, which init creates with this handler. msg.what tells
     * which request finished, and msg.obj holds its parsed result or null.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MyGroupHttp.TO_GET_GROUP_INFO:
                    progress.hide();
                    // A null object means no info was parsed, so only a toast is shown and the
                    // fields keep their earlier text.
                    if (msg.obj != null) {
                        GroupInfoBean bean = (GroupInfoBean) msg.obj;
                        creater = bean.getCreator();
                        group_name
                                .setText(Tool.decodeHtmlCode(bean.getGroupName()));
                        TextView tvMembers = ((TextView) findViewById(R.id.group_info_tv_member));
                        // Concatenating with the empty string makes the argument a string, so
                        // setText gets text whatever type the count has.
                        tvMembers.setText("" + bean.getTotalcount());
                        parentId = bean.getParentId();
                        ((TextView) findViewById(R.id.discuss_info_tv_name_parent))
                                .setText(TextUtils.isEmpty(bean.getParentName()) ? "" : Tool.decodeHtmlCode(bean.getParentName()));
                        // Posted so the scroll runs after the new text has been laid out, which
                        // keeps the view at its top.
                        svContainer.post(new Runnable() {
                            public void run() {
                                svContainer.scrollTo(0, 0);
                                svContainer.smoothScrollBy(0, 0);
                            }
                        });
                    } else {
                        Toast.makeText(DiscussInfoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MyGroupHttp.TO_EXIT_GROUP:
                    progress.hide();
                    CodeInfo cinfo = (CodeInfo) msg.obj;
                    // A null result only hides the dialog, with no toast and no cleanup.
                    if (cinfo != null) {
                        // Code 200 means the exit succeeded. The group is removed through
                        // ChatBean, this screen and any open group talking screen are finished,
                        // and the id is dropped from GroupBean.hashMap. Any other code shows the
                        // server's info text instead.
                        if (cinfo.getCode() == 200) {
                            new ChatBean(DiscussInfoActivity.this).exitgroup(records.getGroupid());
                            finish();
                            if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null)
                                SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
                            GroupBean.hashMap.remove(records.getGroupid());
                        } else {
                            Toast.makeText(DiscussInfoActivity.this,
                                    cinfo.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Fills in the logo once a download finishes. The image view is found by tag under ivLogo, so
     * a view whose tag no longer matches is left alone. A null bitmap falls back to the default
     * head image, and a failed download leaves the current image as it is.
     */
    private ImageDownloadListener listener = new ImageDownloadListener() {
        @Override
        public void onImageDownloadSuccessfully(int reqId, String url, String imageTag, Bitmap bitmap) {
            ImageView networkImage = (ImageView) ivLogo.findViewWithTag(imageTag);
            if (networkImage != null) {
                if (bitmap == null) {
                    networkImage.setImageResource(R.drawable.default_headimage);
                } else {
                    networkImage.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onImageDownloadFailed(int reqId, String url, String tag) {
        }
    };

    /**
     * 初始化界面
     */
    private void init() {
        // This is used right away in init through getGroupid with no check, so a missing extra
        // fails here.
        records = (ChatEntity) getIntent()
                .getSerializableExtra("chat_MSG");
        LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
        ibTitleBack.setOnClickListener(this);
        TextView tvTitle = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
        tvTitle.setText(getTitle());
        ViewGroup vgTitleBack = (ViewGroup) vgTitleLayout.findViewById(R.id.title_vg_back);
        vgTitleBack.setOnClickListener(this);
        Button btnPlus = (Button) findViewById(R.id.discuss_info_btn_plus);
        btnPlus.setOnClickListener(this);
        Button btnDiscussExit = (Button) findViewById(R.id.discuss_info_btn_exit);
        gvMembers = (GridView) findViewById(R.id.discuss_info_gv_members);
        // A transparent selector hides the default highlight on touched grid cells.
        gvMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup vgNameContainer = (ViewGroup) findViewById(R.id.discuss_info_vg_name_container);
        group_name = (TextView) findViewById(R.id.discuss_info_tv_name);
        findViewById(R.id.group_info_vg_member_container).setOnClickListener(this);
        ViewGroup vgChatRecord = (ViewGroup) findViewById(R.id.disucss_info_vg_chat_record_container);
        vgChatRecord.setOnClickListener(this);
        TextView tvMemberLabel = (TextView) findViewById(R.id.discuss_info_tv_member);
        tvMemberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Fake bold thickens the drawn strokes even when the font has no bold face, adding to the
        // bold typeface set just above.
        tvMemberLabel.getPaint().setFakeBoldText(true);
        svContainer = (ScrollView) findViewById(R.id.dicsuss_info_sv_container);
        // Posted so the scroll happens after the first layout pass, when the content height is
        // known.
        svContainer.post(new Runnable() {
            public void run() {
                svContainer.scrollTo(0, 0);
            }
        });
        CheckBox cbSlience = (CheckBox) findViewById(R.id.discuss_info_cb_slience);
        // The checkbox starts from the silence flag the application holds for this group, and each
        // toggle writes the new state back through the application.
        cbSlience.setChecked(app.isGroupSlience(records.getGroupid()));
        cbSlience.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.addGroupSlienceItem(DiscussInfoActivity.this, records.getGroupid(), isChecked);
            }
        });

        https = new MyGroupHttp(this, mHandler);
        vgNameContainer.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnDiscussExit.setOnClickListener(this);

        // Cancelling the dialog forwards to https.doCancel for the request in progress.
        progress = new CancelableProgressDialog(this,
                true, "", new CancelableCallBack() {
            @Override
            public void doCancel() {
                https.doCancel();
            }
        });
        ivLogo = (ImageView) findViewById(R.id.discuss_info_iv_discuss_logo);
        HeadDownloader headDownloader = new HeadDownloader(listener);
        // A non-null return is shown at once. Otherwise the placeholder logo stays until the
        // listener given to HeadDownloader sets an image.
        Bitmap bmp = headDownloader.getGroupHeadImage(ivLogo, records.getGroupid(), 0, false, true);
        if (bmp != null)
            ivLogo.setImageBitmap(bmp);
        else ivLogo.setImageResource(R.drawable.bg_discuss_logo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ADD_GROUP_MEMBER:
                // Only a confirmed add reloads the info, so the member count and names are
                // refreshed after members change.
                if (resultCode == RESULT_OK) {
                    progress.show();
                    https.getGroupInfohttp(records.getGroupid());
                }
                break;
            case REQUEST_NAME_CODE:
                // Any result code is accepted here; a missing intent leaves the displayed name
                // unchanged.
                if (data != null) {
                    String name = data.getStringExtra("new_name");
                    group_name.setText(Tool.decodeHtmlCode(name));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.group_info_vg_member_container:
                intent = new Intent(this, GroupMemberListActivity.class);
                intent.putExtra("EXTRA_GROUP_ID", records.getGroupid());
                // creater is still null if the info reply has not arrived yet.
                intent.putExtra("EXTRA_GROUP_CREATOR_ID", creater);
                startActivity(intent);
                break;
            case R.id.disucss_info_vg_chat_record_container:
                intent = new Intent(this, FriendtalkReacordActivity.class);
                intent.putExtra("mobile", records.getGroupid());
                startActivity(intent);
                break;
            case R.id.discuss_info_vg_name_container:
                intent = new Intent(this, GroupNameChangeActivity.class);
                intent.putExtra("old_name", group_name
                        .getText());
                intent.putExtra("id",
                        records.getGroupid());
                // "2" is the same type value given to doGetExitGroup from this screen.
                intent.putExtra("gtype", "2");
                startActivityForResult(intent, REQUEST_NAME_CODE);
                break;
            case R.id.discuss_info_btn_plus:
                startAddMemberActivity();
                break;
            case R.id.discuss_info_btn_exit:
                showExitDiscussDialog();
                break;
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before leaving the group. The left button only closes the dialog. The
     * right button shows progress and requests the exit with type "2", and the reply is handled as
     * TO_EXIT_GROUP.
     */
    private void showExitDiscussDialog() {
        CommonPopupDialog dialog = new CommonPopupDialog(this,
                getString(R.string.address_discuss_exit), getString(R.string.address_discuss_exit_dialog_content),
                getString(R.string.cancel), getString(R.string.check), new CommonPopupDialog.CommonPopupDialogListener() {
            @Override
            public void onLeftClick(View button) {
            }

            @Override
            public void onRightClick(View button) {
                progress.show();
                https.doGetExitGroup(records
                        .getGroupid(), "2");
            }
        });
        dialog.show();
    }

    private void startAddMemberActivity() {
        // The list is always passed empty.
        ArrayList<String> nameList = new ArrayList<String>();
        // Without a group id the add screen has no discussion to add to, so nothing is started.
        if (records == null || records.getGroupid() == null || records.getGroupid().length() < 1) {
            return;
        }
        Intent intent = new Intent(this, DiscussMemberAddActivity.class);
        // parentId is still empty if the info reply has not been handled yet.
        intent.putExtra("groupid", parentId);
        intent.putExtra("discussId", records.getGroupid());
        intent.putExtra("memberUsernameList", nameList);
        startActivityForResult(intent, REQUEST_CODE_ADD_GROUP_MEMBER);
    }

    //监听返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeats from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Public so other code can ask this screen to remove a member. It shows progress and sends the
     * request with this group's id.
     */
    public void deleteGroupMember(String toDeleteAccount) {
        progress.show();
        https.doGetDeleteGroupMember(toDeleteAccount, records.getGroupid());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes every visible grid cell rebind each time the screen comes back to the front.
        if (gvMembers != null)
            gvMembers.invalidateViews();
    }
}
