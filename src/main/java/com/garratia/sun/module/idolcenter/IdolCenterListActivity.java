/*
 * Shows one level of an idol-center folder tree as a list, with subfolders above files, loaded by
 * a single directory request built from the intent's ids. The JSON response replaces dirlist and
 * filelist, and a handler message then rebuilds the adapter or shows the empty hint. Tapping a
 * folder opens another instance of this screen for that folder. Tapping a file row opens the local
 * copy under the idol-center save path or, after confirmation, downloads it with live progress and
 * then opens it. The search icon forwards the current ids to the search screen.
 */
package com.garratia.sun.module.idolcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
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

public class IdolCenterListActivity extends BaseActivityIdolcenter {
	private ImageView message_fragment_emptyHintView;
	private ListView listview;
	private String firstTypeId;
	private String orgTypeId;
	private String type;
	private String entId;
	private ImageView right_image;
	private String parentId;
	private String title;
	/**
	 * Shadows the base class's field of the same name. This one is looked up in initBodyView, and
	 * it is the one getintentparment writes the title into.
	 */
	private TextView title_txt;
	private IdolcenterListAdapter idolcenterListAdapter = null;
	/**
	 * Both lists are cleared and then replaced, not refilled, by requestSuccess, so the adapter
	 * built from them is recreated after each response.
	 */
	private List<FileListBean> filelist = new ArrayList<FileListBean>();
	private List<DirListBean> dirlist = new ArrayList<DirListBean>();
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_idol_center_list);
	}
	/**
	 * Message 2 is the only case handled. It builds a new adapter over the lists as they are now,
	 * or shows the empty hint when both lists are empty.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (filelist.size() + dirlist.size() > 0) {
					message_fragment_emptyHintView.setVisibility(View.GONE);
					idolcenterListAdapter = new IdolcenterListAdapter(IdolCenterListActivity.this, filelist, dirlist);
					listview.setAdapter(idolcenterListAdapter);

				} else {
					message_fragment_emptyHintView.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Needs extras on the intent, because getExtras() is dereferenced for the first three keys.
	 * parentId, entId and title are read only when present, so a top-level launch leaves parentId
	 * and entId null. Sends the directory request and then shows the progress dialog that
	 * requestSuccess and requestFailure dismiss.
	 */
	private void getintentparment() {
		firstTypeId = getIntent().getExtras().getString("firstTypeId");
		orgTypeId = getIntent().getExtras().getString("orgTypeId");
		type = getIntent().getExtras().getString("type");
		if (getIntent().hasExtra("parentId")) {
			parentId = getIntent().getExtras().getString("parentId");
		}
		if (getIntent().hasExtra("entId")) {
			entId = getIntent().getExtras().getString("entId");
		}
		if (getIntent().hasExtra("title")) {
			title = getIntent().getExtras().getString("title");
			// title_txt is non-null here only because the base onCreate runs initBodyView before
			// initNetRequest.
			title_txt.setText(title);
		}
		http.getFileDirectoryContoller(parentId, orgTypeId, firstTypeId, entId, "");
		showCustomProgressDialog();

	}

	@Override
	public void initVariable() {

	}

	/**
	 * Checks that a file name cannot escape the save folder. Both paths are canonicalised, and the
	 * target must start with the base plus a separator. For example, base "/sd/idol" and file
	 * "/sd/idol/../x.doc" give prefix "/sd/idol/" and target "/sd/x.doc", so the check returns
	 * false. An IOException also counts as outside.
	 */
	private boolean isInSaveFolder(String savePath, String filePath) {
		try {
			String base = new File(savePath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// Appending the separator stops a sibling such as "/sd/idol2/a" from matching base
			// "/sd/idol".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void initBodyView() {
		message_fragment_emptyHintView = (ImageView) findViewById(com.garratia.sun.R.id.message_fragment_emptyHintView);
		right_image = (ImageView) findViewById(R.id.right_image);
		right_image.setOnClickListener(this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		listview = (ListView) findViewById(com.garratia.sun.R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only folder rows react here, because folders occupy positions 0 to
				// dirlist.size()-1. File rows handle taps through their own listener, set in
				// getView.
				if (dirlist.size() > position) {
					Intent intent = new Intent();
					intent.setClass(IdolCenterListActivity.this, IdolCenterListActivity.class);
					Bundle b = new Bundle();
					b.putString("parentId", dirlist.get(position).getDirId());
					b.putString("orgTypeId", orgTypeId);
					b.putString("firstTypeId", firstTypeId);
					b.putString("entId", entId);
					b.putString("title", dirlist.get(position).getDirName());
					intent.putExtras(b);
					// The child screen uses the folder's dirId as parentId and its dirName as
					// title. It receives no "type" extra, so its type field reads null.
					startActivity(intent);
				}
			}

		});

	}

	@Override
	public void initNetRequest() {
		getintentparment();
	}

	@Override
	public void requestFailure(HttpException exception, String msg, int requestCode) {
		// A failure dismisses the dialog and shows a toast with the text JSONUtils derives from
		// the exception. The lists are left as they were.
		customProgressDialog.dismiss();
		String result = JSONUtils.handleOtherResult(exception);
		ToastManager.showShort(IdolCenterListActivity.this, result);
	}

	@Override
	public void requestSuccess(ResponseInfo<String> responseInfo, int requestCode) {
		customProgressDialog.dismiss();
		switch (requestCode) {
		case IdolcenterHttp.GET_IDOL_CENTER_GET_FILE_DIRECTORY_CONTOLLER:
			// An empty or null body only shows a toast, leaving the current lists and adapter
			// untouched.
			if (!"".equals(responseInfo.result) && responseInfo.result != null) {
				dirlist.clear();
				filelist.clear();
				JSONTokener jsonParser;
				try {
					jsonParser = new JSONTokener(responseInfo.result);
					JSONObject obj = null;
					obj = (JSONObject) jsonParser.nextValue();
					String data = obj.getString("dirList");
					// A missing "dirList" key throws and drops the whole response. The lists are
					// then emptied and the empty hint is shown.
					dirlist = com.alibaba.fastjson.JSON.parseArray(data, DirListBean.class);
					// Tests the raw response text rather than the parsed object. When the text
					// lacks fileList, filelist stays as the empty list cleared above.
					if (responseInfo.result.contains("fileList")) {
						String fileListJson = obj.getString("fileList");
						filelist = com.alibaba.fastjson.JSON.parseArray(fileListJson, FileListBean.class);
					}
					Message msg = new Message();
					msg.what = 2;
					// The list rebuild then runs in handleMessage on the handler's looper instead
					// of inline in this callback.
					handler.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					dirlist = new ArrayList<DirListBean>();
					filelist = new ArrayList<FileListBean>();
					handler.sendEmptyMessage(2);
				}
			} else {
				ToastManager.showShort(this, "数据为空");
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void onClick(View v) {
		// Calling super first keeps the back button finishing the screen.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.right_image:
			Intent intent = new Intent(this, IdolCenterUserSampleSearchActivity.class);
			// parentId is left out only when it is an empty string. A top-level screen, where
			// parentId is null, passes null.
			if (!"".equals(parentId)) {
				intent.putExtra("parentId", parentId);
			}
			intent.putExtra("orgTypeId", orgTypeId);
			intent.putExtra("firstTypeId", firstTypeId);
			intent.putExtra("entId", entId);
			// type is always sent as "0", whatever this screen's own type field holds.
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lists a folder row for each dirlist entry, followed by a file row for each filelist entry.
	 * It keeps its own references to the lists passed at construction. Position p maps to
	 * dirlist.get(p) when p < dirlist.size(), and otherwise to filelist.get(p - dirlist.size()).
	 * With 3 folders, position 5 is file index 2.
	 */
	class IdolcenterListAdapter extends BaseAdapter {
		List<FileListBean> filelist;
		List<DirListBean> dirlist;
		private LayoutInflater mlayoutInflater;
		private Context con;
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		public IdolcenterListAdapter(Context con, List<FileListBean> filelist, List<DirListBean> dirlist) {
			this.con = con;
			mlayoutInflater = LayoutInflater.from(con);
			this.filelist = filelist;
			this.dirlist = dirlist;
		}

		@Override
		public int getCount() {
			// Folder and file counts add up, matching the mapping used by getItem and getView.
			return dirlist.size()+filelist.size();
		}

		@Override
		public Object getItem(int position) {
			if(position<dirlist.size())
			{
				return dirlist.get(position);
			}
			else
			{
				return filelist.get(position-dirlist.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int p = position;
			// TYPE_1 marks folder rows and TYPE_2 marks file rows. These values must stay 0 and 1,
			// because getViewTypeCount reports 2.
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
			int type = getItemViewType(position);
			// A recycled view comes back only for the same view type, so its tag is cast to the
			// holder that matches type.
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					convertView = mlayoutInflater.inflate(R.layout.idol_center_dir_list_item, parent, false);
					holder1 = new ViewHolder1();
					holder1.content=(TextView) convertView.findViewById(R.id.content);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					convertView = mlayoutInflater.inflate(R.layout.idol_center_file_list_item, parent, false);
					holder2 = new ViewHolder2();
					holder2.linear = (LinearLayout) convertView.findViewById(R.id.linear);
					holder2.image_type=(ImageView) convertView.findViewById(R.id.image_type);
					holder2.name=(TextView) convertView.findViewById(R.id.name);
					holder2.time=(TextView) convertView.findViewById(R.id.time);
					holder2.ll_download=(LinearLayout) convertView.findViewById(R.id.ll_download);
					holder2.show_fold_text=(ViewGroup) convertView.findViewById(R.id.show_fold_text);
					holder2.show_progress= (RelativeLayout) convertView.findViewById(R.id.show_progress);
					holder2.download_size = (TextView) convertView.findViewById(R.id.download_size);
					holder2.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
					holder2.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
					convertView.setTag(holder2);
					break;
				default:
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
				default:
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				holder1.content.setText(dirlist.get(position).getDirName());
				  
				break;
			case TYPE_2:
				   holder2.name.setText(filelist.get(position-dirlist.size()).getFileName());
				   holder2.time.setText(filelist.get(position-dirlist.size()).getCreateTime());
				   
				   String fileName = filelist.get(position-dirlist.size()).getFileName();
					String savePath = CacheTool.getIdolCenterSavePath();
					String filePath = savePath + fileName;
					File file = new File(filePath);
					// The tag on show_progress records which file path the row is showing. When a
					// recycled row switches to a different file, its progress area is reset. A row
					// that still shows the same file keeps any progress on view.
					if (!filePath.equals(holder2.show_progress.getTag())) {
						holder2.show_fold_text.setVisibility(View.VISIBLE);
						holder2.show_progress.setVisibility(View.GONE);
					}
					holder2.show_progress.setTag(filePath);
					// ll_download is shown only when a local copy exists inside the save folder.
					if (file!=null && isInSaveFolder(savePath, filePath) && file.exists()) {
						holder2.ll_download.setVisibility(View.VISIBLE);
					}else{
						holder2.ll_download.setVisibility(View.GONE);
					}
				   // getFileType must be non-null here. Types not listed fall back to the
				   // spreadsheet icon.
				   String typestr = filelist.get(position-dirlist.size()).getFileType().toLowerCase();
					switch (typestr) {
					case ".docx":
						holder2.image_type.setImageResource( R.drawable.idolcenter_w) ;
						break;
					case ".doc":
						holder2.image_type.setImageResource( R.drawable.idolcenter_w) ;
						break;
					case ".xls":
						holder2.image_type.setImageResource(  R.drawable.idolcenter_x) ;
						break;
					case ".xlsx":
						holder2.image_type.setImageResource(  R.drawable.idolcenter_x) ;
						break;
					case ".ppt":
						holder2.image_type.setImageResource( R.drawable.idolcenter_p) ;
						break;
					case ".pptx":
						holder2.image_type.setImageResource( R.drawable.idolcenter_p) ;
						break;
					case ".pdf":
						holder2.image_type.setImageResource( R.drawable.idolcenter_p) ;
						break;  
					default:
						holder2.image_type.setImageResource( R.drawable.idolcenter_x) ;
						break;
					}
					// A new listener is attached on every bind, capturing the file's index and
					// this row's views.
					holder2.linear.setOnClickListener(new MyOnClickListener1(con,filelist, position-dirlist.size(),holder2.show_fold_text, holder2.show_progress,holder2.download_size,holder2.download_precent,holder2.download_progress,holder2.ll_download));
				break;
			default:
				break;
			}
			return convertView;
		}

		public class ViewHolder1 {
			TextView content;
		}

		public class ViewHolder2 {
			LinearLayout linear;
			ImageView image_type;
			TextView name;
			TextView time;
			LinearLayout ll_download;
			public ViewGroup show_fold_text;// 显示“打开文件”
			public RelativeLayout show_progress;// 显示进度条
			public TextView download_size;
			public TextView download_precent;
			public ProgressBar download_progress;
		}
	}
	/**
	 * Handles a tap on one file row. It opens the saved copy if one exists; otherwise it asks
	 * before downloading from getFileURL into the save folder. Download callbacks update the
	 * captured row views only while the tag on show_progress still equals this file's path, since
	 * the row may have been recycled for another file.
	 */
	class MyOnClickListener1 implements View.OnClickListener {
		private HttpUtils httpUtils ;
		private List<FileListBean> archiveArray;
		private int position;
		private ViewGroup show_fold_text;// 显示“打开文件”
		private RelativeLayout show_progress;// 显示进度条
		private TextView download_size;
		private TextView download_precent;
		private ProgressBar download_progress;
		private LinearLayout ll_download;
		private  DownLoadFoldUtil util;
		private String type;
		public MyOnClickListener1(Context context ,List<FileListBean> archiveArray, int position ,ViewGroup show_fold_text, RelativeLayout show_progress,TextView download_size,TextView download_precent,ProgressBar download_progress ,LinearLayout ll_download) {
			this.archiveArray = archiveArray;
			this.position = position;
			this.show_fold_text = show_fold_text;
			this.show_progress = show_progress;
			this.download_size = download_size;
			this.download_precent = download_precent;
			this.download_progress = download_progress;
			this.ll_download=ll_download;
			// Each listener gets its own HttpUtils and DownLoadFoldUtil, created when the row is
			// bound.
			httpUtils = new HttpUtils();
			util=new DownLoadFoldUtil(context) ;
		}
	 
		@Override
		public void onClick(View v) {
			final FileListBean archiveBean = archiveArray.get(position);
			if (archiveBean != null) {
				String fileName = archiveBean.getFileName();
				String savePath = CacheTool.getIdolCenterSavePath();
				final String filePath = savePath + fileName;
				// A name that resolves outside the save folder is refused before any file is
				// opened or written.
				if (!isInSaveFolder(savePath, filePath)) {
					ToastManager.showShort(IdolCenterListActivity.this, "文件下载失败");
					return;
				}
				File file = new File(filePath);
				if (file != null && file.exists()) {
					FileUtils.openFile(IdolCenterListActivity.this, file);
				} else {
					if (TextUtils.isEmpty(archiveBean.getFileURL())) {
						ToastManager.showShort(IdolCenterListActivity.this, "文件对应链接不存在，请重试");
					} else {
						new AlertDialog.Builder(IdolCenterListActivity.this).setTitle("温馨提示")
								.setMessage("文件"+(fileName.contains(".")==true?fileName:(fileName+archiveBean.getFileType()))+"尚未下载，确定下载吗？")
								.setNegativeButton(R.string.cancel,null)
								.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										httpUtils.download(archiveBean.getFileURL(), filePath, new RequestCallBack<File>() {
											@Override
											public void onSuccess(ResponseInfo<File> responseInfo) {
												// The row is restored only if it still shows this
												// file, but the downloaded file is opened in either
												// case.
												if (filePath.equals(show_progress.getTag())) {
													show_fold_text.setVisibility(View.VISIBLE);
													show_progress.setVisibility(View.GONE);
													ll_download.setVisibility(View.VISIBLE);
												}
												FileUtils.openFile(IdolCenterListActivity.this, new File(filePath));
											}
											
											@Override
											public void onLoading(long total, long current, boolean isUploading){
												if (!filePath.equals(show_progress.getTag())) {
													return;
												}
												show_fold_text.setVisibility(View.GONE);
												show_progress.setVisibility(View.VISIBLE);
												// The size text comes from total, and the percent
												// from current and total, both formatted by
												// DownLoadFoldUtil. The progress bar takes the byte
												// counts cast to int.
												String size = util.getAppSize(total).toString();
												String percent = util.getNotiPercent(current,total);
												download_size.setText(size);
												download_precent.setText(percent);
												download_progress.setProgress((int)current);
												download_progress.setMax((int)total);
											}

											@Override
											public void onFailure(HttpException exception, String msg) {
												// Deleting the partial file means the next tap finds
												// no local copy and offers the download again
												// instead of opening an incomplete file.
												new File(filePath).delete();
												Toast.makeText(IdolCenterListActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								})
								.show();
					}
				}
			}
		}
	}

}
