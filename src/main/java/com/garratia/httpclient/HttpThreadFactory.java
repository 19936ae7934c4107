/*
 * Queues and starts the app's network jobs. GET and POST requests go through one shared
 * CustomHttpUtils, and results are routed back to an HttpObserve by request id. Small downloads
 * and file downloads are kept in vectors and started only while under the configured limits, and
 * uploads are tracked in maps keyed by guid. A single instance is created lazily by getInstance
 * and holds the application context. Finished or cancelled jobs have to come back through the
 * remove and cancel methods, because those calls are what start the next waiting job.
 */
package com.garratia.httpclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.PelviRo.DownLoadEngine;
import com.PelviRo.DownloadConnect;
import com.PelviRo.DownloadFileConnect;
import com.PelviRo.HandleObserver;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.im.ChatEntity;
import com.garratia.util.FileUtils;
import com.garratia.util.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class HttpThreadFactory { 
	
	/**
	 * The limits are static, so they are shared by every instance, and the setters accept only
	 * values of at least 1; maxDrawableThread gates AddDownloadThreads(DownloadConnect) and
	 * maxDownLoadThread gates checkHasStartDownLoadConnect.
	 */
	public static int maxHttpConnectThread = 3;
	public static int maxDrawableThread = 3;
	public static  int maxDownLoadThread = 1;//同时运行的最大下载数量
	/**
	 * Waiting Connect jobs, created on the first AddToThreads call and kept at 50 entries or
	 * fewer.
	 */
	private Vector<Connect> connectv;
	private Vector<DownloadConnect> smallFileDownloads;
	/**
	 * Keyed by guid and shared by every upload method that takes a guid, so a guid already present
	 * blocks a second map entry for it.
	 */
	private HashMap<String, UploadTempConnect> uploadtempHashMap = new HashMap<String, UploadTempConnect>();
	private HashMap<String,UploadFragmentFileConnect> mUploadFragmentHashMap = new HashMap<String, UploadFragmentFileConnect>();
	/**
	 * Large file downloads whose state checkHasStartDownLoadConnect reads when it decides which
	 * ones to start.
	 */
	private Vector<DownloadFileConnect> downloadV;
	/**
	 * Passed on to temp-file uploads; in cutFileUpload it picks a plain FileInputStream when true
	 * and FileUtils.fileToInputStream when false.
	 */
	private boolean isArtwork = true;

	public HashMap<String, UploadTempConnect> getUploadtempHashMap() {
		return uploadtempHashMap;
	}

	public void setUploadtempHashMap(HashMap<String, UploadTempConnect> uploadtempHashMap) {
		this.uploadtempHashMap = uploadtempHashMap;
	}

	public boolean isArtwork() {
		return isArtwork;
	}

	public void setArtwork(boolean isArtwork) {
		this.isArtwork = isArtwork;
	}

	/**
	 * Keeps the application context rather than the caller's context, since the singleton outlives
	 * any one screen; mLock serialises download scheduling.
	 */
	public HttpThreadFactory(Context context){
		this.context = context.getApplicationContext();
		mLock = new ReentrantLock();
		mHttpUtils = new CustomHttpUtils<String>(this.context);
	}
	private static HttpThreadFactory threadFactory;
	private Context context = null;
	private Lock mLock = null;//数据线程锁
	/**
	 * The first call builds the instance, and later calls ignore their context argument.
	 */
	public static HttpThreadFactory getInstance(Context context){
		if(threadFactory==null){
			threadFactory = new HttpThreadFactory(context);
		}
		return threadFactory;
	}
	
	/**
	 * 设置最大同时http连接线程数目,最小只能为1
	 * @param max
	 */
	public void setMaxHttpConnectThread(int max){
		if(max>=1){
			maxHttpConnectThread = max;
		}
	}
	public int getMaxHttpConnectThread(){
		return maxHttpConnectThread;
	}
	public void setMaxDrawableThread(int max){
		if(max >= 1){
			maxDrawableThread = max;
		}
	}
	public int getMaxDrawableThread(){
		return maxDrawableThread;
	}
	
	public void setMaxDownLoadThread(int max){
		if(max >= 1){
			maxDownLoadThread = max;
		}
	}
	public int getMaxDownLoadThread(){
		return maxDownLoadThread;
	}
	
	/**
	 * After dropping the finished job, starts the newest queued job (the last element), so waiting
	 * jobs run newest first.
	 */
	public void removeHttp(Connect c){
		if(connectv!=null&&connectv.size()>0){
			if(connectv.contains(c)){
				connectv.remove(c);
			}
			if(connectv.size()>0&&connectv.lastElement()!=null){
				connectv.lastElement().startthread();//启动下一个线程
			}
		}
	}
	
	/**
	 * Stops every queued job whose observer equals ho and whose request id matches, but only the
	 * last matching index is removed from the vector.
	 */
	public void cancelHttp(HttpObserve ho,int requestid){
		if(connectv!=null){
			int index = -1;
			for(int i=0;i<connectv.size();i++){
				Connect c = connectv.elementAt(i);
				if(c.getRequestid()==requestid){
				}
				if(c.getHo()!=null&&c.getHo().equals(ho)&&c.getRequestid()==requestid){
					index = i;
					c.stopthread();//把当前线程停止
				}
			}
			if(index>=0&&index<connectv.size()){
				connectv.remove(index);
			}
		}
	}
	public void cancelHttp(HttpObserve ho,String url){
		if(connectv!=null&&connectv.size()>0){
			Connect hl = connectv.elementAt(0);
			if(ho==hl.getHo()&&url.startsWith(hl.getUrl())){
				hl.setHo(null);
				hl.setCancel(true);//把当前线程停止
			}else{
				int i = 1;
				boolean found = false;
				for(;i<connectv.size();i++){
					Connect hll = connectv.elementAt(i);
					if(ho==hll.getHo()&&url.startsWith(hll.getUrl())){
						found = true;
						break;
					}
				}
				if(found&&i<connectv.size()&&i>0){//如果找到的话就删除
					connectv.removeElementAt(i);
				}
			}
		}
	}
	
	private CustomHttpUtils<String> mHttpUtils;
	/**
	 * Observer of the most recent request; removeObserver overwrites it from observeHashMap before
	 * each callback uses it.
	 */
	private HttpObserve httpObserve;
	private HashMap<Integer, HttpObserve> observeHashMap = new HashMap<Integer, HttpObserve>();
	  /**
	   * 回调接口
	   */
	  CallBack<String> callBack = new CallBack<String>() {
	 
	    @Override
	    public void onSuccess(ResponseInfo<String> arg0) {
	      super.onSuccess(arg0);
	      // Fetches the observer stored for this code before handleEvent, so a reply reaches the
	      // observer that asked even after later requests replaced httpObserve.
	      removeObserver(requestCode);
	      httpObserve.handleEvent(arg0.result, 0, requestCode);
	    }
	 
	    @Override
	    public void onFailure(HttpException arg0, String arg1) {
	      super.onFailure(arg0, arg1);
	      ToastManager.showShort(context, JSONUtils.handleOtherResult(arg0));
	      removeObserver(requestCode);
	      httpObserve.handleEvent(arg0.getMessage(), 1, requestCode);
	    }
	  };
	
	/**
	 * Synchronized so that the observer, the map entry and the callback's request code are set
	 * together for one request.
	 */
	public synchronized void doPost(String url,RequestParams params,HttpObserve ho,int reaquestid){
		if(callBack!=null){
			httpObserve = ho;
			observeHashMap.put(reaquestid, ho);
			callBack.setRequestCode(reaquestid);
			mHttpUtils.setRefresh(true);
			mHttpUtils.httpPost(url, params, reaquestid, callBack);
		}
	}
	
	public synchronized void doGet(String url,HttpObserve ho,int reaquestid){
		if(callBack!=null){
			httpObserve = ho;
			observeHashMap.put(reaquestid, ho);
			callBack.setRequestCode(reaquestid);
			mHttpUtils.setRefresh(true);
			mHttpUtils.httpGet(url, reaquestid, callBack);
		}
	}
	/**
	 * When the code is not in the map, httpObserve keeps whatever it was last set to.
	 */
	private void removeObserver(int requestCode){
		if(observeHashMap.containsKey(requestCode)){
			httpObserve = observeHashMap.get(requestCode);
			observeHashMap.remove(requestCode);
		}
	}
	private UploadFileConnect uploadFileConnect = null;
	/**
	 * With fewer than 50 entries, an empty queue means the job starts at once without being
	 * stored, and otherwise it is appended to wait. At 50 the oldest entry (index 0) is stopped
	 * and dropped before appending, so the size stays 50.
	 */
	private synchronized void AddToThreads(Connect c)
	{
		if(connectv==null)
			connectv = new Vector<Connect>();
		if(connectv.size()<50)
		{
			if(connectv.size()==0){
				c.startthread();//启动线程
			}else{
				connectv.add(c);
			}
		}
		else
		{
			Connect v = connectv.elementAt(0);
			v.stopthread();
			connectv.remove(0);
			connectv.add(c);
		}
	}
	/**
	 * Every job is stored, but it starts only if the count after adding is within
	 * maxDrawableThread; with a limit of 3, the fourth job waits until removeDownload.
	 */
	private void AddDownloadThreads(DownloadConnect c)
	{
		if(smallFileDownloads==null)
			smallFileDownloads = new Vector<DownloadConnect>();
		smallFileDownloads.add(c);
		if(smallFileDownloads.size()<=maxDrawableThread){
			c.startThread();//启动
		}
	}
	
	/**
	 * After removal, scans at most the first three entries (a fixed 3, not maxDrawableThread) and
	 * starts any that are not running. The size check inside the loop covers the vector shrinking
	 * meanwhile, and exceptions are swallowed.
	 */
	public void removeDownload(DownloadConnect connect){
		if(smallFileDownloads!=null&&smallFileDownloads.size()>0){
			if(smallFileDownloads.contains(connect)){
				smallFileDownloads.remove(connect);
			}
			int n = smallFileDownloads.size();
			if(n>3)n=3;
			try{
				for(int i=0;i<n;i++){
					if(i>=smallFileDownloads.size())break;
					DownloadConnect v = smallFileDownloads.elementAt(i);
					if(!v.isRun){
						v.startThread();
					}
				}
			}catch(Exception e){}
		}
	}
	public void AddDownloadThreads(DownloadFileConnect c)
	{
		if(downloadV==null)
			downloadV = new Vector<DownloadFileConnect>();
		downloadV.add(c);
		// The scheduler, not the caller, decides whether the new download starts now.
		checkHasStartDownLoadConnect();
	}
	/**
	 * Pausing by position frees a running slot, so the scheduler runs afterwards to start a
	 * waiting download.
	 */
	public void pauseDownLoadConnect(int index){
		if(downloadV!=null){
			if(index>=0&&index<downloadV.size()){
				DownloadFileConnect c = downloadV.elementAt(index);
				c.pauseDownLoad();
			}
			checkHasStartDownLoadConnect();
		}
	}
	public void startDownLoadConnect(int index){}
	
	/**
	 * Under mLock, counts downloads in the ING state, then starts WAIT entries in vector order
	 * until that count reaches maxDownLoadThread. With a limit of 1 and one download running,
	 * nothing starts; once it is paused, the first waiting one starts.
	 */
	public void checkHasStartDownLoadConnect(){
		mLock.lock();
		try{
		if(downloadV!=null){
			int runThreadNum = 0;
			for(int i=0,size = downloadV.size();i<size;i++){
				DownloadFileConnect conn = downloadV.get(i);
				if(conn.getDownLoadState()==DownLoadEngine.DOWNLOAD_STATE_ING){
					runThreadNum = runThreadNum+1;
				}
			}
			if(runThreadNum<maxDownLoadThread){
				for(int i=0,size = downloadV.size();i<size;i++){
					DownloadFileConnect conn = downloadV.get(i);
					if(conn.getDownLoadState()==DownLoadEngine.DOWNLOAD_STATE_WAIT){
						if(runThreadNum<maxDownLoadThread){
							runThreadNum = runThreadNum+1;
							Log.e("checkHasStartDownLoad", "checkHasStartDownLoad--------->>>start");
							conn.preareStartThread();
						}else{
							break;
						}
						
					}
				}
			}
		}
		}finally{
			mLock.unlock();
		}
	}
	
	/**
	 * An index out of range changes nothing but still runs the scheduler.
	 */
	public void cancelDownloadConnect(int index){
		if(downloadV!=null){
			if(index>=0&&index<downloadV.size()){
				DownloadFileConnect c = downloadV.elementAt(index);
				c.cancleDownLoad();
				downloadV.remove(index);
			}
			checkHasStartDownLoadConnect();
		}
	}
	
	/**
	 * Rescheduling runs even when the connection is not in the list.
	 */
	public void cancelDownloadConnect(DownloadFileConnect connect){
		if(downloadV!=null&&downloadV.size()>0){
			if(downloadV.contains(connect)){
				connect.cancleDownLoad();
				downloadV.remove(connect);
			}
		}
		checkHasStartDownLoadConnect();
	}
	
	/**
	 * Same as cancelDownloadConnect(DownloadFileConnect) except that it calls stopthread rather
	 * than cancleDownLoad.
	 */
	public void removeDownloadConnect(DownloadFileConnect connect){
		if(downloadV!=null&&downloadV.size()>0){
			if(downloadV.contains(connect)){
				connect.stopthread();
				downloadV.remove(connect);
			}
		}
		checkHasStartDownLoadConnect();
	}
	
	public void downloadSmallFile(Activity context,String url,
			String savefolder,String savename,String filetype,HandleObserver ho,int requestid){
		DownloadConnect downloadConnect = null;
		if(url.indexOf("http://")>=0){
			HttpAgreement.proxy = HttpTool.IsWapNet(context);
			downloadConnect = new DownloadConnect(context,savefolder,savename,filetype,url,0,requestid,ho);
			AddDownloadThreads(downloadConnect);
		}
	}
	
	/**
	 * Only the latest bitmap upload is held in uploadFileConnect, so canceluploadFile can stop
	 * only that one.
	 */
	public void uploadFile(String url,String senddata,
			Bitmap file,int requestid,HttpObserve ho){
		if(url.indexOf("http://")>=0){
			HttpAgreement.proxy = HttpTool.IsWapNet(context);
			uploadFileConnect = new UploadFileConnect(context,senddata,url,file,requestid,ho);
			uploadFileConnect.startthread();
		}
	}
	
	public void canceluploadFile(){
		if(uploadFileConnect!=null){
			uploadFileConnect.stopthread();
			uploadFileConnect = null;
		}
	}
	
	/**
	 * For a known guid, the new upload replaces the stored one and starts only if the stored one
	 * is not running; otherwise the new object is dropped.
	 */
	public void uploadTempfile(String username,ChatEntity bean,String touser,String guid,File file,String filetype
			,int requestid,String filepath,UploadObserve ho){
		UploadTempFileConnect uf = new UploadTempFileConnect(context,bean,
				"http://api.example/SunInterface/uploadChatFileAction.do",username,touser,guid,file,filetype,requestid,filepath,ho);
		uf.setArtwork(isArtwork);
		if(uploadtempHashMap.containsKey(guid)){
			if(!uploadtempHashMap.get(guid).isRun){
				uploadtempHashMap.put(guid, uf);
				uf.startthread();
			}
		}else{
			uploadtempHashMap.put(guid, uf);
			uf.startthread();//启动线程
		}
	}
	
	/**
	 * 施工工作传输相关信息
	 * @param username
	 * @param bean
	 * @param orgId
	 * @param folderId
	 * @param guid
	 * @param file
	 * @param filetype
	 * @param requestid
	 * @param filepath
	 * @param ho
	 */
	public void uploadConstructionPic(String username, ChatEntity bean,
			String orgId, String folderId, String guid, File file, String filetype, String desc,
			int requestid, String filepath, UploadObserve ho, boolean isArtwork,
			String itemid, boolean FileIsArtwork, String recordTime,
			String recordAddress, boolean isPublic,String orgItemId) {
		UploadConstructionPicConnect uf = new UploadConstructionPicConnect(context, bean,
				"http://api.example/SunInterface/uploadPicFileAction.do", username, orgId, folderId,
				guid, file, filetype, requestid, desc, filepath, ho, isArtwork,
				itemid, FileIsArtwork, recordTime, recordAddress, isPublic,orgItemId);
		// For a known guid, isRun is read from the newly built uf, which is started through
		// getConn without replacing the map entry.
		if (uploadtempHashMap.containsKey(guid)) {
			if (!uf.isRun) {
				uf.getConn();
			}
		} else {
			uploadtempHashMap.put(guid, uf);
			uf.getConn();// 启动线程
		}
	}
	
	/**
	 * Splits the file into 1 MiB fragments, starting at fragment uploadFragmentNum, and sends each
	 * with its own connection numbered from 1 within this call; only the fragment that reaches
	 * fileSize gets the observer. For example, fileSize 2.5 MiB and uploadFragmentNum 1 give
	 * nStart 1 MiB, then fragments of 1 MiB and 0.5 MiB numbered 1 and 2, with the observer on 2.
	 */
	public synchronized void cutFileUpload(Context context,UploadObserve observe,String fileType,
			String filePath,String guid,int requestId,String fileName,ChatEntity bean,long fileSize,int uploadFragmentNum){
		int nRead = 0;//读取的字节数量
		int i=0;
		long unReadLength = 0;
		long nStart = 1024*1024*uploadFragmentNum;
		InputStream inputStream = null;
		try {
			final int bufferLength = 1024*1024;
			if(!isArtwork){
				inputStream = FileUtils.fileToInputStream(filePath);
			}else{
				inputStream = new FileInputStream(filePath);
			}
			// Moves the stream to the resume offset, so the bytes read line up with nStart.
			inputStream.skip(nStart);
			while(nStart<fileSize){
				unReadLength = fileSize-nStart;
				if(unReadLength>=bufferLength){
					nRead = bufferLength;
				}else{
					nRead = (int)unReadLength;
				}
				byte[] buffer = new byte[nRead];
				inputStream.read(buffer);
				i = i+1;
				UploadFragmentFileConnect uf = new UploadFragmentFileConnect(context,
						bean, "http://api.example/SunInterface/doChatFileFragmentAction.do",
						guid, requestId, 
						(nRead+nStart>=fileSize?observe:null), i, fileName, buffer,fileSize);
				// The map keeps only the first fragment connection for a guid; later fragments
				// start when their own isRun is false.
				if(mUploadFragmentHashMap.containsKey(guid)){
					if(!uf.isRun){
						uf.startthread();
					}
				}else{
					mUploadFragmentHashMap.put(guid, uf);
					uf.startthread();
				}
				nStart = nStart+nRead;
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(inputStream!=null){
				try { inputStream.close(); } catch (Exception e) {}
			}
		}
	}
	/**
	 * 施工日志上传图片
	 * @param username
	 * @param bean
	 * @param folderId
	 * @param guid
	 * @param file
	 * @param filetype
	 * @param requestid
	 * @param filepath
	 * @param ho
	 */
	public void uploadWorkLogPic(String username, ChatEntity bean,
			String folderId, String guid, File file, String filetype,
			int requestid, String filepath, UploadObserve ho, boolean isArtwork) {
		WorkLogUploadPicConnect uf = new WorkLogUploadPicConnect(context, bean,
				"http://api.example/SunInterface/uploadDairyPicFileAction.do", username, folderId, guid,
				file, filetype, requestid, filepath, ho, isArtwork);
		// Follows the same guid rule as uploadConstructionPic: a new guid is stored and started,
		// and a known guid starts the new object only if that object's isRun is false.
		if (uploadtempHashMap.containsKey(guid)) {
			if (!uf.isRun) {
				uf.startthread();
			}
		} else {
			uploadtempHashMap.put(guid, uf);
			uf.startthread();// 启动线程
		}
	}
	
	/**
	 * 上传个人头像文件
	 * @param username
	 * @param bean
	 * @param toUser
	 * @param guid
	 * @param file
	 * @param filetype
	 * @param requestid
	 * @param filepath
	 * @param ho
	 */
	public void uploadUserPhoto(String username, ChatEntity bean,
			String toUser, String guid, File file, String filetype,
			int requestid, String filepath, UploadObserve ho) {
		UploadUserPhotoConnect uf = new UploadUserPhotoConnect(context, bean,
				"http://api.example/SunInterface/uploadPersonHeadImgAction.do", username, toUser,
				guid, file, filetype, requestid, filepath, ho);
		if (uploadtempHashMap.containsKey(guid)) {
			if (!uf.isRun) {
				uf.startthread();
			}
		} else {
			uploadtempHashMap.put(guid, uf);
			uf.startthread();// 启动线程
		}
	}
	
	/**
	 * 上传群logo
	 * @param username
	 * @param bean
	 * @param toUser
	 * @param guid
	 * @param file
	 * @param filetype
	 * @param requestid
	 * @param filepath
	 * @param ho
	 * @param groupId
	 */
	public void uploadGroupLogo(String username, ChatEntity bean,
			String toUser, String guid, File file, String filetype,
			int requestid, String filepath, UploadObserve ho, String groupId) {
		UploadGroupLogoConnect uf = new UploadGroupLogoConnect(context, bean,
				"http://api.example/SunInterface/uploadGroupHeadImgAction.do", username, toUser,
				guid, file, filetype, requestid, filepath, ho,groupId);
		if (uploadtempHashMap.containsKey(guid)) {
			if (!uf.isRun) {
				uf.startthread();
			}
		} else {
			uploadtempHashMap.put(guid, uf);
			uf.startthread();// 启动线程
		}
	}
	
	public void uploadSharefile(String username,String guid,File file,String filetype,int requestid,String filepath,UploadObserve ho){
		UploadTempFileConnect uf = new UploadTempFileConnect(context,null,
				"http://api.example/SunInterface/uploadshareFileAction.do",username,"",guid,file,filetype,requestid,filepath,ho);
		if(uploadtempHashMap.containsKey(guid)){
			if(!uf.isRun){
				uf.startthread();
			}
		}else{
			uploadtempHashMap.put(guid, uf);
			uf.startthread();// 启动线程
		}
	}
	
	/**
	 * The guid must be present, since stopthread is called on whatever get returns.
	 */
	public void removeTempfile(String guid){
		uploadtempHashMap.get(guid).stopthread();
		uploadtempHashMap.remove(guid);
	}
}
