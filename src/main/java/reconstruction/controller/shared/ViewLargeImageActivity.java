/*
 * Shows a list of image paths full-screen in a swipeable pager, opening at the position passed in
 * the launching intent, with a "current/total" title. In check mode a checkbox marks the shown
 * image as selected, up to a maximum count, and the title button shows how many are selected. In
 * delete mode a title button removes the shown image, deleting its local copy or cached download.
 * onPageSelected keeps mCurrentIndex, the title and the checkbox in step with the pager, and
 * setResult returns the selected or remaining paths under EXTRA_CHECKED_PATH and finishes. The two
 * modes exclude each other: the delete flag is only read when check mode is off.
 */
package reconstruction.controller.shared;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.garratia.sun.R;

import java.util.ArrayList;

import reconstruction.utils.CacheTool;
import reconstruction.utils.FileUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.view.ViewLargeImageViewPager;

public class ViewLargeImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewLargeImageViewPager mViewPager;
	/**
	 * Paths shown by the pager, read from EXTRA_IMAGE_PATH; in delete mode entries are removed
	 * from this list in place and the pager is reloaded from it.
	 */
	private ArrayList<String> mPathList;
	/**
	 * Index of the page on screen: starts at EXTRA_CLICK_POSITION, follows onPageSelected, and
	 * drives the title, the checkbox state and which path is deleted.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Paths selected in check mode; stays null until the intent supplies a list or the first
	 * checkbox click creates one, and is what setResult returns.
	 */
	ArrayList<String> mCheckedPathList = null;
	/** 选择状态 */
	public static final String EXTRA_CHECK_STATE = "extra_check_state";
	
	/**
	 * 表示点击的位置
	 */
	public static final String EXTRA_CLICK_POSITION = "extra_click_position";
	/**
	 * 显示图片数据
	 */
	public static final String EXTRA_IMAGE_PATH = "extra_image_path";
	/**
	 * 返回已选择的图片
	 */
	public static final String EXTRA_CHECKED_PATH = "extra_checked_path";
	
	/**
	 * 最多可选择的图片的数量
	 */
	public static final String EXTRA_MAX_SELECT_NUM = "EXTRA_MAX_SELECT_NUM";
	/**
	 * 最多可选择的图片个数，默认为9
	 */
	private int mMaxValue;
	/**
	 * 是否可删除
	 */
	public static final String EXTRA_DELETE_OPERATE = "extra_delete_operate";
	/**
	 * 记录删除的位置
	 */
	public static final String EXTRA_DELETE_POSITION= "extra_delete_position";

	/**
	 * 图片选图片使用
	 */
	private CheckBox mCheckStateCB;
	/**
	 * Delete mode; only read from the intent when check mode is off.
	 */
	private boolean isCanDelete = false;
	private boolean isCanCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_large_image_layout);

		Intent intent = getIntent();
		mCurrentIndex = intent.getIntExtra(EXTRA_CLICK_POSITION,0);
		mPathList = intent.getStringArrayListExtra(EXTRA_IMAGE_PATH);

		isCanCheck = intent.getBooleanExtra(EXTRA_CHECK_STATE, false);
		
		// Defaults to 9; Integer.MAX_VALUE counts as unlimited and switches the right button to a
		// label without a count.
		mMaxValue = intent.getIntExtra(EXTRA_MAX_SELECT_NUM,9);

		// Runs before the pager exists and only needs mCurrentIndex and mPathList, e.g. position 2
		// of 5 paths gives "3/5".
		setTitle();
		
		
		if (isCanCheck) {
			mCheckStateCB = (CheckBox) findViewById(R.id.view_large_image_checkState);
			mCheckStateCB.setVisibility(View.VISIBLE);
			// The activity's own onClick handles the checkbox by its view id.
			mCheckStateCB.setOnClickListener(this);
			
			mCheckedPathList = intent.getStringArrayListExtra(EXTRA_CHECKED_PATH);
			
			updateRightButton();
			setTitleCenter();
		} else {
			isCanDelete = intent.getBooleanExtra(EXTRA_DELETE_OPERATE, false);
			if (isCanDelete) {
				ImageView mDeleteButton = addTitleRightImageButton(R.drawable.title_delete_icon);
				mDeleteButton.setOnClickListener(this);
				setTitleCenter();
			}
		}
		
		
		mViewPager = (ViewLargeImageViewPager) findViewById(R.id.view_large_image_viewPager);
		mViewPager.setOnPageChangeListener(this);
		// Paths are set before setCurrentItem so that the requested page exists to move to.
		mViewPager.setPaths(mPathList);
		// 设置滑动到指定页
		mViewPager.setCurrentItem(mCurrentIndex);
		
		// Syncs the checkbox with the image on the starting page.
		isPictureChecked();
		
	}

	private void updateRightButton() {
		// Label is the plain confirm text when the count is unlimited; otherwise it is formatted
		// with the number selected, e.g. 3 selected paths give a count of 3.
		addTitleRightButton(mMaxValue ==  Integer.MAX_VALUE ? getString(R.string.determine) : getString(R.string.determine_number_unlimt, ListUtils.getCount(mCheckedPathList)));
	}

	/**
	 * 更新标题栏信息
	 */
	public void setTitle() {
		setTitle((mCurrentIndex + 1) + "/" + ListUtils.getCount(mPathList));
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		//更新标题或图片选择框状态
		mCurrentIndex = index;
		isPictureChecked();
		setTitle();
	}
	
	/**
	 * 表该图片是否已被选
	 * @return true为被选中，反之没有被选中
	 */
	private boolean isPictureChecked(){
		// Touches the checkbox only in check mode with a non-empty selection; it is ticked when
		// the selection holds the shown page's path.
		if (!ListUtils.isEmpty(mCheckedPathList) && isCanCheck) {
			mCheckStateCB.setChecked(mCheckedPathList.contains(mViewPager.getItem(mCurrentIndex)));
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void backToPreviousView() {
		// In delete mode, back returns the remaining paths through setResult rather than simply
		// closing.
		if (isCanDelete) {
			mCheckedPathList = mPathList;
			this.setResult(true);
		} else {
			super.backToPreviousView();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_large_image_checkState:
			// Created on first use so a launch without EXTRA_CHECKED_PATH can still select.
			if (mCheckedPathList == null) {
				mCheckedPathList = new ArrayList<String>();
			}
			String currentImagePath = mViewPager.getItem(mCurrentIndex);
			// Toggles membership of the shown path: selected paths are removed, others are added.
			if (mCheckedPathList.contains(currentImagePath)) {
				mCheckedPathList.remove(currentImagePath);
			} else if (!mCheckedPathList.contains(currentImagePath)) {
				// At the limit, e.g. 9 of 9 selected, the add is refused: a toast shows, the box's
				// own tick is undone, and the label is left unchanged.
				if (mCheckedPathList.size() == mMaxValue) {// 达到最大值
					Toast.makeText(this, R.string.upload_pictures_reached_upper_limit, Toast.LENGTH_SHORT).show();
					((android.widget.CheckBox)v).setChecked(false);
					return;
				}
				mCheckedPathList.add(currentImagePath);
			}
			updateRightButton();
			break;
		}
		
	}
	
	/**
	 * 返回选择项
	 */
	private void setResult(boolean isClickBack) {
		// Packs mCheckedPathList under EXTRA_CHECKED_PATH with RESULT_OK and finishes; a null list
		// is passed as it is.
		Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_CHECKED_PATH, mCheckedPathList);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onTitleRightButtonClick(View buttonView) {
		super.onTitleRightButtonClick(buttonView);
		// In delete mode the title button is the delete icon added in onCreate.
		if (isCanDelete) {
			String showPath = mPathList.get(mCurrentIndex);
			if (!TextUtils.isEmpty(showPath)) {
				// A copy under the work-log picture path is deleted from disk, an "http:" path has
				// its cached download removed, and any other path only leaves the list.
				if (showPath.contains(CacheTool.getWorkLogPicCopyPath(""))) {
					FileUtils.delete(showPath);
				} else if(showPath.startsWith("http:")){
					BitmapUtil.getInstance(this).deleteCacheFileFromUrl(showPath);
				}
				// Removes by index; mCurrentIndex itself is not changed here.
				mPathList.remove(mCurrentIndex);
				mViewPager.setPaths(mPathList);
				// Removing the last image ends the screen with a null path list as the result.
				if (ListUtils.isEmpty(mPathList)) {
					mCheckedPathList = null;
					setResult(false);
				} else {
					setTitle();
				}
			}
		} else {
			// In check mode the title button confirms the selection and returns it.
			setResult(false);
		}
	}
}
