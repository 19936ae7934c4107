/*
 * Shows one work diary entry read-only, built from the diary, category and org-user beans passed
 * in the starting intent. After the views are filled, an uploaded entry has its photo list
 * requested from the server. The same callBack also handles the edit-deadline check that the
 * owner's edit button starts, and a passing check opens the edit screen for a result. An edited
 * entry replaces mDiaryBean and sets isDiaryChanged. That flag decides whether back navigation
 * returns the bean with RESULT_OK or only RESULT_CANCELED.
 */
package reconstruction.controller.main.index.worklog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryPhotoBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;
import reconstruction.utils.DateTool;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.main.index.worklog.WorkLogImageListView;

public class WorkLogInfoActivity extends WorkLogBaseActivity implements WorkLogImageListView.OnItemViewClickListener {
    /**
     * Used when the edit screen is started from callBack, and checked again in onActivityResult to
     * recognise its reply.
     */
    private static final int REQUEST_EDIT_WORKLOG = 1;
    // 工作日类型
    private TextView mDiaryCategoryNameTV;
    // 创建时间
    private TextView mCreateDateTV;
    // 日志内容
    private TextView mDiaryContentTV;
    // 加入工作日志，未加入工作日志
    private TextView mJoinLogStateTV;
    // 上传状态，已上传，未上传
    private TextView mUploadStateTV;
    // 点击编辑按钮
    private View mEditButton;
    // 日志类型
    private DiaryCategoryBean mDiaryCategoryBean;
    // 图片列表
    private WorkLogImageListView mImageListView;
    // 工作日志bean
    private DiaryBean mDiaryBean = null;
    // 是否改变了工作日志信息
    private boolean isDiaryChanged = false;
    // 组织用户
    private OrgUsersBean mOrgUsersBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worklog_info_layout);
        mDiaryCategoryNameTV = (TextView) this.findViewById(R.id.worklog_info_diaryCategory);
        TextView mOrgNameTV = (TextView) this.findViewById(R.id.worklog_info_orgName);
        mCreateDateTV = (TextView) this.findViewById(R.id.worklog_info_createDate);
        mDiaryContentTV = (TextView) this.findViewById(R.id.worklog_info_diaryContent);
        mJoinLogStateTV = (TextView) this.findViewById(R.id.worklog_info_joinLogState);
        mUploadStateTV = (TextView) this.findViewById(R.id.worklog_info_uploadState);
        mImageListView = (WorkLogImageListView) this.findViewById(R.id.worklog_info_listView);
        // 查看模式
        mImageListView.setControllType(3);
        Intent intent = getIntent();
        if (intent != null) {
            // These extra keys have to match the ones the launching screen and the edit screen
            // write; a missing extra gives null here.
            mOrgUsersBean = (OrgUsersBean) intent.getSerializableExtra("extra_org_user_bean");
            mDiaryBean = (DiaryBean) intent.getSerializableExtra("diaryBean");
            mDiaryCategoryBean = (DiaryCategoryBean) intent.getSerializableExtra("diaryCategoryBean");
            mDiaryCategoryNameTV.setText((mDiaryCategoryBean == null) ? null : mDiaryCategoryBean.getName());
            mOrgNameTV.setText((mOrgUsersBean != null) ? mOrgUsersBean.getName() : null);
            // The list is filled from the bean first, so photos already on the bean show before
            // any server reply arrives.
            mImageListView.setList(mDiaryBean);
            setDiaryInfo(false);
        }

        // When the bean is null the list stays visible; it is hidden only when a bean says it has
        // no photos.
        if (mDiaryBean != null && !mDiaryBean.isHasPhoto()) {
            mImageListView.setVisibility(View.GONE);
        }
        this.setTitle(R.string.view_worklog);
        // 当前用户自己的日志可以编辑
        if (Agreement.account.equals(intent.getStringExtra("EXTRA_USER_ACCOUNT"))) {
            mEditButton = addTitleRightImageButton(R.drawable.title_edit_icon);
            mEditButton.setOnClickListener(this);
        }
        mImageListView.setOnItemViewClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁图片集合
        List<DiaryPhotoBean> photoList = mImageListView.getPhotoList();
        if (!ListUtils.isEmpty(photoList)) {
            photoList.clear();
        }
    }

    /**
     * 设置工作日志详细信息
     *
     * @param isFromResult 是否由编辑界面返回，返回时不再请求图片列表
     */
    private void setDiaryInfo(boolean isFromResult) {
        // With a null bean no view is updated and no request is made.
        if (mDiaryBean != null) {
            mDiaryContentTV.setText(mDiaryBean.getDiaryContent());
            mCreateDateTV.setText(mDiaryBean.getTime());
            mDiaryCategoryNameTV.setText(mDiaryCategoryBean.getName());
            // The category name and id are copied into the bean, so the bean later sent to the
            // edit screen or back to the caller carries the current category.
            mDiaryBean.setCategoryName(mDiaryCategoryBean.getName());
            mDiaryBean.setCategoryId(mDiaryCategoryBean.getId());
            // 加入工作日志
            if (mDiaryBean.isJoinLogbook()) {
                mJoinLogStateTV.setSelected(true);
                mJoinLogStateTV.setText(R.string.worklog_join_log);
            } else {
                mJoinLogStateTV.setSelected(false);
                mJoinLogStateTV.setText(R.string.worklog_join_log_not);
            }
            // 是否上传成功
            if (mDiaryBean.isUpload()) {
                mUploadStateTV.setSelected(true);
                mUploadStateTV.setText(R.string.worklog_upload);
            } else {
                mUploadStateTV.setSelected(false);
                mUploadStateTV.setText(R.string.worklog_unUpload);
            }
            // 获取图片集合
            if (!isFromResult && mDiaryBean.isUpload()) {
                // The reply reaches callBack under GET_DIARY_PHOTO_LIST and is parsed by
                // getDiaryPhotoResult.
                DiaryBean.getPhotoList(mHttpUtils, mDiaryBean, callBack);
            } else {
                mImageListView.setList(mDiaryBean);
            }
        }
    }

    @Override
    protected void backToPreviousView() {
        // The title-bar back path sets the result before finishing, the same way the hardware back
        // key does in onKeyDown.
        setResult();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 点击了编辑按钮
        if (mEditButton != null && mEditButton.getId() == v.getId()) {
            // 检查该工作日志是否超过规定时间
            DiaryBean.checkDiaryDeadline(mHttpUtils, callBack, (mOrgUsersBean == null) ? null : mOrgUsersBean.getId(), DateTool.getTime(new Date(mDiaryBean.getDiaryTime()), "yyyy-MM-dd"));
        }
    }

    /**
     * 改变日志，则传递给上一个界面，否则不传
     */
    private void setResult() {
        // Only an entry changed by the edit screen is handed back; the caller then gets the
        // current mDiaryBean under the same "diaryBean" key it was started with.
        if (isDiaryChanged) {
            Intent intent = new Intent();
            intent.putExtra("diaryBean", mDiaryBean);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set on the key-down of back, before super handles the key and the activity
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 改变日志，则传递给上一个界面，否则不传
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从编辑界面返回
        if (data != null && requestCode == REQUEST_EDIT_WORKLOG) {
            isDiaryChanged = true;
            mDiaryBean = (DiaryBean) data.getSerializableExtra("diaryBean");
            // 返回码为2时直接结束当前界面
            if (resultCode == RESULT_DELETE) {
                setResult(resultCode);
                finish();
            } else {
                // Passing true keeps the returned bean's photos and skips a new photo request.
                setDiaryInfo(true);
            }
        }
    }

    /**
     * 本地图片列表中是否有该图片
     *
     * @param photoId 图片id
     * @return 本地存在的图片，不存在时返回null
     */
    private DiaryPhotoBean isPhotoExists(String photoId) {
        // photoId有效、日志不为空且本地图片列表不为空
        if ((!TextUtils.isEmpty(photoId) && mDiaryBean != null) && !ListUtils.isEmpty(mDiaryBean.getPhotoList())) {
            for (DiaryPhotoBean bean : mDiaryBean.getPhotoList()) {
                if (photoId.equals(bean.getId())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 解析工作日志的图片列表
     */
    private void getDiaryPhotoResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Without a "photoList" array the bean and the view are left unchanged.
            JSONArray jsonArray = JSONUtils.getJsonArray(jsonObject, "photoList");
            if (jsonArray != null) {
                ArrayList<DiaryPhotoBean> list = new ArrayList<DiaryPhotoBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        try {
                            // A missing key makes getString or getInt throw, so that one entry is
                            // skipped and the loop goes on with the next.
                            String photoId = object.getString("photoId");
                            // 本地图片列表中是否有该图片
                            DiaryPhotoBean localPhotoBean = isPhotoExists(photoId);
                            if (localPhotoBean != null) {
                                // A photo already on the bean is reused instead of being rebuilt
                                // from the reply, so its local data is kept.
                                list.add(localPhotoBean);
                            } else {
                                String url = object.getString("url");
                                // isExist is read as a flag: 1 gives true, and any other number
                                // gives false.
                                DiaryPhotoBean bean = new DiaryPhotoBean(object.getString("photoId"), object.getInt("isExist") == 1, url, object.getString("name"), object.getString("type"), object.getLong("size"));
                                list.add(bean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (mDiaryBean != null) {
                    // The bean's photo list is replaced by the rebuilt one, in server order, and
                    // then redrawn.
                    mDiaryBean.setPhotoList(list);
                    mImageListView.setList(mDiaryBean);
                }
            }
        }
    }

    /**
     * One callback serves both requests; the inherited requestCode selects which reply is being
     * handled.
     */
    private CallBack<String> callBack = new CallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            super.onSuccess(responseInfo);
            JSONObject jsonObject = JSONUtils.getJsonObject(responseInfo.result);
            switch (requestCode) {
                // 检查日志到期时间
                case DiaryBean.CHECK_CREATEABLE_STATE:
                    // Any parsed reply object allows editing; a reply that parses to null shows
                    // the expired toast instead.
                    if (jsonObject != null) {
                        // 跳转到工作日志编辑界面
                        Intent intent = new Intent(WorkLogInfoActivity.this, WorkLogCreateOrEditActivity.class);
                        intent.putExtra("diaryBean", mDiaryBean);
                        intent.putExtra("diaryCategoryBean", mDiaryCategoryBean);
                        // The edit screen is opened in edit mode with the same four beans this
                        // screen holds, under the same extra keys.
                        intent.putExtra("extra_controll_type", EDIT_WORKLOG);
                        intent.putExtra("extra_org_user_bean", mOrgUsersBean);
                        startActivityForResult(intent, REQUEST_EDIT_WORKLOG);
                    } else {
                        // 工作日志已过期，无法编辑
                        Toast.makeText(WorkLogInfoActivity.this, R.string.worklog_outdate_edit_info, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 获取日志图片列表
                case DiaryBean.GET_DIARY_PHOTO_LIST:
                    getDiaryPhotoResult(jsonObject);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void clickImageIcon(ImageView iv, int position, boolean isAdd, ArrayList<String> list) {
        // 点击的不是添加按钮，查看大图
        if (!isAdd) {
            Intent intent = new Intent(this, ViewLargeImageActivity.class);
            intent.putStringArrayListExtra("extra_image_path", list);
            // The tapped position lets the viewer open at that image within the full path list.
            intent.putExtra("extra_click_position", position);
            startActivity(intent);
        }
    }
}
