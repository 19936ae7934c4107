/*
 * Shows one contact's details and the actions on them. The name comes from the passed contact, a
 * cached detail record is read from the local database, and a network request for fresh details
 * and a head-image download start at the same time. The progress dialog is hidden by the second of
 * two completion calls, one from the image callbacks and one from the detail response, which share
 * isOtherLoadComplete. A detail response with code 200 replaces the cached bean, refreshes the
 * views and is written back to the contact-detail and user-info tables. Taps on the call, mail and
 * message rows use the displayed phone, email or username; a tap on the head image retries a
 * failed load or opens the enlarged picture.
 */
package com.garratia.sun.module.address;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.HeadDownloader;
import com.garratia.components.HeadMgr;
import com.garratia.components.RecentContactMgr;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.dao.DBOperator;
import com.garratia.httpbackground.MyAddressBookHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.session.CheckbigMapActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;
import com.garratia.util.DrawableTool;
import com.garratia.util.ProgressDialogUtil;
import com.garratia.util.SerializableBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jsondata.contact.ContactBean;
import jsondata.contact.ContactDetailBean;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.StringUtils;

public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {

    TextView nameTextView;
    TextView positionTextView;
    TextView organizationTextView;
    TextView phoneTextView, mailTextViewButton;
    RelativeLayout phoneBtn, mailBtn, messageBtn;
    ImageView mHeadIconIV;

    /**
     * True when a cached detail blob for this account and username was found at startup; doDB uses
     * it to choose between updating the existing row and inserting a new one.
     */
    boolean hasData;
    ContactDetailBean contactDetailBean;
    ContactBean contactBean;
    private DBOperator dbOperator;
    MyAddressBookHttp https;
    private CustomProgressDialog mProgressDialog;
    private String userName;
    HeadDownloader headDownloader;
    private WeizhanApplication app;
    /**
     * Set true when a download starts and false in either callback, so a head-image tap during a
     * download only shows a toast.
     */
    private boolean isHeadIconLoading = false;
    /**
     * Decides whether a head-image tap retries the download instead of opening the enlarged
     * picture.
     */
    private boolean isHeadIconLoadFailure = false;
    /**
     * Latch for hideProgressDialog: false until the first of the two completion calls has
     * happened.
     */
    private boolean isOtherLoadComplete = false;

    /**
     * Callbacks from HeadDownloader; each clears the loading flag and counts as one completion
     * towards hiding the dialog.
     */
    private ImageDownloadListener listener = new ImageDownloadListener() {
        @Override
        public void onImageDownloadSuccessfully(int pictureType, String pictureAddress, String mUserKey, Bitmap bmp) {
            hideProgressDialog();
            isHeadIconLoading = false;
            isHeadIconLoadFailure = false;
            // A success callback with a null bitmap falls back to the default head image instead
            // of leaving the view empty.
            if (bmp == null) {
                mHeadIconIV.setImageResource(R.drawable.default_headimage);
            } else {
                mHeadIconIV.setImageBitmap(bmp);
            }
        }

        @Override
        public void onImageDownloadFailed(int pictureType, String pictureAddress, String mUserKey) {
            hideProgressDialog();
            isHeadIconLoading = false;
            isHeadIconLoadFailure = true;
            Toast.makeText(ContactInfoActivity.this, R.string.headIcon_load_failure, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        // The downloader must exist before init runs, because init calls setHeadImage.
        headDownloader = new HeadDownloader(listener);
        init();
    }

    /**
     * Two-step latch: the first caller only sets the flag and the second hides the dialog. For
     * example, if the image callback arrives first the flag becomes true, and the later detail
     * response then hides the dialog.
     */
    private void hideProgressDialog() {
        if (isOtherLoadComplete) {
            mProgressDialog.hide();
        } else {
            isOtherLoadComplete = true;
        }
    }

    private void init() {
        app = (WeizhanApplication) getApplication();
        DrawableTool.setBackgroud(this, findViewById(R.id.rootView), R.drawable.nolist_bg);

        IntentFilter filter = new IntentFilter();
        filter.addAction("finishallpopupactivity");
        // The "finishallpopupactivity" broadcast closes this screen; the receiver is unregistered
        // in onDestroy.
        registerReceiver(msgReceiver, filter);

        nameTextView = (TextView) findViewById(R.id.textName);
        positionTextView = (TextView) findViewById(R.id.textPosition);
        organizationTextView = (TextView) findViewById(R.id.textOrganization);
        phoneTextView = (TextView) findViewById(R.id.text_phone);
        mailTextViewButton = (TextView) findViewById(R.id.text_mail);
        mHeadIconIV = (ImageView) findViewById(R.id.imageView2);
        phoneBtn = (RelativeLayout) findViewById(R.id.make_phonecall);
        phoneBtn.setOnClickListener(this);
        mailBtn = (RelativeLayout) findViewById(R.id.sent_mail);
        mailBtn.setOnClickListener(this);
        messageBtn = (RelativeLayout) findViewById(R.id.sent_message);
        messageBtn.setOnClickListener(this);

        // The caller passes either a serialized ContactBean or just a "userName" string; with the
        // bean, the decoded name shows before any detail has loaded.
        contactBean = (ContactBean) getIntent().getExtras().getSerializable("contactBean");
        if (contactBean == null) {
            userName = getIntent().getExtras().getString("userName");
        } else {
            userName = contactBean.getUsername();
            try {
                nameTextView.setText(StringUtils.getUrlDecoderString(contactBean.getName()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        dbOperator = new DBOperator(getApplicationContext());
        // A cached detail, if found, is deserialized into contactDetailBean so setViewInfo below
        // can show it at once while the network request runs.
        hasData = initDB(userName);
        https = new MyAddressBookHttp(this, UIhandler);
        mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(this, getString(R.string.being_load), true, false);
        // Cancelling the dialog aborts the in-flight detail request.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                https.cancelRequest();
            }
        });
        // Group type and oid come from contactBean; UIhandler, which was passed to
        // MyAddressBookHttp above, handles message 503 carrying a ContactDetailBean.
        https.getContactDetail(userName, contactBean.getGroupType(), contactBean.getOid());

        mHeadIconIV.setOnClickListener(this);

        // Cached data is shown now; setViewInfo runs again from UIhandler when a successful
        // response arrives.
        setHeadImage();
        setViewInfo();
        // 设置标题
        setTitle(R.string.title_activity_contact_info);
        setTitleCenter();

    }

    /**
     * Opens a one-to-one chat. The display name comes from contactBean if present, otherwise from
     * the detail bean, and the username is added to the recent contacts after the chat starts.
     */
    private void sendMessage() {
        Intent talking = new Intent(this, SessionTalkingActivity.class);
        Bundle mBundle = new Bundle();
        ChatEntity bean = new ChatEntity();
        bean.setUserImage(1);
        if (contactBean != null) {
            bean.setName(contactBean.getName());
        } else if (contactDetailBean != null) {
            bean.setName(contactDetailBean.getName());
        }
        bean.setUsername(userName);
        bean.setWhophoto(Agreement.getaccount(this));
        mBundle.putSerializable("chat_MSG", bean);
        talking.putExtras(mBundle);
        startActivity(talking);
        RecentContactMgr.INSTANCE.add(bean.getUsername());
    }

    private void sendMail() {
        // Uses the email text that setViewInfo put on screen; when the text is empty, nothing
        // happens.
        String mail = mailTextViewButton.getText().toString();
        if (mail.length() > 0) {
            Uri uri = Uri.parse("mailto:" + mail);
            String[] email = { mail };
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // The address goes into both the mailto URI and the CC extra.
            intent.putExtra(Intent.EXTRA_CC, email);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        }
    }

    private void makePhoneCall() {
        // Takes the number shown on screen; ACTION_CALL places the call directly, and an empty
        // number is skipped.
        String number = phoneTextView.getText().toString();
        if (number.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }

    private void setHeadImage() {
        // The flag is set before the request starts, so the image view's click handler sees the
        // download as in progress.
        isHeadIconLoading = true;
        headDownloader.getHeadImage(mHeadIconIV, userName, 0, true);
    }

    private void setViewInfo() {
        Log.e(getClass().getName(), "===>数据填充到界面");
        // Only a detail with code 200 and info "success" is shown; otherwise the views keep what
        // they already hold, such as the name from contactBean.
        if (contactDetailBean != null && contactDetailBean.getCode() == 200 && contactDetailBean.getInfo().equals("success")) {
            // The message row is hidden when the contact is the logged-in account itself.
            if (contactDetailBean.getUsername().equals(Agreement.getaccount(this))) {
                messageBtn.setVisibility(View.INVISIBLE);
            }
            try {
                nameTextView.setText(StringUtils.getUrlDecoderString(contactDetailBean.getName()));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            positionTextView.setText(contactDetailBean.getPosition());
            organizationTextView.setText(contactDetailBean.getDepartment());
            phoneTextView.setText(contactDetailBean.getMobile());
            mailTextViewButton.setText(contactDetailBean.getEmail());
        }
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * With a cached row, overwrites its serialized blob for this account and username, then
     * updates TB_USER_INFO from ContentValues and keeps those values in app.userInfo. Without one,
     * inserts a new row when the bean serializes to non-null bytes. In both cases it ends with the
     * REPLACE below.
     */
    private void doDB(ContactDetailBean b) {
        if (hasData && b != null) {
            dbOperator.update("tb_content_contactdetail", "contactdetail", SerializableBean.toByteArray(b), "account='" + escapeSql(Agreement.getaccount(getApplicationContext())) + "' and username='" + escapeSql(b.getUsername()) + "'");
            ContentValues values = new ContentValues();
            values.put("S_ORG_ID", b.getDepartment());
            values.put("S_EMAIL", b.getEmail());
            values.put("S_MOBILE", b.getMobile());
            values.put("S_NAME", b.getName());
            values.put("S_POSITION", b.getPosition());
            values.put("S_TEL", b.getTel());
            values.put("S_USERNAME", b.getUsername());
            values.put("N_HASHEAD", b.getHashead());
            app.userInfo = values;
            dbOperator.update("TB_USER_INFO", values, "");
        } else if (!hasData) {
            if (b != null) {
                if (SerializableBean.toByteArray(b) != null) {
                    String[] param = { "account", "username", "contactdetail" };
                    dbOperator.insertWith3Param("tb_content_contactdetail", param, Agreement.getaccount(getApplicationContext()), b.getUsername(), SerializableBean.toByteArray(b));
                }
            }
        }
        // Runs in every branch; each text value passes through escapeSql, while N_HASHEAD is
        // written unquoted as a number.
        dbOperator.updateBySQL("REPLACE INTO TB_USER_INFO " + "(S_USERNAME,N_HASHEAD,S_ORG_ID,S_EMAIL,S_MOBILE,S_NAME,S_POSITION,S_TEL) values(" + "'" + escapeSql(b.getUsername()) + "'," + b.getHashead() + ",'" + escapeSql(b.getDepartment()) + "' ," + "'" + escapeSql(b.getEmail()) + "'," + "'" + escapeSql(b.getMobile()) + "'," + "'" + escapeSql(b.getName()) + "'," + "'" + escapeSql(b.getPosition()) + "'," + "'" + escapeSql(b.getTel()) + "')");
    }

    /**
     * Returns true only for a non-empty blob, and as a side effect deserializes it into
     * contactDetailBean.
     */
    private boolean initDB(String username) {
        String sql = "select contactdetail from tb_content_contactdetail where account='" + escapeSql(Agreement.getaccount(getApplicationContext())) + "' and username='" + escapeSql(username) + "'";
        byte[] bytes = dbOperator.getBlobResultBysql(sql);
        if (bytes != null && bytes.length > 0) {
            contactDetailBean = (ContactDetailBean) SerializableBean.getObject(bytes);
            return true;
        }
        return false;
    }

    /**
     * Handles only message 503; any other code is ignored.
     */
    Handler UIhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 503:
                if (msg.obj != null) {
                	// A hide is counted only while the dialog is showing, so a response after the
                	// dialog was dismissed does not advance the latch.
                	if (mProgressDialog != null && mProgressDialog.isShowing()) {
                		hideProgressDialog();
                    }
                    ContactDetailBean b = (ContactDetailBean) msg.obj;
                    // Any code other than 200 shows the server's info text and leaves the current
                    // views and database untouched.
                    if (b.getCode() == 200) {
                        contactDetailBean = b;
                        setViewInfo();
                        doDB(contactDetailBean);
                    } else {
                        Toast.makeText(ContactInfoActivity.this, b.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null payload means no detail came back; the user sees a generic failure
                    // toast.
                    Toast.makeText(ContactInfoActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
            }
        }
    };
    protected BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finishallpopupactivity")) {
                ContactInfoActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hide only counts towards the latch while the dialog is still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            hideProgressDialog();
        }
        unregisterReceiver(msgReceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.make_phonecall:
            makePhoneCall();
            break;
        case R.id.sent_mail:
            sendMail();
            break;
        case R.id.sent_message:
            sendMessage();
            break;
        case R.id.imageView2:
            try {
                // The three branches cover a download in progress, a failed download to retry, and
                // a loaded image to enlarge.
                if (isHeadIconLoading) {
                    Toast.makeText(this, R.string.headIcon_loading, Toast.LENGTH_SHORT).show();
                } else if (isHeadIconLoadFailure) {
                	// On a retry the flag is set to true first, so the single image callback that
                	// follows hides the dialog directly.
                	mProgressDialog.show();
                    isOtherLoadComplete = true;
                    setHeadImage();
                } else {
                    Intent intent = new Intent(ContactInfoActivity.this, CheckbigMapActivity.class);
                    // The viewer gets the local path where HeadDownloader stores this user's
                    // image, as a one-item list, together with the phone and mail from the detail
                    // bean.
                    String iconPath = HeadDownloader.constructFilePathForDownloading(HeadMgr.getHeadImageName(userName));
                    ArrayList<ImageBean> iconList = new ArrayList<ImageBean>();
                    iconList.add(new ImageBean(iconPath, null, null));
                    intent.putExtra("phone", contactDetailBean.getMobile());
                    intent.putExtra("mail", contactDetailBean.getEmail());
                    intent.putExtra("flag", true);
                    intent.putExtra("list", iconList);
                    startActivity(intent);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            break;
        default:
            break;
        }
    }
}
