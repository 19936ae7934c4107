/*
 * Loads images for views and callbacks in three tiers: an in-memory cache keyed by URL, a disk
 * file keyed by guid, and an HTTP download on a per-URL background thread. DisplayImage tries
 * memory, then disk, rounding corners by 8 when asked, and otherwise queues a DownLoader.
 * Downloadlist keeps one downloader per URL, so a repeat request reuses a running thread by
 * swapping its view or callback. The thread saves the response to disk, decodes it, caches it and
 * posts it to the UI thread, and ViewMap lets a plain view ignore results for a URL it no longer
 * shows.
 */
package com.garratia.imagelistdownTool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garratia.components.image.MemoryCache;
import com.garratia.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	private Context context;
    MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Weak keys let views be garbage-collected; each view maps to the last URL requested for it,
     * which the download thread checks before setting the image.
     */
    private Map<ImageView, String> ViewMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static ImageLoader loader;
    /**
     * One DownLoader per URL; an entry is removed when its download or decode fails, and replaced
     * once its thread has terminated.
     */
    private ConcurrentHashMap<String, DownLoader> Downloadlist = new ConcurrentHashMap<String, DownLoader>();
    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        this.context = context;
    }
    /**
     * Lazily creates one shared instance with the first context passed; later contexts are
     * ignored.
     */
    public static ImageLoader getIntance(Context context){
    	if(loader==null) loader = new ImageLoader(context);
    	return loader;
    }
    
   
	
	public synchronized void DisplayImage(String url,String guid, ImageView imageView,boolean isround,boolean ismall) {
	        // Recorded before any lookup so that a download finishing for an older URL of a reused
	        // view is not shown on it.
	        ViewMap.put(imageView, url);
	        Bitmap bitmap = memoryCache.get(url);
	        if (bitmap != null){
	        	// The rounded result is not written back to memoryCache, so each hit rounds again.
	        	if(isround) bitmap = BitmapUtils.toRoundCorner(bitmap, 8);
	        	imageView.setImageBitmap(bitmap);
	        }
	        else{
	        	if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
	        		// Full-size and small copies use different file names because the boolean
	        		// itself is appended: with guid "abc", ismall true gives "abc" and false gives
	        		// "abcfalse".
	        		String filePath = Tool.getChatImagePath(guid+(ismall?"":ismall)).toString();
	        		bitmap = BitmapUtils.getBitmapForPath(filePath,ismall,context);
	        		if(bitmap!=null){
	        			if(isround) bitmap = BitmapUtils.toRoundCorner(bitmap, 8);
	        			imageView.setImageBitmap(bitmap);
	        		}else queuePhoto(url,guid, imageView,ismall);
	        	}else queuePhoto(url,guid, imageView,ismall);
	        }
	}
	 
	    /**
	     * Same tiers as above, but results go to callback, and isReload skips the disk copy while
	     * a memory hit still wins. A cache or disk hit calls done at once on the caller's thread;
	     * a download calls it later on the UI thread.
	     */
	    public synchronized void DisplayImage(String url, String guid, boolean isReload,boolean isround,
				boolean ismall, BitmapCallBack callback ,ImageView iv, ProgressBar pb) {
	    	
	    	if(callback==null) return;
	        Bitmap bitmap = memoryCache.get(url);
	        if (bitmap != null){
	        	if(isround) bitmap = BitmapUtils.toRoundCorner(bitmap, 8);
	        	callback.done(bitmap);
	        }
	        else{
	        	if(!isReload&&Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
	        		String filePath = Tool.getChatImagePath(guid+(ismall?"":ismall)).toString();
	        		Bitmap bitmap1 = BitmapUtils.getBitmapForPath(filePath,ismall,context);
	        		if(bitmap1!=null){
	        			if(isround) bitmap1 = BitmapUtils.toRoundCorner(bitmap1, 8);
	        			callback.done(bitmap1);
	        		}else
	        			queuePhoto(url,guid,false, callback,iv,pb);
	        	}else queuePhoto(url,guid,false,callback,iv,pb);
	        }
	    }
	    public void setcallback(String url,String guid,BitmapCallBack callback,ImageView iv,ProgressBar pb,boolean isReload){
	    	// Looks up a running download under the URL with "&minpic=" removed, e.g.
	    	// "p?id=1&minpic=" becomes "p?id=1". A hit only swaps its callback; a miss starts a
	    	// fresh full-size, unrounded load.
	    	DownLoader downloader =  Downloadlist.get(url.replace("&minpic=",""));
	    	if(downloader != null) {
	    		downloader.setcallback(callback);
	    	}else DisplayImage(url, guid, isReload, false, false, callback, iv,pb);
	    }
	 
	    private void queuePhoto(String url,String guid,ImageView imageView,boolean issmallbymysell) {
	    	//start a new download only once the previous one has finished; a running one is handed the new request
	    	DownLoader existing = Downloadlist.get(url);
	    	// A terminated thread can't be restarted, so its entry is dropped and a new DownLoader
	    	// with its own thread is stored.
	    	if(existing==null||existing.loader.getState()==Thread.State.TERMINATED){
	    		Downloadlist.remove(url);
	    		DownLoader loader = new DownLoader(url,guid,imageView,issmallbymysell);
	    		loader.stardownload();
	    		Downloadlist.put(url, loader);
	    	}else existing.imageView = imageView;
	    }
	
	    private void queuePhoto(String url,String guid,boolean issmallbymysell,BitmapCallBack callBack,ImageView iv,ProgressBar pb) {
	    	//start a new download only once the previous one has finished; a running one is handed the new request
	    	DownLoader existing = Downloadlist.get(url);
	    	if(existing==null||existing.loader.getState()==Thread.State.TERMINATED){
	    		Downloadlist.remove(url);
	    		DownLoader loader = new DownLoader(url,guid,iv,issmallbymysell,callBack,pb);
	    		loader.stardownload();
	    		Downloadlist.put(url, loader);
	    	}else existing.setcallback(callBack);
	    }
	
	    /**
	     * Clears the memory and disk tiers only; running downloads and their Downloadlist entries
	     * stay.
	     */
	    public void clearCache() {
	        memoryCache.clear();
	        fileCache.clear();
	    }
	 
	    //Task for the queue
	    private class DownLoader {
	        private String url;
	        /**
	         * Each DownLoader owns one thread, created with the object and started once by
	         * stardownload.
	         */
	        private PhotosLoader loader = new PhotosLoader();
	        private ImageView imageView;
	        private boolean smallbymyself;
	        private String guid;
	        
	        private BitmapCallBack callback;
	        private ProgressBar mProgressBar;
	        public DownLoader(String u, String guid,ImageView i,boolean issmall){
	            url = u;
	            imageView = i;
	            smallbymyself = issmall;
	            this.guid = guid;
	        }
	        public DownLoader(String u, String guid,ImageView i,boolean issmall,BitmapCallBack bc,ProgressBar pb){
	            url = u;
	            imageView = i;
	            smallbymyself = issmall;
	            this.guid = guid;
	            mProgressBar = pb;
	            callback = bc;
	        }
	        public void setcallback(BitmapCallBack callback){
	        	this.callback = callback;
	        }
	        public void stardownload()
	        {
	        	loader.start();
	        }
	        class PhotosLoader extends Thread {
	            @Override
	            public void run() {
	            	try{
		            	final Bitmap bmp = getBitmap(guid,smallbymyself);
		                memoryCache.put(url, bmp);
		                // The view's context must be an Activity; a null view or any other context
		                // throws, and the catch below reports that as a failure.
		                Activity a=(Activity)imageView.getContext();
		                // With a callback the bitmap is always shown; without one it is shown only
		                // if ViewMap still maps this view to this URL.
		                if(callback!=null)
		                a.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mProgressBar.setVisibility(View.GONE);
								imageView.setImageBitmap(bmp);
								callback.done(bmp);
							}
						});
		                else{
		                	String tag = ViewMap.get(imageView);	                
			                if(tag != null && tag.equals(url)){	                	
			                    BitmapDisplayer bd = new BitmapDisplayer(bmp, imageView);
			                    a.runOnUiThread(bd);
			                }
		                }
	            	}catch (Exception e) {
	            		// Removing the entry lets the next request start a new download; the
	            		// failure is reported on the main thread through done(null).
	            		Downloadlist.remove(url);
	            		new Handler(Looper.getMainLooper()).post(new Runnable() {
	            			@Override
	            			public void run() {
	            				if(mProgressBar!=null) mProgressBar.setVisibility(View.GONE);
	            				if(callback!=null) callback.done(null);
	            			}
	            		});
					}
	            }
	        }
	        private int size;
	        private int totalsize;
	        private Bitmap getBitmap(String guid,boolean smallself) {
	        	// Uses the same guid-plus-boolean file name as the disk lookup, so the next disk
	        	// lookup finds a finished download.
	        	File f = fileCache.getFile(guid+(smallself?"":smallself));
	            return DownloadBitmap(f,url,smallself);
	        }
	        private Bitmap DownloadBitmap(File f,String url,boolean smallself) {
	        	Bitmap bitmap =null;
	        	try { 
		            URL imageUrl = new URL(url); 
		
		            HttpURLConnection conn = 
		              (HttpURLConnection)imageUrl.openConnection(); 
		            // Connect and read timeouts are 30 seconds each; getContentLength gives -1
		            // when the server sends no length, and that value is passed on to CopyStream
		            // with the callback.
		            conn.setConnectTimeout(30000); 
		            conn.setReadTimeout(30000); 
		            conn.setRequestMethod("GET"); 
		            conn.setRequestProperty("Accept", "*/*"); 
		            conn.setRequestProperty("Charset", "UTF-8"); 
		            conn.setRequestProperty("User-Agent", 
		            "Mozilla/4.0");
		            conn.setRequestProperty("Connection", "Keep-Alive"); 
		            int responseCode=conn.getResponseCode();
		            totalsize = conn.getContentLength();//获取长度   
		            switch(responseCode)
		            {
		            case 200:
		            	InputStream in = conn.getInputStream(); 
		            	try {
		            		// The body is written to the cache file and then decoded from disk, so
		            		// a completed download also fills the disk tier.
		            		OutputStream os = new FileOutputStream(f);
		            		try {
		            			BitmapUtils.CopyStream(in, os,callback,totalsize);
		            		} finally {
		            			os.close();
		            		}
		            	} finally {
		            		in.close();
		            		conn.disconnect();
		            	}
		            	bitmap = decodeFile(f,smallself);
		            	break;
		            // Follows the Location header by hand, unescaping "&amp;". Any other non-200
		            // code returns null without removing the entry.
		            case 302:
		            	String surl = conn.getHeaderField("location");
		                surl = surl.replace("&amp;", "&");
		                bitmap = DownloadBitmap(f, surl, smallself);
		            	break;
		            default:
		            		
		            break;		                    
		            }
		            return bitmap;
	        	}catch (Exception ex){
	        		// Both kinds of error drop the entry so a retry can start, and return null.
	        		Downloadlist.remove(url);
	        		ex.printStackTrace();
	        	}catch (OutOfMemoryError e) {
	        		Downloadlist.remove(url);
				}return null;
	        }
	        private Bitmap decodeFile(File f,boolean smallself){

	            try {
	                // Full-size files are decoded directly; small ones go through
	                // BitmapUtils.getsmallbitmap with the loader's context.
	                if(!smallself) {
	                	FileInputStream fis = new FileInputStream(f);
	                	try {
	                		return BitmapFactory.decodeStream(fis);
	                	} finally {
	                		try { fis.close(); } catch (IOException e) { }
	                	}
	                }
	                else return  BitmapUtils.getsmallbitmap(f,context);
	            } catch (FileNotFoundException e) {
	            	Downloadlist.remove(url);
	            }catch (OutOfMemoryError e) {
            		Downloadlist.remove(url);
				}
				return null;
	        }
	    }
	 
	     //Used to display bitmap in the UI thread
	    class BitmapDisplayer implements Runnable{
	        private Bitmap bitmap;
	        private ImageView imageView;
	        public BitmapDisplayer(Bitmap b, ImageView i){bitmap=b;imageView=i;}
	        @Override
	        public void run(){
	        	// A null bitmap leaves the view's current image unchanged.
	        	if(bitmap!=null) imageView.setImageBitmap(bitmap);
	        }
	    }
	
	 
	    /**
	     * done receives the bitmap, or null after a failed download; rounding is applied only on
	     * the cache and disk paths of DisplayImage.
	     */
	    public interface BitmapCallBack{
	    	 //callback by downbitmap
	    	public void done(Bitmap bitmap);
	    	//for update progress
	    	public void update(int current,int total);
	    	
	    }
}
