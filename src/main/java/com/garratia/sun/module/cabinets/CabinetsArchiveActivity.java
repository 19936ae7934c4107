/*
 * Shows one level of a project's archived files and folders, and lets the user browse, upload and
 * download them. The first listing comes from the intent. Later listings come from CabinetsHttp
 * through the handler, and fillData turns each into the rows of a brand-new FolderAdapter. Tapping
 * a folder adds it to the breadcrumb (mHScrollView over navigationList) and requests that folder;
 * breadcrumb taps, the root label and back handling trim the path and request again. Files chosen
 * from the upload menu are checked by setAttrValue, put at the top of the current adapter, and
 * uploaded in fragments when getView first draws them. isRootDir, parentDirId and fromOrgId are
 * shared by list clicks, back handling and uploads.
 */
package com.garratia.sun.module.cabinets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.mytools.MyCamera;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.ArchiveBean;
import com.garratia.sun.module.cabinets.bean.PartBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.sun.module.cabinets.util.CabinetsUtil;
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
import com.garratia.sun.module.index.notifycation.utils.NotificationDialogUtils;
import com.garratia.util.CacheTool;
import com.garratia.util.DateTool;
import com.garratia.util.ToastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.TakePictureActivity;
import reconstruction.controller.shared.WebViewActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.http.UploadFragmentUtil;
import reconstruction.view.CustomProgressDialog;
import reconstruction.view.cabinets.CabinetsPathHScrollView;

/**
 * 单个工程已保存的归档文件
 */
public class CabinetsArchiveActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Request codes for the three upload-menu actions; onActivityResult switches on them to tell
	 * camera, gallery and file-picker results apart.
	 */
	private static final int					REQUEST_PHOTOGRAPH		= 0;

	private static final int					REQUEST_SELECT_PICTURES	= 1;

	private static final int					REQUEST_SELECT_FILE		= 2;

	/**
	 * Read from the "orgId" extra in getData; sent with every listing request, the search screen
	 * and each upload.
	 */
	private String								orgId;

	/**
	 * Builds the filter popup, and its fromOrgId field is copied into this activity's fromOrgId
	 * whenever a folder is entered or back reloads a parent folder.
	 */
	private CabinetsUtil						utils;

	/**
	 * Upload menu, built on the first showUploadMenu call and reused afterwards; clickUploadMenu
	 * dismisses it after any choice.
	 */
	private PopupWindow							popupWindow;

	private TextView							mSearchET;

	private ListView							fold_list;

	private ImageView							mFilterMenu;

	private ImageView							mMenuIV;

	/**
	 * Shown while selectPhotoResult checks the picked pictures on a worker thread; hidden again on
	 * the UI thread.
	 */
	private CustomProgressDialog				progressDialog;

	// 标识-方便在后退时处理逻辑
	private boolean								isRootDir				= false;

	/**
	 * Read from the "partbean" extra; only passed on to the filter popup.
	 */
	private PartBean							partBean;

	/**
	 * Id of the folder now listed. It starts from the intent and is replaced by folder taps,
	 * breadcrumb taps and back handling. getView sends it as "parId" when it starts an upload, so
	 * an upload goes to whichever folder is current when its row is drawn.
	 */
	private String								parentDirId;

	/**
	 * Read from the "entId" extra and sent only as the "entId" upload parameter.
	 */
	private String								entId;

	/**
	 * Breadcrumb bar drawn from navigationList, with achive_folder as its root label.
	 */
	private CabinetsPathHScrollView				mHScrollView;

	/**
	 * Folders entered below the root, outermost first. The same instance is handed to mHScrollView
	 * through setList, so it is emptied and refilled in place rather than replaced. Back handling
	 * reads its last element as the folder to reload.
	 */
	private ArrayList<ArchiveBean>				navigationList			= null;

	/**
	 * Sends listing requests whose results come back to handler, and answers whether the user may
	 * upload.
	 */
	private CabinetsHttp						http;

	private TextView							achive_folder;

	private LinearLayout						title_station_layout;

	private String								fromOrgId;						// 档案所在组织机构

	/**
	 * Both message kinds are handled the same way: msg.obj is an ArchiveBean, which fillData
	 * flattens into rows for a new adapter. Because the adapter is replaced, rows added only on
	 * the device (such as pending uploads) are not carried into the new listing.
	 */
	private Handler								handler					= new Handler() {

																			@Override
																			public void handleMessage(final Message msg) {
																				super.handleMessage(msg);
																				switch (msg.what) {
																					case CabinetsHttp.GET_ARCHIVE_DIR_LIST:
																						ArchiveBean archiveBean = (ArchiveBean) msg.obj;
																						setAdapter(fillData(archiveBean));
																						break;
																					case CabinetsHttp.GET_CHANGE_PART_ARCHIVE_DIR_LIST:
																						ArchiveBean archivePartBean = (ArchiveBean) msg.obj;
																						setAdapter(fillData(archivePartBean));
																						break;
																				}
																			}

																		};

	/**
	 * Packs the arguments into extras that getData reads back. The endtId argument is stored under
	 * the "entId" key.
	 */
	public static void startArchiveActivity(Context context, String orgId, String projectId,
			ArchiveBean archiveBean, PartBean partArchive, String parentDirId, String fromOrgId,
			String endtId) {
		Intent archiveIntent = new Intent(context, CabinetsArchiveActivity.class);
		archiveIntent.putExtra("orgId", orgId);
		archiveIntent.putExtra("projectId", projectId);
		archiveIntent.putExtra("archiveBean", archiveBean);
		archiveIntent.putExtra("partbean", partArchive);
		archiveIntent.putExtra("parentDirId", parentDirId);
		archiveIntent.putExtra("entId", endtId);
		archiveIntent.putExtra("fromOrgId", fromOrgId);
		context.startActivity(archiveIntent);
	}

	/**
	 * http, utils and navigationList are created before init because init's click handlers and the
	 * first fillData call rely on them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_processing_activity);
		http = new CabinetsHttp(this, handler);
		utils = new CabinetsUtil(this);
		navigationList = new ArrayList<>();
		setTitle("已存档文件");
		init();
	}

	/**
	 * Looks up the views, shows the first listing from the intent and wires the search, filter,
	 * upload, root-label and breadcrumb handlers.
	 */
	private void init() {
		fold_list = (ListView) findViewById(R.id.fold_list);
		// mMenuIV must be set before getData runs, since fillData toggles its visibility.
		mMenuIV = addTitleRightImageButton(R.drawable.upload_icon);
		ArrayList<ArchiveBean> archiveArray = getData();
		mFilterMenu = (ImageView) findViewById(R.id.cabinets_processing_filterMenu);
		mSearchET = (TextView) findViewById(R.id.cabinets_processing_searchET);
		title_station_layout = (LinearLayout) findViewById(R.id.title_station_layout);
		// The hint view is shown by the ListView whenever the adapter has no rows.
		fold_list.setEmptyView(findViewById(R.id.cabinets_nodatahint));
		setAdapter(archiveArray);
		mSearchET.setOnTouchListener(this);
		mFilterMenu.setOnClickListener(this);
		mMenuIV.setOnClickListener(this);
		findViewById(R.id.navigation).setVisibility(View.VISIBLE);
		findViewById(R.id.dividing_line).setVisibility(View.VISIBLE);
		achive_folder = (TextView) findViewById(R.id.achive_folder);
		achive_folder.setText("已存档文件");
		// Tapping the root label returns to the top level. The path is cleared, the breadcrumb is
		// redrawn, and the root listing is requested with a null folder id. isRootDir becomes
		// false, so the next back press finishes the activity.
		achive_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRootDir = false;
				// removeAll with the list itself empties it in place, keeping the instance that
				// mHScrollView holds.
				navigationList.removeAll(navigationList);
				mHScrollView.setList(navigationList, achive_folder);
				achive_folder.setTextColor(getResources().getColor(R.color.black));
				http.getArchiveDirList(orgId, fromOrgId, null, false);
			}
		});
		mHScrollView = (CabinetsPathHScrollView) findViewById(R.id.cabinets_processing_HScrollView);
		mHScrollView.setList(navigationList, achive_folder);
		mHScrollView.setOnItemClickListener(new CabinetsPathHScrollView.OnItemClickListener() {

			// Tapping breadcrumb entry position reloads that folder and drops every entry after
			// it. Example: with path [A, B, C], tapping index 1 leaves [A, B] and requests B's
			// listing.
			public void onItemClick(HorizontalScrollView parent, View view, int position) {
				parentDirId = navigationList.get(position).getDirId();
				removeAfterPosition(position);
				http.getArchiveDirList(orgId, fromOrgId, parentDirId, false);
			}
		});
	}

	/**
	 * 根据下标删除后面的所有字段
	 * 
	 * @param position
	 */
	public void removeAfterPosition(int position) {
		// Keeps the entries whose index is at most position, then refills navigationList in place
		// so the breadcrumb's reference stays valid. Example: size 4 and position 1 keep indices 0
		// and 1. A position past the end keeps everything, and a negative one empties the list.
		ArrayList<ArchiveBean> tempList = new ArrayList<>();
		for (int i = 0; i < navigationList.size(); i++) {
			if (position >= i) {
				tempList.add(navigationList.get(i));
			}
		}
		navigationList.clear();
		navigationList.addAll(tempList);
		mHScrollView.setList(navigationList, achive_folder);
	}

	/**
	 * Reacts only when the clicked list has the id R.id.listview. showUploadMenu registers this
	 * activity as the item listener of the menu's ListView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.listview:// 拍照，选择照片，其它文件
				clickUploadMenu(position);
				break;
			default:
				break;
		}
	}

	/**
	 * 选择上传文件时的点击事件
	 * 
	 * @param position
	 *            点击的行
	 */
	private void clickUploadMenu(int position) {
		// Positions follow the order of the menu strings in showUploadMenu: 0 camera, 1 gallery, 2
		// any other file. Each result comes back to onActivityResult under the matching request
		// code.
		switch (position) {
			case 0:
				// 拍照
				MyCamera.selectCamera(this, REQUEST_PHOTOGRAPH);
				break;
			case 1:
				// 选择照片
				Intent intent = new Intent(this, TakePictureActivity.class);
				// Integer.MAX_VALUE as the selection limit means the number of pictures picked is
				// not capped.
				intent.putExtra("EXTRA_MAX_SELECT_PICTURE_NUM", Integer.MAX_VALUE);
				startActivityForResult(intent, REQUEST_SELECT_PICTURES);
				break;
			case 2:
				// 上传其他文件
				FileUtils.getFileFromLocal(this, REQUEST_SELECT_FILE);
				break;
			default:
				break;
		}
		// 隐藏Popupwindow对话框
		if (popupWindow != null) {
			// Runs after every choice, including unknown positions, so the menu never stays open
			// after a tap.
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Opening search on ACTION_DOWN and returning true consumes the touch, so the field never
		// handles it itself. Other actions return false and are left to the view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SearchActivity.startSearchActivity(this, orgId, "3", 0, null);
			return true;
		}
		return false;
	}

	/**
	 * Copies the intent extras into the fields, then builds the first rows from the "archiveBean"
	 * extra. A missing bean gives an empty list.
	 */
	public ArrayList<ArchiveBean> getData() {
		ArchiveBean archiveBean = (ArchiveBean) getIntent().getSerializableExtra(
				"archiveBean");
		orgId = getIntent().getStringExtra("orgId");
		partBean = (PartBean) getIntent().getSerializableExtra("partbean");
		entId = getIntent().getStringExtra("entId");
		parentDirId = getIntent().getStringExtra("parentDirId");
		fromOrgId = getIntent().getStringExtra("fromOrgId");
		return fillData(archiveBean);
	}

	/**
	 * Folders are listed first, then forms. The upload button is hidden, and shown again only when
	 * a non-null bean has no folders, so uploads are offered only in a folder without subfolders.
	 * Entries whose name is the empty string (but not null) are dropped. After a removal the next
	 * entry shifts into index i, so i-- makes the loop check that index again.
	 */
	public ArrayList<ArchiveBean> fillData(ArchiveBean archiveBean) {
		mMenuIV.setVisibility(View.GONE);
		ArrayList<ArchiveBean> archiveArray = new ArrayList<>();
		if (archiveBean != null) {
			if (!ListUtils.isEmpty(archiveBean.getDirList())) {
				archiveArray.addAll(archiveBean.getDirList());
			} else {
				mMenuIV.setVisibility(View.VISIBLE);
			}
			if (archiveBean.getFormList() != null && archiveBean.getFormList().size() > 0) {
				archiveArray.addAll(archiveBean.getFormList());
			}
			for (int i = 0; i < archiveArray.size(); i++) {
				if ("".equals(archiveArray.get(i).getName())) {
					archiveArray.remove(archiveArray.get(i));
					i--;
				}
			}
		}
		return archiveArray;
	}

	/**
	 * The menu is built once, with a fixed width from sun_200 and wrapped height. Because it is
	 * focusable and has a background drawable, touching outside it or pressing back dismisses it.
	 * Each call shows it below the anchor, sun_5 pixels down.
	 */
	private void showUploadMenu(View locationId) {
		if (popupWindow == null) {
			ListView view = (ListView) LayoutInflater.from(this).inflate(R.layout.listview, null);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					this,
					R.layout.textview,
					new String[] { "拍照", "选择照片", "其它文件" });
			view.setAdapter(adapter);
			popupWindow = new PopupWindow(view, getResources().getDimensionPixelOffset(
					R.dimen.sun_200),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			view.setOnItemClickListener(this);
			popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.transparent)));
		}
		popupWindow.showAsDropDown(locationId, 0, getResources().getDimensionPixelOffset(
				R.dimen.sun_5));
	}

	/**
	 * Finishes at once, without the folder-by-folder handling that back() applies to the hardware
	 * back key.
	 */
	@Override
	protected void backToPreviousView() {
		finish();
	}

	/**
	 * Refuses to open the menu while any row of the current adapter is uploading, or when the
	 * server reported no upload permission. With no adapter set yet, only the permission check
	 * applies.
	 */
	@Override
	protected void onTitleRightButtonClick(View view) {
		FolderAdapter folderAdapter = (CabinetsArchiveActivity.FolderAdapter) fold_list
				.getAdapter();
		if (folderAdapter != null && folderAdapter.isUploading()) {
			Toast.makeText(this, "文件正在上传中，请稍后", Toast.LENGTH_SHORT).show();
		} else if (!http.isHaveUploadPre()) {
			Toast.makeText(this, "没有上传文件权限", Toast.LENGTH_SHORT).show();
		} else {
			showUploadMenu(view);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.cabinets_processing_filterMenu:
				// Opens the filter popup under the title bar with the current part and folder; the
				// last argument is passed through unchanged.
				utils.popupWindow(partBean, title_station_layout, http, orgId, parentDirId,
						1);
				break;
			case R.id.cabinets_processing_searchET:
				SearchActivity.startSearchActivity(this, orgId, "3", 0, null);
				break;
			case R.id.title_vg_back:
			case R.id.title_ib_back:
				// A hidden back view does nothing.
				if (v.getVisibility() == View.VISIBLE) {
					if (navigationList.size() > 0) {
						// Up to two path entries are popped here. Example: path [A, B, C] becomes
						// [A], and if isRootDir is set, A is then reloaded; if the path ends up
						// empty, the root is reloaded and isRootDir is cleared.
						navigationList.remove(navigationList.size() - 1);
					}
					if (navigationList.size() > 0) {
						navigationList.remove(navigationList.size() - 1);
					}
					if (isRootDir) {
						if (navigationList.size() > 0) {
							ArchiveBean archiveBean = navigationList.get(navigationList.size() - 1);
							parentDirId = archiveBean.getDirId();
							fromOrgId = utils.fromOrgId;
							http.getArchiveDirList(orgId, fromOrgId, parentDirId, false);
						} else {
							http.getArchiveDirList(orgId, fromOrgId, null, false);
							isRootDir = false;
						}
					} else {
						finish();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is routed to back(); auto-repeat events fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Inside a folder (isRootDir true), back reloads the folder now last in navigationList, or the
	 * root when the path is empty, and clears isRootDir only on reaching the root. At the top
	 * level it finishes the activity.
	 */
	private void back() {
		if (navigationList.size() > 0) {
			mHScrollView.removeViewInLayout(navigationList.size() - 1, achive_folder);
		}
		if (isRootDir) {
			if (navigationList.size() > 0) {
				ArchiveBean archiveBean = navigationList.get(navigationList.size() - 1);
				parentDirId = archiveBean.getDirId();
				fromOrgId = utils.fromOrgId;
				http.getArchiveDirList(orgId, fromOrgId, parentDirId, false);
			} else {
				http.getArchiveDirList(orgId, fromOrgId, null, false);
				isRootDir = false;
			}
		} else {
			finish();
		}
	}

	/**
	 * Every listing gets a fresh adapter over a fresh list, so later addItem calls go to this
	 * adapter only.
	 */
	public void setAdapter(ArrayList<ArchiveBean> archiveArray) {
		fold_list.setAdapter(new FolderAdapter(archiveArray, this));
	}

	/**
	 * resultCode is not checked. A cancelled camera leaves no usable file, and cancelled pickers
	 * return null data, so those cases add nothing. New rows go to index 0 of the current adapter;
	 * getView starts their upload when it draws them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArchiveBean archiveBean = new ArchiveBean();
		FolderAdapter folderAdapter = (CabinetsArchiveActivity.FolderAdapter) fold_list.getAdapter();
		switch (requestCode) {
			case REQUEST_PHOTOGRAPH:
				// from camera
				File file = MyCamera.getImagePath();
				if (file != null && file.exists()) {
					// A photo that is empty or rejected by setAttrValue is deleted, so no unusable
					// capture is left on disk.
					if (FileUtils.getFileSize(file) > 0
							&& setAttrValue(archiveBean, file.getPath())) {
						folderAdapter.addItem(archiveBean);
						folderAdapter.notifyDataSetChanged();
					} else {
						file.delete();
					}
				}
				break;
			case REQUEST_SELECT_PICTURES:
				// 选择照片
				selectPhotoResult(data, folderAdapter);
				break;
			case REQUEST_SELECT_FILE:
				// 其它文件
				if (data != null) {
					// The content URI is turned into a file path before the checks in
					// setAttrValue.
					Uri uri = data.getData();
					if (uri != null && setAttrValue(archiveBean, FileUtils.getPath(this, uri))) {
						folderAdapter.addItem(archiveBean);
						folderAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	/**
	 * 选择照片页面返回的数据
	 * 
	 * @param data
	 * @param folderAdapter
	 */
	private void selectPhotoResult(final Intent data, final FolderAdapter folderAdapter) {
		if (data != null) {
			// Not cancellable, so the user waits until every picked path has been checked.
			progressDialog = DialogUtils.showProgressDialog(this,
					getString(R.string.being_load), false, false);
			// Files are checked off the UI thread. After the loop, on the UI thread, the dialog is
			// hidden, each accepted picture is added at the top of the list and the list is
			// refreshed.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Paths come from the picker under "extra_select_picture_path"; empty paths
					// are skipped.
					ArrayList<String> selectPathList = data
							.getStringArrayListExtra("extra_select_picture_path");
					final ArrayList<ArchiveBean> acceptedList = new ArrayList<>();
					if (!ListUtils.isEmpty(selectPathList)) {
						for (String path : selectPathList) {
							ArchiveBean archiveBean = new ArchiveBean();
							if (!TextUtils.isEmpty(path)
									&& setAttrValue(archiveBean, path)) {
								acceptedList.add(archiveBean);
							}
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.hideDialog(progressDialog);
							// Each accepted bean goes to index 0, so the order is reversed: picks
							// [p1, p2, p3] end up shown as p3, p2, p1 at the top.
							for (ArchiveBean archiveBean : acceptedList) {
								folderAdapter.addItem(archiveBean);
							}
							folderAdapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Returns true only when the file is non-empty, smaller than 36986880 bytes and has a type
	 * that FileUtils recognises. The size comes from the upload stream's available() when a stream
	 * opens, otherwise from the file on disk. On success the bean keeps the open stream for
	 * uploadFile; otherwise the stream is closed here. Toasts go through showToast, so this method
	 * can also run on selectPhotoResult's worker thread.
	 */
	private boolean setAttrValue(ArchiveBean archiveBean, String path) {
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			try {
				InputStream inputStream = FileUtils.getUploadSDInputStream(path);
				long fileSize = inputStream == null ? FileUtils.getFileSize(path) : inputStream.available();
				if (fileSize == 0) {
					showToast("文件不存在，或文件大小为0");
				} else if (fileSize >= 36986880L) {
					showToast("文件过大，请选择小于30M的文件");
				} else {
					String fileName = FileUtils.getFileName(path);
					String type = FileUtils.getFileType(fileName);
					if (TextUtils.isEmpty(type)) {
						showToast("暂不支持此类型文件");
					} else {
						archiveBean.setName(fileName);
						// The type is stored with a leading dot, matching the ".pdf"-style cases
						// in getView and the dot stripping in uploadFile.
						archiveBean.setType("." + type);
						archiveBean.setLocalPath(path);
						archiveBean.setFileSize(fileSize);
						archiveBean.setInputStream(inputStream);
						result = true;
					}
				}
				if (!result && inputStream != null) {
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Tells whether file lies strictly inside the folder named by savePath. A path ending in a
	 * separator is itself the folder. Otherwise the parent of path + "x" is used, so "/a/b" gives
	 * folder "/a". Canonical paths resolve ".." and links, so a name such as "../x" that leaves
	 * the folder fails. The added separator stops "/a/bc" from matching base "/a/b". A null
	 * savePath falls back to the working directory, and an I/O error returns false.
	 */
	private static boolean isInSaveFolder(String savePath, File file) {
		try {
			String path = savePath == null ? "" : savePath;
			File folder = path.endsWith(File.separator) || path.endsWith("/")
					? new File(path)
					: new File(path + "x").getAbsoluteFile().getParentFile();
			String base = (folder == null ? new File(".") : folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Can be called from any thread; the toast is always posted to the UI thread.
	 */
	private void showToast(final CharSequence message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastManager.showShort(CabinetsArchiveActivity.this, message);
			}
		});
	}

	/**
	 * Rows for one listing. It keeps the caller's list itself, so addItem and removals change the
	 * list passed to setAdapter. Each bean also carries its current ViewHolder and upload state,
	 * which upload callbacks read.
	 */
	public class FolderAdapter extends BaseAdapter {

		ArrayList<ArchiveBean>			archiveArray	= null;
		Context							con;
		LayoutInflater					inflater;
		private int						mRedColor;
		private int						mGrayColor;
		private ExecutorService			executorService;

		public FolderAdapter(ArrayList<ArchiveBean> archiveArray, Context con) {
			super();
			this.archiveArray = archiveArray;
			this.con = con;
			inflater = LayoutInflater.from(con);
			mRedColor = getResources().getColor(R.color.red);
			mGrayColor = getResources().getColor(R.color.card_gray);
			executorService = Executors.newSingleThreadExecutor();
		}

		/**
		 * True as soon as any row is flagged as uploading; an empty or null list gives false.
		 */
		public boolean isUploading() {
			if (!ListUtils.isEmpty(archiveArray)) {
				for (ArchiveBean archiveBean : archiveArray) {
					if (archiveBean.isUploading()) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public int getCount() {
			return archiveArray.size();
		}

		/**
		 * Inserts at the top. It is ignored when the list is null, and the caller must call
		 * notifyDataSetChanged.
		 */
		public void addItem(ArchiveBean bean) {
			if (archiveArray != null)
				archiveArray.add(0, bean);
		}

		@Override
		public ArchiveBean getItem(int position) {
			return archiveArray == null ? null : archiveArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows with a non-empty name are files; the others are drawn as folders in the else
			// branch below.
			final ArchiveBean archiveBean = getItem(position);
			if (archiveBean != null) {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cabinets_processing_list_view, null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.folder_pic);
					holder.folderName = (TextView) convertView
							.findViewById(R.id.folder_name);
					holder.folder_sum = (TextView) convertView
							.findViewById(R.id.folder_sum);
					holder.cancelUploadIV = (ImageView) convertView
							.findViewById(R.id.cabinets_processing_list_deleteIcon);
					holder.time = (TextView) convertView.findViewById(R.id.folder_time);
					holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
					// 文件名显示布局
					holder.show_fold_text = (ViewGroup) convertView.findViewById(R.id.show_fold_text);
					// 进度条显示布局
					holder.show_progress = (RelativeLayout) convertView.findViewById(R.id.show_progress);
					// 上传进度条
					holder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.upload_progress);
					// 下载后的文件大小
					holder.download_size = (TextView) convertView.findViewById(R.id.download_size);
					// 下载百分比
					holder.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
					// 下载进度条
					holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Binds this row's views to the bean so that upload callbacks and the retry dialog
				// update whatever row now shows it.
				archiveBean.setViewHolder(holder);
				if (!TextUtils.isEmpty(archiveBean.getName())) {
					holder.folderName.setText(archiveBean.getName());
					holder.folder_sum.setVisibility(View.GONE);
					// State 1: an upload is running and has not reached 100, so the progress bar
					// and cancel icon are shown.
					if (archiveBean.isUploading() && archiveBean.getProgress() != 100) {
						holder.cancelUploadIV.setVisibility(View.VISIBLE);
						holder.uploadProgress.setVisibility(View.VISIBLE);
						holder.uploadProgress.setProgress(archiveBean.getProgress());
						holder.time.setVisibility(View.INVISIBLE);
					} else if (!TextUtils.isEmpty(archiveBean.getId()) || archiveBean.isCancel()
							|| archiveBean.isUploadFailure()) {
						// State 2: finished (has an id), cancelled or failed. Failure shows red
						// text, otherwise the bean's date is shown as yyyy-MM-dd.
						holder.time.setVisibility(View.VISIBLE);
						holder.uploadProgress.setVisibility(View.GONE);
						holder.cancelUploadIV.setVisibility(View.GONE);
						if (archiveBean.isUploadFailure()) {
							holder.time.setTextColor(mRedColor);
							holder.time.setText("上传失败");
						} else {
							holder.time.setTextColor(mGrayColor);
							holder.time.setText(DateTool.getTime(new Date(archiveBean.getDate()), "yyyy-MM-dd"));
						}
					} else {
						// State 3: a local file not yet sent. The upload starts here, and because
						// uploadFile flags the bean as uploading, later redraws fall into state 1
						// instead of starting it again.
						holder.time.setVisibility(View.INVISIBLE);
						holder.uploadProgress.setProgress(0);
						uploadFile(CabinetsArchiveActivity.this, orgId, parentDirId, entId,
								archiveBean, holder);
						holder.uploadProgress.setVisibility(View.VISIBLE);
						holder.cancelUploadIV.setVisibility(View.VISIBLE);
					}
					if (archiveBean.isCancel()) {
						// Applied after the state branches, so a cancelled bean always shows the
						// red cancel text.
						cancelUpload(holder);
					}
					// The icon is picked from the dotted extension; any unlisted type gets the
					// unknown-file icon.
					switch (archiveBean.getType()) {
						case ".xls":
						case ".xlsx":
							holder.image.setImageResource(R.drawable.idolcenter_x);
							break;
						case ".docx":
						case ".doc":
							holder.image.setImageResource(R.drawable.idolcenter_w);
							break;
						case ".ppt":
							holder.image.setImageResource(R.drawable.idolcenter_p);
							break;
						case ".pdf":
							holder.image.setImageResource(R.drawable.cabinets_folder_pdf);
							break;
						case ".mod":
							holder.image.setImageResource(R.drawable.cabinets_folder_mod);
							break;
						case ".png":
						case ".jpeg":
						case ".jpg":
						case ".gif":
						case ".bmp":
							holder.image.setImageResource(R.drawable.cabinets_folder_img);
							break;
						default:
							holder.image.setImageResource(R.drawable.cabinets_folder_unkown);
							break;
					}
				} else {
					holder.time.setVisibility(View.GONE);
					holder.image.setImageResource(R.drawable.cabinets_folder);
					holder.folderName.setText(archiveBean.getDirName());
					// The count is hidden when it is null or the literal text "null"; otherwise it
					// is shown in brackets.
					if (archiveBean.getFileNum() == null || "null".equals(archiveBean.getFileNum())) {
						holder.folder_sum.setVisibility(View.GONE);
					} else {
						holder.folder_sum.setVisibility(View.VISIBLE);
						holder.folder_sum.setText("(" + archiveBean.getFileNum() + ")");
					}
				}
				// The listener keeps the list and this position, and reads the bean again at click
				// time. Download callbacks draw on the row only while its tag is still their bean.
				holder.show_progress.setTag(archiveBean);
				// Each bind resets the row to its name view; a download still running for this
				// bean shows the progress layout again on its next onLoading.
				holder.show_fold_text.setVisibility(View.VISIBLE);
				holder.show_progress.setVisibility(View.GONE);
				// A new listener is made on each bind, so it always holds the list and position
				// this row has now.
				holder.linear.setOnClickListener(new MyOnClickListener(con,
						archiveArray, position, holder.show_fold_text, holder.show_progress,
						holder.download_size, holder.download_precent, holder.download_progress));
				final ViewHolder cancelHolder = holder;
				// Cancelling updates the row, clears the uploading flag, marks the bean cancelled
				// and asks UploadFragmentUtil to stop the upload with the guid that uploadFile
				// stored.
				holder.cancelUploadIV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelUpload(cancelHolder);
						archiveBean.setIsUploading(false);
						archiveBean.setIsCancel(true);
						UploadFragmentUtil.cancelUpload(archiveBean.getGuid());
					}
				});
			}
			return convertView;
		}

		private void downloadBitmap() {

		}

		/**
		 * Only changes the row's views; the bean's flags are set by the caller.
		 */
		private void cancelUpload(ViewHolder holder) {
			holder.uploadProgress.setVisibility(View.GONE);
			holder.cancelUploadIV.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setTextColor(mRedColor);
			holder.time.setText("上传取消");
		}

		/**
		 * Dialog for a local file with no id; items come from R.array.cabinets_archive_upload.
		 * Item 0 clears any cancel flag and uploads again into the row the bean is bound to. Item
		 * 1 drops the bean's stream reference, removes the row and refreshes.
		 */
		private void dealUnUploadFile(final ArchiveBean archiveBean) {
			NotificationDialogUtils dialogUtils = new NotificationDialogUtils(
					CabinetsArchiveActivity.this, archiveBean.getName());
			dialogUtils
					.setWithoutButtonListener(new NotificationDialogUtils.DialogWithoutButtonListener() {

						@Override
						public void dialogItemClicklistener(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									// 上传
									if (archiveBean.isCancel()) {
										archiveBean.setIsCancel(false);
									}
									uploadFile(CabinetsArchiveActivity.this, orgId, parentDirId,
											entId, archiveBean, archiveBean.getViewHolder());
									break;
								case 1:
									// 删除
									archiveBean.setInputStream(null);
									archiveArray.remove(archiveBean);
									notifyDataSetChanged();
									break;
							}
						}
					});
			Dialog dialog = dialogUtils.createDialogWithoutButton(R.array.cabinets_archive_upload);
			dialog.show();
		}

		/**
		 * Switches the row to red failure text; a bean with no bound row is skipped.
		 */
		private void uploadFileFailure(ViewHolder holder) {
			if (holder != null) {
				holder.uploadProgress.setVisibility(View.GONE);
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("上传失败");
				holder.time.setTextColor(mRedColor);
				holder.cancelUploadIV.setVisibility(View.GONE);
			}
		}

		/**
		 * Synchronized on the adapter. A new guid is made on each call, so a retry is a separate
		 * upload that cancel will target. Nothing happens when the bean or its local path is
		 * missing. The bean's stream is handed to the shared UploadFragmentUtil instance just
		 * before requestUploadFragment, so this order must be kept.
		 */
		public synchronized void uploadFile(Context context, String orgId, String parentDirId,
				String entId, final ArchiveBean archiveBean, final ViewHolder viewHolder) {
			if (archiveBean != null) {
				String filePath = archiveBean.getLocalPath();
				if (!TextUtils.isEmpty(filePath)) {
					String guid = StringUtils.getUUID();
					archiveBean.setGuid(guid);
					RequestParams params = new RequestParams();
					params.addBodyParameter("username", SPAgreement.getInstance(context)
							.getMembershipNum());
					params.addBodyParameter("guid", guid);
					params.addBodyParameter("filename", archiveBean.getName());
					String type = archiveBean.getType();
					// Drops everything up to the first dot: ".pdf" becomes "pdf" and ".tar.gz"
					// becomes "tar.gz".
					if (type.contains(".")) {
						type = type.substring((type.indexOf(".") + 1));
					}
					params.addBodyParameter("filetype", type);
					// The fragment count is derived from the byte size that setAttrValue recorded.
					params.addBodyParameter("fragmentCount", String.valueOf(FileUtils
							.getFragmentCount(archiveBean.getFileSize())));
					params.addBodyParameter("fragmentType", "materialSortFile");
					params.addBodyParameter("orgId", orgId);
					params.addBodyParameter("entId", entId);
					params.addBodyParameter("parId", parentDirId);
					archiveBean.setIsUploading(true);
					UploadFragmentUtil uploadFragmentUtil = UploadFragmentUtil.getInstance(context,
							4);
					uploadFragmentUtil.setInputStream(archiveBean.getInputStream());
					uploadFragmentUtil.requestUploadFragment(guid, params, filePath,
							archiveBean.getFileSize(), new UploadFragmentUtil.UploadCallBack() {
								@Override
								public void onSuccess(Object result) {
									// Success marks the bean done with the device's current time
									// as its date and a freshly generated id; that id moves the
									// row to state 2, and a later tap opens the local file.
									archiveBean.setIsUploading(false);
									archiveBean.setIsUploadFailure(false);
									archiveBean.setDate(System.currentTimeMillis());
									archiveBean.setId(StringUtils.getUUID());
									FolderAdapter.this.notifyDataSetChanged();
								}

								@Override
								public void onFailure() {
									// Failure clears the uploading flag and sets the failed flag,
									// so getView draws the red text, then updates the row the bean
									// is bound to now.
									archiveBean.setIsUploading(false);
									archiveBean.setIsUploadFailure(true);
									uploadFileFailure(archiveBean.getViewHolder());
								}

								@Override
								public void onStart() {
									// Uses the holder captured when the upload started, while the
									// other callbacks read the bean's current holder.
									viewHolder.uploadProgress.setVisibility(View.VISIBLE);
									viewHolder.cancelUploadIV.setVisibility(View.VISIBLE);
									viewHolder.time.setVisibility(View.GONE);
								}

								@Override
								public void onLoading(long total, long current, boolean isUploading) {
									// Only updates while the bound row shows its upload bar and
									// the bean has no id yet. Progress is a float ratio times 100:
									// current 512 of total 2048 gives 25. When the bar still reads
									// 0 it is set along with a max of 100. Once current reaches
									// total, the flags are cleared and the bar is left as it is.
									ViewHolder holder = archiveBean.getViewHolder();
									if (holder != null
											&& holder.uploadProgress.getVisibility() == View.VISIBLE
											&& total > 0 && TextUtils.isEmpty(archiveBean.getId())) {
										archiveBean.setIsUploading(isUploading);
										int progress = (int) (((current * 1.0F) / total) * 100);
										archiveBean.setProgress(progress);
										if (holder.uploadProgress.getProgress() == 0) {
											holder.uploadProgress.setProgress(progress);
											holder.uploadProgress.setMax(100);
										} else if (current >= total) {
											archiveBean.setIsUploading(false);
											archiveBean.setIsUploadFailure(false);
										} else {
											holder.uploadProgress.setProgress(progress);
										}
									}
								}
							});
				}
			}
		}

		/**
		 * Views of one row, created once per inflated row and kept in its tag so recycled rows
		 * skip the lookups.
		 */
		public class ViewHolder {
			public ImageView		image;
			public TextView			folderName;
			public TextView			folder_sum;
			public ImageView		cancelUploadIV;
			public TextView			time;
			public LinearLayout		linear;
			// 进度条
			public ViewGroup		show_fold_text;
			public RelativeLayout	show_progress;
			public ProgressBar		uploadProgress;
			// 显示文件大小
			public TextView			download_size;
			// 显示下载百分比
			public TextView			download_precent;
			// 下载进度条
			public ProgressBar		download_progress;
		}

		/**
		 * Handles row taps. It keeps the list and a position rather than the bean, so the bean is
		 * read again at tap time. It also holds the row's download views and its own HttpUtils and
		 * DownLoadFoldUtil.
		 */
		public class MyOnClickListener implements View.OnClickListener {
			private ArrayList<ArchiveBean>	archiveArray;
			private int						position;
			// 下面布局
			private ViewGroup				show_fold_text;
			private RelativeLayout			show_progress;
			private TextView				download_size;
			private TextView				download_precent;
			private ProgressBar				download_progress;
			private HttpUtils				httpUtils;
			private DownLoadFoldUtil		util;

			private String					type;

			public MyOnClickListener(Context context, ArrayList<ArchiveBean> archiveArray,
					int position, ViewGroup show_fold_text, RelativeLayout show_progress,
					TextView download_size, TextView download_precent,
					ProgressBar download_progress) {
				super();
				this.archiveArray = archiveArray;
				this.position = position;
				this.show_fold_text = show_fold_text;
				this.show_progress = show_progress;
				this.download_size = download_size;
				this.download_precent = download_precent;
				this.download_progress = download_progress;
				httpUtils = new HttpUtils();
				util = new DownLoadFoldUtil(context);
			}

			@Override
			public void onClick(View v) {
				// Assumes the position is still inside the list, since rows can be removed after
				// the listener was made.
				final ArchiveBean archiveBean = archiveArray.get(position);
				if (archiveBean != null) {
					if (!TextUtils.isEmpty(archiveBean.getName())) {
						// Taps on a file that is uploading do nothing.
						if (!archiveBean.isUploading()) {
							if (TextUtils.isEmpty(archiveBean.getId())) {
								// A file with no id exists only on the device, so the tap offers
								// to upload it again or delete it.
								dealUnUploadFile(archiveBean);
								return;
							} else {
								// ".mod" files are not downloaded; their URL opens in the in-app
								// web view with the name as the title.
								if (archiveBean.getType().equals(".mod")) {
									Intent intent = new Intent(CabinetsArchiveActivity.this,
											WebViewActivity.class);
									intent.putExtra("EXTRA_ACTIVITY_TITLE",
											archiveBean.getName());
									intent.putExtra("EXTRA_OPEN_URL",
											archiveBean.getUrl());
									startActivity(intent);
									return;
								}
							}

							String fileName = archiveBean.getName();
							// A name without an extension gets the id and type added so the saved
							// file is unique and typed: "plan" with id "42" and ".pdf" becomes
							// "plan42.pdf".
							if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
								fileName = fileName + archiveBean.getId() + archiveBean.getType();
							}

							String localPath = archiveBean.getLocalPath();
							// A local copy that still exists (for example the source of a finished
							// upload) is opened without touching the network.
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (file != null && file.exists()) {
									FileUtils.openFile(CabinetsArchiveActivity.this, file);
									return;
								}
							}
							String savePath = CacheTool.getCabinetsSavePath();
							// The target is the save folder path with the file name appended
							// directly.
							final String filePath = savePath + fileName;
							File file = new File(filePath);
							// Any target that would fall outside the save folder is refused with
							// the download-failed toast, and nothing is written.
							if (!isInSaveFolder(savePath, file)) {
								Toast.makeText(CabinetsArchiveActivity.this, "文件下载失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (file != null && file.exists()) {
								FileUtils.openFile(CabinetsArchiveActivity.this, file);
							} else {
								// An existing download is opened straight away; otherwise the bean
								// must have a URL before a download is offered.
								if (TextUtils.isEmpty(archiveBean.getUrl())) {
									ToastManager.showShort(CabinetsArchiveActivity.this, "图片对应链接不存在，请重试");
								} else {
									// The dialog shows the raw name, with the type appended only
									// when the name has no dot.
									fileName = archiveBean.getName();
									new AlertDialog.Builder(CabinetsArchiveActivity.this)
											.setTitle("温馨提示")
											.setMessage(
													"文件" + (fileName.contains(".") ? fileName : fileName + archiveBean.getType())
															+ "尚未下载，确定下载吗？")
											.setNegativeButton(R.string.determine,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															// Downloads to filePath. The callbacks change the
															// row only while show_progress is still tagged with
															// this bean, because the row may have been reused
															// for another bean.
															httpUtils.download(
																	archiveBean.getUrl(),
																	filePath,
																	new RequestCallBack<File>() {
																		@Override
																		public void onSuccess(
																				ResponseInfo<File> responseInfo) {
																			// The file is opened on success even if the row now
																			// shows another bean.
																			if (show_progress.getTag() == archiveBean) {
																				show_fold_text
																						.setVisibility(View.VISIBLE);
																				show_progress
																						.setVisibility(View.GONE);
																			}
																			FileUtils
																					.openFile(
																							CabinetsArchiveActivity.this,
																							new File(
																									filePath));
																		}

																		@Override
																		public void onLoading(
																				long total,
																				long current,
																				boolean isUploading) {
																			// Shows the size text, percentage and a bar with
																			// byte counts cast to int as progress and max.
																			if (show_progress.getTag() != archiveBean)
																				return;
																			show_fold_text
																					.setVisibility(View.GONE);
																			show_progress
																					.setVisibility(View.VISIBLE);
																			String size = util.getAppSize(
																					total).toString();
																			String percent = util
																					.getNotiPercent(
																							current,
																							total);
																			download_size
																					.setText(size);
																			download_precent
																					.setText(percent);
																			download_progress
																					.setProgress((int) current);
																			download_progress
																					.setMax((int) total);
																		}

																		@Override
																		public void onFailure(
																				HttpException error,
																				String msg) {
																			// A partial file is deleted so that a later tap does
																			// not open it as if it were complete.
																			new File(filePath).delete();
																			if (show_progress.getTag() == archiveBean) {
																				show_fold_text
																						.setVisibility(View.VISIBLE);
																				show_progress
																						.setVisibility(View.GONE);
																			}
																			Toast.makeText(
																					CabinetsArchiveActivity.this,
																					"文件下载失败",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	});
														}
													}).setPositiveButton(R.string.cancel, null)
											.show();

								}
							}
						}
					} else {
						// A folder row: entering it sets isRootDir so that back goes up a level,
						// takes fromOrgId from utils, adds the folder to the breadcrumb and
						// requests its listing, which replaces the adapter through handler.
						isRootDir = true;
						parentDirId = archiveBean.getDirId();
						fromOrgId = utils.fromOrgId;
						Log.e("out LOG", fromOrgId + ",ok");
						mHScrollView.add(archiveBean, achive_folder);
						http.getArchiveDirList(orgId, fromOrgId, parentDirId, false);
					}
				}
			}

		}

	}

}
