/*
 * Keeps one shared manager with two task lists: downList for queued or running tasks and
 * downedList for finished ones, both guarded by mLock. InitDBData loads both lists once from
 * DownLoadLog, drops finished records whose file is gone, and requeues unfinished tasks as paused.
 * AddDownLoadTask checks a new task, logs it and hands it to HttpThreadFactory as a
 * DownloadFileConnect with this engine as observer. The callbacks then update task states, move
 * successful tasks to downedList and notify the UI observer. Index-based methods address positions
 * in those lists.
 */
package com.PelviRo;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garratia.httpclient.HttpAgreement;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.httpclient.HttpTool;
import com.garratia.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述 下载引擎 管理下载中和已下载的任务列表
 */
public class DownLoadEngine implements DownLoadEventObserver {
	/**
	 * Stored on DownLoadTask.
	 */
	public final static int DOWNLOAD_STATE_WAIT = 0;
	public final static int DOWNLOAD_STATE_FINISH = 1;
	public final static int DOWNLOAD_STATE_PAUSE = 2;
	public final static int DOWNLOAD_STATE_ING = 3;
	public final static int DOWNLOAD_STATE_FAILED = -1;

	/**
	 * Created lazily on the first getInstance call and shared by all callers.
	 */
	private static DownLoadEngine instance = null;
	/**
	 * Set by each AddDownLoadTask call and used by the index-based start, pause and cancel methods
	 * to reach HttpThreadFactory; it is null until the first add.
	 */
	private Activity activity = null;
	/**
	 * A ReentrantLock, so methods already holding it may call removeDownloadTask or
	 * deleteDownLoadFile, which lock again.
	 */
	private Lock mLock = null;

	private ArrayList<DownLoadTask> downList = new ArrayList<DownLoadTask>();
	private ArrayList<DownLoadTask> downedList = new ArrayList<DownLoadTask>();

	private DownLoadLog downLoadLog = null;
	/**
	 * When false, AddDownLoadTask rejects a URL already in downedList with -1.
	 */
	private boolean repeatDownLoad = false;
	/**
	 * AddDownLoadTask returns -3 once downList holds this many tasks, counting paused and failed
	 * ones.
	 */
	public int maxDownLoadTasks = 5;// 最大支持下载任务数
	/**
	 * Time of the last progress-driven UI refresh, used to limit onDownloadDataChanged to one
	 * refresh per second.
	 */
	private long lastTime = 0;

	private int maxSliceNums = 2;// 最大支持同时分片数

	private UiReflushObserver uiReflushObserver = null;

	private DownLoadEngine() {
		mLock = new ReentrantLock();
	}

	public static DownLoadEngine getInstance() {
		if (instance == null) {
			instance = new DownLoadEngine();
		}
		return instance;
	}

	public ArrayList<DownLoadTask> getDownloadingList() {
		return downList;
	}

	public ArrayList<DownLoadTask> getDownloadList() {
		return this.downedList;
	}

	public void enableRepeatDownLoad() {
		this.repeatDownLoad = true;
	}

	public void disableRepeatDownLoad() {
		this.repeatDownLoad = false;
	}

	public void setMaxSliceNums(int maxSlice) {
		// Values outside 1 to 6 are ignored; for example, 8 keeps the current count.
		if (maxSlice > 0 && maxSlice <= 6) {
			this.maxSliceNums = maxSlice;
		}
	}

	public int getMaxSliceNums() {
		return this.maxSliceNums;
	}

	public void setMaxDownLoadTask(int maxDownLoadTasks) {
		this.maxDownLoadTasks = maxDownLoadTasks;
	}

	public void setUiReflushObserver(UiReflushObserver uiObserver) {
		this.uiReflushObserver = uiObserver;
	}

	/**
	 * 获取下载数据文件列表
	 * 
	 * @param context
	 */
	public void InitDBData(Context context) {
		// Runs only once, because later calls find downLoadLog already set and skip the reload.
		if (downLoadLog == null) {
			downLoadLog = new DownLoadLog(context);
			mLock.lock();
			downLoadLog.getDownLoadList(downList);
			List<DownLoadTask> list  = downLoadLog.GetDownLoadList();
			if (list != null ) {
				// downedList becomes the very list object the log returned, so the cast needs it
				// to be an ArrayList.
				downedList = (ArrayList<DownLoadTask>) list;

				// 初始化时删除无下载文件数据记录
				for (int j = 0; j < downedList.size(); j++) {
					DownLoadTask bean = downedList
							.get(j);
					String filePath =bean.getSavePath();
					// The file path is savePath + saveName + "." + fileType; for example, "/dl/" +
					// "a" + "." + "apk" gives "/dl/a.apk".
					if (!FileUtils.fileExist(filePath+bean.getSaveName()
							+ "." + bean.getFileType())) {
						this.deleteDownLoadFile(j);
						// Steps back because deleteDownLoadFile removed index j and shifted the
						// next record into it.
						j--;
					}
				}
			}else {
				// 删除本机所有存储文件
				FileUtils.delFolder("");
			}
			int size = downList.size();
			for (int i = 0; i < size; i++) {
				DownLoadTask task = downList.get(i);
				// Restored tasks start paused but still get a queued connection; context must be
				// an Activity, or the casts throw ClassCastException.
				task.setDownLoadState(DOWNLOAD_STATE_PAUSE);
				DownloadFileConnect downLoadConnect = new DownloadFileConnect(
						(Activity) context, task, this);
				HttpThreadFactory.getInstance((Activity) context).AddDownloadThreads(
						downLoadConnect);
			}
			Log.e("getDownLoadedList", "************downedList.size="
					+ downedList.size());

			mLock.unlock();
		}
	}

	/**
	 * 删除下载任务
	 * 
	 * @param index
	 *            int
	 */
	public void removeDownloadTask(int index) {

		mLock.lock();
		// The index must be non-negative; indexes at or past the end are ignored.
		if (index < downList.size()) {
			downList.remove(index);
		}
		mLock.unlock();
	}

	/**
	 * 添加下载任务
	 * 
	 * @param activity
	 *            Activity
	 * @param bean
	 *            DownLoadTask
	 */
	public int AddDownLoadTask(Activity activity,DownLoadTask bean) {
		this.activity = activity;
		
		// The checks run in order: storage, queue size, duplicates in downList, then in
		// downedList. The first one that fails shows a toast and returns its code.
		if (!this.cheackSDCard()) {
			Toast.makeText(activity, "未检测到内存卡，无法下载", Toast.LENGTH_SHORT).show();
			return -4;
		}else if(  downList.size() >= maxDownLoadTasks ){
			Toast.makeText(activity, "同时下载文件超过5个请稍后下载", Toast.LENGTH_SHORT).show();
			return -3;
				
		}
		
		mLock.lock();
		Iterator<DownLoadTask> iterator = downList.iterator();
		DownLoadTask loadBean ;
		while (iterator.hasNext()) {
		    loadBean = iterator.next();
			// Duplicates are matched by exact URL string equality.
			if (loadBean.getDownLoadUrl().equals(bean.getDownLoadUrl())) {
				// Each early return unlocks first so the lock stays balanced.
				mLock.unlock();
				Toast.makeText(activity, "已经添加到下载队列,不需要重复下载", Toast.LENGTH_SHORT).show();
				return -2;
			}
		}

		if (repeatDownLoad == false && downedList != null && downedList.size() > 0) {
			
			iterator = downedList.iterator();
			DownLoadTask downedBean;
			while(iterator.hasNext()){
				downedBean = iterator.next();
				if (downedBean.getDownLoadUrl().equals(bean.getDownLoadUrl())) {
					mLock.unlock();
					Toast.makeText(activity, "文件已经下载过", Toast.LENGTH_SHORT).show();
					return -1;
				}
			}	
		}

		// The task joins downList in WAIT state while the lock is held; the log record and
		// connection are created after unlocking.
		downList.add(bean);
		bean.setDownLoadState(DOWNLOAD_STATE_WAIT);
		mLock.unlock();

		// Both sizes are logged as "0". downLoadLog exists only after InitDBData, so that must run
		// first.
		downLoadLog.saveFile(bean.getUid(), bean.getFileName(),
				bean.getSaveName(), bean.getDownLoadUrl(), "0", "0",
				bean.getSavePath(), bean.getFileType());
		if (bean.getDownLoadUrl()!=null&&bean.getDownLoadUrl().indexOf("http://") >=0) {
			HttpAgreement.proxy = HttpTool.IsWapNet(activity);
		}
		startDownload(activity,bean, this);
		Log.e("AddDownLoad", "AddDownLoad downList size:"
				+ downList.size() + " " + bean.toString());
		return 1;
	}

	/**
	 * 添加下载任务
	 * 
	 * @return -4 未检测到内存卡
	 * @return -3 下载队列 已经满了
	 * @return -2 已经添加到下载队列
	 * @return -1 文件已经下载
	 * @return 1 添加成功
	 * @param activity
	 *            Activity
	 * @param downLoadUrl
	 *            String 下载url
	 */
	public int AddDownLoadTask(Activity activity, String downLoadUrl){
		DownLoadTask task = new DownLoadTask();
		// The random uid is what the observer callbacks match to find this task in downList.
		String uuid = UUID.randomUUID().toString();// 设置文件Id
		task.setUid(uuid);
		task.setDownLoadUrl(downLoadUrl);
		return AddDownLoadTask(activity, task);
	}

	/**
	 * 启动下载
	 * 
	 * @param index
	 *            int
	 */
	public void startDownloadTask(int index) {
		mLock.lock();
		if (index < downList.size()) {
			// Only marks the task WAIT, then asks HttpThreadFactory to check its download
			// connections.
			downList.get(index).setDownLoadState(DOWNLOAD_STATE_WAIT);
			HttpThreadFactory.getInstance(this.activity).checkHasStartDownLoadConnect();
		}
		mLock.unlock();
	}

	/**
	 * 暂停下载
	 * 
	 * @param index
	 *            int
	 */
	public void pauseDownloadTask(int index) {
		mLock.lock();
		if (index < downList.size()) {
			downList.get(index).setDownLoadState(DOWNLOAD_STATE_PAUSE);
			// Pauses the connection at the same index, which relies on the factory keeping
			// connections in downList order.
			downList.get(index).setLastDownLoadedSize(0);
			HttpThreadFactory.getInstance(this.activity).pauseDownLoadConnect(index);
		}
		mLock.unlock();
	}	
	
	/**
	 * 停止并且取消下载
	 * 
	 * @param index
	 *            int
	 */
	public void cancleDownloadTask(int index) {
		mLock.lock();
		
		// Cancels the connection before removing the task so both still use the same index.
		HttpThreadFactory.getInstance(this.activity).cancelDownloadConnect(index);
		this.removeDownloadTask(index);
		mLock.unlock();
		
		// Refreshes the UI after unlocking, so the observer runs without mLock held.
		if (uiReflushObserver != null) uiReflushObserver.onUiReflush(DownLoadEventObserver.DOWNLOAD_DATA_UPDATE);
	}

	/**
	 * 删除下载
	 * 
	 * @param index
	 *            int
	 */
	public void deleteDownLoadFile(int index) {
		mLock.lock();
		if (index < downedList.size()) {
			String filePath = downedList.get(index).getSavePath();			
			Tool.delFullFile(filePath+downedList.get(index).getSaveName() + "."
					+ downedList.get(index).getFileType());
			// Deletes the file, then the log record by uid, then the list entry; later entries
			// shift down one index.
			downLoadLog.deleteFromDownLoadLog(downedList.get(index).getUid());
			downedList.remove(index);
		}
		mLock.unlock();
		
		if (uiReflushObserver != null) uiReflushObserver.onUiReflush(DownLoadEventObserver.DOWNLOAD_DATA_UPDATE);
	}

	public synchronized void onDownloadDataChanged(String uuid, int totalsize,
			final int size) {
		
		// For example, after a refresh at t=5000, a call at 5600 gives 600 and is dropped, while
		// one at 6000 gives 1000 and refreshes. The uuid and sizes are not used.
		long TimeInterval = System.currentTimeMillis() - lastTime ;
		final long countTime = 1000;
		if (TimeInterval >= countTime ){	
			
			if (uiReflushObserver != null) uiReflushObserver.onUiReflush(DownLoadEventObserver.DOWNLOAD_DATA_UPDATE);
			lastTime =  System.currentTimeMillis() ;
		}
	}

	public synchronized void onDownloadEvent(String uuid, int event) {

		mLock.lock();
		int isize = downList.size();
		// Stops at the first task with a matching uid. An unknown uuid changes nothing but still
		// refreshes the UI.
		for(int i=0 ;i < isize ;i ++) {
			DownLoadTask task =  downList.get(i);
			if (!uuid.equals(task.getUid())){
				continue;
			}	
			// Other codes, such as DOWNLOAD_SESSION_TIMEOUT, leave the task's state unchanged.
			if (event == DownLoadEventObserver.DOWNLOAD_FAIL) {

				task.setDownLoadState(DOWNLOAD_STATE_FAILED);

			} else if (event == DownLoadEventObserver.DOWNLOAD_SUCESS) {

				task.setDownLoadState(DOWNLOAD_STATE_FINISH);
				// Added to downedList before removal. removeDownloadTask re-enters mLock, and the
				// break stops the loop from reading the now shorter list.
				downedList.add(task);
				removeDownloadTask(i);// 从下载中删除
			}	
			break;
		}
		mLock.unlock();
		//刷新ui
		if (uiReflushObserver != null) uiReflushObserver.onUiReflush(event);
	}

	public synchronized void onDownloadStateChanged(String uuid, int state) {
		mLock.lock();
		int isize = downList.size();
		for(int i=0 ;i < isize ;i ++) {
			DownLoadTask task =  downList.get(i);
			if (!uuid.equals(task.getUid())){
				continue;
			}
			// Stores the state value as given. onUiReflush receives state codes here and event
			// codes from onDownloadEvent.
			task.setDownLoadState(state);	
			break;
		}
		mLock.unlock();
		
		if (uiReflushObserver != null) uiReflushObserver.onUiReflush(state);
	}

	/*
	 * 
	 * 暂停下载队列的所有任务
	 */
	public void pauseAllDowloadTask() { 
		mLock.lock();
		if (downList != null && downList.size() >0) {
			int size = downList.size();
			for(int i=0;i<size;i++) {
				DownLoadTask bean = downList.get(i);
				// Only tasks in ING have their connection paused, but every task in downList,
				// including waiting and failed ones, ends in PAUSE.
				if (bean.getDownLoadState() == DOWNLOAD_STATE_ING) {
					HttpThreadFactory.getInstance(activity).pauseDownLoadConnect(i);							
				}					
				bean.setDownLoadState(DOWNLOAD_STATE_PAUSE);			
			}
		}	
		mLock.unlock();
	}

	/**
	 * 开始下载管理中的任务
	 */
	private void startDownload(Activity activity,DownLoadTask bean, DownLoadEventObserver observer) {

		mLock.lock();
		// The connection's callbacks reach the given observer, which AddDownLoadTask passes as
		// this engine.
		DownloadFileConnect downLoadConnect = new DownloadFileConnect(activity,
				bean, observer);
		HttpThreadFactory.getInstance(activity).AddDownloadThreads(downLoadConnect);
		mLock.unlock();
	}

	/**
	 * 判断是否有SD卡
	 * 
	 * @return
	 */
	private boolean cheackSDCard() {
		// Storage counts as available only when external storage reports MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	

}
