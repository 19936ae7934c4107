/*
 * Shows a list of files that are being processed and lets the user open or download each one. The
 * initial list arrives in the launching intent. The handler swaps in a new list when CabinetsHttp,
 * which is created with that handler and passed to the filter popup, posts GET_PROCESS_FOLD_LIST.
 * Tapping a row goes through MyOnClickListener. A ".mod" entry opens in a web view. A file already
 * in the cabinets save folder opens directly. Any other known type asks for confirmation,
 * downloads with progress shown in the row, and then opens.
 */
package com.garratia.sun.module.cabinets;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.PartBean;
import com.garratia.sun.module.cabinets.bean.ProcessFoldBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.sun.module.cabinets.util.CabinetsUtil;
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
import com.garratia.util.CacheTool;
import com.garratia.util.DateTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.controller.shared.WebViewActivity;

public class ProcessingFolderActivity extends BaseActivity implements View.OnTouchListener{
	
	private ListView folder_list;
	private CabinetsHttp http;
	private LinearLayout title_station_layout;
	private CabinetsUtil utils;
	/**
	 * Static launch guard shared by every instance: startProcessActivity sets it so repeated taps
	 * start only one screen, and onStop clears it so the screen can be launched again.
	 */
	private static boolean isStart = false;
	/**
	 * Receives results from CabinetsHttp on the main thread; a null bean still replaces the list
	 * with an empty one, so the empty-view hint shows instead of stale rows.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CabinetsHttp.GET_PROCESS_FOLD_LIST:
				ProcessFoldBean processBean = (ProcessFoldBean)msg.obj;
				if(processBean != null)
					setAdapter(processBean.getArray());
				else
					setAdapter(new ArrayList<ProcessFoldBean>());
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Registered in onResume and unregistered in onStop; on each completed system download it only
	 * logs the download id, with 0 when the extra is absent.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	    	Log.e("intent", ""+intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
	    }  
	};  
	
	/**
	 * The filter case rebuilds its arguments from the launching intent each time, so the popup
	 * always works on the organisation the screen was opened for.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cabinets_processing_searchET:
			SearchActivity.startSearchActivity(this, getIntent().getStringExtra("orgId"),"2",-1,null);
			break;

		case R.id.cabinets_processing_filterMenu:
			PartBean partBean = (PartBean) getIntent().getSerializableExtra("partbean");
			String orgId = getIntent().getStringExtra("orgId");
			// The shared http instance is passed in so that results chosen in the popup come back
			// through this activity's handler and refresh the list.
			utils.popupWindow(partBean, title_station_layout, http, orgId,null,2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理中文件界面
	 * @param context
	 * @param orgId 部组织机构id
	 * @param processBean 处理中文件数据
	 * @param partBean 部组织机构待巡查，已巡查等数据
	 */
	public static void startProcessActivity(Context context,String orgId,ProcessFoldBean processBean,PartBean partBean){
		// Skips the launch while a previous instance has not yet reached onStop.
		if(!isStart){
			isStart = true;
			Intent intent = new Intent(context,ProcessingFolderActivity.class);
			intent.putExtra("processbean", processBean);
			intent.putExtra("partbean", partBean);
			intent.putExtra("orgId", orgId);
			context.startActivity(intent);
		}
	}
	
	/**
	 * http and utils are created before init so they exist before any click can reach onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_processing_activity);
		setLeftTitle("处理中文件");
		http = new CabinetsHttp(this, handler);
		utils = new CabinetsUtil( this);
		init();
	}
	
	/**
	 * Returns the array held by the "processbean" extra that startProcessActivity put in the
	 * intent.
	 */
	public ArrayList<ProcessFoldBean> getData(){
		ProcessFoldBean processBean = (ProcessFoldBean) this.getIntent().getSerializableExtra("processbean");
		ArrayList<ProcessFoldBean> processFoldBean = processBean.getArray();
		return processFoldBean ;
	}
	
	private void init(){
//		通过上个activity传来的数据，初始化出初始界面
		ArrayList<ProcessFoldBean> processFoldBean = getData();
		folder_list = (ListView) findViewById(R.id.fold_list);
		title_station_layout = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageView mFilterMenu = (ImageView) findViewById(R.id.cabinets_processing_filterMenu);
		TextView mSearchET = (TextView) findViewById(R.id.cabinets_processing_searchET);
		mSearchET.setText("搜索处理中文件");
		// With the empty view set, an adapter with zero items shows the no-data hint instead of a
		// blank list.
		folder_list.setEmptyView(findViewById(R.id.cabinets_nodatahint));
		setAdapter(processFoldBean);
		
		mSearchET.setOnTouchListener(this);
		mFilterMenu.setOnClickListener(this);
	}
	
	/**
	 * A new adapter is built on every call, so rows, recycled views and their click listeners all
	 * start fresh for the new list.
	 */
	public void setAdapter(ArrayList<ProcessFoldBean> processFoldBean){
		folder_list.setAdapter(new FolderAdapter(processFoldBean,this));
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links in the name are resolved before
	 * the check, and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path){
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so a sibling that shares the prefix does not pass: with
			// base "/data/cab", "/data/cab/a.pdf" passes but "/data/cabx/a.pdf" does not, because
			// the prefix tested is "/data/cab/".
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Holds the list by reference and uses the position as the item id, so a listener built for a
	 * position stays tied to that index in this array.
	 */
	public class FolderAdapter extends BaseAdapter{
		
		ArrayList<ProcessFoldBean> array;
		Context con;
		LayoutInflater inflater;
		public FolderAdapter(ArrayList<ProcessFoldBean> array,Context con){
			this.array = array ;
			this.con = con;
			inflater = LayoutInflater.from(con);
		}
		
		
		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The date string is parsed with the deprecated Date(String) constructor, which is why the
		 * warning is suppressed.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.cabinets_processing_list_view, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.folder_pic);
				holder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
				holder.time = (TextView) convertView.findViewById(R.id.folder_time);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				holder.show_fold_text = (RelativeLayout) convertView.findViewById(R.id.show_fold_text);
				holder.show_progress = (RelativeLayout) convertView.findViewById(R.id.show_progress);
				holder.download_size = (TextView) convertView.findViewById(R.id.download_size);
				holder.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
				holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag(); 
			}
			
			// The position tag marks which row a recycled view currently shows; download callbacks
			// compare against it and skip UI updates once the view has been rebound to another
			// row.
			holder.show_progress.setTag(position);
			// Every bind resets the row to its name-and-date state, so a recycled view never keeps
			// another row's progress bar.
			holder.show_fold_text.setVisibility(View.VISIBLE);
			holder.show_progress.setVisibility(View.GONE);
			// String.valueOf turns a null type into "null", which falls to the unknown icon
			// instead of throwing in the switch.
			switch (String.valueOf(array.get(position).getType())) {
			case ".xls":
			case ".xlsx":
				holder.image.setImageResource(R.drawable.cabinets_folder_xls);
				break;
				
			case ".doc":
			case ".docx":
				holder.image.setImageResource(R.drawable.cabinets_folder_doc);
				break;
				
			case ".ppt":
				holder.image.setImageResource(R.drawable.cabinets_folder_ppt);
				break;
				
			case ".pdf":
				holder.image.setImageResource(R.drawable.cabinets_folder_pdf);
				break;
				
			case ".mod":
				holder.image.setImageResource(R.drawable.cabinets_folder_mod);
				break;
				
			case ".png":
			case ".jpg":
			case ".gif":
			case ".jpeg":
			case ".bmp":
				holder.image.setImageResource(R.drawable.cabinets_folder_img);
				break;

			default:
				holder.image.setImageResource(R.drawable.cabinets_folder_unkown);
				break;
			}
			
			holder.folderName.setText(array.get(position).getName());
			// The literal "null" text marks a missing date; otherwise the value is parsed and
			// shown as yyyy-MM-dd, for example 2020-03-05.
			if(!array.get(position).getDate().equals("null")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(DateTool.getTime(new Date(array.get(position).getDate()), "yyyy-MM-dd"));
			} else
				holder.time.setVisibility(View.GONE);
			// A new listener is made on each bind and captures this row's views and position for
			// any download it starts.
			holder.linear.setOnClickListener(new MyOnClickListener(ProcessingFolderActivity.this, array, position,
					holder.show_fold_text, holder.show_progress, holder.download_size, holder.download_precent,
					holder.download_progress));
			return convertView;
		}
		
		public class ViewHolder{
			ImageView image;
			TextView folderName;
			TextView time;
			LinearLayout linear;
			RelativeLayout show_fold_text;
			RelativeLayout show_progress;
			TextView download_size;
			TextView download_precent;
			ProgressBar download_progress;
		}
		
		/**
		 * 点击文件：.mod用网页打开，其他类型已下载则直接打开，否则提示下载
		 */
		public class MyOnClickListener implements View.OnClickListener {
			/**
			 * MIME type found in DownLoadFoldUtil.MIME_MapTable for the clicked file; openFile
			 * uses it to pick an app.
			 */
			private String type;
			private ArrayList<ProcessFoldBean> processArray;
			private int position;
			private RelativeLayout show_fold_text;
			private RelativeLayout show_progress;
			private TextView download_size;
			private TextView download_precent;
			private ProgressBar download_progress;
			private HttpUtils httpUtils;
			private DownLoadFoldUtil util;
			
			public MyOnClickListener(Context context, ArrayList<ProcessFoldBean> processArray, int position,
					RelativeLayout show_fold_text, RelativeLayout show_progress, TextView download_size,
					TextView download_precent, ProgressBar download_progress) {
				this.processArray = processArray;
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
				// Items without an id, type or url are ignored, because the local file name and
				// the download both need them.
				if(processArray.get(position).getId() == null 
						|| processArray.get(position).getType() == null 
						||(TextUtils.isEmpty(processArray.get(position).getType()))
						|| processArray.get(position).getUrl() == null 
						|| (TextUtils.isEmpty(processArray.get(position).getUrl())))
					return;
				
				// ".mod" items are not downloaded; their url opens in WebViewActivity under the
				// item name.
				if(processArray.get(position).getType().equals(".mod")){
					Intent intent = new Intent(ProcessingFolderActivity.this, WebViewActivity.class);
					intent.putExtra("EXTRA_ACTIVITY_TITLE", processArray.get(position).getName());
					intent.putExtra("EXTRA_OPEN_URL", processArray.get(position).getUrl());
					startActivity(intent);
					return;
				}
				boolean haveFileType = false;
				// The loop does not stop at the first match, so if the table lists the type twice
				// the last MIME type wins; a type not in the table leaves haveFileType false and
				// the click does nothing.
				for (int i = 0; i < DownLoadFoldUtil.MIME_MapTable.length; i++) {  
					if(DownLoadFoldUtil.MIME_MapTable[i][0].equals(processArray.get(position).getType())){
						haveFileType = true;
						type = DownLoadFoldUtil.MIME_MapTable[i][1];  
					}
				}
				if(haveFileType){
					try{
						// The id is placed between name and type to keep same-named files apart:
						// name "plan", id "42", type ".pdf" gives "plan42.pdf".
						final String fileName = processArray.get(position).getName()+processArray.get(position).getId()+processArray.get(position).getType();
						String savePath = CacheTool.getCabinetsSavePath();
						final String filePath = savePath+fileName;
						// A name containing path parts such as "../" could resolve outside the
						// save folder; such items are dropped here.
						if(!isInsideFolder(savePath, filePath))
							return;
						// An existing file counts as downloaded; this relies on onFailure deleting
						// partial files.
						if(util.isFileExist(filePath)){
							try {
								util.openFile(filePath, type);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ProcessingFolderActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
							}
						}else{
							new AlertDialog.Builder(ProcessingFolderActivity.this).setTitle("温馨提示")
							.setMessage("文件"+processArray.get(position).getName()+processArray.get(position).getType()+"尚未下载，确定下载吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The download writes straight to filePath, so a later click
									// finds the file there and opens it without asking again.
									httpUtils.download(processArray.get(position).getUrl(),filePath,
											new RequestCallBack<File>(){

												@Override
												public void onSuccess(
														ResponseInfo<File> arg0) {
													// The row is restored only if this view still shows
													// the same position; the file is opened either way.
													if(Integer.valueOf(position).equals(show_progress.getTag())){
														show_fold_text.setVisibility(View.VISIBLE);
														show_progress.setVisibility(View.GONE);
													}
													try {
														util.openFile(filePath, type);
													} catch (ActivityNotFoundException e) {
														Toast.makeText(ProcessingFolderActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
													}
												}
												
												@Override
												public void onLoading(long total,long current,boolean isUploading){
													// Progress goes to this row only while its view is
													// still bound to the position; otherwise the update
													// is dropped.
													if(!Integer.valueOf(position).equals(show_progress.getTag()))
														return;
													show_fold_text.setVisibility(View.GONE);
													show_progress.setVisibility(View.VISIBLE);
													String size=util.getAppSize(total).toString();  
													String percent=util.getNotiPercent(current,total);
													download_size.setText(size);  
													download_precent.setText(percent);
													// The bar works in raw byte counts, cast to int,
													// with current as progress and total as max.
													download_progress.setProgress((int)current);
													download_progress.setMax((int)total);
												} 
												
												@Override
												public void onFailure(HttpException arg0, String arg1) {
													// The partial file is removed so the existence check
													// on the next click does not open a broken file.
													new File(filePath).delete();
													if(Integer.valueOf(position).equals(show_progress.getTag())){
														show_fold_text.setVisibility(View.VISIBLE);
														show_progress.setVisibility(View.GONE);
													}
													Toast.makeText(ProcessingFolderActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
												}
											});
								}
							}).setNegativeButton("取消", null)
							.show();
						}
					}catch (ActivityNotFoundException e) {
						Toast.makeText(ProcessingFolderActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is paired with the unregister in onStop.
		IntentFilter it = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);  
		it.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(receiver, it); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Resetting isStart here lets startProcessActivity launch the screen again after it leaves
		// the foreground.
		unregisterReceiver(receiver);
		isStart = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The search box uses touch rather than click, so search opens at the first finger-down.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SearchActivity.startSearchActivity(this, getIntent().getStringExtra("orgId"),"2",-1,null);
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
	
}
