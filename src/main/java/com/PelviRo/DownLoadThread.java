/*
 * Downloads one byte range of a remote file into a shared local file, as one of several worker
 * threads run by a DownloadFileConnect. Each thread requests the bytes from startPos plus what it
 * already has, up to endPos. It writes them at the matching offset through a RandomAccessFile.
 * After each read of up to 1024 bytes it reports its running total and the added bytes to the
 * downloader, and saves the downloader's log at most every five seconds. The downloader's pause
 * flag is checked before connecting, once the stream opens and on every read; a pause saves the
 * log and ends the thread. A failed attempt calls run() again, up to three attempts per thread,
 * and then reports event -1.
 */
package com.PelviRo;

import android.content.Context;
import android.util.Log;

import com.garratia.httpclient.HttpAgreement;
import com.garratia.httpclient.HttpTool;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件组建的线程类
 *
 */
public class DownLoadThread extends Thread {
	private DownloadFileConnect downloader;//文件下载器
	private URL downLoadUrl;//从哪个网址上面下载
	private String urlHost;
	private File saveFile;//保存到本地的哪个文件
	private int threadId = -1;//本线程负责下载文件的哪一部分
	/**
	 * downLoadedSize starts from the saved progress given to the constructor and persists across
	 * retries, so a retry resumes where the last attempt stopped.
	 */
	private int blockSize, downLoadedSize;//本线程负责下载的文件大小，已经下载的文件大小
	private int startPos = 0, endPos = 0; // 本线程负责下载部分的开始位置和结束位置
	/**
	 * Counts failed attempts across the recursive run() calls, because the field is not reset
	 * between them.
	 */
	private int retry = 0; //重试次数
	private boolean finish = false;//本线程已经下载完成
	/*构造函数*/
	public DownLoadThread(DownloadFileConnect downloader,URL downLoadUrl,String urlHost,File saveFile,int blockSize,int downLoadSize,int startPos,int endPos,int threadId,Context context){
		this.downloader = downloader;
		this.downLoadUrl = downLoadUrl;
		this.urlHost=urlHost;
		this.saveFile = saveFile;
		this.blockSize = blockSize;
		this.downLoadedSize = downLoadSize;
		this.startPos = startPos;
		this.endPos = endPos;
		this.threadId = threadId;
		
	}
	@Override
	public void run() {
		// A thread whose saved progress already covers blockSize returns at once and reports no
		// event.
		if(downLoadedSize<blockSize){//未下载完成
			HttpURLConnection http = null;
			InputStream inStream = null;
			RandomAccessFile threadfile = null;
			try{
				if(downloader.pause){
					downloader.saveLogFile();
					return;
				}
				URL url = downLoadUrl;
				http = (HttpURLConnection)url.openConnection();
				http.setConnectTimeout(5 * 1000);
				http.setRequestMethod("GET");
				http.setRequestProperty("Accept", "*/*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				http.setRequestProperty("Referer", url.toString());
				http.setRequestProperty("Charset", "UTF-8");
				if(HttpAgreement.useCookie)
				http.setRequestProperty("Cookie", HttpAgreement.cookie);
				http.setAllowUserInteraction(true);	
				// Worked example: startPos 1000 with 300 bytes already saved sends the header
				// bytes=1300-endPos; a negative sum is clamped to 0.
				int pos = startPos + downLoadedSize; // 开始位置
				if(pos < 0){
					pos = 0;
				}
				int end = this.endPos; // 结束位置
				Log.e("Range=",pos+"-"+end);
				http.setRequestProperty("range", "bytes="
						+ pos + "-" + end);
				if(HttpAgreement.proxy){
					http.setRequestProperty("X-Online-Host", urlHost);
				}
				http.connect();
				int responseCode=http.getResponseCode();
				Log.e("responseCode","responseCode="+responseCode);
				if(responseCode==206||responseCode==200){
					inStream = http.getInputStream();
					Log.e("InputStream","InputStream");
					if(downloader.pause){
						try {
		        			System.err.println("---------Cancel Thread-----------");
							http.disconnect();
							inStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							System.err.println("pause!!");
							downloader.saveLogFile();
						}
						return;
					}
					byte[] buffer = new byte[1024];
					int offset = 0;
					threadfile = new RandomAccessFile(this.saveFile, "rwd");
					// Seeking to pos lines the file offset up with the first requested byte, so
					// each write lands inside this thread's range.
					threadfile.seek(pos);
					Log.e("downLoadedSizeSt","downLoadedSize="+downLoadedSize+"--->this.threadId"+threadId);
					
					//内容长度不超过200字节的200应答不当作文件数据写入；206应答总是文件数据
					if(http.getContentLength()>200 || responseCode==206){
						// Reading stops once downLoadedSize reaches blockSize or the stream ends,
						// whichever comes first.
						while(downLoadedSize < blockSize && (offset = inStream.read(buffer, 0, 1024)) != -1){
							if(downloader.pause){
								try {
									http.disconnect();
									inStream.close();
									threadfile.close();
									System.gc();
								} catch (Exception e) {
									e.printStackTrace();
								}
								finally {
									System.err.println("pause!!!");
									downloader.saveLogFile();
								}
								return;
							}
							threadfile.write(buffer, 0, offset);
							downLoadedSize += offset;
							/*更新线程文件长度及线程文件和下载大小*/
							downloader.update(threadId, downLoadedSize);
							downloader.append(offset);
							// lastTime starts at 0, so the first read always saves the log; later
							// saves wait at least five seconds.
							if(isSaveLogFile()){
								downloader.saveLogFile();
								lastTime = System.currentTimeMillis();
							}
						}
						threadfile.close();
						inStream.close();
						// Event 0 tells the downloader that this range is complete.
						if(downLoadedSize>=blockSize){
							Log.e("downloadFinish", "Thread=" + threadId + "----->>finished");
							finish = true;
							downloader.saveLogFile();
							Log.e("downLoadedSizeEnd","downLoadedSize="+downLoadedSize+"--->this.threadId"+threadId);
							downloader.DownLoadThreadEvent(threadId,0);
							if(http!=null)
								http.disconnect();
							return;
						}
						// The stream ended before blockSize was reached. The attempt is counted,
						// and the rerun reconnects from the new downLoadedSize.
						retry++;
						if(retry<3)
							run();
						else{
							downloader.DownLoadThreadEvent(threadId,-1);
							downloader.saveLogFile();
						}
					}else{
						// A 200 answer of 200 bytes or less is not written; if HttpTool.isSessionTimeOut
						// reports it, event 1 goes to the downloader.
						if(HttpTool.isSessionTimeOut(inStream)){
							downloader.DownLoadThreadEvent(threadId,1);
						}
						try {
							http.disconnect();
							inStream.close();
							threadfile.close();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
				}else{
					// Thrown so that the catch below treats any other status as a failed attempt
					// and retries it.
					throw new RuntimeException("ResponseCode != 206&&responseCode!=200");
				}
			}catch(Exception e){
				// Closes this attempt's stream, file and connection before a retry opens new ones.
				closeQuietly(http, inStream, threadfile);
				retry++;
				if(retry<3){
					run();
				}else{
					downloader.DownLoadThreadEvent(threadId,-1);
					Log.e("err", "DownloadThread download tailed...");
					System.err.println("线程异常");
	        		downloader.saveLogFile();
				}
				e.printStackTrace();
				}
		}
	}
	private long lastTime = 0;//上次提交的时间
	//保存记录文件的时间间隔
	private boolean isSaveLogFile(){
		// Five seconds, in milliseconds.
		final long countTime = 1000*5;
		final long TimeInterval = System.currentTimeMillis()-lastTime;
		return TimeInterval>=countTime;
	
	};
	/**
	 * Each close runs on its own, so one failure does not skip the rest; null arguments are
	 * skipped.
	 */
	private void closeQuietly(HttpURLConnection http, InputStream inStream, RandomAccessFile threadfile){
		try { if(threadfile!=null) threadfile.close(); } catch (Exception e) { e.printStackTrace(); }
		try { if(inStream!=null) inStream.close(); } catch (Exception e) { e.printStackTrace(); }
		if(http!=null) http.disconnect();
	}
	/*下载线程是否已经完成下载*/
	public boolean isFinish(){
		return finish;
	}
	/*已经下载的内容的大小*/
	public long getDownLoadedSize(){
		return downLoadedSize;
	}

}
