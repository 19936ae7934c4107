/*
 * Downloads one task's file over HTTP, reports progress, state and events to an optional observer,
 * and records state and per-thread progress through DownLoadLog. getConn sends the GET request,
 * optionally through a proxy host. It then does one of three things: follows a redirect or WAP
 * push page by rewriting url and restarting, fails on a timeout page or error code, or saves the
 * body. Small or non-resumable bodies are written straight from the response stream by
 * clientInputStream. Larger ones are split by HandleSliceFile into byte ranges fetched by
 * DownLoadThread workers, which report back through append, update and DownLoadThreadEvent. The
 * isCancel and pause flags are polled between steps so a run can stop early.
 */
package com.PelviRo;

import android.app.Activity;
import android.util.Log;

import com.garratia.httpclient.HttpAgreement;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.httpclient.HttpTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//继承了connect类,文件连接
public class DownloadFileConnect extends Connect {

	private Activity context;
	private DownLoadLog fileService;
	private DownLoadTask downLoadTask;
	private String strHost;
	private DownLoadEventObserver downLoadObserver = null;
	/**
	 * Shared by all writers and changed only under this object's lock in append; on resume it is
	 * rebuilt from the logged per-thread progress.
	 */
	private int downloadedSize = 0;// 已下载文件大小
	/**
	 * Set from Content-Length in getConn, so it is -1 when the server sends no length.
	 */
	private int fileSize = 0;// 原始文件大小
	private DownLoadThread[] threads = null; // 根据线程数设置下载线程池
	/**
	 * Reset in HandleSliceFile; when it reaches threads.length in DownLoadThreadEvent the task is
	 * finished.
	 */
	private int finishNum = 0;// 线程完成数计数器
	/**
	 * Keys are thread ids 1..n; values start at 0, may be replaced by logged values, and are
	 * persisted by saveLogFile.
	 */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();// 设置每条线程已下载的文件大小
	/**
	 * Filled by HandleSliceFile; a thread whose progress already reaches its block length is not
	 * started.
	 */
	private Map<Integer, Integer> blockMap = new ConcurrentHashMap<Integer, Integer>();// 存放每条线程要下载的大小
	private File saveFile = null;// 本地保存文件
	/**
	 * Unlike isCancel, a pause makes getConn return without asking the factory to cancel this
	 * connection.
	 */
	public boolean pause = false;// 是否暂停

	// 构建函数
	public DownloadFileConnect(Activity _context, DownLoadTask _downLoadTask,
			DownLoadEventObserver _downLoadObserver) {
		// The task URL goes to the base class, whose url field is what getConn requests and what
		// redirects overwrite.
		super(null, _downLoadTask.getDownLoadUrl(), 0, 0);
		this.context = _context;
		this.downLoadTask = _downLoadTask;
		this.downLoadObserver = _downLoadObserver;
		fileService = new DownLoadLog(this.context);
	}

	public String getUid() {
		return this.downLoadTask.getUid();
	}

	public void setUid(String _uid) {
		this.downLoadTask.setUid(_uid);
	}

	public DownLoadEventObserver getDownLoadObserver() {
		return downLoadObserver;
	}

	public void setDownLoadObserver(DownLoadEventObserver observer) {
		this.downLoadObserver = observer;
	}

	public int getDownLoadState() {
		return this.downLoadTask.getDownLoadState();
	}

	/**
	 * Only this setter tells the observer about the change; other code in this class sets the
	 * task's state directly and fires no onDownloadStateChanged.
	 */
	public void setDownLoadState(int _downLoadState) {
		this.downLoadTask.setDownLoadState(_downLoadState);
		if (downLoadObserver != null) {
			downLoadObserver.onDownloadStateChanged(
					downLoadTask.getUid(),
					downLoadTask.getDownLoadState());
		}
	}

	// 已下载文件大小append方法
	protected synchronized void append(int size) {
		// Called concurrently by workers and by clientInputStream. Once the sum passes fileSize it
		// is clamped and no progress is sent; with an unknown length of -1 every call clamps, so
		// no onDownloadDataChanged is sent.
		downloadedSize += size;
		if (downloadedSize <= fileSize) {
			this.downLoadTask.setDownLoadedSize(this.downloadedSize);
			if (downLoadObserver != null) {
				downLoadObserver
						.onDownloadDataChanged(
								this.downLoadTask.getUid(),
								this.fileSize, this.downloadedSize);
			}
		} else {
			downloadedSize = fileSize;
		}
	}

	// 更新每条线程已经下载的文件大小
	protected void update(int threadId, int pos) {
		// Only changes memory; saveLogFile must run for the value to outlive a restart, where
		// HandleSliceFile reads it back under the same thread id.
		this.data.put(threadId, pos);
	}

	// 保存记录文件
	public synchronized void saveLogFile() {
		// Synchronized so only one caller at a time writes the progress map.
		this.fileService.update(this.downLoadTask.getUid(), super.url,
				this.data);
	}

	public boolean clientInputStream(InputStream is, String savefolder,
			String savepath, String contentType) {
		// True only after the whole stream is written and the log updated; cancel, pause or any
		// exception give false and leave the partly written file in place.
		boolean b = false;
		RandomAccessFile rfile = null;
		try {
			File folder = new File(savefolder);
			if (!folder.exists() || !folder.isDirectory()) {
				folder.mkdirs();
			}

			saveFile = new File(savepath);
			if (saveFile.exists()) {
				// An earlier copy is removed, so this path always starts from byte zero.
				saveFile.delete();
			}
			saveFile.createNewFile();

			// The "rwd" mode writes each update to the device synchronously.
			rfile = new RandomAccessFile(saveFile, "rwd");
			int offset = 0;
			byte[] buffer = new byte[1024];

			while ((offset = is.read(buffer, 0, 1024)) != -1) {
				if (isCancel == true || pause == true) {
					// Only the file is closed here; the stream is closed by getConn's finally
					// block.
					rfile.close();
					return b;
				}
				rfile.write(buffer, 0, offset);
				append(offset);
			}
			rfile.close();
			is.close();

			b = true;
			// 更新数据库中的下载后路径
			fileService.updateLog(this.downLoadTask.getUid(),
					String.valueOf(saveFile.length()), savepath);

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
			if (rfile != null) {
				try {
					rfile.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}

		return b;
	}

	@Override
	protected void getConn() {

		Log.e("FileDownloadgetConn", "---------->>>url=" + url);
		HttpURLConnection httpConnGet = null;
		InputStream is = null;
		try {
			StringBuffer sb = new StringBuffer();
			String strUrl = url;

			if (HttpAgreement.proxy) {
				int post = strUrl.indexOf("http://");
				if (post > -1) {
					int postl = strUrl.substring(post + 7).indexOf("/");
					if (postl > -1) {
						this.strHost = strUrl.substring(post + 7, post + 8
								+ postl - 1);
						strUrl = "http://10.0.0.172"
								+ strUrl.substring(post + 8 + postl - 1);
					} else {
						this.strHost = strUrl.substring(post + 7);
						strUrl = "http://10.0.0.172";
					}
				}
			}

			// 处理特殊符号
			strUrl = HttpTool.replaceString(strUrl, "&amp;", "&");

			// Polled again after each slow step; a cancel, but not a pause, also asks the factory
			// to drop this connection, and the finally block still runs.
			if (this.isCancel == true || pause == true) {
				if(!pause){
					HttpThreadFactory.getInstance(context)
					.cancelDownloadConnect(this);
				}
				return;
			}

			Log.e("FileDownloadgetConn", "strUrl=" + strUrl);
			// 建立http连接
			httpConnGet = (HttpURLConnection) (new URL(strUrl))
					.openConnection();
			// 设置代理URL
			if (HttpAgreement.proxy) {
				httpConnGet.setRequestProperty("X-Online-Host", strHost);
			}

			if (this.isCancel == true || pause == true) {
				if(!pause){
					HttpThreadFactory.getInstance(context)
					.cancelDownloadConnect(this);
				}
				return;
			}

			int responseCode = 0;
			// 设置http连接属性
			if (httpConnGet != null) {
				httpConnGet.setConnectTimeout(5 * 1000);
				httpConnGet.setRequestMethod("GET");
				httpConnGet.setRequestProperty("Accept", "*/*");
				httpConnGet.setRequestProperty("Accept-Language", "zh-CN");
				httpConnGet.setRequestProperty("Referer", strUrl);
				httpConnGet.setRequestProperty("Charset", "UTF-8");// 设置编码
				httpConnGet
						.setRequestProperty("User-Agent",
								"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				httpConnGet.setRequestProperty("Connection", "Keep-Alive");// 使用长连接
				if (HttpAgreement.useCookie) {
					httpConnGet.setRequestProperty("Cookie",
							HttpAgreement.cookie);
				}

				httpConnGet.connect();

				if (this.isCancel == true || pause == true) {
					if(!pause){
						HttpThreadFactory.getInstance(context)
						.cancelDownloadConnect(this);
					}
					return;
				}

				responseCode = httpConnGet.getResponseCode();// 连接服务器
				Log.e("FileDownloadgetConn", "responseCode=" + responseCode);
				String contentType = httpConnGet.getHeaderField("Content-Type");// 文件类型
				Log.e("FileDownloadgetConn", "contentType=" + contentType);
				if (responseCode == 200)// 响应码---成功
				{
					is = new BufferedInputStream(httpConnGet.getInputStream());
					// getContentLength() is -1 when the header is absent, so unknown-length bodies
					// are also sent through the session check here. A body that is not the timeout
					// page is read again from the mark and saved; one longer than the mark allows
					// fails the reset and the download is reported failed.
					is.mark(201);
					boolean sessionTimeOut = httpConnGet.getContentLength() <= 200 && HttpTool.isSessionTimeOut(is);
					is.reset();
					if (sessionTimeOut) {
						if (downLoadObserver != null) {
							this.downLoadObserver.onDownloadEvent(
									this.downLoadTask.getUid(), DownLoadEventObserver.DOWNLOAD_SESSION_TIMEOUT);
						}
						// 将下载状态置为出错状态
						stopthread();
						// The task's own setter is used, so the observer learns of the failure
						// only through the DOWNLOAD_SESSION_TIMEOUT event.
						this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_FAILED);
						fileService.updateState(this.downLoadTask.getUid(),
								this.downLoadTask.getDownLoadState());
					}
					// WAP页面，解析其中的跳转地址
					else if (contentType != null
							&& (contentType.indexOf("text/vnd.wap.wml") > -1 || contentType
									.indexOf("application/vnd.wap.wmlc") > -1)) {
						int ch = 0;
						while ((ch = is.read()) != -1) {
							if (this.isCancel == true || pause == true) {
								if(!pause){
									HttpThreadFactory.getInstance(context)
									.cancelDownloadConnect(this);
								}
								return;
							}
							sb.append((char) ch);
						}

						// Each byte was stored as one char, so encoding back with ISO8859_1
						// restores the raw bytes, which are then decoded as UTF-8.
						String data = new String(sb.toString()
								.getBytes("ISO8859_1"), "UTF-8");

						// 处理push页面
						String surl = HttpTool.checkPushPage(data, url);
						// 处理特殊符号
						surl = HttpTool.replaceString(surl, "&amp;", "&");
						// The page's target replaces url and the request is restarted with isRetry
						// set; the finally block below still runs after restartThread.
						url = surl;

						isRetry = true;
						restartThread();
						return;

					} else {
						String savefolder = this.downLoadTask.getSavePath();// 本地存储文件路径
						String filetype = this.downLoadTask.getFileType();// 本地存储文件的格式
						String savename = this.downLoadTask.getSaveName();

						// Folder and name are joined by plain concatenation below, so a non-empty
						// folder must end with a separator; an empty one leaves the name relative.
						if (savefolder == null || savefolder.equals("")) {
							savefolder = "";
							this.downLoadTask.setSavePath(savefolder);
						}

						// Only the last path element of the type derived from Content-Type is
						// kept.
						if (filetype == null || filetype.equals("")) {
							filetype = HttpTool.getFileType(contentType);
							if (filetype != null) {
								filetype = new File(filetype).getName();
							}
							this.downLoadTask.setFileType(filetype);
						}

						String tempName = "";
						// Without a set name, the name comes from the response through HttpTool
						// and is again cut down to its last path element.
						if (savename == null || savename.equals("")) {
							tempName = HttpTool.getFileName(httpConnGet,
									filetype);
							if (tempName != null) {
								tempName = new File(tempName).getName();
							}
						} else {
							tempName = savename + "." + filetype;
						}

						String savepath = savefolder + tempName;// 保存路径

						this.fileSize = httpConnGet.getContentLength();// 文件大小
						this.downLoadTask.setFileSize(this.fileSize);

						Log.e("FileDownload", "savefolder=" + savefolder
								+ "tempName=" + tempName);
						String strSize = String.valueOf(this.fileSize);
						fileService.updateLog(this.downLoadTask.getUid(),
								this.downLoadTask.getDownLoadState(), strSize);
						Log.e("FileDownloadgetConn", "getConn fileSize="
								+ fileSize);
						// The threshold is 307,200 bytes; an unknown length of -1 also falls below
						// it, so such bodies are streamed in a single pass.
						if (!this.downLoadTask.IsSupportBreakResume()
								|| this.fileSize < 300 * 1024)// 处理不可续传和原文件过小
						{
							downloadedSize = 0;
							this.downLoadTask.setDownLoadedSize(downloadedSize);
							if (clientInputStream(is, savefolder, savepath,
									contentType) == false) {
								return;
							}
							// 下载完成
							this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_FINISH);
							this.fileService.updateState(
									this.downLoadTask.getUid(),
									this.downLoadTask.getDownLoadState());

							if (downLoadObserver != null) {
								this.downLoadObserver
										.onDownloadEvent(
												this.downLoadTask.getUid(), DownLoadEventObserver.DOWNLOAD_SUCESS);
							}

						} else if (this.fileSize >= 300 * 1024) {// 300kz以上可续传断点
							// Reached only for resumable tasks of at least 300 KB; a pending
							// cancel or pause skips slicing.
							if (!this.isCancel && !pause) {
								System.gc();
								HandleSliceFile(savefolder, savepath);
							}
						}
					}
				} else if (responseCode == 302) {
					if (HttpAgreement.useCookie) {
						// 当有set-cookie返回时，将获得的cookie信息存储到内存中
						Map<String, List<String>> rheaderlist = httpConnGet
								.getHeaderFields();
						// All set-cookie values are joined with "; " and replace the shared
						// cookie when any are present.
						List<String> rcookielist = rheaderlist.get("set-cookie");

						StringBuffer rsbcookie = new StringBuffer();
						if (rcookielist != null) {
							for (String str : rcookielist) {
								if (rsbcookie.length() > 0) {
									rsbcookie.append("; " + str);
								} else {
									rsbcookie.append(str);
								}
							}
						}
						if (rsbcookie.length() > 0) {
							HttpAgreement.cookie = rsbcookie.toString();
						}
					}
					// The Location header replaces url and the request is made again, as for WAP
					// pages.
					String surl = httpConnGet.getHeaderField("location");
					// 处理特殊符号
					surl = HttpTool.replaceString(surl, "&amp;", "&");
					url = surl;
					isRetry = true;
					restartThread();
					return;
				} else if (responseCode == 404) {
					// Thread id 0 marks a failure of the connection itself rather than of a
					// worker.
					DownLoadThreadEvent(0, -1);
				} else {
					System.err.println("未知异常！" + responseCode);
					DownLoadThreadEvent(0, -1);
				}
			}
		} catch (Exception ex) {
			DownLoadThreadEvent(0, -1);
			ex.printStackTrace();
		} finally {
			try {
				// Every exit from getConn, including the early returns, clears isCancel and ends
				// in ThreadFinish, which marks the connection as not running.
				super.isCancel = false;
				if (is != null)
					is.close();
				if (httpConnGet != null)
					httpConnGet.disconnect();
				System.gc();
				ThreadFinish();
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}

	private void HandleSliceFile(String savefolder, String savepath) {
		try {
			int maxSliceNums = DownLoadEngine.getInstance().getMaxSliceNums();// 最大线程数
			int MAX_BLOCK = 1024 * 1024;// 规定分片大小
			// Example: 3,500,000 bytes gives 3 threads with 1,048,576-byte blocks unless
			// maxSliceNums is smaller; any file under 1 MB still gets one thread.
			int threadNum = this.fileSize / MAX_BLOCK;
			if (threadNum > maxSliceNums) {
				threadNum = maxSliceNums;// 开启maxSliceNums按线程下载
			} else if (threadNum < 1) {
				threadNum = 1;
			}
			Log.e("getConn", "threadNum=" + threadNum);
			for (int i = 0; i < threadNum; i++) {
				int iblock = MAX_BLOCK;
				// The last block takes the remainder minus threadNum-1, because each later range
				// starts one byte past the previous end. With 3,500,000 bytes and 3 threads it is
				// 1,402,846, the starts are 0, 1,048,577 and 2,097,154, and the last range ends at
				// 3,500,000.
				if (i == (threadNum - 1))
					iblock = this.fileSize - i * MAX_BLOCK - (threadNum - 1);

				blockMap.put(i + 1, iblock);

				Log.e("getConn", "blockMap threadID=" + (i + 1) + " block="
						+ iblock);
			}
			threads = new DownLoadThread[threadNum];
			finishNum = 0;

			File Folder = new File(savefolder);
			if (!Folder.exists() || !Folder.isDirectory()) {
				Folder.mkdirs();
			}
			this.saveFile = new File(savepath);

			// Thread ids 1..n start at zero and are then overwritten by any logged values for this
			// uid, so resuming relies on the logged ids matching this split.
			data.clear();
			// 初始化每条线程已经下载的数据长度为0，每个线程根据响应的线程号从data这个map中取得响应线程的数据长度
			for (int i = 0; i < threads.length; i++) {
				data.put(i + 1, 0);
			}

			Map<Integer, Integer> logdata = fileService.getData(this.downLoadTask.getUid());

			// 说明原来下载过此文件,且没有完整下载完
			if (logdata.size() > 0) {
				System.err.println("断点续传-----");
				for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
					data.put(entry.getKey(), entry.getValue());
					Log.e("logdata",
							"getConn fileService.getData key="
									+ String.valueOf(entry.getKey()) + " value="
									+ String.valueOf(entry.getValue()));
				}
			} else {
				System.err.println("第一次开始下载-----");

				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				// A first run records the zeroed progress map under this uid.
				this.fileService.save(this.downLoadTask.getUid(), savefolder,
						this.data);
			}

			Log.e("", "*********getConn saveFile path=" + saveFile.getPath());
			// 将本地文件长度设置为与服务器源文件大小相同
			RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
			// Sizing the file up front lets each worker write its range at any offset.
			if (this.fileSize > 0)
				randOut.setLength(this.fileSize);
			randOut.close();
			downloadedSize = 0;
			// Logged progress is summed only when the map holds exactly one entry per thread;
			// otherwise the count restarts at zero.
			if (data.size() == threads.length) {
				for (int i = 0; i < threads.length; i++) {
					downloadedSize += data.get(i + 1);
				}
			}
			URL myurl = new URL(url);
			int iStartPos = 0;
			for (int i = 0; i < threads.length; i++) {
				int downLength = data.get(i + 1);
				// A worker whose logged progress already covers its block is not started but is
				// reported finished, so finishNum can still reach threads.length.
				if (downLength < (blockMap.get(i + 1))) {
					threads[i] = new DownLoadThread(this, myurl, this.strHost,
							saveFile, blockMap.get(i + 1), data.get(i + 1),
							iStartPos, iStartPos + blockMap.get(i + 1), i + 1,
							context);
					threads[i].setPriority(7);// 设置优先级
					threads[i].start();// 线程启动
				} else {
					threads[i] = null;
					DownLoadThreadEvent(i + 1, 0);
				}
				// The next range starts one byte past this range's end.
				iStartPos += blockMap.get(i + 1) + 1;
			}
		} catch (Exception e) {
			e.getMessage();
			// Any setup failure is reported as a connection error.
			DownLoadThreadEvent(0, -1);
		}
	}

	@Override
	public void stopthread() {
		// Only raises flags; running code stops when it next checks them.
		isCancel = true;
		super.isRun = false;
	}

	public void preareStartThread() {
		// Starts only when not already running; a call during a run just marks the task paused in
		// memory without persisting it.
		if (!super.isRun) {
			isCancel = false;
			pause = false;
			startThread();
			this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_ING);
			fileService.updateState(this.downLoadTask.getUid(),
					this.downLoadTask.getDownLoadState());
		} else {
			this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_PAUSE);
		}
	}

	public void pauseDownLoad() {
		// Running code stops at its next check of pause and returns without asking the factory to
		// cancel.
		pause = true;
		this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_PAUSE);
		fileService.updateState(this.downLoadTask.getUid(),
				this.downLoadTask.getDownLoadState());
	}

	private void ThreadFinish() {
		super.isRun = false;
		Log.e("Pause", "Pause---------->");
		// pauseDownLoad alone leaves the state at PAUSE, which fails this test; the next
		// connection is started only when the state is WAIT.
		if (pause
				&& this.downLoadTask.getDownLoadState() == DownLoadEngine.DOWNLOAD_STATE_WAIT) {
			// 主动停止任务，转入下一个连接任务开始
			HttpThreadFactory.getInstance(context)
					.checkHasStartDownLoadConnect();
		}
	}

	// 删除本地下载任务
	public void cancleDownLoad() {
		// pause is cleared first so getConn's checks treat the stop as a cancel and ask the
		// factory to drop the connection.
		pause = false;
		stopthread();
		if (this.saveFile != null && this.saveFile.exists()) {
			this.saveFile.delete();
		}
		fileService.deleteFromDownLoadLog(this.downLoadTask.getUid());
		fileService.delete(this.downLoadTask.getUid());
	}

	// 处理下载线程上报的事件
	public synchronized void DownLoadThreadEvent(int threadId, int event) {
		// 根据传过来的参数赋值不同的下载状态
		switch (event) {
		// Only a task still downloading is notified and marked failed, so repeated error reports
		// fail it once; the factory is asked to start a waiting connection every time.
		case -1:// 下载出错
			if (this.downLoadTask.getDownLoadState() == DownLoadEngine.DOWNLOAD_STATE_ING) {
				if (downLoadObserver != null) {
					downLoadObserver.onDownloadEvent(downLoadTask.getUid(),
							event);
				}
				stopthread();
				this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_FAILED);
				fileService.updateState(this.downLoadTask.getUid(),
						this.downLoadTask.getDownLoadState());
			}
			HttpThreadFactory.getInstance(context)
					.checkHasStartDownLoadConnect();
			break;
		case 0:// 线程下载完成
			// The lock on this method keeps concurrent worker increments from being lost.
			finishNum++;
			// 通知目前已经下载完成的线程数
			Log.e("DOWNLOAD_SUCESS", "threadId" + threadId);
			// Once every started or skipped worker has reported, the task is marked finished, the
			// observer gets event 0 and the factory drops this connection.
			if (finishNum >= threads.length) {
				Log.e("DOWNLOAD_finish", "DOWNLOAD_finish!!!!!!!!!!!!!!!");
				// 下载完成，删除下载日志和每条线程的数据记录
				this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_FINISH);
				super.isRun = false;
				fileService.updateState(this.downLoadTask.getUid(),
						this.downLoadTask.getDownLoadState());
				fileService.delete(this.downLoadTask.getUid());
				if (downLoadObserver != null) {
					downLoadObserver.onDownloadEvent(downLoadTask.getUid(),
							event);
				}
				// 从下载线程工厂中移除并从下载任务队列中删除
				HttpThreadFactory.getInstance(context).removeDownloadConnect(
						this);
			}
			break;
		case 1:
			// Event 1 is always forwarded but fails the task only while it is downloading.
			if (downLoadObserver != null) {
				downLoadObserver.onDownloadEvent(downLoadTask.getUid(), event);
			}
			if (this.downLoadTask.getDownLoadState() == DownLoadEngine.DOWNLOAD_STATE_ING) {
				// 会话超时
				stopthread();
				this.downLoadTask.setDownLoadState(DownLoadEngine.DOWNLOAD_STATE_FAILED);
				fileService.updateState(this.downLoadTask.getUid(),
						this.downLoadTask.getDownLoadState());
			}

			break;
		default:
			break;
		}
	}
}
