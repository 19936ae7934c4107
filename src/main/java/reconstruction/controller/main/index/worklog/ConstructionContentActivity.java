/*
 * Edits the construction-content entries of one work-log category and returns the edited category
 * to the caller. onCreate takes the CCCategoryBean, account, organization id and date from the
 * Intent, and copies each entry's text into cacheList as a snapshot. Editing, saving and uploading
 * are enabled only when that account is the logged-in one. Back, save, upload and delete each open
 * a dialog after recording in mControllType which action asked, so the shared onLeftButtonClick
 * and onRightButtonClick can act on it. Uploads and server deletes report back through
 * WorkLogHttpUtil's onSuccess and onFailure callbacks, which close the screen with RESULT_UPLOAD
 * or RESULT_DELETE, or show a failure toast.
 */
package reconstruction.controller.main.index.worklog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import reconstruction.controller.main.index.worklog.util.WorkLogHttpUtil;
import reconstruction.controller.main.index.worklog.view.ConstructionContentListView;
import reconstruction.model.main.index.worklog.CCBean;
import reconstruction.model.main.index.worklog.CCCategoryBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.DoubleButtonDialog;

/**
 * <p>工长施工内容Activity</p>
 */
public class ConstructionContentActivity extends WorkLogBaseActivity implements DoubleButtonDialog.OnButtonClickListener, WorkLogHttpUtil.OnLoadListener{
  public static final String EXTRA_CCCATEGORYBEAN = "EXTRA_CCCATEGORYBEAN";
  public static final String EXTRA_ORGID = "EXTRA_ORGID";
  public static final String EXTRA_CREATE_CONSTRUCTION = "EXTRA_CREATE_CONSTRUCTION";
  public static final int RESULT_UPLOAD = 3;
	private WorkLogHttpUtil httpUtil;


	private String orgId;
	private String date;
	private String account;
	
	private ConstructionContentListView listView;
	
	private CCCategoryBean mCategoryBean;
	
	private CheckBox mCheckBoxIV;
	private ImageView mSaveIV, mUploadIV;
	private int mControllType;
	/**
	 * Snapshot of each entry's text as first shown; isChanged compares the current list against it
	 * index by index.
	 */
	private List<CharSequence> cacheList = new ArrayList<CharSequence>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_construction_content_layout);
		httpUtil = new WorkLogHttpUtil(this, mHttpUtils);
		
		Intent intent = getIntent();
		mCategoryBean = (CCCategoryBean) intent.getSerializableExtra(EXTRA_CCCATEGORYBEAN);
		account = intent.getStringExtra("EXTRA_USER_ACCOUNT");
		orgId = intent.getStringExtra(EXTRA_ORGID);
		date = intent.getStringExtra("extra_create_date");
		if (mCategoryBean != null) {
			// The date from the Intent overwrites the bean's create time, so the returned bean
			// carries the date this screen was opened with.
			mCategoryBean.setCreateTime(date);
		}
		
		listView = (ConstructionContentListView) findViewById(R.id.activity_construction_content_listView);
		mCheckBoxIV = (CheckBox) findViewById(R.id.activity_construction_content_checkbox);
		
		Button mDeleteBtn = (Button) findViewById(R.id.activity_construction_content_deleteButton);
		
		
		// With no category the list is empty and the join box starts checked; isChanged then
		// reports no change.
		if (mCategoryBean == null) {
			mCheckBoxIV.setChecked(true);
			listView.setList(null);
		} else {
			mCheckBoxIV.setChecked(mCategoryBean.isJoinDiaryRecord());
			
			List<CCBean> ccList = mCategoryBean.getCCItemList();
			listView.setList(ccList);
			if (!ListUtils.isEmpty(ccList)) {
				for (CCBean bean : ccList) {
					cacheList.add(bean.getContent());
				}
			}
		}
		
        setTitle(R.string.construction_content);
        // Only the logged-in account may edit. Any other account gets no upload or save buttons, a
        // join box that can't be clicked and a list that can't be changed.
        boolean isControllAble = Agreement.account.equals(account);
        if (isControllAble) {
        	
            // The returned images follow the order of the drawable array, so index 0 is upload and
            // index 1 is save; the ids set below let onClick tell them apart.
            ImageView[] ivsImageViews = addTitleRightImageButtons(new int[]{R.drawable.title_upload_icon, R.drawable.title_save_icon}, 0);
            mUploadIV = ivsImageViews[0];
            mSaveIV = ivsImageViews[1];
            mSaveIV.setId(R.id.title_save_id);
            mUploadIV.setId(R.id.title_upload_id);
            
            mUploadIV.setOnClickListener(this);
            mSaveIV.setOnClickListener(this);
            
        } else {
           
            mCheckBoxIV.setClickable(false);
        
        }
        listView.setIsControllable(isControllAble);
        
        // A missing extra counts as creating new content, so the delete button appears only for
        // existing content opened by its owner.
        if (intent.getBooleanExtra(EXTRA_CREATE_CONSTRUCTION, true) || !isControllAble) {
        	mDeleteBtn.setVisibility(View.GONE);
        } else {
        	mDeleteBtn.setVisibility(View.VISIBLE);
        }
        setTitleCenter();
        httpUtil.setOnLoadListener(this);
        mDeleteBtn.setOnClickListener(this);
	}
	
	@Override
	protected void backToPreviousView() {
		if (!isChanged()) {
			finish();
		} else {
			mControllType = CONTROLL_TYPE_BACK; //表示返回时展示的弹窗是有保存和不保存的弹窗
			showBackDialog(this);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (mCategoryBean == null) {
			ToastManager.showShort(this, "施工内容为空，请重新加载！");
			return;
		}
		if (mUploadIV != null && view.getId() == mUploadIV.getId()) {
			if (!HttpAgreement.isConnect(this)) {
				ToastManager.showShort(this, R.string.network_link_unavailable);
				return;
			}
			//判断是否跟缓存数据是否有区别 
			boolean isChanged = isChanged();
			
			// Only a local diary that is unchanged and was never marked edited is turned away; all
			// other diaries go on to the upload dialog.
			if (mCategoryBean.isLocalDiary() && !isChanged && !mCategoryBean.isEdit()) {
				ToastManager.showShort(this, R.string.worklog_unNeed_upload_hint);
				return;
			}
			
			mControllType = CONTROLL_TYPE_UPLOAD;  //11为点击上传按钮弹出的弹窗
			showUploadDialog(mCheckBoxIV.isChecked(), this);
			return;
		} else if (mSaveIV != null && view.getId() == mSaveIV.getId()) {
			clickSaveButton();
			return;
		} else if (view.getId() == R.id.activity_construction_content_deleteButton) {
			mControllType = CONTROLL_TYPE_DELETE_DIARY; //12表示点击删除按钮时的弹窗
			showDeleteDialog(this);
			return;
		}
	}
	
	private void showUploadHint(boolean isSuccess) {
		ToastManager.showShort(this, isSuccess ? R.string.worklog_upload_success : R.string.worklog_upload_failure);
	}

	private void clickSaveButton() {
		if (!isChanged()) {
			ToastManager.showShort(this, R.string.worklog_unNeed_save_hint);
			return;
		}
		mControllType = CONTROLL_TYPE_SAVE; //10表示点击保存按钮时的弹窗
		showSaveDialog(mCheckBoxIV.isChecked(), this);
	}
	

	/**
	 * Returns the possibly edited bean with RESULT_UPLOAD when it was uploaded, otherwise with
	 * RESULT_OK, and closes the screen.
	 */
	public void setResult(boolean isUpload) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CCCATEGORYBEAN, mCategoryBean);
		setResult(isUpload ? RESULT_UPLOAD : RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 对比施工内容与缓存相比是否有变化
	 * @return
	 */
	private boolean isChanged() {
		boolean isChanged = false;
		// Besides giving an answer, this method writes the changes into mCategoryBean, so back,
		// save and upload all update the bean through it. Without a snapshot, nothing counts as
		// changed.
		if (mCategoryBean == null || ListUtils.isEmpty(cacheList)) {
			return false;
		}
		boolean isJoinRecord = mCheckBoxIV.isChecked();
		// A toggled join box alone counts as a change. It returns before the entries are compared,
		// so the edit time and entry list are not updated on this path.
		if (mCategoryBean.isJoinDiaryRecord() != isJoinRecord) {
			mCategoryBean.setIsEdit(true);
			mCategoryBean.setIsJoinDiaryRecord(isJoinRecord);
			return true;
		}
		List<CCBean> list = listView.getList();
		for (int i = 0; i < list.size(); i++) {
			CharSequence content = list.get(i).getContent();
			CharSequence cachedContent = cacheList.get(i);
			
			// Empty and null count as equal: "" against a cached null is unchanged, while "abc"
			// against "abd" is a change and stops the loop.
			if (TextUtils.isEmpty(content)) {
				if (!TextUtils.isEmpty(cachedContent)) {
					isChanged = true;
					break;
				}
			} else if (!content.equals(cachedContent)) {
				isChanged = true;
				break;
			}
		}
		if (isChanged) {
			mCategoryBean.setIsEdit(true);
			mCategoryBean.setLastEditTime(new Date().getTime()); //记录更改时间，用户区分哪份为最新的
			mCategoryBean.setcCItemList(list);
		}
		return isChanged;
	}
	
	
	@Override
	public void onLeftButtonClick(View view) {
		
		// Only the back dialog's left button acts here, closing without a result; the other
		// dialogs' left buttons do nothing in this method.
		if (mControllType == CONTROLL_TYPE_BACK) { //表示返回时展示的弹窗是有保存和不保存的弹窗,点击不保存按钮
			finish();
		}
		
	}
	@Override
	public void onRightButtonClick(View view) {
		switch (mControllType) {
		case CONTROLL_TYPE_UPLOAD:  //点击上传之后
			try {
				
				// Sends the current entries and join flag; the outcome comes back through
				// onSuccess or onFailure as ADD_CONSTRUCTION_CONTENT.
				httpUtil.addOrEditCC(account, orgId, date, mCategoryBean.getLastEditTime(), mCheckBoxIV.isChecked(), mCategoryBean.getCCItemList(), true);
			} catch (JSONException e) {
				showUploadHint(false);
				e.printStackTrace();
			}
			break;
		case CONTROLL_TYPE_BACK: //返回按钮
		case CONTROLL_TYPE_SAVE:  //点击保存按钮,首页默认显示未上传
			// Back and save share this branch. The bean already holds the changes written by
			// isChanged, so it is returned as a local save with RESULT_OK.
			setResult(false);
			break;
			
		case CONTROLL_TYPE_DELETE_DIARY:  //点击删除按钮,删除
			// A local diary needs no server call. A network diary is deleted by the content id of
			// its first entry and needs a connection.
			if (mCategoryBean.isLocalDiary()) {
				deleteDiarySuccess();
			} else {
				if (HttpAgreement.isConnect(this)) {
					httpUtil.deleteConstruction(mCategoryBean.getCCItemList().get(0).getContentId());
				} else {
					ToastManager.showShort(this, "该日记为网络日记，请联网删除");
				}
			}
			break;
		}
		
	}
	
	private void deleteDiarySuccess() {
		ToastManager.showShort(this, R.string.worklog_delete_success);
		setResult(RESULT_DELETE, new Intent()); //2表示已删除
		finish();
	}

	@Override
	public void onSuccess(Message msg, boolean isCache) {
		switch (msg.what) {
		case WorkLogHttpUtil.ADD_CONSTRUCTION_CONTENT: //上传施工内容
			// Clearing the edit flag means the bean returned with RESULT_UPLOAD is no longer
			// marked as edited.
			mCategoryBean.setIsEdit(false);
			showUploadHint(true);
			setResult(true);
			break;
		case WorkLogHttpUtil.DELETE_CONSTRUCTION_CONTENT: //删除施工内容
			deleteDiarySuccess();
			break;
		}
	}

	@Override
	public void onFailure(Message msg) {
		switch (msg.what) {
		case WorkLogHttpUtil.ADD_CONSTRUCTION_CONTENT: //上传施工内容
			// On failure the screen stays open with the edits kept, so the user can upload again.
			showUploadHint(false);
			break;
		case WorkLogHttpUtil.DELETE_CONSTRUCTION_CONTENT: //删除施工内容
			ToastManager.showShort(this, R.string.worklog_delete_failure);
			break;
		}
	}

}
