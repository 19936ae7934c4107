/*
 * Lets the user pick up to a maximum number of device images, grouped into folders, with a camera
 * tile, a preview screen and a clarity choice, and returns the chosen paths as the activity
 * result. onCreate reads any preselected paths and the limit from the intent, shows a progress
 * dialog and runs one scan on a single-thread executor. The scan fills mFolderList (the app's own
 * camera folder first, then one entry per parent directory) and posts to mHandler, which fills the
 * grid and hides the dialog; hiding it shuts the executor down. Every selection change from
 * checkboxes, preview or camera goes through updateSelectNum, which refreshes the title button and
 * bottom bar, while the static HttpAgreement.isArtwork flag holds the clarity choice.
 */
package reconstruction.controller.shared;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import reconstruction.utils.CacheTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.view.BottomMenuView;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.TakePictureFolderListView;
import reconstruction.view.TakePictureGridView;

/**
 * 图片选择界面,主要用于选择图片
 * 
 */
public class TakePictureActivity extends BaseActivity implements
		TakePictureGridView.OnItemClickListener, BottomMenuView.OnMenuItemClickListener {
	
	/**
	 * Request code for the camera capture; its result goes to takePicturesResult.
	 */
	public static final int REQUEST_CAMERE = 2;
	/**
	 * Request code for the preview screen, whose result carries the updated checked paths.
	 */
	private static final int REQUEST_VIEW_IMAGE = 1;
	/**
	 * Same key is read for incoming preselected paths and written for the returned selection.
	 */
	public static final String EXTRA_SELECT_PICTURE_PATH = "extra_select_picture_path";
	/**
	 * 传进图片最多数量参数
	 */
	public static final String EXTRA_MAX_SELECT_PICTURE_NUM = "EXTRA_MAX_SELECT_PICTURE_NUM";
	/**
	 * 图片选择GridView View
	 */
	private TakePictureGridView mTakePictureGV;
	/**
	 * 标题栏右键
	 */
	private TextView mTitleRightTV;
	/**
	 * 图片选择最大数量
	 */
	private int mMaxValue;
	/**
	 * 保存已经选中图片的路径
	 */
	private ArrayList<String> mSelectPicturePathList;
	
	public static final String EXTRA_DELETE_POSITION_POSITION = "EXTRA_DELETE_POSITION_POSITION";
	/**
	 * 清晰度选择
	 */
	private TextView mClaritySelectTV;
	/**
	 * 下边的界面
	 */
	private View mBottomButtonlayout;
	/**
	 * 拍照的保存文件
	 */
	private File mCameraSaveFile;
	/**
	 * 文件夹选择界面
	 */
	private PopupWindow mFolderPW;
	/**
	 * 所有文件夹分类路径
	 */
	private ArrayList<Map.Entry<String, ArrayList<String>>> mFolderList = new ArrayList<Map.Entry<String, ArrayList<String>>>();
	/**
	 * 文件夹选择视图
	 */
	private TextView mFolderSelectTV;
	/**
	 * 进度条对话框
	 */
	private CustomProgressDialog mProgressDialog;
	/**
	 * 预览按钮
	 */
	private TextView mPreviewTV;

	/**
	 * Set and cleared by the window attach callbacks; the folder popup is only shown while the
	 * window is attached.
	 */
	private boolean isAttachToWindow = false;

	/**
	 * Runs the single image scan; shut down when the progress dialog is dismissed and again in
	 * onDestroy.
	 */
	private ExecutorService mExecutorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_picture_layout);
		setTitle(R.string.select_pictures);
		// Every opening starts in standard definition, whatever the previous screen chose.
		HttpAgreement.isArtwork = false;
		mProgressDialog = DialogUtils.getProgressDialog(
				TakePictureActivity.this, getString(R.string.being_load),
				true, false);
		mProgressDialog.setOnDismissListener(onDismissListener);
		// A failure to show the dialog is printed and the screen still loads.
		try {
			mProgressDialog.show();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		mTakePictureGV = (TakePictureGridView) findViewById(R.id.take_picture_gridView);
		mBottomButtonlayout = findViewById(R.id.take_picture_clarityLayout);
		
		mClaritySelectTV = (TextView) findViewById(R.id.take_picture_claritySelectButton);
		mFolderSelectTV = (TextView) findViewById(R.id.take_picture_folderSelectButton);
		mPreviewTV = (TextView) findViewById(R.id.take_picture_previewButton);
		Intent intent = getIntent();
		if (intent != null) {
			mSelectPicturePathList = intent
					.getStringArrayListExtra(EXTRA_SELECT_PICTURE_PATH);
			// With no extra the limit is 9; a null intent leaves mMaxValue at 0 and no
			// preselection.
			mMaxValue = intent.getIntExtra(EXTRA_MAX_SELECT_PICTURE_NUM,
					9);
			mTakePictureGV.setSelectPicturePathList(mSelectPicturePathList);
		} 

		mTakePictureGV.setMaxValue(mMaxValue);
		// This first call creates mTitleRightTV through addTitleRightButton, so it must run before
		// its listener is set below.
		updateSelectNum(ListUtils.getCount(mSelectPicturePathList));
		setTitleCenter();
		mExecutorService = Executors.newSingleThreadExecutor();
		// The scan runs off the UI thread; ListFile's leading empty string is skipped by
		// initAllImg.
		mExecutorService.execute(new Runnable() {//初始化获取全部图片数据

			@Override
			public void run() {
				initAllImg(ListUtils.toStringList(ListFile()));
			}
		});
		mTakePictureGV.setOnItemClickListener(this);
		mTitleRightTV.setOnClickListener(this);
		mFolderSelectTV.setOnClickListener(this);
	}
	
	/**
	 * Builds the folder groups: the app gallery entry goes in first at index 0, then each path is
	 * filed under the last segment of its parent directory, so two directories with the same last
	 * name share one entry. Example: /sdcard/Pictures/Screenshots/a.png goes under "Screenshots";
	 * any parent ending in /DCIM/Camera gets a fixed camera label instead.
	 */
	private void initAllImg(ArrayList<String> picturePathList) {
		getLocalBozhanGallery();
		for (String localPath : picturePathList) {
			// Skips the empty first element ListFile always adds.
			if (localPath.length()==0) {//防止空字符串的存储
				continue;
			}
			File localFile = new File(localPath);
			String parentPath = localFile.getParent();
			if (!TextUtils.isEmpty(parentPath)) {
				// A parent with no separator keeps its full text as the key.
				if (parentPath.contains(File.separator)) {
					if (parentPath.endsWith("/DCIM/Camera")) {
						parentPath = "照相机";
					} else {
						parentPath = parentPath.substring(parentPath
								.lastIndexOf(File.separatorChar) + 1);
					}
				}

				// Locked because onDestroy clears this list on the UI thread while the scan may
				// still be running.
				synchronized (mFolderList) {
				Map.Entry<String, ArrayList<String>> tempEntry = null;
				// Linear search by key; entries keep the order in which their folder was first
				// met.
				for (Map.Entry<String, ArrayList<String>> entry : mFolderList) {
					if (entry != null && entry.getKey().equals(parentPath)) {
						tempEntry = entry;
						break;
					}
				}
				if (tempEntry == null) {
					ArrayList<String> pictureList = new ArrayList<String>();
					pictureList.add(localPath);
					tempEntry = new AbstractMap.SimpleEntry<String, ArrayList<String>>(
							parentPath, pictureList);
					mFolderList.add(tempEntry);
				} else {
					tempEntry.getValue().add(localPath);
				}
				}
			}
		}
		// The message carries the app gallery name, which the handler only uses as the folder
		// button text.
		mHandler.sendMessage(mHandler.obtainMessage(0,
				getString(R.string.app_gallery))); // 取消对话框 更新界面
	}

	/**
	 * Runs on the thread that created the activity. A non-empty name makes the grid show entry 0,
	 * the app gallery with its camera tile; hiding the dialog then fires onDismissListener.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rootName = (String) msg.obj;
			if (!TextUtils.isEmpty(rootName)) {
				mTakePictureGV.setPath(mFolderList.get(0).getValue());
				mFolderSelectTV.setText(rootName);
			}
			DialogUtils.hideDialog(mProgressDialog);
		};
	};
	/**
	 * 进度条对话框监听
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Once the scan reports back the worker is no longer needed; dismissing earlier
			// interrupts it.
			destoryExectorService();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryExectorService();
		// shutdownNow does not stop the scan loop, so the worker may still be adding entries here.
		synchronized (mFolderList) {
			ListUtils.clearList(mFolderList);
		}
		ListUtils.clearList(mSelectPicturePathList);
	}

	private void destoryExectorService() {
		// Both the dialog dismissal and onDestroy call this, so it only shuts down a live
		// executor.
		if (!mExecutorService.isShutdown()) {
			mExecutorService.shutdownNow();
		}
	}

	/**
	 * 拍摄图片的位置放到列表中的第一个
	 */
	private void getLocalBozhanGallery() {
		// Lists the app's camera directory, drops the .nomedia marker, and sorts paths in reverse
		// natural order, e.g. IMG_2.jpg before IMG_1.jpg.
		File file = new File(CacheTool.getCameraPictureStringPath());
		File[] files = file.listFiles();
		ArrayList<File> cameraFiles = new ArrayList<File>();
		if (files != null) {
			for (File file2 : files) {
				cameraFiles.add(file2);
			}
		}
		File hideFile = new File(CacheTool.getCameraPictureStringPath()
				+ ".nomedia");
		if (cameraFiles.contains(hideFile)) {
			cameraFiles.remove(hideFile);
		}
		Collections.sort(cameraFiles);
		Collections.reverse(cameraFiles);

		ArrayList<String> bozhanPicList = new ArrayList<String>();
		// The empty first path is the camera tile; onItemClick treats an empty path at position 0
		// as "take a picture".
		bozhanPicList.add("");
		for (File cameraFile : cameraFiles) {
			bozhanPicList.add(cameraFile.getPath());
		}
		synchronized (mFolderList) {
			// Inserted at index 0 so the handler and the folder list always show it first.
			mFolderList.add(0, new AbstractMap.SimpleEntry<String, ArrayList<String>>(
					getString(R.string.app_gallery), bozhanPicList));
		}
	}

	/**
	 * 更新选择数量显示
	 * 
	 * @param num 数量
	 */
	private void updateSelectNum(int num) {
		String content = null;
		// Integer.MAX_VALUE means no limit and shows only the count; otherwise count and limit,
		// e.g. 3 and 9.
		if (mMaxValue == Integer.MAX_VALUE) {
			content = getString(R.string.determine_number_unlimt, num);
		} else {
			content = String.format(
					getString(R.string.determine_number), num,
					mMaxValue);
		}
		// Only the first call creates the button; later calls just change its text.
		if (mTitleRightTV == null) {
			mTitleRightTV = addTitleRightButton(content);
		} else {
			mTitleRightTV.setText(content);
		}
		// Bottom bar state depends on the same selection, so it is refreshed with every count
		// change.
		updateClarityState();
	}

	/**
	 * 获取手机中所有图片的路径，首位为空字符串
	 * 
	 * @return 图片路径数组
	 */
	private String[] ListFile() {
		List<HashMap<String, String>> fileList = BitmapUtil
				.getPhoneAllImages(this);
		// One slot longer than the image list, with "" at index 0; five images give six elements.
		String[] Path = new String[fileList.size() + 1];
		Path[0] = "";
		for (int i = 0; i < fileList.size(); i++) {
			// Each image record's "data" value is its file path.
			Path[i + 1] = fileList.get(i).get("data");// 将图片路径放到数组中;

		}

		return Path;
	}

	private void showClarityMenu() {
		// Item 0 is standard definition and item 1 the original with the selection's total size;
		// clicks arrive in onClick(View, int).
		BottomMenuView mMenuView = new BottomMenuView(TakePictureActivity.this,
				new String[] { getString(R.string.standard_definition),
						getString(R.string.artwork_num, getSelectPictureSize()) });
		mMenuView.setOnMenuItemClickListener(this);
		// 显示窗口
		mMenuView.showAtLocation(mBottomButtonlayout, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * 获取选中图片的总大小
	 * 
	 * @return 格式化后的大小
	 */
	private String getSelectPictureSize() {
		long imageSize = 0;
		// Sums the file size of each selected path before formatting.
		for (String path : mTakePictureGV.getSelectPicturePathList()) {
			imageSize += FileUtils.getFileSize(path);
		}
		return FileUtils.formetFileSize(imageSize);
	}

	@Override
	protected void backToPreviousView() {
		// Clears the grid's paths before closing.
		mTakePictureGV.setPath(new ArrayList<String>());// 恢复路径到默认显示初始状态
		finish();
	}

	@Override
	protected void onTitleRightButtonClick(View view) {
		// The field mirrors the grid's list, as each selection handler reassigns it, so an empty
		// field means nothing is checked.
		if(ListUtils.isEmpty(mSelectPicturePathList)){
			Toast.makeText(this, R.string.please_select_pictures, Toast.LENGTH_SHORT).show();
		}else{
			setResult(mTakePictureGV.getSelectPicturePathList());
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.take_picture_folderSelectButton:
			// showAtLocation needs an attached window, so taps before attachment do nothing.
			if (isAttachToWindow) {
				show_photo_folder_popwindow();
			}
			break;
		case R.id.take_picture_claritySelectButton:
			showClarityMenu();
			break;
		case R.id.take_picture_previewButton:// 预览
			// Previews only the checked images, starting at the first, with the limit equal to
			// their count.
			viewLargeImage(0, mTakePictureGV.getSelectPicturePathList(),
					ListUtils.getCount(mTakePictureGV.getSelectPicturePathList()));
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachToWindow = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachToWindow = false;
	}

	// 设置listview弹出框的位置
	public void show_photo_folder_popwindow() {
		// The popup is capped at two thirds of the screen height. Example: a 1920 screen gives
		// 1280, so a 1500-pixel list is shown 1280 tall at the bottom bar's y minus 1280, sitting
		// just above the bar.
		int ScreenHei = DeviceUtils.getDeviceHei(this);
		int[] location = new int[2];
		mBottomButtonlayout.getLocationOnScreen(location);
		int height = 0;
		// Built once from mFolderList on first open; later opens reuse it and only remeasure its
		// height.
		if (mFolderPW == null) {
			TakePictureFolderListView mFolderPhotoLV = new TakePictureFolderListView(
					this);
			// 设置PopupWindow的数据
			mFolderPhotoLV.setData(mFolderList);
			height = getListViewTotalHeight(mFolderPhotoLV);
			mFolderPW = null;
			if (height > ((ScreenHei * 2) / 3)) {
				mFolderPW = new PopupWindow(mFolderPhotoLV, LayoutParams.MATCH_PARENT,
						(ScreenHei * 2) / 3);
			} else {
				mFolderPW = new PopupWindow(mFolderPhotoLV,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			mFolderPW.setOutsideTouchable(true);
			mFolderPW.setFocusable(true);
			mFolderPW.setTouchable(true);
			mFolderPW.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mFolderPhotoLV.setOnItemClickListener(new MyOnItemClickListener(
					mFolderPW));
		} else {
			// The content view is the folder list set at creation, so it is measured again here.
			height = getListViewTotalHeight((ListView) mFolderPW
					.getContentView());
		}
		mFolderPW.setFocusable(true);

		// The popup is placed relative to the bottom bar, so it is shown only while that bar is
		// visible.
		if (mBottomButtonlayout != null
				&& mBottomButtonlayout.getVisibility() == View.VISIBLE) {

			if (height > ((ScreenHei * 2) / 3)) {
				mFolderPW.showAtLocation(mBottomButtonlayout, Gravity.NO_GRAVITY, location[0],
						location[1] - (ScreenHei * 2) / 3);
			} else {
				mFolderPW.showAtLocation(mBottomButtonlayout, Gravity.NO_GRAVITY, location[0],
						location[1] - height);
			}

		}
	}

	/**
	 * 测量ListView 的总高度
	 * 
	 * @param list
	 * @return hei
	 */
	public int getListViewTotalHeight(ListView list) {

		// Inflates and measures every row with unspecified size and sums their heights; a missing
		// adapter or no rows gives 0.
		ListAdapter myAdapter = list.getAdapter();
		int totalHeight = 0;
		if (myAdapter != null) {
			for (int i = 0; i < myAdapter.getCount(); i++) {
				View mView = myAdapter.getView(i, null, list);
				mView.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
			}
		}
		return totalHeight;
	}

	/**
	 * 为文件夹列表添加事件
	 * 
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The popup to close once a folder is picked.
		 */
		private PopupWindow mPopupWindow;

		public MyOnItemClickListener(PopupWindow mPopupWindow) {
			super();
			this.mPopupWindow = mPopupWindow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			TakePictureFolderListView folderListView = (TakePictureFolderListView) parent;
			Map.Entry<String, ArrayList<String>> tempEntry = folderListView
					.getItem(position);
			if (tempEntry != null) {
				// Selection is reapplied before setPath so checked images in the new folder show
				// as checked.
				folderListView.setLastSelectIndex(position);
				mFolderSelectTV.setText(tempEntry.getKey());
				// 更新图片grid
				mTakePictureGV.setSelectPicturePathList(mSelectPicturePathList);
				mTakePictureGV.setPath(tempEntry.getValue());
			}
		}
	}

	/**
	 * 设置结果，关闭视图
	 * 
	 * @param result
	 *            结果集
	 */
	private void setResult(ArrayList<String> result) {
		// Selected paths go back under EXTRA_SELECT_PICTURE_PATH with RESULT_OK.
		Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_SELECT_PICTURE_PATH, result);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 预览图片
	 * 
	 * @param clickIndex
	 *            索引
	 * @param list
	 *            图片集合
	 * @param max
	 *            最大数量
	 */
	private void viewLargeImage(int clickIndex, ArrayList<String> list, int max) {
		Intent intent = new Intent(this, ViewLargeImageActivity.class);
		ArrayList<String> intentList;
		// A leading empty path is the camera tile, so a copy without it is sent and the index
		// shifts down. Example: grid position 3 becomes preview index 2; the grid's own list is
		// not changed.
		if(ListUtils.getCount(list)>0 && TextUtils.isEmpty(list.get(0))){
			intentList = new ArrayList<String>();
			intentList.addAll(list);
			intentList.remove(0);
            clickIndex -- ;
		}else{
			intentList = list;
			
		}
		intent.putStringArrayListExtra(
				"extra_image_path", intentList);
		intent.putExtra("extra_click_position", clickIndex);
		intent.putExtra("EXTRA_MAX_SELECT_NUM", max);
		// Current selection is passed in; the preview returns its edited version as
		// extra_checked_path.
		intent.putStringArrayListExtra("extra_checked_path", mTakePictureGV.getSelectPicturePathList());
		intent.putExtra("extra_check_state", true);
		startActivityForResult(intent, REQUEST_VIEW_IMAGE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the app gallery starts with an empty path; in other folders position 0 is an
		// ordinary image.
		if (position == 0 && TextUtils.isEmpty(mTakePictureGV.getPath(position))) {
			onTakePictureClick(view);
		} else {
			viewLargeImage(position, mTakePictureGV.getPathList(),
					mMaxValue);
		}
	}

	@Override
	public void onCheckBoxClick(CheckBox cb, int position) {
		// The grid has already toggled the checkbox, so its list is read back as the new
		// selection.
		mSelectPicturePathList = mTakePictureGV.getSelectPicturePathList();
		updateSelectNum(ListUtils.getCount(mSelectPicturePathList));
	}

	/**
	 * 更新压缩文字
	 */
	private void updateClarityState() {

		Drawable drawable;
		int color;
		// With a selection the clarity and preview buttons become active and blue; with none they
		// turn gray and the original choice is reset to standard definition.
		if (!ListUtils.isEmpty(mSelectPicturePathList)) {
			drawable = getResources().getDrawable(
					R.drawable.up_triangle_blue);
			color = getResources().getColor(R.color.blue_ff00a0e9);
			mClaritySelectTV.setClickable(true);
			mClaritySelectTV.setOnClickListener(this);
			mPreviewTV.setClickable(true);
			mPreviewTV.setOnClickListener(this);
			// While original is chosen the shown size changes with the selection, so it is
			// recomputed.
			if(HttpAgreement.isArtwork){
				mClaritySelectTV.setText(getString(R.string.artwork_num,
						getSelectPictureSize()));
			}
			
		} else {
			HttpAgreement.isArtwork = false;
			drawable = getResources().getDrawable(R.drawable.up_triangle_gray);
			color = getResources().getColor(R.color.gray_ff979797);
			mClaritySelectTV.setClickable(false);
			mPreviewTV.setClickable(false);
			mClaritySelectTV.setText(getString(R.string.standard_definition));
		}
		mPreviewTV.setText(getString(R.string.preview_num, ListUtils.getCount(mSelectPicturePathList)));
		mPreviewTV.setTextColor(color);
		// setCompoundDrawables draws nothing without bounds, so the intrinsic size is applied
		// first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		mClaritySelectTV.setCompoundDrawables(null, null, drawable, null);
		mClaritySelectTV.setTextColor(color);
	}

	// 启动另个Activity的返回操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_VIEW_IMAGE:
			// No intent means the preview ended without a result, so the selection stays as it
			// was.
			if (intent != null) {
				mSelectPicturePathList = intent
						.getStringArrayListExtra("extra_checked_path");
				mTakePictureGV.setSelectPicturePathList(mSelectPicturePathList);
				updateSelectNum(ListUtils.getCount(mSelectPicturePathList));
			}
			break;
		case REQUEST_CAMERE:
			takePicturesResult(resultCode);
			break;
		}
	}

	private void takePicturesResult(int resultCode) {
		// Set only when the camera was launched; on failure or cancel the reserved file is
		// deleted, on success its path joins the selection but not any folder.
		if (mCameraSaveFile != null) {
			if (resultCode != RESULT_OK) {
				mCameraSaveFile.delete();
			} else {
				mTakePictureGV.addSelectPicturePath(mCameraSaveFile.getPath());
				mSelectPicturePathList = mTakePictureGV.getSelectPicturePathList();
				updateSelectNum(ListUtils.getCount(mSelectPicturePathList));
			}
		}
	}

	/**
	 * 点击照相添加的选项
	 * 
	 * @param view
	 */
	private void onTakePictureClick(View view) {
		// 显示拍照功能
		try {
			// Any error while reserving the file or launching the camera shows a permission toast.
			mCameraSaveFile = CacheTool.getCameraPictureSavePath();
			Uri uri = Uri.fromFile(mCameraSaveFile);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra("orientation", 0);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(camera, REQUEST_CAMERE);
		} catch (Exception e) {
			ToastManager.showShort(TakePictureActivity.this, "对不起，没有拍照权限！");
		}
	}
	
	@Override
	public void onClick(View view, int position) {
		// Positions match the order of the two items built in showClarityMenu.
		switch (position) {
		case 0:
			HttpAgreement.isArtwork = false;
			mClaritySelectTV.setText(getString(R.string.standard_definition));
			break;
		case 1:
			HttpAgreement.isArtwork = true;
			mClaritySelectTV.setText(getString(R.string.artwork_num,
					getSelectPictureSize()));
			break;

		}
	}
}
