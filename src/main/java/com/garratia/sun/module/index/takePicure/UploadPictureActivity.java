/*
 * Shows pictures passed in by path, lets the user view, delete or add more, and uploads them in
 * fragments to a server folder under a chosen permission state. init turns the incoming paths into
 * list beans filled from a local database, plus a trailing empty bean that acts as the add button.
 * The title upload button asks for confirmation. The confirm handler gives each picture a fresh
 * guid and starts one upload, and each CallBack finds its list bean again by that guid. Shared
 * counters of total, successes and failures decide when the progress dialog closes and whether the
 * activity returns the remaining paths and finishes.
 */
package com.garratia.sun.module.index.takePicure;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.sun.custom.UploadPictureDialog;
import com.garratia.sun.module.index.takePicure.model.UploadPictureBean;
import com.garratia.sun.module.index.takePicure.view.UploadPictureListView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

import reconstruction.controller.main.index.take_picture.CompetenceActivity;
import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.database.DBHelper;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.utils.http.UploadFragmentUtil;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.UploadDialog;

/**
 * 上传图片界面
 */
public class UploadPictureActivity extends BaseActivity implements UploadPictureListView.OnImageClickListener,
        DoubleButtonDialog.OnButtonClickListener {

    /**
     * Intent key for the list of picture paths, used both for the incoming pictures and for the
     * paths sent back with RESULT_OK.
     */
    public static final String EXTRA_PICTURE_LIST = "EXTRA_PICTURE_LIST";

    /**
     * Keys for the serializable folder bean, project bean and item id. init reads them, and every
     * upload sends them as fid, orgId and orgitemId.
     */
    public static final String EXTRA_FLODER_BEAN = "EXTRA_FLODER_BEAN";

    public static final String EXTRA_PROJECT_BEAN = "EXTRA_PROJECT_BEAN";

    public static final String EXTRA_ORG_ITEM_ID = "EXTRA_ORG_ITEM_ID";

    public static final String EXTRA_UPLOAD_ARTWORK = "EXTRA_UPLOAD_ARTWORK";

    /**
     * Request codes that onActivityResult uses to tell the large-image viewer's result from the
     * permission screen's result.
     */
    private static final int REQUEST_VIEW_LARGE = 101;

    private static final int REQUEST_COMPETENCE_STATE = 3;

    private floderBean floderBean;

    private ItemBean projectBean;

    private String orgItemId;

    private String orgId;

    /**
     * Database pair used only by getPictureBean to look up the stored details for each path.
     */
    private DBOperator mDBOpterator;

    private DBHelper mDBHelper;

    @ViewInject(R.id.activity_upload_picture_listView)
    private UploadPictureListView mPictureLV;

    @ViewInject(R.id.activity_upload_picture_competenceTV)
    private TextView mCompetenceTV;

    /**
     * Progress dialog. init creates it, so it is replaced each time the list is rebuilt.
     */
    private UploadPictureDialog mUploadDialog;

    // 总共用于共计上传图片数
    private int mTotalUploadNum;

    // 上传成功图片数
    private int mUploadSuccessNum;

    // 权限状态
    private int mCompetenceState = 1;

    // 上传失败图片集合
    private ArrayList<String> mUploadFailureList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture_layout);
        ViewUtils.inject(this);
        setTitle(R.string.upload_picture);

        mDBOpterator = new DBOperator(this);
        mDBHelper = new DBHelper(this);

        // A null or empty list leaves the list view unset and adds no upload button.
        ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_PICTURE_LIST);
        init(list);

        mPictureLV.setOnImageClickListener(this);
    }

    /**
     * 权限点击
     * 
     * @param view
     */
    @OnClick(R.id.activity_upload_picture_competence)
    public void onCompetenceClick(View view) {
        Intent intent = new Intent(this, CompetenceActivity.class);
        // The current state is passed along, and the newly chosen state comes back in
        // onActivityResult under the same key.
        intent.putExtra("EXTRA_COMPETENCE_STATE", mCompetenceState);
        startActivityForResult(intent, REQUEST_COMPETENCE_STATE);
    }

    @Override
    protected void onTitleRightButtonClick(View v) {
        List<UploadPictureBean> pictureBeanList = mPictureLV.getList();
        // This is empty only when no pictures were ever loaded or all were deleted in the viewer;
        // a filled list always ends with the add placeholder.
        if (ListUtils.isEmpty(pictureBeanList)) {
            ToastManager.showShort(getApplicationContext(), "无可上传图片");
            return;
        }
        DoubleButtonDialog dialog = new UploadDialog(this, getString(R.string.upload_image_or_not));
        dialog.setOnButtonClickListener(this);
        dialog.show();
    }

    /**
     * Cancel does nothing here, and no upload starts.
     */
    @Override
    public void onLeftButtonClick(View v) {

    }

    @Override
    public void onRightButtonClick(View view) {
        List<UploadPictureBean> pictureBeanList = mPictureLV.getList();
        // 减去添加按钮
        mTotalUploadNum = ListUtils.getCount(pictureBeanList) - 1;
        // Counters are reset so that a retry after a partial failure counts only the pictures
        // still in the list. For example, 3 pictures plus the placeholder give 4 beans and a total
        // of 3.
        mUploadSuccessNum = 0;
        mUploadFailureList.clear();
        mUploadDialog.setContentMessage(Html.fromHtml(getString(R.string.picture_select_info_upload,
                mUploadSuccessNum, mTotalUploadNum)));
        mUploadDialog.show();
        // The placeholder has no path and is skipped. Every other bean starts one upload, whose
        // result comes back through its own CallBack.
        for (UploadPictureBean bean : pictureBeanList) {
            if (bean != null && !TextUtils.isEmpty(bean.getPath())) {
                uploadEnlargeImage(bean);
            }
        }
    }

    /**
     * 上传
     * 
     * @param bean
     */
    private void uploadEnlargeImage(UploadPictureBean bean) {
        String path = bean.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The guid is stored on the bean and handed to CallBack, which uses it to find this bean
        // again. Each attempt gets a new guid, so a retried picture is matched only to its latest
        // upload.
        String guid = StringUtils.getUUID();
        bean.setGuid(guid);
        String imageName = FileUtils.getFileName(path);
        String membershipNum = SPAgreement.getInstance(this).getMembershipNum();
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", DeviceUtils.getImei(this));
        params.addBodyParameter("state", String.valueOf(mCompetenceState));
        params.addBodyParameter("username", membershipNum);
        params.addBodyParameter("filetype", BitmapUtil.getPhotoType(imageName));
        params.addBodyParameter("filename", imageName);
        long uploadFileSize = FileUtils.getUploadFileSize(path);
        // The fragment count comes from the upload size of the file, and all fragments share the
        // same guid.
        params.addBodyParameter("fragmentCount", String.valueOf(FileUtils.getFragmentCount(uploadFileSize)));
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("fragmentType", "projectFile");
        // floderBean and projectBean are used without a null check, so the intent must carry both
        // extras before any upload.
        params.addBodyParameter("fid", floderBean.getId());
        params.addBodyParameter("orgId", projectBean.getId());
        params.addBodyParameter("orgitemId", orgItemId);
        params.addBodyParameter("desc", bean.getDescription());
        params.addBodyParameter("uploadTime", bean.getTime());
        params.addBodyParameter("someWhere", bean.getAddress());

        UploadFragmentUtil uploadFragmentUtil = UploadFragmentUtil.getInstance(this, 2);
        // The artwork flag is read from HttpAgreement at upload time, not from this activity's
        // extras.
        uploadFragmentUtil.setIsArtwork(HttpAgreement.isArtwork);
        uploadFragmentUtil.requestUploadFragment(guid, params, path, uploadFileSize, new CallBack(guid));
    }

    /**
     * 上传图片监听
     */
    private class CallBack implements UploadFragmentUtil.UploadCallBack {

        /**
         * Identifies which list bean this upload belongs to.
         */
        private String guid;

        public CallBack(String guid) {
            this.guid = guid;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(Object t) {
            // 删除该图
            ArrayList<UploadPictureBean> pictureBeanList = mPictureLV.getList();
            UploadPictureBean pictureBean = getItemBean(guid);
            if (pictureBean != null) {
                // Removing the uploaded bean leaves only failed or pending pictures in the list,
                // so pressing upload again retries just those.
                pictureBeanList.remove(pictureBean);
            }
            mPictureLV.setList(pictureBeanList);

            mUploadSuccessNum++;
            mUploadDialog.setContentMessage(Html.fromHtml(getString(R.string.picture_select_info_upload,
                    mUploadSuccessNum, mTotalUploadNum)));

            // Completion is checked after every result. For example, a total of 3 with 2 successes
            // and 1 failure gives 3 == 2 + 1, so the dialog closes and the failure count is shown.
            if (mTotalUploadNum == mUploadSuccessNum + ListUtils.getCount(mUploadFailureList)) {
                mUploadDialog.dismiss();
                if (mUploadSuccessNum == mTotalUploadNum) {
                    // 上传成功
                    Toast.makeText(UploadPictureActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putStringArrayListExtra(EXTRA_PICTURE_LIST, mPictureLV.getPathList());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(UploadPictureActivity.this,
                            "有" + ListUtils.getCount(mUploadFailureList) + "张图片上传失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure() {
            // A failure only records the path; the bean stays in the list for a later retry.
            failure(guid);
        }

        /**
         * 获取UploadPictureBean
         * 
         * @param guid
         * @return
         */
        private UploadPictureBean getItemBean(String guid) {
            List<UploadPictureBean> pictureBeanList = mPictureLV.getList();
            if (!ListUtils.isEmpty(pictureBeanList)) {
                for (UploadPictureBean itemBean : pictureBeanList) {
                    // Skips null entries and the pathless add placeholder before comparing guids.
                    if (itemBean != null && !TextUtils.isEmpty(itemBean.getPath())) {
                        if (guid.equals(itemBean.getGuid())) {
                            return itemBean;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * 失败后添加失败列表
         * 
         * @param guid
         */
        public void failure(String guid) {
            UploadPictureBean itemBean = getItemBean(guid);
            // A failure is counted only when its bean is still in the list, and its path is added
            // to the failure list.
            if (itemBean != null) {
                String path = itemBean.getPath();
                mUploadFailureList.add(path);
                // This is the same completion test as in onSuccess, so whichever callback arrives
                // last closes the dialog.
                if (mTotalUploadNum == ListUtils.getCount(mUploadFailureList) + mUploadSuccessNum) {
                    mUploadDialog.dismiss();
                    Toast.makeText(UploadPictureActivity.this,
                            String.format("上传失败%d张图片，请检查网络，点击上传按钮重新上传！", ListUtils.getCount(mUploadFailureList)),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 初始化
     * 
     * @param list
     */
    private void init(ArrayList<String> list) {
        Intent intent = getIntent();
        floderBean = (floderBean) intent.getSerializableExtra(EXTRA_FLODER_BEAN);
        projectBean = (ItemBean) intent.getSerializableExtra(EXTRA_PROJECT_BEAN);
        orgItemId = intent.getStringExtra(EXTRA_ORG_ITEM_ID);

        mUploadDialog = new UploadPictureDialog(this, R.style.dialogUpload);

        if (floderBean != null) {
            mPictureLV.setImageTypeName(floderBean.getName());
        }

        // Each path gets a bean with its stored details, then an empty bean is appended as the add
        // button at the end of the list.
        if (!ListUtils.isEmpty(list)) {
            addTitleRightButton(R.string.upload);
            ArrayList<UploadPictureBean> listBean = new ArrayList<UploadPictureBean>(list.size());
            for (String path : list) {
                listBean.add(getPictureBean(path));
            }
            listBean.add(new UploadPictureBean());
            mPictureLV.setList(listBean);
        }
    }

    /**
     * 获取UploadPictureBean
     * 
     * @param path
     * @return
     */
    private UploadPictureBean getPictureBean(String path) {
        UploadPictureBean bean = new UploadPictureBean();
        bean.setPath(path);
        // Looks up the row stored for this path. When there is none, the bean keeps only its path.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = mDBOpterator.seleteSQL(db, path);
        if (cursor != null && cursor.moveToFirst()) {
            // These column positions depend on the layout of the table that DBOperator queries;
            // reordering that table's columns would put the wrong values into the bean.
            bean.setDescription(cursor.getString(5));
            bean.setAddress(cursor.getString(2));
            bean.setTime(cursor.getString(1));
        }
        return bean;
    }

    @Override
    public void onImageClick(ImageView iv, int position) {
        ArrayList<String> list = mPictureLV.getPathList();
        // A position equal to the number of paths is the entry after the last picture, the add
        // placeholder. Clicking it returns the current paths with RESULT_OK and closes this
        // screen.
        if (position == ListUtils.getCount(list)) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PICTURE_LIST, list);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ViewLargeImageActivity.class);
            intent.putExtra("extra_image_path", list);
            intent.putExtra("extra_click_position", position);
            // Deleting is enabled in the viewer, and the kept paths come back under
            // extra_checked_path.
            intent.putExtra("extra_delete_operate", true);
            startActivityForResult(intent, REQUEST_VIEW_LARGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns no data is ignored for both request codes.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_VIEW_LARGE) {
            ArrayList<String> list = data.getStringArrayListExtra("extra_checked_path");
            // Rebuild the list from the paths kept in the large-image viewer. If every picture was
            // deleted there, the list is emptied, as when the screen starts without pictures.
            if (ListUtils.isEmpty(list)) {
                mPictureLV.setList(new ArrayList<UploadPictureBean>());
            }
            // init also re-reads the extras, recreates the upload dialog and rebuilds every bean
            // from the database, so guids set by earlier uploads are dropped.
            init(list);

        } else if (requestCode == REQUEST_COMPETENCE_STATE) {
            // Falls back to state 1, the field's default, when the result carries no state.
            mCompetenceState = data.getIntExtra("EXTRA_COMPETENCE_STATE", 1);
            mCompetenceTV.setText(data.getStringExtra("EXTRA_COMPETENCE_NAME"));
        }
    }

}
