/*
 * Shows and edits the settings of one group chat. init reads a ChatEntity from the "chat_MSG"
 * extra and builds the views, and get_detail then requests the group's details through
 * MyGroupHttp. Each server reply comes back as a Message to mHandler, whose what field picks a
 * branch that hides the shared progress dialog and updates views or local chat data. Closing a
 * group takes two round trips: the owned discussion ids are fetched and exited locally, and only
 * then is the close request sent. A new logo comes from the camera or gallery, is cropped by
 * ImageCutActivity and is uploaded by loadImg, with mImageFilePath carrying the path from onClick
 * to onActivityResult.
 */
package com.garratia.sun.module.address.group;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garratia.Assistant.UploadManager;
import com.garratia.components.CancelableCallBack;
import com.garratia.components.CommonPopupDialog;
import com.garratia.components.HeadDownloader;
import com.garratia.components.HeadMgr;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.httpclient.UploadObserve;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.image.ImageCutActivity;
import com.garratia.sun.module.address.SelectStaffActivity;
import com.garratia.sun.module.session.FriendtalkReacordActivity;
import com.garratia.sun.module.session.SessionGroupTalkingActivity;
import com.garratia.util.FileUtils;
import com.garratia.util.Guid;
import com.garratia.util.MD5;
import com.garratia.util.ShareTool;
import com.garratia.util.ToastManager;
import com.garratia.util.Tool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jsondata.groupitem.GroupInfoBean;
import jsondata.groupitem.GroupMemberBean;
import jsondata.result.CodeInfo;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.bitmap.BitmapUtil;

/**
 * 群组设置
 *
 */
public class GroupInfoActivity extends KillableActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by the member list, notice list and chat record screens that this
     * activity opens.
     */
    public static final String SELECT_PEOPLE = "SELECT_PEOPLE";
    public static final String EXTRA_GROUP = "EXTRA_GROUP";
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_GROUP_CREATOR = "EXTRA_GROUP_CREATOR";
    public static final String EXTRA_GROUP_CREATOR_ID = "EXTRA_GROUP_CREATOR_ID";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct from the private codes 8, 12 and 13 declared below.
     */
    public static final int REQUEST_NAME_CODE = 5;
    public static final int REQUEST_CODE_ADD_GROUP_MEMBER = 404;
    public static final int REQUEST_CODE_NOTICES_LIST = 405;

    /**
     * One dialog shared by every request: it is shown before a request and hidden in the matching
     * mHandler branch, and cancelling it calls https.doCancel().
     */
    CancelableProgressDialog progress;

    /**
     * Built in init with mHandler, so every reply is delivered through handleMessage on the thread
     * that created the handler.
     */
    private MyGroupHttp https;
    /**
     * The group on show, taken from the "chat_MSG" extra; init dereferences it without a null
     * check, so the launching screen must supply it.
     */
    private ChatEntity records;
    private ScrollView svContainer;
    /**
     * Becomes true only when an info reply names the current account as creator; it gates renaming
     * and the logo popup and is passed to child screens.
     */
    private boolean isGroupCreat = false;
    private GridView gvMembers;
    private TextView tvName;
    /**
     * Creator account from the latest info reply, forwarded to the member list screen.
     */
    private String createrUsername;

    private PopupWindow pwPhotoSelect;

    /**
     * Private request codes for the photo flow: capture, gallery pick, then crop.
     */
    private static final int REQUEST_CAMERA = 8;
    private static final int REQUEST_IMAGE_SELECT = 12;
    private static final int REQUEST_IMG_CUT = 13;

    private ImageView ivLogo;
    /**
     * Holds the camera output path set in onClick before capture, or the file path resolved from a
     * gallery pick; the REQUEST_CAMERA branch reads it back to find the photo.
     */
    private String mImageFilePath;
    /**
     * Decoded group name from the latest info reply; the member list screen receives it.
     */
    private String mGroupName;
    private TextView tvNoticeNew;
    /**
     * Read by the member-removal reply to put the removed member's name in the local chat notice.
     */
    private GroupMemberBean delMemberBean;
    private ViewGroup vgLogoLayout;
    private WeizhanApplication app;
    private DisplayImageOptions options;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before get_detail, because get_detail uses progress, https and records,
        // which init creates.
        super.onCreate(savedInstanceState);
        app = (WeizhanApplication) getApplication();
        setContentView(R.layout.activity_group_info);
        init();
        get_detail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progress != null) {
        	progress.hide();
        }
    }

    private void get_detail() {
        // Shows the dialog before the request; the TO_GET_GROUP_INFO branch of mHandler hides it
        // whether or not data came back.
        progress.show();
        https.getGroupInfohttp(records.getGroupid());
    }

    private void init() {
        // Every later call to records assumes this extra is present.
        records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
        mGroupName = records.getGroupName();
        // 标题栏
        LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
        ibTitleBack.setOnClickListener(this);
        TextView tvTitle = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
        tvTitle.setText(getTitle());

        ViewGroup vgTitleBack = (ViewGroup) vgTitleLayout.findViewById(R.id.title_vg_back);
        vgTitleBack.setOnClickListener(this);

        // 成员列表
        Button btnMemberPlus = (Button) findViewById(R.id.group_info_btn_member_plus);
        gvMembers = (GridView) findViewById(R.id.group_info_gv_members);
        // 消除篮绿色环绕
        gvMembers.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 名称

        ViewGroup vgNameContainer = (ViewGroup) findViewById(R.id.group_info_vg_member_name_container);
        tvName = (TextView) findViewById(R.id.group_info_tv_name);

        // 成员&聊天记录容器

        ViewGroup vgRecordContainer = (ViewGroup) findViewById(R.id.group_info_vg_chat_record_container);
        vgRecordContainer.setOnClickListener(this);
        findViewById(R.id.group_info_vg_member_container).setOnClickListener(this);

        TextView tvMemberLabel = (TextView) findViewById(R.id.group_info_tv_member_label);
        tvMemberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvMemberLabel.getPaint().setFakeBoldText(true);
        // 关闭群聊
        Button btnClose = (Button) findViewById(R.id.group_info_btn_close);
        CheckBox cbSlience = (CheckBox) findViewById(R.id.group_info_cb_slience);
        // The box is set from the stored silence state before the listener is attached, so this
        // initial setChecked does not write the state back.
        if (app.isGroupSlience(records.getGroupid())) {
            cbSlience.setChecked(true);
        } else {
            cbSlience.setChecked(false);
        }
        cbSlience.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle stores the new silence flag for this group id at once.
                app.addGroupSlienceItem(GroupInfoActivity.this, records.getGroupid(), isChecked);
            }
        });

        svContainer = (ScrollView) findViewById(R.id.group_info_sv_container);
        // Posting defers the scroll until the current message has been handled, after the content
        // has had its layout pass.
        svContainer.post(new Runnable() {

            @Override
            public void run() {
                svContainer.scrollTo(0, 0);
            }
        });

        https = new MyGroupHttp(this, mHandler);

        vgNameContainer.setOnClickListener(this);
        findViewById(R.id.group_info_btn_exit).setOnClickListener(this);

        findViewById(R.id.group_info_vg_notice).setOnClickListener(this);
        tvNoticeNew = (TextView) findViewById(R.id.group_info_tv_notice);

        btnMemberPlus.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Cancelling the dialog aborts the pending MyGroupHttp request through doCancel.
        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {

            @Override
            public void doCancel() {
                https.doCancel();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.pop_set_head, null);
        // The fourth argument makes the popup focusable, so it receives touches and key events
        // while it is shown.
        pwPhotoSelect = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popView.findViewById(R.id.pop_close_btn).setOnClickListener(this);
        popView.findViewById(R.id.pop_camera_btn).setOnClickListener(this);
        popView.findViewById(R.id.btnSelectPhoto).setOnClickListener(this);
        pwPhotoSelect.setOutsideTouchable(true);
        pwPhotoSelect.setAnimationStyle(R.style.pop_anim);
        vgLogoLayout = (ViewGroup) findViewById(R.id.group_info_vg_group_logo);
        ivLogo = (ImageView) findViewById(R.id.group_info_iv_group_logo);

        Drawable drawable = getResources().getDrawable(R.drawable.grouphead);
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(drawable);
        config.setLoadFailedDrawable(drawable);
        BitmapUtil bitmapUtil = BitmapUtil.getInstance(this);
        // The logo is fetched from the group icon URL built from the group id.
        bitmapUtil.display(ivLogo, bitmapUtil.getGroupIconUrl(records.getGroupid(), true));

        // Runs last because it reads records, which is set at the top of init.
        createGroupQRCode();
    }

    /**
     * 生成群组二维码
     */
    private void createGroupQRCode() {
        // Only groups whose type equals SessionType.GROUP get a QR code; for any other type the
        // image view is left unset.
        if (records.getGroupType() == SessionType.GROUP.getValue()) {
            try {
            // The check value is the MD5 of a query string made from the device IMEI, the account
            // and the stored key.
            String code = MD5.getMD5("imei=" + DeviceUtils.getImei(this) + "&username=" + Agreement.account + "&key=" + Agreement.pass);
            // The participator argument is the literal "%s", so the resulting URL holds
            // "participator=%s" as it stands.
            String qrCodeUrl = Agreement.URL_ADD_CHAT_GROUP_USER_HTTP + String.format(Locale.CHINA,
                    "imei=%s&username=%s&id=%s&participator=%s&code=%s&version=%s&gtype=%s",
                    DeviceUtils.getImei(this),
                    Agreement.account,
                    records.getGroupid(),
                    "%s",
                    code,
                    "1.10.2",
                    records.getGroupType()
            );

                // The QR side is two thirds of the device width; for example a width of 1080 gives
                // 1080 * 2 / 3 = 720 pixels.
                Bitmap qrCodeBitmap = BitmapUtil.getInstance(this).qr_code(this, qrCodeUrl, BarcodeFormat.QR_CODE, DeviceUtils.getDeviceWid(this) * 2 / 3);
                ((ImageView) findViewById(R.id.activity_group_qrCode)).setImageBitmap(qrCodeBitmap);
            } catch (WriterException e) {
                // On a WriterException the QR image view is left empty.
                e.printStackTrace();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is checked only for the notice list; the other branches decide by whether
        // data or the photo file is present.
        switch (requestCode) {
            case REQUEST_NAME_CODE:
                if (data != null) {
                    String name = data.getStringExtra("new_name");
                    // The new name comes back HTML-encoded and is decoded before it is shown.
                    tvName.setText(Tool.decodeHtmlCode(name));
                }
                break;
            case REQUEST_IMAGE_SELECT:
                if (data == null) {
                    break;
                }
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The picked content Uri is turned into a file path through the MediaStore
                        // DATA column, because ImageCutActivity takes a path.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        mImageFilePath = cursor.getString(column_index);
                        Intent intent = new Intent(this, ImageCutActivity.class);
                        intent.putExtra("PATH", mImageFilePath);
                        animStartActivityForResult(intent, REQUEST_IMG_CUT);
                    } else {
                        Toast.makeText(this, "照片没找到", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception in resolving the picked image ends here, for example a missing
                    // cursor or column, and only a toast is shown.
                    Toast.makeText(this, "对不起，您选择的文件格式有误！", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_IMG_CUT:
                if (data != null) {
                    String path = data.getStringExtra("RESULT_PATH");
                    loadImg(path);
                }
                break;
            case REQUEST_CAMERA:
                // Depends on onClick having stored the output file path before the capture; if no
                // file exists at that path, nothing is cropped.
                if (mImageFilePath == null) {
                    break;
                }
                File f = new File(mImageFilePath);
                if (f == null || !f.exists()) {
                    break;
                }
                Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (mediaUri != null) {
                    // 跳转裁剪
                    Intent intent = new Intent(this, ImageCutActivity.class);
                    intent.putExtra("PATH", mImageFilePath);
                    animStartActivityForResult(intent, REQUEST_IMG_CUT);
                    Log.i("info", "正常");
                } else {
                    Toast.makeText(this, "照片没找到", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ADD_GROUP_MEMBER:
                // The info is requested again on any return from member selection, whatever the
                // result.
                https.getGroupInfohttp(records.getGroupid());
                break;
            case REQUEST_CODE_NOTICES_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    // The notice title is refreshed only when the notice list reports RESULT_OK.
                    https.getGroupInfohttp(records.getGroupid());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_info_vg_member_container:

                Intent intent = new Intent(this, GroupMemberListActivity.class);
                // The member list gets the creator flag and the creator id so it can decide which
                // member actions to offer.
                intent.putExtra(EXTRA_GROUP_ID, records.getGroupid());
                intent.putExtra(EXTRA_GROUP_CREATOR, isGroupCreat);
                intent.putExtra(EXTRA_GROUP_CREATOR_ID, createrUsername);
                intent.putExtra(EXTRA_GROUP_NAME, mGroupName);
                startActivity(intent);

                break;
            case R.id.group_info_vg_member_name_container:
                // Only the creator can open the rename screen; its reply carries "new_name" back
                // to REQUEST_NAME_CODE.
                if (isGroupCreat) {
                    Intent nameIntent = new Intent(this, GroupNameChangeActivity.class);
                    nameIntent.putExtra("old_name", tvName.getText());
                    nameIntent.putExtra("id", records.getGroupid());
                    nameIntent.putExtra("gtype", "1");
                    startActivityForResult(nameIntent, REQUEST_NAME_CODE);
                }

                break;
            case R.id.group_info_vg_notice:
                Intent groupNoticeIntent = new Intent(this, GroupNoticeListActivity.class);
                groupNoticeIntent.putExtra(EXTRA_GROUP_ID, records.getGroupid());
                groupNoticeIntent.putExtra(EXTRA_GROUP_CREATOR, isGroupCreat);
                startActivityForResult(groupNoticeIntent, REQUEST_CODE_NOTICES_LIST);
                break;
            case R.id.group_info_vg_chat_record_container:
                Intent go = new Intent(this, FriendtalkReacordActivity.class);
                go.putExtra("mobile", records.getGroupid());
                go.putExtra(EXTRA_GROUP, true);
                go.putExtra(EXTRA_GROUP_CREATOR, isGroupCreat);
                startActivity(go);
                break;
            case R.id.group_info_btn_member_plus:
                startAddMemberActivity();
                break;
            case R.id.group_info_btn_close:
                showCloseGroupDialog();
                break;
            case R.id.group_info_btn_exit:
                showExitGroupDialog();
                break;
            case R.id.pop_camera_btn:
                if (pwPhotoSelect != null)
                    pwPhotoSelect.dismiss();
                // The camera is offered only while external storage is mounted; otherwise a toast
                // is shown.
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output goes in a folder under external storage, created if it is
                    // missing, in a file named by the current time to the second with a .png
                    // suffix.
                    mImageFilePath = Environment.getExternalStorageDirectory().getPath() + "/surveillance";

                    File file = new File(mImageFilePath);
                    if (!file.exists())
                        file.mkdir();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    String uristr = dateFormat.format(new Date());
                    File mOutPhotoFile = new File(mImageFilePath,
                            uristr + ".png");
                    Uri uri = Uri.fromFile(mOutPhotoFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                    // mImageFilePath is overwritten from the folder path to the full file path so
                    // that the REQUEST_CAMERA branch can find the photo.
                    mImageFilePath = mOutPhotoFile.getAbsolutePath();

                    animStartActivityForResult(intentCamera, REQUEST_CAMERA);
                } else {
                    Toast.makeText(this, "对不起，请先插入SD卡", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnSelectPhoto:
                if (pwPhotoSelect != null)
                    pwPhotoSelect.dismiss();
                Intent pickIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The gallery result goes to the REQUEST_IMAGE_SELECT branch, which resolves the
                // path and then starts the cropper.
                animStartActivityForResult(pickIntent, REQUEST_IMAGE_SELECT);
                break;
            case R.id.pop_close_btn:
                if (pwPhotoSelect != null)
                    pwPhotoSelect.dismiss();
                break;

            case R.id.title_vg_back:
            // Both the back area and its button close the screen.
            case R.id.title_ib_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 请求关闭群组dialog
     */
    private void showCloseGroupDialog() {
        // On confirm, step one of closing fetches the discussions owned by this group; the
        // TO_GET_GROUP_OWN_DISCUSS branch then sends the close request itself.
        CommonPopupDialog dialog = new CommonPopupDialog(this,
                getString(R.string.address_group_info_close_dialog_title),
                getString(R.string.address_group_info_close_dialog_content),
                getString(R.string.cancel), getString(R.string.check),
                new CommonPopupDialog.CommonPopupDialogListener() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                progress.show();
                https.doGetGroupOwnDiscuss(records.getGroupid());
            }
        });
        dialog.show();
    }

    /**
     * 退出群组dialog
     */
    private void showExitGroupDialog() {
        CommonPopupDialog dialog = new CommonPopupDialog(this, getString(R.string.address_group_info_exit),
                getString(R.string.address_group_info_exit_dialog_content),
                getString(R.string.cancel),
                getString(R.string.check),
                new CommonPopupDialog.CommonPopupDialogListener() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                progress.show();
                // The group type is sent as a string; the reply arrives as TO_EXIT_GROUP.
                https.doGetExitGroup(records.getGroupid(), "" + SessionType.GROUP.getValue());
            }
        });
        dialog.show();
    }

    private void startAddMemberActivity() {
        // Without a non-empty group id no selection screen opens.
        if (records == null || records.getGroupid() == null
                || records.getGroupid().length() < 1) {
            return;
        }
        Intent intent = new Intent(this, SelectStaffActivity.class);
        // Discussions open the selector in discussion mode and every other type opens it in group
        // mode, so invited staff join the right kind of session.
        int createType = SessionType.valueOf(records.getGroupType()) == SessionType.DISCUSS ? GroupCreateNameSetActivity.TYPE_DISCUSS : GroupCreateNameSetActivity.TYPE_GROUP;
        intent.putExtra(SelectStaffActivity.EXTRA_CREATE_TYPE_KEY, createType);
        //添加成员
        intent.putExtra(SelectStaffActivity.EXTRA_CONTROLL_TYPE, SelectStaffActivity.INVITE_STAFF);
        //用于区别是添加成员的时候用的
        intent.putExtra(SelectStaffActivity.EXTRA_ADD_GROUP_KEY, records);
        // The return from this screen always triggers a refresh in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_ADD_GROUP_MEMBER);

    }

    /**
     * Dispatches MyGroupHttp replies by msg.what; each branch casts msg.obj to the type its
     * request produces.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            CodeInfo res;
            switch (msg.what) {
                case MyGroupHttp.TO_EXIT_GROUP:
                    res = (CodeInfo) msg.obj;
                    progress.hide();
                    // With a null reply only the dialog is hidden. On code 200 the group's local
                    // chat is exited, this screen and any open group chat screen are finished, and
                    // the group is dropped from GroupBean.hashMap; any other code shows the
                    // server's info text.
                    if (res != null) {
                        if (res.getCode() == 200) {
                            ChatBean chatBean = new ChatBean(GroupInfoActivity.this);
                            chatBean.exitgroup(records
                                    .getGroupid());

                            finish();
                            if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
                                SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
                            }
                            GroupBean.hashMap.remove(records
                                    .getGroupid());
                        } else {
                            Toast.makeText(GroupInfoActivity.this,
                                    res.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MyGroupHttp.TO_GET_GROUP_OWN_DISCUSS:
                    // The dialog stays up here because the close request follows and
                    // TO_CLOSE_GROUP hides it. Each owned discussion id is exited locally and
                    // removed from the map first.
                    if (msg.obj != null) {
                        ChatBean chatBean = new ChatBean(GroupInfoActivity.this);
                        @SuppressWarnings("unchecked")
                        List<String> discussIdList = (List<String>) msg.obj;
                        for (int i = 0; i < discussIdList.size(); i++) {
                            chatBean.exitgroup(discussIdList.get(i));
                            GroupBean.hashMap.remove(discussIdList.get(i));
                        }
                    }

                    try {
                        // The group name is URL-encoded as UTF-8 before it is sent.
                        https.doGetGroupClose(records.getGroupid(),
                                URLEncoder.encode(records.getGroupName(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case MyGroupHttp.TO_CLOSE_GROUP: // 关闭群组
                    progress.hide();
                    res = (CodeInfo) msg.obj;
                    if (res != null) {
                        // Success gets the same cleanup as leaving the group; any other code shows
                        // the server's info text.
                        if (res.getCode() == 200) {
                            ChatBean chatBean = new ChatBean(GroupInfoActivity.this);
                            chatBean.exitgroup(records.getGroupid());
                            if (SessionGroupTalkingActivity.sessionGroupTalkingActivity != null) {
                                SessionGroupTalkingActivity.sessionGroupTalkingActivity.finish();
                            }
                            GroupBean.hashMap.remove(records.getGroupid());
                            GroupInfoActivity.this.finish();
                        } else {
                            Toast.makeText(GroupInfoActivity.this, res.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MyGroupHttp.TO_GET_GROUP_INFO:
                    progress.hide();
                    // A null payload means the request failed, and a network toast is shown
                    // instead.
                    if (null != msg.obj) {
                        GroupInfoBean groupInfo = (GroupInfoBean) msg.obj;

                        mGroupName = Tool.decodeHtmlCode(groupInfo.getGroupName());
                        tvName.setText(mGroupName);
                        // The decoded name is written back into records, so screens given records
                        // later see the decoded name.
                        records.setGroupName(mGroupName);
                        TextView members = (TextView) findViewById(R.id.group_info_tv_member);
                        members.setText("" + groupInfo.getTotalcount());
                        if (groupInfo.getNewgroupnotice() != null
                                && groupInfo.getNewgroupnotice().getTitle() != null) {
                            tvNoticeNew.setText("" + Tool.decodeHtmlCode(groupInfo.getNewgroupnotice().getTitle()));
                        } else {
                            tvNoticeNew.setText("");
                        }

                        createrUsername = groupInfo.getCreator();
                        // The null check comes first because equals is called on the creator
                        // value. A creator sees the common section, no exit button, and a logo
                        // that opens the photo popup.
                        if (null != groupInfo.getCreator() && createrUsername.equals(Agreement.getaccount(GroupInfoActivity.this))) {
                            isGroupCreat = true;
                            findViewById(R.id.group_info_vg_common)
                                    .setVisibility(View.VISIBLE);
                            findViewById(R.id.group_info_btn_exit)
                                    .setVisibility(View.GONE);

                            vgLogoLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The listener checks isGroupCreat again when tapped, not only
                                    // when it was attached.
                                    if (pwPhotoSelect != null && isGroupCreat) {
                                        pwPhotoSelect.showAtLocation((View) findViewById(R.id.group_info_layout), Gravity.BOTTOM, 0, 0);
                                    }

                                }
                            });

                        } else {
                            findViewById(R.id.group_info_vg_common).setVisibility(View.GONE);
                            findViewById(R.id.group_info_btn_exit).setVisibility(View.VISIBLE);
                        }
                        // After the content changes, the view is scrolled back to the top once it
                        // has been laid out again.
                        svContainer.post(new Runnable() {

                            @Override
                            public void run() {
                                svContainer.scrollTo(0, 0);
                                svContainer.smoothScrollBy(0, 0);
                            }
                        });
                    } else {
                        Toast.makeText(GroupInfoActivity.this, "网络不给力", Toast.LENGTH_SHORT)
                                .show();
                    }

                    break;
                case MyGroupHttp.TO_DELETE_GROUP_MEMBER:
                    res = (CodeInfo) msg.obj;
                    // On code 200 a local notice naming the removed member is written to the chat
                    // log and broadcast to the group chat, and the info is requested again; that
                    // reply hides the dialog. On any other code the dialog is hidden and the
                    // server's info text is shown.
                    if (null != res) {
                        if (res.getCode() == 200) {
                            // 在聊天记录中添加一条成员移除的提示消息
                            ChatEntity bean = new ChatEntity();
                            bean.setMsgtype(0);
                            bean.setGuid(Guid.getGuid());
                            bean.setChatTime(new Date());
                            bean.setComeMsg(true);
                            bean.setContent(getString(R.string.address_group_info_member_remove_record, Tool.decodeHtmlCode(delMemberBean.getName() == null ? "" : delMemberBean.getName())));
                            bean.setUsername(Agreement.getaccount(GroupInfoActivity.this));
                            bean.setIsgroupchat(true);
                            bean.setGroupid(records.getGroupid());
                            bean.setNnid(0);
                            bean.setState(1);
                            bean.setSex(1);
                            // The sender name is read from shared preferences under the current
                            // account followed by the name key suffix.
                            bean.setName(ShareTool.getShareStr(GroupInfoActivity.this, ShareTool.FILE_USER_INFO, Agreement.getaccount(GroupInfoActivity.this) + ShareTool.KEY_USER_INFO_NAME_POST));
                            bean.setMsgtype(1);
                            bean.setGroupType(1);
                            ChatBean chatBean = new ChatBean(GroupInfoActivity.this);
                            chatBean.addChatLog(bean);
                            Intent intent = new Intent("com.garratia.easync.msggroupchat");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("chat_MSG", bean);
                            intent.putExtras(bundle);

                            sendBroadcast(intent);
                            https.getGroupInfohttp(records.getGroupid());
                        } else {
                            progress.hide();
                            Toast.makeText(GroupInfoActivity.this, res.getInfo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back event (repeat count 0) finishes the screen and is consumed; repeats
        // and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != gvMembers) {
            // Redraws the grid cells when the screen returns to the foreground.
            gvMembers.invalidateViews();
        }
    }

    public void showPopupWindow(PopupWindow popwindow) {
        if (popwindow != null) {
            // The popup is shown at the bottom of the R.id.lin view.
            popwindow.showAtLocation((View) findViewById(R.id.lin), Gravity.BOTTOM,
                    0, 0);
        }
    }

    public void dismissPopupWindow(PopupWindow popwindow) {
        if (popwindow != null) {
            popwindow.dismiss();
        }
    }

    private ImageDownloadListener listener = new ImageDownloadListener() {

        @Override
        public void onImageDownloadSuccessfully(int reqId, String url,
                                                String tag, Bitmap bmp) {
            // Finds the ImageView with the given tag inside ivLogo; a null bitmap shows the
            // default head image instead.
            ImageView iv = (ImageView) ivLogo.findViewWithTag(tag);
            if (iv != null) {
                if (null == bmp) {
                    iv.setImageResource(R.drawable.default_headimage);
                } else {
                    iv.setImageBitmap(bmp);
                }
            }
        }

        @Override
        public void onImageDownloadFailed(int reqId, String url, String tag) {
        }
    };

    /**
     * Uploads a cropped image as the group logo and, on success, shows it and stores it in the
     * head image cache.
     */
    private void loadImg(final String path) {

        String guid = Guid.getGuid();

        // The suffix is the text after the last dot; for example "/a/b.c.jpg" gives "jpg", and a
        // path with no dot gives the whole path, since lastIndexOf returns -1.
        final String suffix = path.substring(path.lastIndexOf(".") + 1,
                path.length());

        final String newPath = FileUtils.getHeadIconFile(guid, suffix).getAbsolutePath();
        // The upload reads this copy, named by a new guid, and the success branch shows it.
        FileUtils.copyFile(path, newPath);

        // All view work is posted with runOnUiThread, because the code does not assume handleEvent
        // runs on the main thread.
        UploadObserve uploadObserve = new UploadObserve() {

            @Override
            public void progress(int superposition, int length) {
            }

            @Override
            public void handleEvent(String response, ChatEntity msg, int staus,
                                    final int reqId, final String guid, final String absolutePath) {
                Log.e(getClass().getName(), "===>" + response + " " + staus + " " + reqId + " " + guid + " " + absolutePath);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A "result" of "0" means failure and any other value means success; a body
                    // that is not JSON, or has no "result" key, goes to the catch and shows the
                    // same failure toast.
                    if (obj.getString("result").equals("0")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(GroupInfoActivity.this, "上传头像失败!",
                                        Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastManager.showLong(GroupInfoActivity.this, "上传成功!");
                                // On success the logo shows the uploaded copy, a broadcast reports
                                // the change, the original cropped file is copied to the group's
                                // head cache path, and the bitmap is cached in HeadMgr under the
                                // group's head image name.
                                Bitmap bitmap = BitmapFactory.decodeFile(newPath);
                                ivLogo.setImageBitmap(bitmap);
                                // 通知本地头像更新
                                Intent intent = new Intent(
                                        "com.garratia.sun.module.index.setting.MyInfoActivity");
                                intent.putExtra("KEY_IS_SUCCESS", true);
                                GroupInfoActivity.this.sendBroadcast(intent);
                                // 把新头像保存到缓存区
                                Bitmap bitMap = BitmapFactory.decodeFile(newPath);
                                String file_path = HeadDownloader.constructFilePathForDownloading(HeadMgr
                                        .getHeadImageName(records.getGroupid()));
                                FileUtils.copyFile(path, file_path);
                                HeadMgr.INSTANCE.putCache(
                                        HeadMgr.getHeadImageName(records.getGroupid()), bitMap);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(GroupInfoActivity.this, "上传头像失败!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // The observer is registered under the same guid that is passed to uploadGroupLogo.
        UploadManager.getIntence(this).putUploadResult(guid, uploadObserve);
        new HttpThreadFactory(this).uploadGroupLogo(
                Agreement.getaccount(this),
                null,
                null,
                guid,
                new File(newPath),
                path.substring(path.lastIndexOf('.') + 1, path.length()),
                0,
                "",
                uploadObserve, records.getGroupid());
    }

}
