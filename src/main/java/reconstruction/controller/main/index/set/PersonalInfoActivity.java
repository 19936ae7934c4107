/*
 * Shows and edits the signed-in member's profile: cached values from SPAgreement are drawn in
 * onCreate, then every onResume asks the server for fresh data through the shared callBack, which
 * writes the reply back into SPAgreement and redraws. Clicks on text fields open EditInfoActivity,
 * and clicks on the phone row or list open EditPhoneActivity. Clicks on the head portrait open a
 * bottom menu whose camera or gallery choice leads through ImageCutActivity to an upload. The
 * single callBack tells the profile request from the portrait upload by its requestCode, and a
 * successful upload sets the flag that backToPreviousView returns to the caller.
 */
package reconstruction.controller.main.index.set;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.custom.PersonalPhoneListView;
import com.garratia.sun.image.ImageCutActivity;
import com.garratia.util.ShareTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.HeadIconCacheUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.bitmap.HeadPortraitUtil;
import reconstruction.utils.bitmap.TakePicture;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.utils.user.UserUtils;
import reconstruction.view.BottomMenuView;
import reconstruction.view.CustomProgressDialog;

public class PersonalInfoActivity extends PersonalInfoBaseActivity implements
        BottomMenuView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for ImageCutActivity; its result carries the cropped image path under
     * RESULT_PATH, which starts the upload in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CUT = 1;

    /**
     * 是否更换了头像
     */
    public static final String EXTRA_ICON_CHANGED = "EXTRA_ICON_CHANGED";

    /**
     * Set only after the server accepts a new portrait in dealUploadHeadIconResult, and returned
     * under EXTRA_ICON_CHANGED when leaving.
     */
    private boolean isHeadIconChanged = false;

    private SPAgreement mSpAgreement;

    private ImageView mHeadIconIV;

    private TextView mMembershipNumTV, mUserNameTV, mMobileVerifiedTV,
            mMobileUnverifiedTV, mMobileNumTV, mCompanyTV, mPositionTV,
            mEmailTV, mFaxTV, mCompanyAddressTV, mZipCodeTV;

    private ImageView mPhoneListDividerIV;

    private PersonalPhoneListView mPhoneListView;

    private CustomProgressDialog mProgressDialog;

    private BottomMenuView mBottomMenuView;

    /**
     * Read once in onCreate and used to load, save and look up the portrait file for this member.
     */
    private String mMembershipNum;

    /**
     * Filled by notifyPhoneList and handed to EditPhoneActivity, so the editor opens with the list
     * last drawn.
     */
    private List<String> mPhoneList;

    /**
     * Path of the cropped image; set when ImageCutActivity returns and read again after a
     * successful upload to write the local portrait and the cache.
     */
    private String mCutFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info_layout);
        setTitle(R.string.personal_info);

        mSpAgreement = SPAgreement.getInstance(this);

        mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.being_load), true, false);

        mHeadIconIV = (ImageView) findViewById(R.id.personal_info_headIcon);
        mPhoneListDividerIV = (ImageView) findViewById(R.id.personal_info_phoneNumDivider);
        mMembershipNumTV = (TextView) findViewById(R.id.personal_info_membershipNum);
        mUserNameTV = (TextView) findViewById(R.id.personal_info_userName);
        mMobileVerifiedTV = (TextView) findViewById(R.id.personal_info_mobileVerified);
        mMobileUnverifiedTV = (TextView) findViewById(R.id.personal_info_mobileUnverified);
        mMobileNumTV = (TextView) findViewById(R.id.personal_info_mobileNum);
        mCompanyTV = (TextView) findViewById(R.id.personal_info_company);
        mPositionTV = (TextView) findViewById(R.id.personal_info_postion);
        mEmailTV = (TextView) findViewById(R.id.personal_info_email);
        mFaxTV = (TextView) findViewById(R.id.personal_info_fax);
        mCompanyAddressTV = (TextView) findViewById(R.id.personal_info_address);
        mZipCodeTV = (TextView) findViewById(R.id.personal_info_zipCode);
        View mPhoneNumLayout = findViewById(R.id.personal_info_phoneNumLayout);
        mPhoneListView = (PersonalPhoneListView) findViewById(R.id.personal_info_phoneNumListView);

        // Cached values are drawn at once so the screen is filled before the network reply; the
        // dialog is shown only when a connection exists, and both callback paths hide it.
        mMembershipNum = SPAgreement.getInstance(this).getMembershipNum();
        showUserInfo();
        if (HttpAgreement.isConnect(this)) {
            mProgressDialog.show();
        }
        UserUtils.setUserHeadPortrait(mHeadIconIV, mMembershipNum);

        /** 添加监听 */
        mPhoneListView.setOnItemClickListener(this);
        // The same listener handles the portrait, the phone row and the six profile text fields;
        // onClick sorts them by view id.
        mHeadIconIV.setOnClickListener(this);
        mPhoneNumLayout.setOnClickListener(this);
        mCompanyTV.setOnClickListener(this);
        mCompanyAddressTV.setOnClickListener(this);
        mPositionTV.setOnClickListener(this);
        mEmailTV.setOnClickListener(this);
        mFaxTV.setOnClickListener(this);
        mZipCodeTV.setOnClickListener(this);
        findViewById(R.id.personal_info_headLayout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from EditInfoActivity, so edited fields reach
        // the screen through the server reply rather than through onActivityResult.
        UserUtils.getInstance(this).getUserInfo(mMembershipNum, "0", callBack);
    }

    @Override
    protected void backToPreviousView() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ICON_CHANGED, isHeadIconChanged);
        // The icon flag is sent even when it is false.
        setResult(RESULT_OK, intent);

        super.backToPreviousView();
    }

    /**
     * Redraws every field from SPAgreement alone, so it serves both at start and after
     * dealUserInfoResult has stored the server reply; the verified and unverified labels are
     * toggled so exactly one shows.
     */
    private void showUserInfo() {
        mMembershipNumTV.setText(mMembershipNum);
        mUserNameTV.setText(mSpAgreement.getUserName());
        mMobileNumTV.setText(mSpAgreement.getBoundMobileNum());
        if (mSpAgreement.getBoolean(KEY_IS_BOUND)) {
            mMobileVerifiedTV.setVisibility(View.VISIBLE);
            mMobileUnverifiedTV.setVisibility(View.GONE);
        } else {
            mMobileVerifiedTV.setVisibility(View.GONE);
            mMobileUnverifiedTV.setVisibility(View.VISIBLE);
        }
        mCompanyTV.setText(getLocalString(KEY_COMPANY));
        mCompanyAddressTV.setText(getLocalString(KEY_COMPANY_ADDRESS));
        mPositionTV.setText(getLocalString(KEY_POSITION));
        mEmailTV.setText(getLocalString(KEY_EMAIL));
        mFaxTV.setText(getLocalString(KEY_FAX));
        mZipCodeTV.setText(getLocalString(KEY_ZIP_CODE));
        notifyPhoneList();
    }

    /**
     * 更新电话列表显示
     */
    private void notifyPhoneList() {
        // Checks the older ShareTool list first. When it holds more than one number, it is moved to
        // SPAgreement and the ShareTool copy is emptied.
        mPhoneList = ShareTool.getMyPhoneList(this, ShareTool.FILE_USER_INFO);

        // Example: ShareTool holds three numbers, so they are copied to SPAgreement and ShareTool
        // is cleared; on the next call ShareTool counts zero and the SPAgreement list is read. A
        // ShareTool list of exactly one number is not moved, and the SPAgreement list is used in
        // its place.
        if (ListUtils.getCount(mPhoneList) > 1) {
            mSpAgreement.saveMyPhoneList(mPhoneList);
            ShareTool.saveMyPhoneList(this, ShareTool.FILE_USER_INFO, new ArrayList<String>());
        }else{
            mPhoneList = mSpAgreement.getMyPhoneList();
        }


        // The divider is hidden only for exactly one number; an empty list or two or more numbers
        // show it.
        if (mPhoneList.size() == 1) {
            mPhoneListDividerIV.setVisibility(View.GONE);
        } else {
            mPhoneListDividerIV.setVisibility(View.VISIBLE);
        }
        mPhoneListView.setList(mPhoneList);
    }

    private String getLocalString(String key) {
        return mSpAgreement.getString(key);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog = null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.personal_info_headLayout:
            case R.id.personal_info_headIcon: {
                // The menu is built once and reused; the order of this array fixes the positions
                // read by onClick(View, int): 0 for the camera, 1 for the gallery.
                if (null == mBottomMenuView) {
                    mBottomMenuView = new BottomMenuView(this, new int[]{R.string.session_tack_pic, R.string.session_pick_gallery});
                    mBottomMenuView.setOnMenuItemClickListener(this);
                }
                mBottomMenuView.showAtLocation((View) findViewById(R.id.personal_info_parentLayout),
                        Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.personal_info_phoneNumLayout: {
                startEditPhoneActivity();
                break;
            }
            default:
                // 进去编辑页面
                startEditInfoActivity(v);
                break;
        }
    }

    /**
     * 进去修改电话号码的页面
     */
    private void startEditPhoneActivity() {
        Intent intent = new Intent();
        intent.setClass(this, EditPhoneActivity.class);
        // The cast needs mPhoneList to be an ArrayList, as putStringArrayListExtra requires that
        // type.
        intent.putStringArrayListExtra("phoneList",
                (ArrayList<String>) mPhoneList);
        // EDIT_PHONE comes back to onActivityResult, which rereads the stored lists through
        // notifyPhoneList whatever the result code.
        startActivityForResult(intent, EDIT_PHONE);
    }

    /**
     * 进去编辑信息页面
     *
     * @param v
     */
    private void startEditInfoActivity(View v) {
        // The field's current text goes in EXTRA_CURRENT_INFO and its EDIT_* value in
        // EXTRA_EDIT_TYPE; a view that is not a TextView, or an unknown id, starts nothing.
        if (v instanceof TextView) {
            Intent intent = new Intent(this, EditInfoActivity.class);
            intent.putExtra("EXTRA_CURRENT_INFO", ((TextView) v).getText());

            int type;
            switch (v.getId()) {
                case R.id.personal_info_company:
                    type = EDIT_COMPANY;
                    break;
                case R.id.personal_info_postion:
                    type = EDIT_POSITION;
                    break;
                case R.id.personal_info_email:
                    type = EDIT_EMAIL;
                    break;
                case R.id.personal_info_fax:
                    type = EDIT_FAX;
                    break;
                case R.id.personal_info_address:
                    type = EDIT_ADDRESS;
                    break;
                case R.id.personal_info_zipCode:
                    type = EDIT_ZIP_CODE;
                    break;

                default:
                    return;
            }
            intent.putExtra("EXTRA_EDIT_TYPE", type);
            // Request code 0 has no case in onActivityResult; the saved change shows after
            // onResume fetches the profile again.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Shared by the profile request and the portrait upload; requestCode, inherited from CallBack,
     * picks the handler, and the progress dialog is hidden on both success and failure.
     */
    private CallBack<String> callBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> response) {
            super.onSuccess(response);
            DialogUtils.hideDialog(mProgressDialog);

            switch (requestCode) {
                case UserUtils.REQUEST_USER_INFO: {
                    dealUserInfoResult(response);
                    break;
                }
                case HeadPortraitUtil.REQUEST_UPLOAD_HEADER: {
                    dealUploadHeadIconResult(response);
                    break;
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            DialogUtils.hideDialog(mProgressDialog);
            switch (requestCode) {
                case UserUtils.REQUEST_USER_INFO: {
                    Toast.makeText(PersonalInfoActivity.this, R.string.personal_info_loadFailure, Toast.LENGTH_SHORT).show();
                    break;
                }
                case HeadPortraitUtil.REQUEST_UPLOAD_HEADER: {
                    uploadHeadIconFailure();
                    break;
                }
            }
        }
    };

    /**
     * A null parse result is ignored. Each getString or getInt throws when its key is missing,
     * which stops at that key: fields stored before it stay saved and showUserInfo is not reached.
     * isBoundMobile of 1 means bound; any other number means not bound.
     */
    private void dealUserInfoResult(ResponseInfo<String> response) {
        JSONObject jsonObject = JSONUtils.getJsonObject(response.result);
        if (null != jsonObject) {
            try {
                String userName = jsonObject.getString("name");
                mSpAgreement.setUserName(userName);
                mSpAgreement.setBoundMobileNum(jsonObject.getString("mobile"));
                mSpAgreement.putBoolean(KEY_IS_BOUND, jsonObject.getInt("isBoundMobile") == 1);
                mSpAgreement.putString(KEY_COMPANY, jsonObject.getString("company"));
                mSpAgreement.putString(KEY_COMPANY_ADDRESS, jsonObject.getString("address"));
                mSpAgreement.putString(KEY_POSITION, jsonObject.getString("position"));
                mSpAgreement.putString(KEY_EMAIL, jsonObject.getString("email"));
                mSpAgreement.putString(KEY_FAX, jsonObject.getString("fax"));
                mSpAgreement.putString(KEY_ZIP_CODE, jsonObject.getString("postcode"));
                showUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void dealUploadHeadIconResult(ResponseInfo<String> response) {
        try {
            JSONObject jsonObject = new JSONObject(response.result);
            String result = jsonObject.getString("result");
            // Any result value other than "0" counts as success; "0" or an unparsable reply falls
            // through to uploadHeadIconFailure.
            if (!result.equals("0")) {
                Toast.makeText(PersonalInfoActivity.this, R.string.upload_headIcon_success, Toast.LENGTH_SHORT).show();
                // The old local portrait file is deleted, then the cropped image is decoded from
                // mCutFilePath and written to that same File object.
                File file = HeadPortraitUtil.getLocalFile(mMembershipNum);
                if (null != file && file.exists()) {
                    file.delete();
                }
                Bitmap iconBitmap = BitmapFactory.decodeFile(mCutFilePath);
                BitmapUtil.writeBitmapToLocal(iconBitmap, file);
                // 要更换缓存中的头像
                HeadIconCacheUtils.getInstance(PersonalInfoActivity.this).put(Agreement.account, iconBitmap);
                isHeadIconChanged = true;
                // Returning here skips the failure handling below.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadHeadIconFailure();
    }

    /**
     * Replaces the cropped-image preview set before the upload with the member's portrait as
     * UserUtils loads it.
     */
    private void uploadHeadIconFailure() {
        UserUtils.setUserHeadPortrait(mHeadIconIV, mMembershipNum, false);
        Toast.makeText(PersonalInfoActivity.this, R.string.upload_headIcon_failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view, int position) {
        switch (position) {
            case 0:
                // 去拍照
                TakePicture.takeFromCamera(this);
                break;
            case 1:
                // 从相册获取图片
                TakePicture.takeFromGallery(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Only a non-null intent is checked, not resultCode. A new progress dialog replaces
            // the one from onCreate; the upload still starts without a connection, only without
            // the dialog. The view shows the cropped image before the server answers.
            case REQUEST_IMAGE_CUT: {
                if (null != intent) {
                    if (HttpAgreement.isConnect(this)) {
                        mProgressDialog = DialogUtils.getProgressDialog(this, getString(R.string.being_upload), true, false);
                        mProgressDialog.show();
                    }
                    mCutFilePath = intent.getStringExtra("RESULT_PATH");
                    BitmapUtil.getInstance(this).getBitmapFromPath(mHeadIconIV, null, mCutFilePath);
                    HeadPortraitUtil.uploadPersonalHeadIcon(this, mCutFilePath, callBack);
                }
                break;
            }
            case EDIT_PHONE: {
                notifyPhoneList();
                break;
            }
            case TakePicture.REQUEST_CODE_CAMERA: // 当选择拍照时调用
                // The camera output is read from the static TakePicture.cameraUri rather than from
                // the result intent; its encoded path goes to the cropper under PATH.
                if (resultCode == RESULT_OK) {
                    Uri uri = TakePicture.cameraUri;
                    if (uri == null) {
                        return;
                    }
                    String path = uri.getEncodedPath();
                    Intent intents = new Intent(this, ImageCutActivity.class);
                    intents.putExtra("PATH", path);
                    startActivityForResult(intents, REQUEST_IMAGE_CUT);
                }
                break;

            case TakePicture.REQUEST_CODE_GALLERY: // 当选择从本地获取图片时
                // resultCode is not checked here; a null intent is the only early exit.
                if (intent == null)
                    break;
                try {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String path = "";
                        // Asks the media provider for the file path in the DATA column; when the
                        // query gives no cursor, the URI's own path is used. Any exception, such
                        // as getColumnIndexOrThrow finding no such column, ends in the file-format
                        // toast.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        @SuppressWarnings("deprecation")
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            path = cursor.getString(column_index);
                        } else {
                            path = uri.getPath();
                        }
                        Intent intents = new Intent(this, ImageCutActivity.class);
                        intents.putExtra("PATH", path);
                        startActivityForResult(intents, REQUEST_IMAGE_CUT);
                    } else {
                        Toast.makeText(this, "照片没找到", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "对不起，您选择的文件格式有误！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startEditPhoneActivity();
    }
}
