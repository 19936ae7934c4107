/*
 * Shows the pictures passed in by the caller in a list, each with an editable description, and
 * uploads them to the server. The list always ends with one empty placeholder entry, which is
 * drawn as an add tile. On send, showDialog checks connectivity and asks for confirmation.
 * uploadPicture then walks the pictures on a single worker thread, sending small files whole and
 * larger ones in fragments. Results come back through the ACTION_PIC_UPLOAD broadcast or through
 * CallBack, matched by a per-picture GUID. Successes remove the path and failures are marked; once
 * only the placeholder remains, the activity finishes and returns the removed paths.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.garratia.Assistant.UploadManager;
import com.garratia.dao.DBOperator;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.UploadPictureDialog;
import com.garratia.util.DeviceUtil;
import com.garratia.util.Guid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

import org.json.JSONObject;

import reconstruction.controller.main.index.take_picture.CompetenceActivity;
import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.utils.http.UploadFragmentUtil;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.base.NoScrollListView;

/**
 * 照片上传
 */
public class PictureUploadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action the receiver registered in onCreate listens for; its intents carry the "gid", "event"
	 * and "str" extras read in mBroadcastReceiver.
	 */
	public static final String ACTION_PIC_UPLOAD = "uploadConstructionPic";

	/* 拍照 */
	public final static int REQUEST_TAKE_PIC_CAMERA = 1;
	/**
	 * Key under which every result Intent returns the paths removed from the list, whether
	 * uploaded or deleted in the viewer.
	 */
	public final static String EXTRA_REMOVE_LIST = "extra_remove_list";

	/**
	 * Project and folder chosen by the caller; their ids go out as orgId and fid, and the folder
	 * name starts each default description.
	 */
	private ItemBean projectName;
	private floderBean floderName;
	private DBOperator mOperator;
	private TextView mCompetenceTV;
	/**
	 * Caller-supplied name; a non-empty value sets flag, prefixes generated descriptions and is
	 * appended to default descriptions in the grid.
	 */
	private String fname;
	/**
	 * Sent as orgitemId in fragmented uploads and passed twice to uploadConstructionPic.
	 */
	private String itemid;

	/**
	 * Successes in the current run; reset by uploadPicture and shown against mUploadListSize in
	 * the progress dialog.
	 */
	private int uploadSuccess;
	private UploadPictureDialog mUploadDialog;
	private UploadPicGridAdapter mGridAdapter;

	/**
	 * Links each upload's GUID to its picture path; the receiver and CallBack ignore GUIDs not
	 * found here, and each run starts with it cleared.
	 */
	private Map<String, String> guidAndPicPosition = new HashMap<String, String>();
	private static final String TAG = "picupload";
	/**
	 * Set from CompetenceActivity's result; fragmented uploads send it as state 1 for public and 0
	 * otherwise.
	 */
	private boolean isPublicCompetence = true; // 公开
	/**
	 * Request code for ViewLargeImageActivity, whose result lists the paths still checked.
	 */
	private static final int DELETE_ACTION = 0x91;
	private static final int REQUEST_COMPETENCE_STATE = 0X3;
	/**
	 * A single thread, so pictures are submitted one after another; shut down in onDestroy.
	 */
	private ExecutorService mExecutorService; // 异步执行图片的上传
	/**
	 * Count of real pictures in a run, i.e. the list size minus the placeholder.
	 */
	private int mUploadListSize = 0;
	private HttpThreadFactory httpThreadFactory;
	/**
	 * Snapshot of the adapter's list taken on the worker, so the loop indexes a stable copy while
	 * results remove entries from the adapter's list.
	 */
	private List<String> mUploadPathList = new ArrayList<String>();
	private boolean isUploadArtwork = false; //标识上传工程或者手绘 true：手绘 false：工程
	/**
	 * Description of the picture being submitted; kept in a field because uploadEnlargeImage reads
	 * it after the loop sets it.
	 */
	private String desc;
	public static final int REQUEST_TAKE_PIC_CODE = 0x186A1;
	public static String EXTRA_UPLOAD_SUCCESS = "extra_upload_success";
	/**
	 * True when fname is non-empty; selects how fallback descriptions are built and is passed to
	 * uploadConstructionPic.
	 */
	private boolean flag = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_upload_f);
		mOperator = new DBOperator(this);
		Intent intent = getIntent();
		isUploadArtwork = intent.getBooleanExtra("isArtwork", false);
		floderName = (floderBean) intent.getSerializableExtra("floderName");
		projectName = (ItemBean) intent.getSerializableExtra("projectName");
		ArrayList<String> uploadList = intent
				.getStringArrayListExtra("uploadList");
		fname = intent.getStringExtra("fname");
		itemid = intent.getStringExtra("itemid");
		// fname must be present in the Intent; an empty string leaves flag false.
		if (!fname.equals("")) {
			flag = true;
		}
		httpThreadFactory = new HttpThreadFactory(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PIC_UPLOAD);
		// Registered for the whole lifetime of the activity and unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, filter);
		initview(uploadList);
	}

	@Override
	protected void NetworkUnableShowDialog() {
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
		}
		showDialog();
	}

	/**
	 * Set by showDialog and read later by the dialog's right button: 0 re-checks the network, 1
	 * starts the upload; it is a field because the anonymous listener reads it after showDialog
	 * returns.
	 */
	int type = 1;

	/**
	 * Chooses the prompt from the active network: none gives type 0 and the no-connection warning,
	 * connected Wi-Fi gives type 1 with a confirmation, and mobile gives type 1 with the
	 * mobile-data hint. In any other case type keeps its previous value and hint stays null.
	 */
	public void showDialog() {
		String hint = null;
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivity == null)
			throw new NullPointerException("ConnectivityManager is null");
		NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
		if (networkInfo == null) {
			type = 0;
			hint = getString(R.string.picture_upload_no_connect_warnning);
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			if (networkInfo.isConnected()) {
				type = 1;
				hint = getString(R.string.upload_image_or_not);
			}
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			type = 1;
			hint = getString(R.string.upload_mobile);
		}
		final DoubleButtonDialog netWorkUnablle = DialogUtils.getDoubleButtonDialog(this, getString(R.string.notice), hint);
		netWorkUnablle.setOnButtonClickListener(new DoubleButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftButtonClick(View view) {
				netWorkUnablle.cancel();
			}

			@Override
			public void onRightButtonClick(View view) {
				netWorkUnablle.cancel();
				// Confirming while offline opens a fresh prompt instead of uploading, so the
				// network is checked again.
				switch (type) {
					case 0:
						showDialog();
						break;
					case 1:
						uploadPicture();
						break;
				}
			}
		});
		netWorkUnablle.show();
	}

	@Override
	public void onClick(View v) {
		// Both back controls return the removed list and finish; send goes through the network
		// prompt; the privacy row opens CompetenceActivity with the current setting.
		switch (v.getId()) {
			case R.id.title_vg_back:
			case R.id.title_ib_back:// 返回
				deleteLocalImage();
				break;
			case R.id.title_btn_send:// 上传图片
				showDialog();
				break;
			case R.id.picture_upload_competenceLayout:// 上传图片权限状态
				Intent competenceIntent = new Intent(this,
						CompetenceActivity.class);
				competenceIntent.putExtra("EXTRA_COMPETENCE_STATE",
						isPublicCompetence);
				startActivityForResult(competenceIntent,
						REQUEST_COMPETENCE_STATE);
				break;
		}
	}

	/**
	 * 图片上传成功，刷新UI，显示当前上传进度
	 */
	public Handler UIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Fills the progress text with uploadSuccess out of mUploadListSize before showing
				// the dialog.
				case 2: // 刚开始显示等待进度框
					mUploadDialog
							.setContentMessage(Html.fromHtml(getString(
									R.string.picture_select_info_upload,
									uploadSuccess, mUploadListSize)));
					mUploadDialog.show();
					break;
				case 3:

					break;
			}
		}

	};

	// 图片上传
	private void uploadPicture() {
		// Static flag shared with the HTTP code, so it must be set before any request of this run
		// starts.
		HttpAgreement.isArtwork = isUploadArtwork;
		uploadSuccess = 0;
		mGridAdapter.reUpdate();
		guidAndPicPosition.clear();
		mUploadDialog = new UploadPictureDialog(this, R.style.dialogUpload);

		mUploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				mUploadPathList.clear();
				mUploadPathList.addAll(mGridAdapter.getPictureAddresslist());
				// The placeholder is last, so it is left out. For example, [a, b, ""] gives 2, and
				// the loop visits indexes 0 and 1 only.
				mUploadListSize = mUploadPathList.size() - 1;
				UIhandler.sendEmptyMessage(2);
				for (int i = 0; i < mUploadListSize; i++) {
					// A fresh GUID per picture is the key the receiver and CallBack use to find
					// the path again.
					final String guid = Guid.getGuid();

					// Listener from UploadManager for this GUID; only the whole-file path below
					// uses it.
					UploadManager.UploadResult resultListener = UploadManager.getIntence(
							PictureUploadActivity.this).getlistener(guid,
							null, false);
					String path = mUploadPathList.get(i);
					// Empty paths are skipped before being put in the map, so they count neither
					// as success nor as failure.
					if ((path.length() <= 0) || TextUtils.isEmpty(path)) {
						continue;
					}
					guidAndPicPosition.put(guid, path);
					String fileName = path;
					Log.i(TAG, "filename:" + fileName);
					try {
						// Looks up stored metadata by size, path, file name (the part from the
						// last separator on, separator included) and folder id. From its use,
						// info[2] is the description, and info[0] and info[1] are sent as
						// uploadTime and someWhere.
						String[] info = mOperator
								.getPictureUploadDesc(
										String.valueOf(new File(mUploadPathList
												.get(i)).length()),
										fileName,
										path.substring(path
												.lastIndexOf(File.separator)),
										floderName.getId(),
										"http://file.10333.com/" + path);
						desc = info[2];
						Log.i(TAG,"desc:"+desc);
						// Fallback when no description is stored: with flag set, fname "A" and i =
						// 3 give "A3"; otherwise just "3".
						if (flag) {
							if (desc == null) {
								desc = "" + i;
								desc = fname + desc;
							}
						} else {
							if (desc == null) {
								desc = "" + i;
							}
						}
						// Blank metadata is normalised to "" before sending.
						if (TextUtils.isEmpty(info[0]))
							info[0] = "";
						if (TextUtils.isEmpty(info[1]))
							info[1] = "";

						// A size up to 1024 * 1024 (1,048,576) as reported by getImageSize goes up
						// in one request; anything larger is split into fragments by
						// uploadEnlargeImage.
						if (BitmapUtil.getImageSize(isUploadArtwork,path) <= 1024 * 1024) {

							httpThreadFactory.uploadConstructionPic(
									Agreement.getaccount(PictureUploadActivity.this),
									null,
									projectName.getId(),
									floderName.getId(),
									guid,
									new File(mUploadPathList.get(i)),
									"jpg",
									desc,
									0,
									"",
									resultListener,
									isUploadArtwork,
									itemid,
									flag,
									info[0],
									info[1],
									isPublicCompetence,
									itemid);

						} else {
							uploadEnlargeImage(guid,path,info);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								failure(guid, PictureUploadActivity.this);
							}
						});
					}

				}

			}

		});
	}

	/**
	 * Receives the result of one fragmented upload and carries its GUID. onSuccess follows the
	 * same steps as the receiver's success branch.
	 */
	private class CallBack implements UploadFragmentUtil.UploadCallBack
	{
		private String gid;

		public CallBack(String gid)
		{
			this.gid = gid;
			
		}
		@Override
		public void onStart()
		{
			
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
				
		}

		@Override
		public void onSuccess(Object t)
		{
			 // Results for GUIDs outside the current run are ignored.
			 if (guidAndPicPosition.containsKey(gid)) {
                 String path = guidAndPicPosition.get(gid);
                 mGridAdapter.removePic(path);
                 uploadSuccess++;
                 mGridAdapter.notifyDataSetChanged();
                 mUploadDialog
                 .setContentMessage(Html.fromHtml(getString(
                                                            R.string.picture_select_info_upload,
                                                            uploadSuccess, mUploadListSize)));
                 // A size of 1 means only the placeholder is left. If nothing failed, the activity
                 // returns the removed list with the success flag and finishes; otherwise it
                 // reports how many failed.
                 if (mGridAdapter.getPictureAddresslist().size() == 1) {
                	mUploadDialog.dismiss();
                    if (mGridAdapter.getFailureList().size() == 0) {
                    Toast.makeText(PictureUploadActivity.this, "上传成功！",
                    Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putStringArrayListExtra(
                    								EXTRA_REMOVE_LIST,
                    								mGridAdapter.getRemoveList());
                    data.putExtra(EXTRA_UPLOAD_SUCCESS, true);
                    setResult(RESULT_OK, data);
                    finish();
                    } else {
                    Toast.makeText(
                    PictureUploadActivity.this,
                    "有" + mGridAdapter.getFailureList().size()
                    + "张图片上传失败！",
                    Toast.LENGTH_SHORT).show();
                    }
                 	}
			 	}
		}

		@Override
		public void onFailure()
		{
		  // A failed fragmented upload is recorded like any other failure.
		  failure(gid,PictureUploadActivity.this);
		}
		
	}
	/**
	 * Builds the form fields for a fragmented upload and starts it through UploadFragmentUtil with
	 * a CallBack for this GUID. It reads the desc field, so it must run right after the loop
	 * assigns desc for the same picture.
	 */
	private void uploadEnlargeImage(String guid,String path, String[] info)
	{
		if(TextUtils.isEmpty(path))
		{
			return;
		}
		String filename = FileUtils.getFileName(path);
		// The fragmented path takes the account from SPAgreement, while the whole-file path uses
		// Agreement.getaccount.
		String account = SPAgreement.getInstance(this).getMembershipNum();		
		RequestParams params =new RequestParams();
		params.addBodyParameter("imei", DeviceUtils.getImei(this));
	    // Privacy is sent as 1 for public and 0 for private.
	    int state = 0;
		if(isPublicCompetence)
		{
			state = 1;
		}
		params.addBodyParameter("state", String.valueOf(state));
		params.addBodyParameter("username", account);
		params.addBodyParameter("filetype", BitmapUtil.getPhotoType(filename));
		params.addBodyParameter("filename", filename);
		long fileSize = FileUtils.getUploadFileSize(path);
        // The fragment count is derived from the size FileUtils reports for the path; the same
        // size is passed to requestUploadFragment.
        params.addBodyParameter("fragmentCount", String.valueOf(FileUtils.getFragmentCount(fileSize)));
		params.addBodyParameter("guid",guid);
		params.addBodyParameter("fragmentType", "projectFile");
		params.addBodyParameter("fid", floderName.getId());
		params.addBodyParameter("orgId", projectName.getId());
		params.addBodyParameter("orgitemId", itemid);
		params.addBodyParameter("desc", desc);
		params.addBodyParameter("uploadTime", String.valueOf(info[0]));
		params.addBodyParameter("someWhere", String.valueOf(info[1]));
		UploadFragmentUtil uploadutil = UploadFragmentUtil.getInstance(this,2);
		uploadutil.setIsArtwork(isUploadArtwork);
		uploadutil.requestUploadFragment(guid, params, path, fileSize, new CallBack(guid));
	}
	/**
	 * Marks the path of this GUID as failed; addFailureItem ignores repeats, so a second failure
	 * report for the same picture does not raise the count. It is reached from the worker through
	 * runOnUiThread, from the receiver and from CallBack.
	 */
	public void failure(String pgid, Context context) {
		String path = guidAndPicPosition.get(pgid);
		mGridAdapter.addFailureItem(path);
		// The progress dialog is closed once the real entries, placeholder excluded, match the
		// failed pictures.
		if (mGridAdapter.getPictureAddresslist().size() - 1 == mGridAdapter
				.getFailureList().size()) {
			mUploadDialog.dismiss();
			Toast.makeText(
					context,
					String.format("上传失败%d张图片，请检查网络，点击上传按钮重新上传！",
							mGridAdapter.getFailureList().size()),
					Toast.LENGTH_SHORT).show();

		}
		// Redraws so the failed row shows its failure marker.
		mGridAdapter.notifyDataSetChanged();
	}

	/*
	 * 接收BroadCast显示上传图片的状态
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String groupid = intent.getStringExtra("gid");
			if (guidAndPicPosition.containsKey(groupid)) {
				int event = intent.getIntExtra("event", 0);
				String str = intent.getStringExtra("str");
				if (event == 0) {
					try {
						JSONObject json = new JSONObject(str);
						boolean isAllFinish = false;
						String result = null;
						try {
							isAllFinish = json.getBoolean("isAllFinish");
						} catch (Exception e) {
							result = json.getString("result");
						}
						switch (event) {			
							case 0:
								if (isAllFinish || !TextUtils.isEmpty(result)) {
									String path = guidAndPicPosition
											.get(groupid);
									mGridAdapter.removePic(path);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											uploadSuccess++;
											mGridAdapter.notifyDataSetChanged();
											mUploadDialog
													.setContentMessage(Html
															.fromHtml(getString(
																	R.string.picture_select_info_upload,
																	uploadSuccess,
																	mUploadListSize)));
											if (mGridAdapter
													.getPictureAddresslist()
													.size() == 1) {
												mUploadDialog.dismiss();
												if (mGridAdapter
														.getFailureList().size() == 0) {
													Toast.makeText(
															PictureUploadActivity.this,
															"上传成功！",
															Toast.LENGTH_SHORT)
															.show();
													Intent data = new Intent();
													data.putStringArrayListExtra(
															EXTRA_REMOVE_LIST,
															mGridAdapter
																	.getRemoveList());
													data.putExtra(
															EXTRA_UPLOAD_SUCCESS,
															true);
													PictureUploadActivity.this.setResult(RESULT_OK, data);
													finish();
												} else {
													Toast.makeText(
															PictureUploadActivity.this,
															"有"
																	+ mGridAdapter
																	.getFailureList()
																	.size()
																	+ "张图片上传失败！",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									});
								}
								break;
							default:
								failure(groupid, context);
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						failure(groupid, context);
					}
				} else {
					failure(groupid, context);
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
					mUploadDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Sets up the executor and the title bar buttons, then binds the list to the adapter.
	 */
	private void initview(ArrayList<String> uploadList) {
		mExecutorService = Executors.newSingleThreadExecutor();
		LinearLayout layout01 = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton ib_back = (ImageButton) layout01.findViewById(R.id.title_ib_back);
		ib_back.setOnClickListener(this);
		this.setLeftTitle("上传照片");
		RelativeLayout vg_back = (RelativeLayout) layout01
				.findViewById(R.id.title_vg_back);
		vg_back.setOnClickListener(this);
		TextView tvUploadImg = (TextView) layout01.findViewById(R.id.title_btn_send);
		tvUploadImg.setText(getString(R.string.upload));
		tvUploadImg.setTextColor(getResources().getColorStateList(
				R.color.email_setting_state));
		tvUploadImg.setVisibility(View.VISIBLE);
		tvUploadImg.setOnClickListener(this);
		ViewGroup mCompetenceLayout = (ViewGroup) this
				.findViewById(R.id.picture_upload_competenceLayout);
		mCompetenceTV = (TextView) this
				.findViewById(R.id.picture_upload_competenceTV);	
			NoScrollListView gvPicture = (NoScrollListView) findViewById(R.id.constructionpicture_gridView_f);
			// Appends the placeholder the adapter draws as the add tile; the adapter keeps this
			// same list object, so the activity and the adapter share one list.
			uploadList.add("");
			mGridAdapter = new UploadPicGridAdapter(this, uploadList, fname,flag);
			gvPicture.setAdapter(mGridAdapter);
			mCompetenceLayout.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the removed list before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			deleteLocalImage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only reports the removed paths to the caller with RESULT_OK and finishes; no files are
	 * touched here.
	 */
	private void deleteLocalImage() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_REMOVE_LIST,
				mGridAdapter.getRemoveList());
		setResult(RESULT_OK, data);
		finish();
	}


	/**
	 * Queries the media store for JPEG images, newest first. Each map holds the id, display name,
	 * path and size in whole kilobytes; for example, 2560 bytes gives "2kb" by integer division. A
	 * null cursor gives an empty list.
	 */
	public List<HashMap<String, String>> getPhoneAllImages() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();
		// 只查询jpeg的图片
		Cursor mCursor = mContentResolver.query(mImageUri, new String[]{
						MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[]{"image/jpeg"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("imageID", mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media._ID)));
				map.put("imageName", mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
				map.put("imageInfo", mCursor.getLong(mCursor
						.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024 + "kb");
				map.put("data", mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media.DATA)));
				list.add(map);
			}

			if (mCursor != null) {
				mCursor.close();
			}

		}
		return list;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; anything else is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) { 
				// Writes the camera's "data" bitmap as a quality-100 JPEG into a "sun" directory
				// on external storage. The file is named by the current time and has no extension,
				// and the step is skipped when the storage is not mounted.
				case 2: {// 拍照

					String sdStatus = Environment.getExternalStorageState();
					if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
						Log.v("TestFile",
								"SD card is not avaiable/writeable right now.");
						return;
					}
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH.mm.ss");
					String name = df.format(new Date());
					String path = Environment.getExternalStorageDirectory()
							+ File.separator +"sun";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					path = path + File.separator + name ;
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream outStream = null;
					try {
						outStream = new FileOutputStream(path);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (outStream != null) {
							try {
								outStream.flush();
								outStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
				// Stores the chosen privacy, defaulting to public when the extra is absent, and
				// updates the label.
				case REQUEST_COMPETENCE_STATE:// 上传状态
					if (data != null) {
						isPublicCompetence = data.getBooleanExtra(
								"EXTRA_COMPETENCE_STATE", true);
						mCompetenceTV
								.setText(isPublicCompetence ? R.string._public
										: R.string._private);
					}
					break;
				// Removes the returned path from the list and records it as removed.
				case 4: {
					String filepath = data.getStringExtra("action.images.path");

					mGridAdapter.removePic(filepath);

					mGridAdapter.notifyDataSetChanged();

				}
				break;
				// Turns the returned content URI into a file path through the DATA column and
				// inserts it at index 0, so the placeholder stays last.
				case 202: {
					Uri mImageCaptureUri = data.getData();
					Cursor cursor = this.getContentResolver().query(
							mImageCaptureUri, null, null, null, null);
					cursor.moveToFirst();
					mGridAdapter.getPictureAddresslist().add(0, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					if (cursor != null) {
						cursor.close();
					}
					mGridAdapter.notifyDataSetChanged();
				}
				break;
				// The viewer was opened from a row click, which removed the "" placeholder from
				// the shared list. Its result lists the paths still checked.
				case DELETE_ACTION: {
					ArrayList<String> selectIMGList = data
							.getStringArrayListExtra("extra_checked_path");
					ArrayList<String> pictureListCopy = new ArrayList<String>();
					pictureListCopy.addAll(mGridAdapter.getPictureAddresslist());

					// No list back means nothing is kept: every path is recorded as removed and
					// the activity returns to the caller.
					if (selectIMGList == null) {
						for (String pic : pictureListCopy) {
							mGridAdapter.removePic(pic);
						}
						mGridAdapter.getPictureAddresslist().clear();
						mGridAdapter.notifyDataSetChanged();
						deleteLocalImage();
						return;
					}

					// For example, [a, b, c] with [a, c] checked removes b. Adding null then gives
					// [a, c, null], with null standing as the new placeholder since
					// TextUtils.isEmpty treats it as empty.
					for (String adress : pictureListCopy) {
						if (!selectIMGList.contains(adress)) {
							mGridAdapter.removePic(adress);
						}
					}

					mGridAdapter.getPictureAddresslist().add(null);

					mGridAdapter.notifyDataSetChanged();
				}
				break;

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		mGridAdapter.getPictureAddresslist().clear();
		if (!(mExecutorService == null || mExecutorService.isShutdown())) {
			mExecutorService.shutdownNow();
		}
	}

	/**
	 * Adapter over the list shared with the activity, whose last entry is the add tile.
	 * failureList holds paths that failed in the current run; removeList collects every path taken
	 * out, without repeats, for the result Intent.
	 */
	private class UploadPicGridAdapter extends BaseAdapter {

		private Context context;

		private ArrayList<String> pictureAddresslist = new ArrayList<String>();
		private LayoutInflater mInflater;
		private BitmapUtils bitmapUtils;

		private ArrayList<String> failureList = new ArrayList<String>();
		private ArrayList<String> removeList = new ArrayList<String>();
		/**
		 * Appended after the folder name when a row has no stored description.
		 */
		private String fname="";

		public UploadPicGridAdapter(Context context,
				ArrayList<String> picturemaplist,String name,boolean mark) {
			this.context = context;
			this.pictureAddresslist = picturemaplist;
			this.fname=name;
			mInflater = LayoutInflater.from(context);
			initBitmapOptions();
		}

		/**
		 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, trading alpha for memory;
		 * loaded thumbnails are cached in memory and on disk.
		 */
		private void initBitmapOptions() {
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.icon);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.item_pic_no_exist_flag);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
		}

		public void addFailureItem(String object) {
			// Kept free of repeats so the failure count equals the number of distinct failed
			// paths.
			if (!failureList.contains(object))
				failureList.add(object);
		}

		public ArrayList<String> getFailureList() {
			return failureList;
		}

		/**
		 * Returns the live list, not a copy; the activity adds to, removes from and clears it
		 * directly.
		 */
		public List<String> getPictureAddresslist() {
			return pictureAddresslist;
		}

		@Override
		public int getCount() {
			return pictureAddresslist.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureAddresslist.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public RelativeLayout gridlayout01;
			public ImageView layout01image;
			public RelativeLayout gridlayout02;
			public ImageView positionimage;
			public CheckBox positionbox;
			public EditText edittext;
			public TextView imgtype;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so each row gets its
		 * own listeners. Every row but the last shows a thumbnail, a description editor and a
		 * failure marker; the last row is the add tile.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			convertView = mInflater.inflate(
					R.layout.constructionpicture_position_gridview_item_f,
					parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.gridlayout01 = (RelativeLayout) convertView
					.findViewById(R.id.f_constructionpicture_position_grid_relativelayout01);
			holder.gridlayout02 = (RelativeLayout) convertView
					.findViewById(R.id.f_constructionpicture_position_grid_relativelayout02);
			holder.layout01image = (ImageView) convertView
					.findViewById(R.id.f_constructionpicture_position_gridselect_imageview);
			holder.positionimage = (ImageView) convertView
					.findViewById(R.id.f_constructionpicture_position_grid_imageview);
			holder.positionbox = (CheckBox) convertView
					.findViewById(R.id.f_constructionpicture_gridview_checkBox);
			holder.edittext = (EditText) convertView
					.findViewById(R.id.f_constructionpicture_position_grid_edittext);
			holder.imgtype = (TextView) convertView.findViewById(R.id.f_wlgl_tv1);

			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.send_fail_bg);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.positionbox.setCompoundDrawables(drawable, null, null, null);
			convertView.setTag(holder);

			if (position != pictureAddresslist.size() - 1) {

				holder.gridlayout01.setVisibility(View.GONE);
				holder.gridlayout02.setVisibility(View.VISIBLE);
				holder.positionbox.setVisibility(View.GONE);
				holder.edittext.setVisibility(View.VISIBLE);
				holder.imgtype.setVisibility(View.GONE);
				holder.gridlayout02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								ViewLargeImageActivity.class);
						// Same object as the adapter's list, so removing the placeholder here also
						// shortens the adapter's list; DELETE_ACTION appends a null entry to
						// restore it.
						ArrayList<String> pictureadress = pictureAddresslist;
						// 去掉末尾的添加按钮占位项
						if (TextUtils.isEmpty(pictureadress.get(pictureadress
								.size() - 1))) {
							pictureadress.remove(pictureadress.size() - 1);
						}
						intent.putExtra(
								"extra_image_path",
								pictureadress);
						intent.putExtra("extra_click_position",
								position);
						intent.putExtra(
								"extra_delete_operate", true);
						startActivityForResult(intent, DELETE_ACTION);
					}
				});
				bitmapUtils.display(holder.positionimage,
						pictureAddresslist.get(position));

				if (failureList.contains(pictureAddresslist.get(position))) {
					holder.positionbox.setVisibility(View.VISIBLE);
				}
				// Loads the stored description for this path into the editor; if none is stored,
				// the default "folderName-fname" is filled in and saved at once.
				mOperator.setUploadPicGridDesc(
						pictureAddresslist.get(position), holder.edittext);
				if (TextUtils.isEmpty(holder.edittext.getText())){
					holder.edittext.setText(floderName.getName() + "-"+fname);
					setSaveDesAfaterTextChange(holder.edittext,
							pictureAddresslist.get(position), mOperator);
				}

				// Each edit is saved through DBOperator, keyed by the picture path.
				holder.edittext
						.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable edt) {
								setSaveDesAfaterTextChange(
										holder.edittext,
										pictureAddresslist
												.get(position), mOperator);

							}

						});

			} else {
				holder.layout01image
						.setImageResource(R.drawable.selector_pic_upload_plus);
				holder.gridlayout01.setVisibility(View.VISIBLE);
				// The add tile returns the removed list to the caller and finishes.
				holder.gridlayout01.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent data = new Intent();
						data.putStringArrayListExtra(EXTRA_REMOVE_LIST,
								mGridAdapter.getRemoveList());
						System.out.println("===>移除的界面"
								+ mGridAdapter.getRemoveList().size());
						setResult(RESULT_OK, data);
						finish();
					}
				});
				holder.gridlayout02.setVisibility(View.GONE);
				holder.edittext.setVisibility(View.GONE);
				holder.imgtype.setVisibility(View.GONE);
			}
			return convertView;
		}

		public void setSaveDesAfaterTextChange(EditText textView,String imgpath,DBOperator dbOperator) {
			dbOperator.saveDesAfterTextChange(imgpath, textView);
		}

		/**
		 * Gives the view full width and a height of half the second value from
		 * DeviceUtil.getScreenSizePX.
		 */
		private void setGH(View positionImage) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.getScreenSizePX(context)[1] / 2);
			positionImage.setLayoutParams(lp);
		}

		/**
		 * Removes the first matching entry and records the path once in removeList.
		 */
		public void removePic(String pic) {
			pictureAddresslist.remove(pic);
			if (!removeList.contains(pic)) {
				removeList.add(pic);

			}
		}

		public ArrayList<String> getRemoveList() {
			return removeList;
		}
		/**
		 * Empties the failure list before a new run so earlier failures no longer mark rows or
		 * count.
		 */
		public void reUpdate()
		{
			failureList.removeAll(failureList);
			failureList.clear();
		}
	}
	
}
