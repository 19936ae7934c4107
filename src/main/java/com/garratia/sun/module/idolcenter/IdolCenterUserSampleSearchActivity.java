/*
 * Searches the file center in one of two modes chosen by the intent's "type" extra and shows the
 * results. Mode "0" sends a directory search scoped by parentId, orgTypeId and firstTypeId; any
 * other value sends a search of user uploads. Typed or tapped-history keywords go through
 * searchClick or searchHistoryListClick, which save the keyword under a mode-specific history key
 * and fire the request. requestSuccess parses the JSON by request code and binds either a
 * file-only adapter or a directory-plus-file adapter to the result list. Each file row's click
 * listener opens a local copy or, after confirmation, downloads it into the idol center save path
 * and shows progress in that row.
 */
package com.garratia.sun.module.idolcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.sun.R;
import com.garratia.sun.common.SearchBaseActivity;
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchHistoryListView;
import com.garratia.sun.module.idolcenter.bean.DirListBean;
import com.garratia.sun.module.idolcenter.bean.FileListBean;
import com.garratia.sun.module.idolcenter.http.IdolcenterHttp;
import com.garratia.util.CacheTool;
import com.garratia.util.ToastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.FileUtils;
import reconstruction.utils.JSONUtils;

/**
 * 说明:用户存档 . 搜索
 *
 */
public class IdolCenterUserSampleSearchActivity extends SearchBaseActivity {

	/**
	 * History key used when type is anything other than "0" (user upload search); the "0" mode
	 * keeps its own list under the key below, so the two modes never share history entries.
	 */
	public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE = "idolcenterusersample";
	public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE1 = "idolcenterusersample1";
	public static final String REQUEST_SCORE_DETAIL = "detail";
	/**
	 * parentId, orgTypeId and firstTypeId are only read from the intent when type is "0"; in the
	 * other mode they stay null and are never sent.
	 */
	private String parentId;
	private String orgTypeId;
	private String firstTypeId;
	private String type;
	protected ImageView noDataHint;
	private IdolcenterHttp http;
	/**
	 * Replaced wholesale by the list JSON.parseArray returns; the adapter built from it holds the
	 * same object, so a later clear() on this field also empties what that adapter shows.
	 */
	private List<FileListBean> filelist = new ArrayList<FileListBean>();
	private List<DirListBean> dirlist = new ArrayList<DirListBean>();
	private ListView searchResultList;
	private SearchHistoryListView searchHistoryList;

	private LinearLayout tipSearchLinearlayout;
	private TextView tipSearchText;
	private TextView clearHistory;
	private FrameLayout searchHistory;
	private String entId;
	/**
	 * Kept as a field so the directory parse-failure path can refresh the last adapter bound for
	 * that mode.
	 */
	IdolcenterListAdapter idolcenterListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idol_center_user_sample_search);
		// The request codes handled in requestSuccess are IdolcenterHttp constants, so replies to
		// calls made through this object arrive there or in requestFailure.
		http = new IdolcenterHttp(this, callBack , mHttpUtils);
		// Must run before onResume, because showSearchHistory picks its history key from type.
		getintentparment();
		initSearchView();
		isShowDivideLine(true);
		showRightImageHideRightText(true);
	}
	IdolcenterUsersampleAdapter idolcenterUsersampleAdapter =null;
	/**
	 * 获取上个页面带过来的参数
	 */
	private void getintentparment() {
		// The intent must carry extras or this throws; type "0" selects the directory search, and
		// any other value, including null, selects the upload search.
		type = getIntent().getExtras().getString("type");
		if ("0".equals(type)) {
			if(getIntent().hasExtra("parentId")){
				parentId = getIntent().getExtras().getString("parentId");
			}
			if(getIntent().hasExtra("orgTypeId")){
				orgTypeId = getIntent().getExtras().getString("orgTypeId");
			}
			if(getIntent().hasExtra("firstTypeId")){
				firstTypeId = getIntent().getExtras().getString("firstTypeId");
			}
		}
		// entId is read in both modes and sent with every search request.
		entId = getIntent().getExtras().getString("entId");
	}

	/**
	 * Keyword last tapped in the history list; it is resent and re-saved just like a typed
	 * keyword.
	 */
	private String history;
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the history panel each time the screen returns, so entries saved by earlier
		// searches appear.
		showSearchHistory();
	}

	/**
	 * 初始化控件
	 * **/
	public void initSearchView() {
		/**设置搜索框提示文字**/
		head_search.setHint("搜索文件");
		/**获取tip_search_linearlayout布局**/
		tipSearchLinearlayout = (LinearLayout) findViewById(R.id.tip_search_linearlayout);
		// Mirrors the typed text (see onEditTextChange); tapping its container runs the same
		// search as the search button.
		tipSearchText = (TextView) findViewById(R.id.tip_search_text);
		//无数据提示图片
		noDataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
		divide_line = findViewById(R.id.divide_line);

		tipSearchLinearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchClick();
			}
		});

		searchResultList = (ListView) findViewById(R.id.listview);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchResultListClick(parent,view,position,id);
			}
		});

		// The no-data image is only shown again by requestSuccess when a parsed result is empty.
		noDataHint.setVisibility(View.GONE);

		searchHistory = (FrameLayout) findViewById(R.id.search_history);
		searchHistoryList = (SearchHistoryListView) findViewById(R.id.search_history_list);
		searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchHistoryListClick(parent,view,position,id);
			}
		});
		clearHistory = (TextView) findViewById(R.id.clear_cloud_check_history);
		clearHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistoryTextClick();
			}
		});
	}

	/**
	 * Click handler for a directory row: opens the list screen for that directory and closes this
	 * search screen.
	 */
	class MyOnClickListener3 implements View.OnClickListener{

		private int position;

		public MyOnClickListener3(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(IdolCenterUserSampleSearchActivity.this, IdolCenterListActivity.class);
			Bundle b = new Bundle();
			// position indexes dirlist directly because IdolcenterListAdapter places every
			// directory before every file.
			b.putString("parentId",dirlist.get(position).getDirId());
			b.putString("orgTypeId", orgTypeId);
			b.putString("firstTypeId", firstTypeId);
			b.putString("entId", entId);
			b.putString("title",dirlist.get(position).getDirName());
			intent.putExtras(b);
			startActivity(intent);
			// Finishing means Back from the opened directory skips the search screen.
			finish();
		}
	}

	/**
	 * Row click handler used by IdolcenterListAdapter; position is already converted to an index
	 * into archiveArray, the adapter's file list.
	 */
	class MyOnClickListener2 implements View.OnClickListener{
		private LinearLayout ll_download;
		private ViewGroup show_fold_text;
		private RelativeLayout show_progress;
		private ProgressBar download_progress;
		private TextView download_size;
		private TextView download_precent;


	  /**
	 * 用来保存集合
	 */
		private List<FileListBean> archiveArray;

		/**
		 * 用来保存 点击的位置
		 */
		private int position;
		private HttpUtils httpUtils;
		private String type;
		private DownLoadFoldUtil util;

		public MyOnClickListener2(Context context, List<FileListBean> archiveArray,
								  int position, ViewGroup show_fold_text, RelativeLayout show_progress,
								  TextView download_size, TextView download_precent, ProgressBar download_progress, LinearLayout ll_download) {
			this.archiveArray = archiveArray;
			this.position = position;
			this.show_fold_text = show_fold_text;
			this.show_progress = show_progress;
			this.download_size = download_size;
			this.download_precent = download_precent;
			this.download_progress = download_progress;
			this.ll_download = ll_download;

			httpUtils = new HttpUtils();
			util = new DownLoadFoldUtil(context);
		}

		@Override
		public void onClick(View v) {
			// Flow: build the local path; if no path can be built, toast a failure; if a local
			// copy exists, open it; else, if there is a URL, ask before downloading.
			final	FileListBean archiveBean = archiveArray.get(position);
			if (archiveBean != null) {
				final String fileName = archiveBean.getFileName();
				final String savePath = CacheTool.getIdolCenterSavePath();
				// resolveSavePath returns null for names whose canonical path leaves the save
				// directory, such as "../x.doc"; these are refused here.
				final String filePath = resolveSavePath(savePath, fileName);
				if (filePath == null) {
					ToastManager.showShort(IdolCenterUserSampleSearchActivity.this, "文件下载失败");
					return;
				}
				final File file = new File(filePath);
				// A present file counts as downloaded; onFailure deletes partial files so they
				// never reach this branch.
				if (file != null && file.exists()) {
					FileUtils.openFile(IdolCenterUserSampleSearchActivity.this,file);
				}else {
					if (TextUtils.isEmpty(archiveBean.getFileURL())) {
						ToastManager.showShort(IdolCenterUserSampleSearchActivity.this, "文件对应链接不存在，请重试");
					}else {
						// Names without a dot get the type appended, e.g. "report" with fileType
						// ".pdf" shows "report.pdf". The button labelled with R.string.determine
						// starts the download; the R.string.cancel button only closes the dialog.
						new AlertDialog.Builder(IdolCenterUserSampleSearchActivity.this).setTitle("温馨提示").setMessage("文件" + (fileName.contains(".") ? fileName : fileName+archiveBean.getFileType() )+"尚未下载，确定下载吗？")
								.setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.determine, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								httpUtils.download(archiveBean.getFileURL(), filePath, new RequestCallBack<File>() {
									@Override
									public void onSuccess(ResponseInfo<File> arg0) {
										// getView tags show_progress with the row's file path; a
										// recycled row now showing another file has a different
										// tag, so its views are left alone.
										if (filePath.equals(show_progress.getTag())) {
											show_fold_text.setVisibility(View.VISIBLE);
											show_progress.setVisibility(View.GONE);
											ll_download.setVisibility(View.VISIBLE);
										}
										// The file is opened even if the row has scrolled away and
										// been reused.
										FileUtils.openFile(IdolCenterUserSampleSearchActivity.this,new File(filePath));
									}

									@Override
									public void onLoading(long total, long current, boolean isUploading) {
										if (!filePath.equals(show_progress.getTag())) {
											return;
										}
										show_fold_text.setVisibility(View.GONE);
										show_progress.setVisibility(View.VISIBLE);
										// 进度条显示下载的文件大小和百分比
										String size = util.getAppSize(total).toString();
										String percent = util.getNotiPercent(current, total);
										download_size.setText(size);
										download_precent.setText(percent);
										// Progress is set in raw bytes with max equal to total
										// bytes, e.g. 512000 of 1024000 fills half the bar.
										download_progress.setProgress((int) current);
										download_progress.setMax((int) total);
									}

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										Toast.makeText(IdolCenterUserSampleSearchActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
										if (filePath.equals(show_progress.getTag())) {
											show_fold_text.setVisibility(View.VISIBLE);
											show_progress.setVisibility(View.GONE);
										}
										// Deletes the partial file so the existence check in
										// onClick will not open an incomplete download later.
										new File(filePath).delete();
									}
								});
							}
						}).show();
					}
				}
			}
		}
	}

	/**
	 * Result rows handle taps through listeners set on their inner views in the adapters' getView,
	 * so this stays empty.
	 */
	public void searchResultListClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * 历史记录点击事件
	 * **/
	public void searchHistoryListClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Empties the current file list (and any adapter sharing it) before the new request is
		// sent.
		filelist.clear();
		history = (String) parent.getAdapter()
				.getItem(position);

		// TextUtils.isEmpty already covers null, so the explicit null check changes nothing.
		if (history != null
				&& !TextUtils.isEmpty(history)) {
			/** 请求信息 **/
			if ("0".equals(type)) {
				// Same request and history key as searchClick in mode "0"; saving again records
				// the reused keyword under this mode's history key.
				http.getFileDirectoryContoller(parentId,orgTypeId,firstTypeId,entId,history);
				saveHistory(history, CLOUD_CHECK_SEARCH_PANEL__SCORE1);
			}else {
				http.queryUserUploadContoller(history,entId);
				saveHistory(history, CLOUD_CHECK_SEARCH_PANEL__SCORE);
			}
			// The progress dialog is dismissed in requestSuccess or requestFailure.
			showCustomProgressDialog();
		}
	}

	/**
	 * 历史记录点击删除事件
	 * **/
	public void clearHistoryTextClick() {
		// Clears only the history of the current mode, then redraws the panel, which hides it
		// because the list is now empty.
		if("0".equals(type)){
			clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE1);
			showSearchHistory();
		}else{
			clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE);
			showSearchHistory();
		}
	}

	/**
	 *      判断是否有搜索历史记录
	 * */
	public void showSearchHistory() {
		ArrayList<String> historyList;
		if("0".equals(type)){
			historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE1);
		}else{
			historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE);
		}

		// A null list leaves every view unchanged; an empty list hides the panel but does not
		// reveal the result list.
		if (historyList != null) {
			if (historyList.size() > 0) {
				searchHistoryList.setData(historyList);
				searchHistory.setVisibility(View.VISIBLE);
				searchHistoryList.setVisibility(View.VISIBLE);
				// Showing history hides results; showSearchResultListView does the reverse once
				// data arrives.
				searchResultList.setVisibility(View.GONE);
			} else {
				searchHistoryList.setData(historyList);
				searchHistory.setVisibility(View.GONE);
				searchHistoryList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called only after an adapter with at least one row is bound.
	 */
	public void showSearchResultListView() {
		searchHistory.setVisibility(View.GONE);
		searchResultList.setVisibility(View.VISIBLE);
	}

	/**
	 * 拼接本地保存路径, 路径不在保存目录内时返回 null
	 */
	private String resolveSavePath(String savePath, String fileName) {
		// Joins the save directory and file name, then checks that the canonical target still lies
		// under that directory.
		if (savePath == null || fileName == null) {
			return null;
		}
		// Plain concatenation: savePath must end with a separator for the name to land inside it,
		// e.g. "/data/idol/" + "a.doc" gives "/data/idol/a.doc".
		String filePath = savePath + fileName;
		File base;
		// With a trailing separator the save path itself is the base; an empty save path gives a
		// relative base, resolved against the working directory by getCanonicalPath.
		if (savePath.isEmpty() || savePath.endsWith(File.separator) || savePath.endsWith("/")) {
			base = new File(savePath);
		} else {
			// Without a trailing separator, e.g. "/data/idol" + "a.doc" = "/data/idola.doc", the
			// file sits beside "idol", so the parent "/data" is the base; a path with no parent
			// falls back to the working directory.
			base = new File(savePath).getParentFile();
			if (base == null) {
				base = new File("");
			}
		}
		try {
			String basePath = base.getCanonicalPath();
			// Adding the separator stops a sibling such as "/data/idol2" from passing a prefix
			// test against "/data/idol".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(filePath).getCanonicalPath();
			// Example: savePath "/data/idol/" with name "../x.doc" canonicalises to "/data/x.doc",
			// which lacks the prefix "/data/idol/", so null is returned.
			if (!targetPath.startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			// Any I/O error while resolving either path also gives null, which callers treat as no
			// local file.
			return null;
		}
		return filePath;
	}

	@Override
	public void setEditTextHint(EditText editText) {
		editText.setHint("搜索文件");
	}

	@Override
	public void beforeEditTextChange(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onEditTextChange(CharSequence s, int start, int before,
			int count) {
		/**设置tip_search_text内容***/
		tipSearchText.setText(s);
	}

	@Override
	public void afterEditTextChange(Editable s) {
		// Clearing the search box switches back to the saved history.
		if (TextUtils.isEmpty(s)) {
			showSearchHistory();
		}
	}

	@Override
	public void searchClick() {
		// The list is cleared even when the empty-keyword toast is shown and no request is sent.
		filelist.clear();
		if (TextUtils.isEmpty(head_search.getText().toString())) {
			ToastManager.showShort(this,"请输入要搜索的文件");
		} else {
					/**请求信息**/
			if ("0".equals(type)) {
				// The raw text is sent and saved without trimming, so "a" and "a " are stored as
				// distinct history entries.
				http.getFileDirectoryContoller(parentId,orgTypeId,firstTypeId, entId,head_search.getText().toString());
				saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE1);
			}else {
				http.queryUserUploadContoller(head_search.getText().toString(),entId);
				saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE);
			}
				showCustomProgressDialog();
		}
	}

	@Override
	public void requestSuccess(int requestCode, ResponseInfo<String> arg0) {
		// Dismissed before parsing so a parse error cannot leave the dialog up.
		customProgressDialog.dismiss();
		switch (requestCode){
			// This response carries only "fileList" and is shown with the file-only adapter. Parse
			// errors are logged, the emptied list is refreshed and a message is shown.
			case IdolcenterHttp.GET_IDOL_CENTER_QUERY_USER_UPLOAD_CONTOLLER:
				filelist.clear();
				// A null result would throw on the first comparison only if the string were null;
				// "".equals(null) is false, so the null test after it is reached.
				if ("".equals(arg0.result)||arg0.result==null){
					ToastManager.showShort(this,"数据为空");
				}else {
					try {
						JSONTokener jsonParser = new JSONTokener(arg0.result);
						// A reply that is not a JSON object throws ClassCastException here, which
						// the generic catch below also handles.
						JSONObject obj = (JSONObject) jsonParser.nextValue();
						String data = obj.getString("fileList");
						// The field now points at the new list, which the adapter below shares.
						filelist = JSON.parseArray(data, FileListBean.class);
						if (filelist.size() > 0) {
							noDataHint.setVisibility(View.GONE);

							/** 绑定适配器 **/
							idolcenterUsersampleAdapter =new IdolcenterUsersampleAdapter(this,filelist);
							searchResultList.setAdapter(idolcenterUsersampleAdapter);
							showSearchResultListView();
						} else {
							noDataHint.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (idolcenterUsersampleAdapter != null) {
							idolcenterUsersampleAdapter.notifyDataSetChanged();
						}
						ToastManager.showShort(this,"数据解析失败");
					}
				}break;

			// Mode "0" reply: "dirList" is required; "fileList" is optional.
			case IdolcenterHttp.GET_IDOL_CENTER_GET_FILE_DIRECTORY_CONTOLLER:
				if ("".equals(arg0.result)||arg0.result==null){
					ToastManager.showShort(this,"数据为空");
				}else {
					// Both lists are cleared only when a body exists, so an empty reply leaves the
					// previous results in place.
					dirlist.clear();
					filelist.clear();
					try {
						JSONTokener jsonParser = new JSONTokener(arg0.result);
						JSONObject obj = (JSONObject) jsonParser.nextValue();
						// A missing "dirList" key throws JSONException and ends in the
						// parse-failure branch.
						String data = obj.getString("dirList");
						dirlist = JSON.parseArray(data, DirListBean.class);
						// The key is tested by substring on the raw text; if absent, filelist
						// stays the emptied list and only directories are shown.
						if (arg0.result.contains("fileList")) {
							String fileListJson = obj.getString("fileList");
							filelist = JSON.parseArray(fileListJson, FileListBean.class);
						}
						// Example: 2 directories and 0 files gives 2 > 0, so the list is shown; 0
						// and 0 shows the no-data image and keeps the old adapter bound.
						if (filelist.size() + dirlist.size() > 0) {
							noDataHint.setVisibility(View.GONE);

							/** 绑定适配器 **/
							idolcenterListAdapter = new IdolcenterListAdapter(this, filelist, dirlist);
							searchResultList.setAdapter(idolcenterListAdapter);
							showSearchResultListView();
						} else {
							noDataHint.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (idolcenterListAdapter != null) {
							idolcenterListAdapter.notifyDataSetChanged();
						}
						ToastManager.showShort(this,"数据解析失败");
					}
				}break;
			default:
				break;
		}
	}

	@Override
	public void requestFailure(int requestCode, HttpException arg0, String arg1) {
		customProgressDialog.dismiss();
		// Turns the HttpException into a message for the toast; no list is changed.
		String result = JSONUtils.handleOtherResult(arg0);
		ToastManager.showShort(IdolCenterUserSampleSearchActivity.this, result);
	}


	//适配器
	class IdolcenterUsersampleAdapter extends  BaseAdapter{
		Context mContext;

		List<FileListBean> filelist;
		int mPosition=0;

		/**
		 * File-only adapter for upload-search results; each row can open or download its file
		 * through MyOnClickListener1.
		 */
		public IdolcenterUsersampleAdapter(Context context, List<FileListBean> typelist) {
			this.mContext = context;
			this.filelist = typelist;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.idol_center_file_list_item, parent, false);
				holder = new ViewHolder();
				holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				holder.image_type = (ImageView) convertView.findViewById(R.id.image_type);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.ll_download = (LinearLayout) convertView.findViewById(R.id.ll_download);

				holder.show_fold_text = (ViewGroup) convertView.findViewById(R.id.show_fold_text);
				holder.show_progress = (RelativeLayout) convertView.findViewById(R.id.show_progress);
				holder.download_size = (TextView) convertView.findViewById(R.id.download_size);
				holder.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
				holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Name and creation time come from the same bean later used to build the local path.
			holder.name.setText(filelist.get(position).getFileName());
			holder.time.setText(filelist.get(position).getCreateTime());
			final String fileName = filelist.get(position).getFileName();
			String savePath = CacheTool.getIdolCenterSavePath();
			String filePath = resolveSavePath(savePath, fileName);
			// A null path, as returned for names outside the save directory, is shown as not
			// downloaded.
			File file = filePath == null ? null : new File(filePath);
			if (file != null && file.exists()) {
				holder.ll_download.setVisibility(View.VISIBLE);
			}else {
				holder.ll_download.setVisibility(View.GONE);
			}
			// The tag binds this recycled row to one file path; download callbacks compare against
			// it before touching these views.
			holder.show_progress.setTag(filePath);
			// Resets progress views that a recycled row may still show from another file's
			// download.
			holder.show_fold_text.setVisibility(View.VISIBLE);
			holder.show_progress.setVisibility(View.GONE);
			String typestr = filelist.get(position).getFileType();
			// Lower-casing lets ".PDF" or ".Docx" match; unlisted types fall to the same icon as
			// spreadsheets.
			typestr = typestr.toLowerCase();
			switch (typestr) {
				case ".xls":
					holder.image_type.setImageResource(R.drawable.idolcenter_x);
					break;
				case ".xlsx":
					holder.image_type.setImageResource(R.drawable.idolcenter_x);
					break;
				case ".ppt":
					holder.image_type.setImageResource(R.drawable.idolcenter_p);
					break;
				case ".pptx":
					holder.image_type.setImageResource(R.drawable.idolcenter_p);
					break;
				case ".pdf":
					holder.image_type.setImageResource(R.drawable.idolcenter_p);
					break;
				case ".docx":
					holder.image_type.setImageResource(R.drawable.idolcenter_w);
					break;
				case ".doc":
					holder.image_type.setImageResource(R.drawable.idolcenter_w);
					break;
				default:
					holder.image_type.setImageResource(R.drawable.idolcenter_x);
					break;
			}
			// A new listener per bind keeps the position current when the view is reused for
			// another row.
			holder.linear.setOnClickListener(new MyOnClickListener1(mContext, filelist, position, holder.show_fold_text, holder.show_progress, holder.download_size, holder.download_precent, holder.download_progress, holder.ll_download));
			return convertView;
		}
		@Override
		public int getCount() {
			return filelist.size();
		}

		@Override
		public FileListBean getItem(int position) {
			return filelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 防止ListView滚动 View复用时 文本和图片出现错误
		 */
		class ViewHolder {
			ImageView image_type;
			TextView name;
			TextView time;
			LinearLayout ll_download;
			LinearLayout linear;

			//进度条所在的view
			public ViewGroup show_fold_text;
			public RelativeLayout show_progress;
			public ProgressBar download_progress;
			public TextView download_size;
			public TextView download_precent;
		}

	}
	//dir  file   listview   适配器
	class IdolcenterListAdapter extends BaseAdapter {

		private Context con;
		/**
		 * TYPE_1 marks directory rows and TYPE_2 file rows; getViewTypeCount returns 2 so ListView
		 * recycles each layout only into rows of its own type.
		 */
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		private LayoutInflater mlayoutInflater;
		List<FileListBean> filelist;
		List<DirListBean> dirlist;

		/**
		 * Adapter for mode "0": directories first, then files, using two row layouts.
		 */
		public IdolcenterListAdapter(Context con, List<FileListBean> filelist,List<DirListBean> dirlist) {
			this.con = con;
			mlayoutInflater = LayoutInflater.from(con);

			this.filelist = filelist;
			this.dirlist = dirlist;
		}

		@Override
		public int getCount() {
			return dirlist.size() + filelist.size();
		}

		@Override
		public Object getItem(int position) {
			// Example: 2 directories and 3 files; positions 0–1 are dirlist[0–1] and positions 2–4
			// are filelist[0–2].
			return position < dirlist.size() ? dirlist.get(position) : filelist
					.get(position - dirlist.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int p = position;
			return p < dirlist.size() ? TYPE_1 : TYPE_2;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			// The type decides both which layout is inflated and which holder the recycled tag is
			// cast to; the two must stay in step.
			int type = getItemViewType(position);
			if (convertView == null) {

				switch (type) {
					case TYPE_1:
						convertView = mlayoutInflater.inflate(
								R.layout.idol_center_dir_list_item, parent, false);
						holder1 = new ViewHolder1();
						holder1.content = (TextView) convertView
								.findViewById(R.id.content);
						holder1.rl = (RelativeLayout) convertView
								.findViewById(R.id.rl);
						convertView.setTag(holder1);
						break;
					case TYPE_2:

						convertView = mlayoutInflater
								.inflate(R.layout.idol_center_file_list_item, parent,
										false);
						holder2 = new ViewHolder2();
						holder2.linear = (LinearLayout) convertView.findViewById(R.id.linear);
						holder2.image_type = (ImageView) convertView
								.findViewById(R.id.image_type);
						holder2.name = (TextView) convertView.findViewById(R.id.name);
						holder2.time = (TextView) convertView.findViewById(R.id.time);
						holder2.ll_download = (LinearLayout) convertView.findViewById(R.id.ll_download);

						holder2.show_fold_text = (ViewGroup) convertView.findViewById(R.id.show_fold_text);
						holder2.show_progress = (RelativeLayout) convertView.findViewById(R.id.show_progress);
						holder2.download_size = (TextView) convertView.findViewById(R.id.download_size);
						holder2.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
						holder2.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
						convertView.setTag(holder2);
						break;
				}

			} else {
				switch (type) {
					case TYPE_1:
						holder1 = (ViewHolder1) convertView.getTag();
						break;
					case TYPE_2:
						holder2 = (ViewHolder2) convertView.getTag();
						break;
				}
			}
			// Holder fields are filled in both branches above, so exactly the holder for this
			// row's type is non-null here.
			switch (type) {
				case TYPE_1:
					holder1.content.setText(dirlist.get(position).getDirName());

					holder1.rl.setOnClickListener(new MyOnClickListener3(position));

					break;
				case TYPE_2:
					// Files are addressed as position minus dirlist.size(), e.g. position 3 with 2
					// directories is filelist[1].
					holder2.name.setText(filelist.get(position - dirlist.size()).getFileName());
					holder2.time.setText(filelist.get(position - dirlist.size()).getCreateTime());
					final String fileName = filelist.get(position - dirlist.size()).getFileName();
					String savePath = CacheTool.getIdolCenterSavePath();
					String filePath = resolveSavePath(savePath, fileName);
					File file = filePath == null ? null : new File(filePath);
					if (file != null && file.exists()) {
						holder2.ll_download.setVisibility(View.VISIBLE);
					}else {
						holder2.ll_download.setVisibility(View.GONE);
					}
					// Same tag-by-path scheme as the file-only adapter, so download callbacks
					// update only the row still showing this file.
					holder2.show_progress.setTag(filePath);
					holder2.show_fold_text.setVisibility(View.VISIBLE);
					holder2.show_progress.setVisibility(View.GONE);
					String typestr = filelist.get(position - dirlist.size()).getFileType();
					typestr = typestr.toLowerCase();
					switch (typestr) {
						case ".xls":
							holder2.image_type.setImageResource(R.drawable.idolcenter_x);
							break;
						case ".xlsx":
							holder2.image_type.setImageResource(R.drawable.idolcenter_x);
							break;
						case ".ppt":
							holder2.image_type.setImageResource(R.drawable.idolcenter_p);
							break;
						case ".pptx":
							holder2.image_type.setImageResource(R.drawable.idolcenter_p);
							break;
						case ".pdf":
							holder2.image_type.setImageResource(R.drawable.idolcenter_p);
							break;
						case ".docx":
							holder2.image_type.setImageResource(R.drawable.idolcenter_w);
							break;
						case ".doc":
							holder2.image_type.setImageResource(R.drawable.idolcenter_w);
							break;
						default:
							holder2.image_type.setImageResource(R.drawable.idolcenter_x);
							break;
					}
					// Passes the file index, not the list position, because MyOnClickListener2
					// reads from filelist.
					holder2.linear.setOnClickListener(new MyOnClickListener2(con, filelist, position - dirlist.size(), holder2.show_fold_text, holder2.show_progress, holder2.download_size, holder2.download_precent, holder2.download_progress, holder2.ll_download));
					break;
			}

			return convertView;
		}

		public class ViewHolder1 {
			TextView content;
			RelativeLayout rl;
		}

		public class ViewHolder2 {
			LinearLayout linear;
			ImageView image_type;
			TextView name,time;
			LinearLayout ll_download;

			//进度条所在的view
			public ViewGroup show_fold_text;
			public RelativeLayout show_progress;
			public ProgressBar download_progress;
			public TextView download_size;
			public TextView download_precent;
		}
	}


	/**
	 * Row click handler for IdolcenterUsersampleAdapter; it behaves like MyOnClickListener2, and
	 * each instance gets its own HttpUtils and DownLoadFoldUtil.
	 */
	class MyOnClickListener1 implements View.OnClickListener{
		private LinearLayout ll_download;
		private ViewGroup show_fold_text;
		private RelativeLayout show_progress;
		private ProgressBar download_progress;
		private TextView download_size;
		private TextView download_precent;


	  /**
	 * 用来保存集合
	 */
		private List<FileListBean> archiveArray;

		/**
		 * 用来保存 点击的位置
		 */
		private int position;
		private HttpUtils httpUtils;
		private DownLoadFoldUtil util;
		private String type;

		public MyOnClickListener1(Context context, List<FileListBean> archiveArray,
								  int position, ViewGroup show_fold_text, RelativeLayout show_progress,
								  TextView download_size, TextView download_precent, ProgressBar download_progress, LinearLayout ll_download) {
			this.archiveArray = archiveArray;
			this.position = position;
			this.show_fold_text = show_fold_text;
			this.show_progress = show_progress;
			this.download_size = download_size;
			this.download_precent = download_precent;
			this.download_progress = download_progress;
			this.ll_download = ll_download;

			httpUtils = new HttpUtils();
			util = new DownLoadFoldUtil(context);
		}

		@Override
		public void onClick(View v) {
			// position indexes archiveArray directly because this adapter shows only files.
			final	FileListBean archiveBean = archiveArray.get(position);
			if (archiveBean != null) {
				final String fileName = archiveBean.getFileName();
				final String savePath = CacheTool.getIdolCenterSavePath();
				// A null path means the name escaped the save directory, or resolving it failed;
				// the click ends with a failure toast.
				final String filePath = resolveSavePath(savePath, fileName);
				if (filePath == null) {
					ToastManager.showShort(IdolCenterUserSampleSearchActivity.this, "文件下载失败");
					return;
				}
				File file = new File(filePath);
				if (file != null && file.exists()) {
					FileUtils.openFile(IdolCenterUserSampleSearchActivity.this,file);
				}else {
					if (TextUtils.isEmpty(archiveBean.getFileURL())) {
						ToastManager.showShort(IdolCenterUserSampleSearchActivity.this, "文件对应链接不存在，请重试");
					}else {
						new AlertDialog.Builder(IdolCenterUserSampleSearchActivity.this).setTitle("温馨提示").setMessage("文件" + (fileName.contains(".") ? fileName : fileName+archiveBean.getFileType() )+"尚未下载，确定下载吗？")
								.setPositiveButton(R.string.cancel, null).setNegativeButton(R.string.determine, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								httpUtils.download(archiveBean.getFileURL(), filePath, new RequestCallBack<File>() {
									@Override
									public void onSuccess(ResponseInfo<File> arg0) {
										if (filePath.equals(show_progress.getTag())) {
											show_fold_text.setVisibility(View.VISIBLE);
											show_progress.setVisibility(View.GONE);
											ll_download.setVisibility(View.VISIBLE);
										}
										// Opens the finished file whether or not this row is still
										// bound to it.
										FileUtils.openFile(IdolCenterUserSampleSearchActivity.this,new File(filePath));													}

									@Override
									public void onLoading(long total, long current, boolean isUploading) {
										if (!filePath.equals(show_progress.getTag())) {
											return;
										}
										show_fold_text.setVisibility(View.GONE);
										show_progress.setVisibility(View.VISIBLE);
										// 进度条显示下载的文件大小和百分比
										String size = util.getAppSize(total).toString();
										String percent = util.getNotiPercent(current, total);
										download_size.setText(size);
										download_precent.setText(percent);
										download_progress.setProgress((int) current);
										download_progress.setMax((int) total);
									}

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										Toast.makeText(IdolCenterUserSampleSearchActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
										if (filePath.equals(show_progress.getTag())) {
											show_fold_text.setVisibility(View.VISIBLE);
											show_progress.setVisibility(View.GONE);
										}
										// Deletes whatever partial data was written so the next
										// tap offers the download again instead of opening a
										// broken file.
										new File(filePath).delete();
									}
								});
							}
						}).show();
					}
				}
			}
		}
	}

}
