/*
 * Lets the user write a new work diary entry or edit an existing one. It reads the category, the
 * organization user and either a creation day or an existing diary from the launching intent,
 * fills the form, and keeps the diary bean in step with the text field, the checkbox and the image
 * list. The upload, save and delete buttons and the back key each set mControllType and open a
 * two-button dialog. The dialog buttons then run the chosen action through DiaryBean or
 * DiaryPhotoBean network calls, or return locally. One callback sorts the server replies by
 * request code, and results reach the caller as the "diaryBean" extra.
 */
package reconstruction.controller.main.index.worklog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.shared.TakePictureActivity;
import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryPhotoBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomEditText;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.main.index.worklog.WorkLogImageListView;

/**
 * Registers itself as the listener for clicks, image list actions, dialog buttons and the
 * join-logbook checkbox, so all those callbacks share the fields of this one instance.
 */
public class WorkLogCreateOrEditActivity extends WorkLogBaseActivity implements AdapterView.OnItemClickListener,
        WorkLogImageListView.OnItemViewClickListener,
        DoubleButtonDialog.OnButtonClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView mDiaryCategoryTV;
    private TextView mOrganizationNameTV;
    private CustomEditText mDiaryContentET;
    private CheckBox mJoinLogStateCB;
    private WorkLogImageListView mImageListView;

    /**
     * Category passed in by the caller. If it is null, create mode shows a toast and builds no
     * diary.
     */
    private DiaryCategoryBean mCategoryBean;
    /**
     * The diary being created or edited. In create mode without a category it stays null until
     * updateDiaryInfo() or the save branch creates one.
     */
    private DiaryBean mDiaryBean;
    /**
     * Its id is passed to every upload, update and photo request, so those paths dereference it
     * without a check.
     */
    private OrgUsersBean mOrgUsersBean;


    /**
     * Day of the diary as yyyy-MM-dd text. getCreateTime() joins it with the current clock time.
     */
    private String mCreateDate;

    /**
     * Request codes that tell onActivityResult whether the reply came from the image viewer or
     * from the picture picker.
     */
    private static final int REQUEST_VIEW_IMAGE = 1;
    private static final int REQUEST_ADD_IMAGE = 2;

    /**
     * Category name as it was when editing began. updateDiaryInfo() compares the shown name with
     * it to flag a category change. It is only set in edit mode.
     */
    private String mRecentCategoryName;
    /**
     * Records which action the open dialog belongs to. The dialog button callbacks and setResult
     * branch on it, so it must be set before each dialog is shown.
     */
    private int mControllType;
    /**
     * Deep copy of the diary as it was received for editing. back() compares against it, and
     * discarding on back returns it. It is null in create mode or if deepCopy throws.
     */
    private DiaryBean mOldDiaryBean;

    private CustomProgressDialog mProgressDialog;

    /**
     * Helper bean that issues update and upload requests and holds the cached and removed photo
     * lists between requests.
     */
    private DiaryBean mOperateDiaryBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_create_edit_acitivity_layout);
        // Created before the edit branch runs, because initEditView() stores the cached photo list
        // on it.
        mOperateDiaryBean = new DiaryBean();
        mDiaryCategoryTV = (TextView) findViewById(R.id.worklog_create_edit_diaryCategory);
        mOrganizationNameTV = (TextView) findViewById(R.id.worklog_create_edit_orgName);
        TextView createDateTV = (TextView) findViewById(R.id.worklog_create_edit_createDate);
        mImageListView = (WorkLogImageListView) findViewById(R.id.worklog_create_edit_listView);
        mDiaryContentET = (CustomEditText) findViewById(R.id.worklog_create_edit_diaryContent);
        mJoinLogStateCB = (CheckBox) findViewById(R.id.worklog_create_edit_joinLogState);
        Intent intent = getIntent();
        mCategoryBean = (DiaryCategoryBean) intent.getSerializableExtra("diaryCategoryBean");
        mOrgUsersBean = (OrgUsersBean) intent.getSerializableExtra("extra_org_user_bean");
        mImageListView.setCategoryName((mCategoryBean == null ? null : mCategoryBean.getName()));
        // isEditWorklog() also passes the control type to the image list.
        if (isEditWorklog()) {
            initEditView();
        } else {
            // New diaries default to joining the logbook. This runs before the checked-change
            // listener is attached at the end of onCreate, so it does not reach onCheckedChanged.
            mJoinLogStateCB.setChecked(true);
            initCreateView();
        }
        // mCreateDate has been filled by whichever init branch ran.
        createDateTV.setText(mCreateDate);
        mDiaryCategoryTV.setText(mCategoryBean == null ? null : mCategoryBean.getName());
        mOrganizationNameTV.setText(mOrgUsersBean != null ? mOrgUsersBean.getName() : null);
        // The code treats views[0] as upload and views[1] as save, matching the order of the
        // drawable array.
        View[] views = addTitleRightImageButtons(new int[]{R.drawable.title_upload_icon, R.drawable.title_save_icon},
                0);
        View upload = views[0];
        View save = views[1];
        // Fixed ids are given so that onClick can switch on them.
        upload.setId(R.id.title_upload_id);
        save.setId(R.id.title_save_id);
        setTitleCenter();
        upload.setOnClickListener(this);
        save.setOnClickListener(this);
        mDiaryCategoryTV.setOnClickListener(this);
        mImageListView.setOnItemClickListener(this);
        mImageListView.setOnItemViewClickListener(this);
        // Listeners are attached last, after the initial state has been set.
        mJoinLogStateCB.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the image view's photo list when the screen is destroyed. The clear is skipped
        // if the list is null or empty.
        List<DiaryPhotoBean> photoList = mImageListView.getPhotoList();
        if (!ListUtils.isEmpty(photoList)) {
            photoList.clear();
        }
    }

    /**
     * 判断是否编辑日志
     *
     * @return true 编辑日志 ； false 创建日志
     */
    private boolean isEditWorklog() {
        boolean isEditModule = false;
        // The extra is read on every call, defaulting to CREATE_WORKLOG when it is missing. The
        // result is also pushed to the image list each time, including on the calls from
        // onRightButtonClick.
        int controllType = getIntent().getIntExtra("extra_controll_type", CREATE_WORKLOG);
        mImageListView.setControllType(controllType);
        if (controllType == EDIT_WORKLOG) {
            isEditModule = true;
        }
        return isEditModule;
    }

    /**
     * 初始化创建视图
     */
    private void initCreateView() {
        // A missing extra yields 0, the epoch instant, which is then formatted in the device time
        // zone.
        long currentDate = getIntent().getLongExtra("extra_create_date", 0);
        mCreateDate = DateTool.getTime(new Date(currentDate), "yyyy-MM-dd");
        setTitle(R.string.worklog_add);
        if (mCategoryBean != null) {
            // Requests the writing guide for the category. The reply is handled in the
            // GET_WORKLOG_GUIDE branch of callBack, which sets it as the content hint.
            DiaryBean.getWorklogGuide(this, mHttpUtils, callBack, mCategoryBean.getId());
            mDiaryBean = new DiaryBean();
            mDiaryBean.setCategoryName(mCategoryBean.getName());
            mDiaryBean.setCategoryId(mCategoryBean == null ? "" : mCategoryBean.getId());
            mDiaryBean.setTime(mCreateDate);
            mDiaryBean.setTag(StringUtils.getUUID());
            mDiaryBean.setDiaryTime(currentDate);
            // Binds the image list to the new diary so that added photos are tracked against it.
            mImageListView.setAdapter(mDiaryBean);
        } else {
            Toast.makeText(this, "没有日记分类", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化编辑视图
     */
    private void initEditView() {
        Intent intent = getIntent();
        Button deleteButton = (Button) findViewById(R.id.worklog_create_edit_delete);
        deleteButton.setVisibility(View.VISIBLE);
        findViewById(R.id.worklog_create_edit_createHint).setVisibility(View.GONE);
        // Edit mode requires the "diaryBean" extra, since the bean is dereferenced without a null
        // check right after.
        mDiaryBean = (DiaryBean) intent.getSerializableExtra("diaryBean");
        try {
            // Takes a snapshot before any change. If the copy throws, the snapshot stays null and
            // back() compares against and returns null.
            mOldDiaryBean = mDiaryBean.deepCopy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCreateDate = mDiaryBean.getTime();
        mRecentCategoryName = mDiaryBean.getCategoryName();
        CharSequence content = mDiaryBean.getDiaryContent();
        mDiaryContentET.setText(content);
        // Places the cursor after the existing text, or at 0 when the text is empty.
        mDiaryContentET.setSelection(TextUtils.isEmpty(content) ? 0 : content.length());
        mJoinLogStateCB.setChecked(mDiaryBean.isJoinLogbook());
        setTitle(R.string.worklog_edit);
        List<DiaryPhotoBean> cachePhotoList = mDiaryBean.getCachePhotoList();
        // The cache is reset to the current photo list when it is empty or when the diary is
        // flagged as having no photo.
        if (ListUtils.isEmpty(cachePhotoList) || !mDiaryBean.isHasPhoto()) {
            mDiaryBean.setCachePhotoList(mDiaryBean.getPhotoList());
        }
        // Hands the diary's cached photo list to the helper bean that later issues the update
        // request.
        mOperateDiaryBean.setCachePhotoList(mDiaryBean.getCachePhotoList());
        mImageListView.setList(mDiaryBean);
        // The delete button is only wired up, and only visible, in edit mode.
        deleteButton.setOnClickListener(this);
    }

    /**
     * 监听实体按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key-down. The method returns false, so the event is reported as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
        }
        return false;
    }

    /**
     * 返回上个视图
     */
    private void back() {
        // Copies the form into the bean first, so the checks below see the current text, photos
        // and checkbox.
        updateDiaryInfo();
        // With no text and no photos the screen just closes, without calling setResult.
        if (TextUtils.isEmpty(mDiaryContentET.getText()) && ListUtils.isEmpty(mDiaryBean.getPhotoList())) {
            finish();
        } else {
            mControllType = CONTROLL_TYPE_BACK;
            // Confirmation is only asked when the diary differs from the snapshot. Otherwise the
            // unchanged diary goes back with RESULT_OK, because mControllType is not the delete
            // type.
            if (mDiaryBean == null || mDiaryBean.isDiaryChanged(mOldDiaryBean)) {
                showBackDialog(this);
            } else {
                setResult(mDiaryBean);
            }
        }
    }

    @Override
    protected void backToPreviousView() {
        // The title-bar back button follows the same path as the hardware back key.
        back();
    }

    /**
     * 点击回调
     */
    @Override
    public void onClick(View v) {
        // The base class handles its own title clicks first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.worklog_create_edit_delete:
                mControllType = CONTROLL_TYPE_DELETE_DIARY;
                showDeleteDialog(this);
                break;
            case R.id.title_upload_id:
                // Upload and save are refused while the content is empty. mControllType keeps its
                // previous value in that case.
                if (TextUtils.isEmpty(mDiaryContentET.getText())) {
                    Toast.makeText(this, R.string.worklog_input_content_hint, Toast.LENGTH_SHORT).show();
                    break;
                }
                mControllType = CONTROLL_TYPE_UPLOAD;
                showUploadDialog(mJoinLogStateCB.isChecked(), this);
                break;
            case R.id.title_save_id:
                Editable editable = mDiaryContentET.getText();
                if (TextUtils.isEmpty(editable)) {
                    Toast.makeText(this, R.string.worklog_input_content_hint, Toast.LENGTH_SHORT).show();
                    break;
                }
                mControllType = CONTROLL_TYPE_SAVE;
                showSaveDialog(mJoinLogStateCB.isChecked(), this);
                break;
        }
    }

    /**
     * 显示正在操作的加载View
     */
    private void showOperatingDialog(String title) {
        // The dialog is kept in mProgressDialog so that callBack and setResult can hide it. Each
        // call replaces the reference.
        mProgressDialog = DialogUtils.getProgressDialog(this, title, true, false);
        mProgressDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

        }
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or a missing intent leave the photos untouched.
        if (resultCode == RESULT_OK && data != null) {
            List<DiaryPhotoBean> photoList = null;
            switch (requestCode) {
                // The viewer returns the paths that are still kept after the user deleted some.
                case REQUEST_VIEW_IMAGE:
                    photoList = mImageListView.getPhotoList();
                    ArrayList<String> pathList = data.getStringArrayListExtra("extra_checked_path");
                    // If no path is kept, the diary's photo list is replaced with an empty list.
                    if (ListUtils.isEmpty(pathList)) {
                        photoList = new ArrayList<>();
                    } else if (ListUtils.getCount(photoList) != ListUtils.getCount(pathList)) {
                        ArrayList<DiaryPhotoBean> tempList = new ArrayList<>();
                        tempList.addAll(photoList);
                        // The loop walks a copy so that removing from photoList does not break the
                        // iteration. A photo is dropped only when its local path, copy path and
                        // URL are all missing from the kept paths.
                        for (DiaryPhotoBean photoBean : tempList) {
                            if (photoBean != null
                                    && !pathList.contains(photoBean.getLocalPath())
                                    && !pathList.contains(photoBean.getCopyPath())
                                    && !pathList.contains(photoBean.getUrl())) {
                                photoList.remove(photoBean);
                            }
                        }
                    }
                    break;
                // The picker returns the whole selection, including photos that were already
                // attached.
                case REQUEST_ADD_IMAGE:
                    ArrayList<String> selectPathList = data
                            .getStringArrayListExtra("extra_select_picture_path");
                    if (selectPathList == null) {
                        selectPathList = new ArrayList<>();
                    }
                    // The list is rebuilt. Existing beans whose getPath() is still selected are
                    // kept first, and then one matching entry is struck from the selection for
                    // each existing photo: the copy path, else the local path, else the URL.
                    photoList = new ArrayList<>(10);
                    if (!ListUtils.isEmpty(mDiaryBean.getPhotoList())) {
                        for (DiaryPhotoBean photoBean : mDiaryBean.getPhotoList()) {
                            if (selectPathList.contains(photoBean.getPath())) {
                                photoList.add(photoBean);
                            }
                            if (selectPathList.contains(photoBean.getCopyPath())) {
                                selectPathList.remove(photoBean.getCopyPath());
                            } else if (selectPathList.contains(photoBean.getLocalPath())) {
                                selectPathList.remove(photoBean.getLocalPath());
                            } else {
                                if (selectPathList.remove(photoBean.getUrl())) {
                                    selectPathList.remove(photoBean.getUrl());
                                }
                            }
                        }
                    }
                    // The paths left over are new picks. Each becomes a new DiaryPhotoBean
                    // appended after the kept ones. For example, an existing photo with copy path
                    // "a" and a selection of "a" and "b" leaves "b" as the only new bean.
                    for (String path : selectPathList) {
                        photoList.add(new DiaryPhotoBean(path));
                    }
                    break;
            }
            // The rebuilt list replaces the diary's photos and refreshes the view.
            mDiaryBean.setPhotoList(photoList);
            mImageListView.setList(mDiaryBean);
        }
    }

    /**
     * 监听日志 添加、浏览、删除图片事件
     */
    @Override
    public void clickImageIcon(ImageView imageIcon, int position, boolean isTakePhoto,
                               ArrayList<String> pathList) {
        // The add-photo cell opens the picker with the current photo paths preselected. The extra
        // is null when there are no photos.
        if (isTakePhoto) {
            Intent intent = new Intent(this, TakePictureActivity.class);
            ArrayList<String> selectPathList = null;
            List<DiaryPhotoBean> photoList = mImageListView.getPhotoList();
            if (!ListUtils.isEmpty(photoList)) {
                selectPathList = new ArrayList<>();
                for (DiaryPhotoBean photoBean : photoList) {
                    if (photoBean != null) {
                        selectPathList.add(photoBean.getPath());
                    }
                }
            }

            intent.putExtra("extra_select_picture_path", selectPathList);
            startActivityForResult(intent, REQUEST_ADD_IMAGE);
        } else {
            // Any other cell opens the large-image viewer at the clicked position, with deletion
            // enabled.
            Intent intent = new Intent(this, ViewLargeImageActivity.class);
            intent.putStringArrayListExtra("extra_image_path", pathList);
            intent.putExtra("extra_click_position", position);
            intent.putExtra("extra_delete_operate", true);
            startActivityForResult(intent, REQUEST_VIEW_IMAGE);
        }
    }

    /**
     * 设置Result
     */
    private void setResult(DiaryBean diaryBean) {
        // Hides any progress dialog, packs the bean and closes the screen. The bean is null on the
        // delete and re-upload-cancel paths.
        DialogUtils.hideDialog(mProgressDialog);
        Intent i = new Intent();
        i.putExtra("diaryBean", diaryBean);
        // 删除日记返回 2，其余返回 RESULT_OK
        setResult(mControllType == CONTROLL_TYPE_DELETE_DIARY ? RESULT_DELETE : RESULT_OK, i);
        finish();
    }

    /**
     * Dialog 左键回调事件
     */
    @Override
    public void onLeftButtonClick(View v) {
        // The meaning of the left button depends on mControllType. Declining the re-upload closes
        // with a null diary.
        if (mControllType == CONTROLL_TYPE_REUPLOAD) {
            setResult(null);
        } else if (mControllType == CONTROLL_TYPE_DELETE_PHOTO) {
            // Declining to retry the photo deletion puts the photos that failed to delete back
            // into the diary. The upload is then treated as successful.
            if (mDiaryBean.getPhotoList() == null) {
                mDiaryBean.setPhotoList(new ArrayList<DiaryPhotoBean>());
            }
            mDiaryBean.getPhotoList().addAll(mOperateDiaryBean.getRemovePhotoList());
            uploadDiaryResult(true);
        } else if (mControllType == CONTROLL_TYPE_BACK) {
            // Discarding changes on back returns the snapshot taken when editing began.
            setResult(mOldDiaryBean);
        }
    }

    /**
     * Dailog 右建回调
     */
    @Override
    public void onRightButtonClick(View v) {
        // Disables the button until callBack re-enables it with setCanClick() when a reply
        // arrives.
        setCanNotClick(v);
        switch (mControllType) {
            case CONTROLL_TYPE_UPLOAD:// 上传日记
                showOperatingDialog(getString(R.string.being_upload));
                if (isEditWorklog()) {
                    // The content change is flagged before updateDiaryInfo() overwrites the stored
                    // content. In the other order the comparison would always match.
                    if (!mDiaryContentET.getText().toString().equals(mDiaryBean.getDiaryContent())) {
                        mDiaryBean.setContentChanged(true);
                    }
                    updateDiaryInfo();
                    // A diary that has a server id or is marked uploaded is updated. Otherwise it
                    // is uploaded for the first time.
                    if (!TextUtils.isEmpty(mDiaryBean.getDiaryId()) || mDiaryBean.isUpload()) {
                        mOperateDiaryBean.updateDiary(this, mHttpUtils, callBack, mDiaryBean, mOrgUsersBean.getId());
                    } else {
                        mOperateDiaryBean.uploadDiary(this, mHttpUtils, mDiaryBean, callBack, mOrgUsersBean.getId());
                    }
                } else {
                    updateDiaryInfo();
                    // A new diary is stamped with the chosen day plus the current clock time, used
                    // as both its diary time and its update time.
                    long createTime = getCreateTime(new Date());
                    mDiaryBean.setDiaryTime(createTime);
                    mDiaryBean.setUpdateTime(createTime);
                    new DiaryBean().uploadDiary(this, mHttpUtils, mDiaryBean, callBack,
                            mOrgUsersBean.getId());
                }
                break;
            case CONTROLL_TYPE_DELETE_DIARY:// 删除日记
                showOperatingDialog(getString(R.string.being_delete));
                // A diary that was never uploaded and has no server id is removed locally only,
                // with result code 2.
                if (mDiaryBean.isUpload() || !TextUtils.isEmpty(mDiaryBean.getDiaryId())) {
                    DiaryBean.deleteDiary(this, mHttpUtils, mDiaryBean, callBack);
                } else {
                    setResult(null);
                }
                break;
            case CONTROLL_TYPE_SAVE:// 保存日记
            case CONTROLL_TYPE_BACK:
                showOperatingDialog(getString(R.string.being_save));
                // The save and back-confirm paths create a bean if create mode never built one.
                if (mDiaryBean == null) {
                    mDiaryBean = new DiaryBean();
                }
                Date currentDate = new Date();
                long createTimeLong;
                // An already uploaded diary that is being edited is stamped with the current
                // instant and marked as not uploaded.
                if (isEditWorklog() && mDiaryBean.isUpload()) {// 已上传 编辑日志
                    try {
                        createTimeLong = currentDate.getTime();
                    } catch (Exception e) {
                        createTimeLong = System.currentTimeMillis();
                    }
                    mDiaryBean.setUpload(false);
                } else { // 创建日志
                    // Otherwise the timestamp comes from the chosen day through getCreateTime().
                    createTimeLong = getCreateTime(currentDate);
                }
                mDiaryBean.setDiaryTime(createTimeLong);
                mDiaryBean.setUpdateTime(createTimeLong);
                mDiaryBean.copyPhoto(mDiaryBean);
                // The form is copied into the bean last, just before it is returned with
                // RESULT_OK.
                updateDiaryInfo();
                setResult(mDiaryBean);
                break;
            case CONTROLL_TYPE_DELETE_PHOTO:// 重新删除图片
                showOperatingDialog(getString(R.string.being_delete));
                // Retries deleting the photos held in the helper bean's remove list.
                new DiaryPhotoBean().deleteDiaryPhoto(this, mHttpUtils, callBack, mOperateDiaryBean
                        .getRemovePhotoList(), mDiaryBean, mOrgUsersBean.getId());
                break;
            case CONTROLL_TYPE_REUPLOAD:// 重新上传图片
                showOperatingDialog(getString(R.string.being_upload));
                // Retries uploading the diary's photos. The edit-mode flag is passed along.
                new DiaryPhotoBean().requestUploadDiaryPhoto(this, mHttpUtils, callBack, mDiaryBean, mOrgUsersBean
                        .getId(), isEditWorklog());
                break;
        }
    }

    /**
     * 获取创建日志时间
     */
    private long getCreateTime(Date currentDate) {
        long createTimeLong;
        // Combines the stored day with the current hour and minute, so seconds and milliseconds
        // are dropped. For example, a clock time of 14:05:37 gives 14:05:00 on that day. If
        // parsing fails, the result is 0.
        String timeHour = DateTool.getTime(currentDate, "HH:mm");
        Date createDate = DateTool.parseTime(mCreateDate + " " + timeHour, "yyyy-MM-dd HH:mm");
        if (createDate != null) {
            createTimeLong = createDate.getTime();
        } else {
            createTimeLong = 0;
        }
        return createTimeLong;
    }

    /**
     * 信息发生改变 更新diary信息
     */
    private void updateDiaryInfo() {
        if (mDiaryBean == null) {
            // A bean created here gets a random UUID as its category id, not the id of a chosen
            // category.
            mDiaryBean = new DiaryBean();
            mDiaryBean.setCategoryId(StringUtils.getUUID());
        }
        mDiaryBean.setDiaryContent(mDiaryContentET.getText().toString());
        // The photo flag and the photo list both come from the image view, so the view is the
        // source of truth once this runs.
        mDiaryBean.setHasPhoto(!ListUtils.isEmpty(mImageListView.getPhotoList()));
        mDiaryBean.setJoinLogbook(mJoinLogStateCB.isChecked());
        String nowCategoryName = mDiaryCategoryTV.getText().toString();
        // The category change is flagged only for diaries that have a server id and whose shown
        // name differs from the name at the start. Nothing here clears the flag once it is set.
        if (!nowCategoryName.equals(mRecentCategoryName) && !TextUtils.isEmpty(mDiaryBean.getDiaryId())) {
            mDiaryBean.setCategoryChanged(true);
        }
        mDiaryBean.setCategoryName(mDiaryCategoryTV.getText().toString());
        mDiaryBean.setPhotoList(mImageListView.getPhotoList());
    }

    /**
     * 上传结果显示
     */
    private void uploadDiaryResult(boolean isSuccess) {
        if (isSuccess) {
            // A successful reply marks the diary uploaded. Without photos, the cache is cleared
            // and the diary is returned at once.
            mDiaryBean.setUpload(true);
            if (ListUtils.isEmpty(mDiaryBean.getPhotoList())) {
                mDiaryBean.setCachePhotoList(null);
                setResult(mDiaryBean);
            } else {
                StringBuilder sb = new StringBuilder();
                // Photos still lacking a server id count as failed uploads. Their names are
                // joined, each followed by a full-width comma.
                for (DiaryPhotoBean photoBean : mDiaryBean.getPhotoList()) {
                    if (TextUtils.isEmpty(photoBean.getId())) {
                        sb.append(photoBean.getName()).append("，");
                    }
                }
                if (TextUtils.isEmpty(sb)) {
                    ToastManager.showShort(this, R.string.worklog_upload_success);
                    mDiaryBean.setCachePhotoList(null);
                    setResult(mDiaryBean);
                } else {
                    // The trailing separator is cut off, since the builder is not empty here. The
                    // dialog switches to re-upload mode: the right button retries and the left
                    // button closes with a null diary.
                    mControllType = CONTROLL_TYPE_REUPLOAD;
                    showHintDialog(R.string.worklog_title_upload,
                            getString(R.string.picture_upload_failure, sb.toString().substring(0, sb.length() - 1)));
                }
            }
        } else {
            // On failure only a toast is shown, and the screen stays open.
            Toast.makeText(this, R.string.worklog_upload_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传回调处理
     */
    private CallBack<String> callBack = new CallBack<String>() {
        // requestCode tells which request this reply belongs to.
        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // Both outcomes re-enable the dialog button and hide the progress dialog.
            setCanClick();
            DialogUtils.hideDialog(mProgressDialog);
            // Request codes other than these three get no toast.
            switch (requestCode) {
                case DiaryBean.UPLOAD_DIARY:// 上传日志
                    Toast.makeText(WorkLogCreateOrEditActivity.this, R.string.worklog_upload_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case DiaryBean.DELETE_DIARY:// 删除日志
                    Toast.makeText(WorkLogCreateOrEditActivity.this, R.string.worklog_delete_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case DiaryBean.UPDATE_DIARY:// 编辑日志
                    Toast.makeText(WorkLogCreateOrEditActivity.this, R.string.worklog_edit_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            setCanClick();
            DialogUtils.hideDialog(mProgressDialog);
            // An empty body does nothing further, apart from the dialog having been hidden.
            if (!TextUtils.isEmpty(responseInfo.result)) {
                boolean isSuccess;
                // Success only means the body parses as a JSON object. Its fields are read only
                // for the guide hint.
                JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
                if (jsonObject != null) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                switch (requestCode) {
                    case DiaryBean.UPLOAD_DIARY:// 上传日志
                        uploadDiaryResult(isSuccess);
                        break;
                    case DiaryBean.UPDATE_DIARY:// 编辑日志
                        // After an update, a non-empty remove list opens a delete-failure dialog
                        // naming the removed photos that have no id. It sets the delete-photo
                        // mode, so the right button retries and the left button restores them.
                        // Math.max keeps the substring valid when no name was added.
                        if (!ListUtils.isEmpty(mOperateDiaryBean.getRemovePhotoList())) {
                            StringBuilder sb = new StringBuilder();
                            for (DiaryPhotoBean photoBean : mOperateDiaryBean.getRemovePhotoList()) {
                                if (TextUtils.isEmpty(photoBean.getId())) {
                                    sb.append(photoBean.getName()).append("，");
                                }
                            }
                            mControllType = CONTROLL_TYPE_DELETE_PHOTO;
                            showHintDialog(R.string.worklog_title_delete,
                                    getString(R.string.picture_delete_failure, sb.toString().substring(0,
                                            Math.max(0, sb.length() - 1))));
                        } else {
                            uploadDiaryResult(isSuccess);
                        }
                        break;
                    case DiaryBean.DELETE_DIARY:// 删除日志
                        if (isSuccess) {
                            // A deleted diary closes with a null bean and the delete result code.
                            setResult(null);
                        } else {
                            Toast.makeText(WorkLogCreateOrEditActivity.this, R.string.worklog_delete_failure,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case DiaryBean.GET_WORKLOG_GUIDE:// 获取日志填写提示
                        if (isSuccess) {
                            try {
                                // The hint comes from the "remark" field. A missing key throws
                                // JSONException, which is printed and otherwise ignored.
                                mDiaryContentET.setHint(jsonObject.getString("remark"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the bean's flag in step with the checkbox. While the bean is null the change is
        // ignored, and updateDiaryInfo() copies the checkbox state later anyway.
        if (mDiaryBean != null) {
            mDiaryBean.setJoinLogbook(isChecked);
        }
    }
}
