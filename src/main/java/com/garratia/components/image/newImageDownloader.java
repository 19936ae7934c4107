/*
 * Loads images keyed by a guid and a url. startDownload checks the in-memory cache first, then a
 * file under the external-storage image path, and otherwise queues a network download on one
 * background thread. That task saves the bytes to the guid's file when storage is mounted, decodes
 * them, and posts the result with its request bundle to a Handler that runs on the thread which
 * created the downloader. The handler caches the bitmap, notifies the listener, and clears the
 * guid and url bookkeeping. hashMap marks a guid as queued and holds its latest tag; tagContainer
 * gathers tags per url, and its putTag result can stop startDownload before it queues.
 */
package com.garratia.components.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.components.CommonDataManager;
import com.garratia.util.CacheTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Create instances on a thread that has a Looper, because downloadHandler uses Handler's
 * no-argument constructor and binds to the creating thread's Looper.
 */
public class newImageDownloader {

    /**
     * The what code that marks a download result; the handler ignores messages carrying any other
     * value.
     */
    private final int HANDLE_RESULT = 0x110;
    private ImageDownloadListener listener = null;
    private final String TAG = "ImageDownloader";
    private ExecutorService executorService;
    /**
     * Maps each guid to its most recent tag. An entry exists from the moment startDownload queues
     * the guid until the handler processes that guid's result.
     */
    private ConcurrentHashMap<String, String> hashMap;
    /**
     * Because it is bound to the creating thread, handleMessage and every listener callback run on
     * that thread, never on the download worker.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            super.handleMessage(msg);
            Bundle data = msg.getData();

            switch (msg.what) {
            case HANDLE_RESULT:
                boolean result = data.getBoolean("is successful");
                String requestFileUrl;
                String requestFileTag;
                String guid;
                int requestFileReqId;
                
                requestFileUrl = data.getString("url");
                requestFileTag = data.getString("tag");
                guid = data.getString("guid");
                // The bundle's tag is replaced by the tag last stored for this guid, since
                // startDownload may overwrite it while the download is pending. Removing the guid
                // lets a later request queue a fresh download.
                requestFileTag = hashMap.get(guid);
                hashMap.remove(guid);
                requestFileReqId = data.getInt("reqId");
                // If the flag is true but the bitmap is null, as when decodeStream cannot read the
                // response, the else branch reports it as a failure.
                if (result && msg.obj != null) {
                	
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (listener != null && bitmap != null) {
                    	// Caching sits inside the listener check, so with no listener the bitmap
                    	// is neither cached nor delivered.
                    	CommonDataManager.getInstance().putCache(guid, bitmap);
                        // Tags are keyed by url, so every tag registered for this url gets its own
                        // success callback.
                        ArrayList<String> tagList = tagContainer.getTags(requestFileUrl); 
                        if (tagList!=null) {
                            for (String tag : tagList) {
                                listener.onImageDownloadSuccessfully(requestFileReqId, requestFileUrl, tag, bitmap);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onImageDownloadFailed(requestFileReqId, requestFileUrl, requestFileTag);
                    }
                }
                // Every result clears the url's tags, so a later request for it queues a new download.
                tagContainer.removeTags(requestFileUrl);
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Collects the tags requested for each url until that url's result is handled.
     */
    TagContainer tagContainer;

    /**
     * Constructor
     *
     * @param listener the listener monitor the downloading process and result.
     */
    public newImageDownloader(ImageDownloadListener listener) {
        super();
        this.listener = listener;
        hashMap = new ConcurrentHashMap<String, String>();
        // A single worker thread runs the downloads one at a time, in the order they were
        // submitted.
        executorService = Executors.newFixedThreadPool(1);
        tagContainer = new TagContainer();
    }
    
    
    
    @SuppressLint("NewApi")
	public int getBitmapSize(Bitmap bitmap){
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    			return bitmap.getAllocationByteCount();        
    	}

    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
    			return bitmap.getByteCount();
    	}
    		// Pre HC-MR1
    			return bitmap.getRowBytes() * bitmap.getHeight();
    }
    /**
     * start download image task by providing url
     *
     * @param url the image url
     * @return the cached or locally stored bitmap, or null if a download was started
     */
    public Bitmap startDownload(String url,String tag, int reqId,String guid,boolean reload) {
        // Any Exception or OutOfMemoryError is caught here and ends in a null return. An
        // OutOfMemoryError also calls onLowMemory.
        try {
        	String filePath;
            boolean bSaveFileToSdcard = true;
            filePath = constructFilePathForDownloading(guid);
            if (filePath == null) {
                bSaveFileToSdcard = false;
            }
            // Reload deletes the stored file and clears bSaveFileToSdcard, so the disk branch is
            // skipped. The memory cache is still checked first, so a cached bitmap is returned
            // even on reload.
            if (reload && filePath != null) {
            	bSaveFileToSdcard = false;
            	deleteFile(filePath);
			}
            
            Bitmap scaledDownBitmap = CommonDataManager.getInstance().getCache(guid);
            if (scaledDownBitmap!=null) {
                return scaledDownBitmap;
            } else if (bSaveFileToSdcard && isFileExist(filePath)) {
            	
            	int maxsize = CommonDataManager.getInstance().getGridViewWidth();
            	int height  = CommonDataManager.getInstance().getGridViewHeight(); 
				long maxmemory =  Runtime.getRuntime().maxMemory();
				long totalmemory =  Runtime.getRuntime().totalMemory();
				long freememory =  Runtime.getRuntime().freeMemory();
				 
				 BitmapFactory.Options options = new BitmapFactory.Options();
				 Bitmap decodedBitmap = BitmapFactory.decodeFile(filePath,options);
				 // A corrupt file decodes to null and is downloaded again below.
				 int bitmapSize = decodedBitmap == null ? 0 : getBitmapSize(decodedBitmap);
				 Log.e("Log", "maxmemory is " + maxmemory + ","
						 + "totalmemory" + totalmemory 
						 + ",freememory size is " 
						 + freememory + ",bitmapSize is "+bitmapSize);
				 
				 // not enough free memory: decode again at half resolution
				 if (freememory<bitmapSize ){
					 // inSampleSize 2 halves both width and height, so the result holds about a
					 // quarter of the pixels. For example, a 4,000,000-byte decode with 3,000,000
					 // bytes free is redone at about 1,000,000 bytes.
					 options.inSampleSize = 2;
					 scaledDownBitmap  =  BitmapFactory.decodeFile(filePath, options);
				 }else{
					 scaledDownBitmap  = decodedBitmap;
				 }

                if (scaledDownBitmap != null) {
                    CommonDataManager.getInstance().putCache(guid, scaledDownBitmap);
                    return scaledDownBitmap;
                }
            }
            
            // At this point scaledDownBitmap is always null, because every non-null bitmap was
            // already returned. Every later return therefore gives null, and the caller gets the
            // image only through the listener.
            boolean alreadyQueued;
            // putTag records the tag under the url. A true result ends the call here without
            // queuing anything.
            alreadyQueued = tagContainer.putTag(url, tag);
            if (alreadyQueued){
            	return scaledDownBitmap;
            }
            
            // This bundle travels to the worker and then back to the handler as Message data, so
            // its keys must match the ones read in both places.
            Bundle b = new Bundle();
            b.putString("url", url);
            b.putBoolean("shouldSaveToSdcard", bSaveFileToSdcard);
            b.putString("tag", tag);
            b.putInt("reqId", reqId);
            b.putString("guid", guid);
            
            // a download for this guid is already queued: only update its tag
            if (hashMap.containsKey(guid)) {
                hashMap.put(guid, tag);
                return scaledDownBitmap;
                
            } else {
                hashMap.put(guid, tag);
                // ImageDownloadThread is only run as a Runnable on the pool's worker; its own
                // thread is never started.
                executorService.execute(new ImageDownloadThread(b));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	CommonDataManager.getInstance().onLowMemory();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * download file from remote server according to requestFileUrl bundle
     */
    private class ImageDownloadThread extends Thread {
        private Bundle data = null;

        public ImageDownloadThread(Bundle b) {
            data = b;
        }

        @Override
        public void run() {

            // Thread.run does nothing for a Thread created without a target, so this call has no
            // effect.
            super.run();
            String guid = data.getString("guid");
            String requestFileUrl = data.getString("url");
            // An empty or null url sends no result message, so the handler never runs for this
            // request.
            if (!TextUtils.isEmpty(requestFileUrl)) {
                FileOutputStream os = null;
                try {
                    String savedFilePath = null;
                    // The path is rebuilt at run time and the shouldSaveToSdcard flag is not read.
                    // Even a reload request therefore writes the file whenever storage is mounted
                    // now.
                    savedFilePath = constructFilePathForDownloading(guid);
                    URL url = new URL(requestFileUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The connect and read timeouts are each 30,000 ms.
                    connection.setConnectTimeout(1000 * 30);
                    connection.setReadTimeout(1000 * 30);
                    connection.setInstanceFollowRedirects(true);
                    InputStream bis = connection.getInputStream();
                    // With no save path the image is decoded from the stream and not saved.
                    if (savedFilePath == null) {
                        data.putBoolean("is successful", true);
                        sendMessage(BitmapFactory.decodeStream(bis));
                        return;
                    }

                    os = new FileOutputStream(savedFilePath);
                    CopyStream(bis, os);
                    // data is the same bundle the handler reads, so the flags set here decide
                    // which branch the handler takes.
                    data.remove("shouldSaveToSdcard");
                    data.putBoolean("is successful", true);
                    Bitmap scaledDownBitmap;
                    // The saved file is decoded at full resolution, without inSampleSize. If the
                    // bytes are not an image, the result is null and the handler reports a
                    // failure.
                    scaledDownBitmap = BitmapFactory.decodeFile(savedFilePath);
                    sendMessage(scaledDownBitmap);
                } catch (MalformedURLException e) {
                    data.putBoolean("is successful", false);
                    sendMessage(null);
                    e.printStackTrace();
                } catch (IOException e) {
                    // A copy that failed midway leaves no truncated file behind.
                    if (os != null) {
                        deleteFile(constructFilePathForDownloading(guid));
                    }
                    data.putBoolean("is successful", false);
                    sendMessage(null);
                    e.printStackTrace();
                } catch( OutOfMemoryError e){
                	data.putBoolean("is successful", false);
                    sendMessage(null);
                	CommonDataManager.getInstance().onLowMemory();
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // send message to handler
        private void sendMessage(Object obj) {
            // The message targets downloadHandler, so it is queued on that handler's thread. It
            // carries this task's bundle with the flags set above.
            Message msg = downloadHandler.obtainMessage(HANDLE_RESULT);
            msg.setData(data);
            if (obj != null) {
                msg.obj = obj;
            }
            
            downloadHandler.sendMessage(msg);
        }
    }

    // construct the thumbnail file path for downloading
    public String constructThumbFilePathForDownloading(String guid) {
        // The guid's download path with "thumb" appended, so guid abc gives the abc path plus
        // "abcthumb". When no path can be built, concatenation yields "nullthumb".
        String thumbfilePath;
        thumbfilePath = constructFilePathForDownloading(guid);
        return thumbfilePath + "thumb";

    }

    /**
     * Returns true only for an existing regular file longer than zero bytes. A zero-length file
     * returns false without printing anything.
     */
    public boolean validedFile(String file){

      //---判断文件是否存在---
      boolean result = false;
      File myFile = new File(file);

      if(myFile.exists()&&myFile.isFile()){
           if (myFile.length()>0) {
                result = true;
           }
          
      }else{
          System.out.println("File doesn't exist");
      }

      return result;
    }
    
    // construct the file path for downloading
    public String constructFilePathForDownloading(String guid) {
        // Returns null when the guid is null or external storage is not mounted. Callers treat
        // null as "do not save to disk".
        if (guid == null) {
            return null;
        }
        String filePath;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // The guid is appended with no separator added, so the save path must end with one for
            // the file to land inside that directory.
            filePath = CacheTool.getImageSavePath();
            return filePath + guid;
        }
        return null;
    }

    // check the file whether is existed.
    public boolean isFileExist(String filePath) {
        // Passing a null path to new File throws NullPointerException. startDownload only reaches
        // this with a non-null path, because bSaveFileToSdcard is false whenever the path is null.
        boolean bFileExit = false;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            bFileExit = true;
        }
        return bFileExit;
    }

    // create the directories of the path if they don't exist.
    public void createFilePathIfNotExist(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs treats the whole path as a directory and creates any missing parents. Its
            // result is not checked.
            file.mkdirs();
        }
    }

    // delete the file.
    public void deleteFile(String filePath){
        File file = new File(filePath);
        // Directories are left alone, and the result of delete is not checked.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
    // save file to sdcard by guid and bitmap.
    private void saveFileToSdcard(String guid, Bitmap bmp) {
        // Any existing file is removed first, and the bitmap is written as a JPEG at quality 100,
        // which keeps no alpha channel.
        String filePath = constructFilePathForDownloading(guid);
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (bmp != null && fos!=null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
   
    

    // copy the input stream to the output stream and close the input stream; a failed read or
    // write is passed on to the caller
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {  
        // Each write is at most 1024 bytes, so a 2,500-byte stream read in full chunks takes
        // writes of 1024, 1024 and 452 before read returns -1. The output stream is neither
        // flushed nor closed here; the caller owns it.
        final int buffer_size = 1024;  
        try  
        {  
            byte[] bytes=new byte[buffer_size];  
            for(;;)  
            {  
              int count=is.read(bytes, 0, buffer_size);  
              if(count==-1)  
                  break;  
              os.write(bytes, 0, count);  
            }  
        }  
        catch(Exception ex){
        	ex.printStackTrace();
        	throw ex;
        }
        finally{
        	if (is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
    
  
};
