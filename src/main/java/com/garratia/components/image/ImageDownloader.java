/*
 * Loads the bitmap for a guid from a memory cache, a thumbnail file, a full file on external
 * storage or the network, trying them in that order. startDownload answers at once from the first
 * three sources; otherwise it records the caller's tag by URL and by guid and queues a download on
 * a single worker thread. The worker stores the file, decodes a bitmap scaled to the grid cell
 * size, writes a thumbnail and posts the result to a Handler. The Handler caches the bitmap and
 * notifies the listener for each waiting tag. tagContainer and hashMap are shared by the caller
 * and the Handler, so a URL or guid that is still pending is not fetched a second time.
 */
package com.garratia.components.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.garratia.components.CommonDataManager;
import com.garratia.util.CacheTool;

import java.io.Closeable;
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

public class ImageDownloader {
	private final int HANDLE_RESULT = 0x110;
	private ExecutorService executorService;
	private ImageDownloadListener listener = null;
	/**
	 * Maps each guid to the latest tag of its pending download. A guid's presence means a task is
	 * queued, and the Handler removes it when the result arrives.
	 */
	private ConcurrentHashMap<String, String> hashMap;
	private final String TAG = "ImageDownloader";
	TagContainer tagContainer;
	
	public ImageDownloader(ImageDownloadListener listener) {
		this.listener = listener;
		hashMap = new ConcurrentHashMap<String, String>();
		// A single thread, so downloads run one at a time in the order they were queued.
		executorService = Executors.newFixedThreadPool(1);
		tagContainer = new TagContainer();
	}
	
	/**
	 * Returns a bitmap when one is found in memory or on disk; otherwise it returns null and the
	 * result later reaches the listener. Any exception gives null, and an OutOfMemoryError also
	 * calls onLowMemory.
	 */
	public Bitmap startDownload(String url, String tag, int reqId, String guid, boolean shouldReload) {
		Bitmap bmp = null;
		try {
			String filePath = constructFilePathForDownloading(guid);
			boolean shouldSaveToSdcard = true;
			// filePath is null when guid is null or storage is not mounted, and then nothing is
			// saved.
			if (filePath == null) shouldSaveToSdcard = false;

			// A reload deletes the full file and skips the thumbnail, so the image is fetched
			// again.
			if (shouldReload) {
				if (filePath != null) deleteFile(filePath);
				shouldSaveToSdcard = false;
			}
			
			bmp = CommonDataManager.getInstance().getCache(guid);
			if (bmp == null) {
				/*
				 * no cache
				 */
				String thumbPath = constructThumbFilePathForDownloading(guid);
				// A thumbnail is decoded as it is, without scaling, and then cached.
				if (!shouldReload && isFileExist(thumbPath)) {
					bmp = BitmapFactory.decodeFile(thumbPath);
					if (bmp != null) {
						CommonDataManager.getInstance().putCache(guid, bmp);
						return bmp;
					}
				}

				if (filePath != null && isFileExist(filePath)) {
					int targetW = CommonDataManager.getInstance().getGridViewWidth();
					int targetH = CommonDataManager.getInstance().getGridViewHeight();
					
					// Get the dimensions of the bitmap
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, bmOptions);
					int photoWidth = bmOptions.outWidth;
					int photoHeight = bmOptions.outHeight;
	
					// Determine how much to scale down the image
					int scaleFactor = Math.min(photoWidth/targetW, photoHeight/targetH);
	
					// Decode the image file into a Bitmap sized to fill the view
					bmOptions.inJustDecodeBounds = false;
					bmOptions.inSampleSize = scaleFactor;
					bmOptions.inPurgeable = true;
					
					// get scaled bitmap here
					Bitmap scaledDownBitmap = BitmapFactory.decodeFile(filePath, bmOptions);
					// Writing the thumbnail lets later calls skip the full decode.
					if (scaledDownBitmap != null) {
						/*
						 * thumbnail of the image is saved in sdcard
						 */
						saveFileToSdcard(guid, scaledDownBitmap);
						CommonDataManager.getInstance().putCache(guid, scaledDownBitmap);
						
						return scaledDownBitmap;
					}
				}
				// If another request is already downloading this URL, only the tag is added and
				// null is returned; the tag is notified when that download finishes.
				boolean isExist = tagContainer.putTag(url, tag);
				if (isExist) {
					return null;
				}
				/*
				 * prepare data used for download 
				 */
				Bundle data = new Bundle();
				data.putString("url", url);		// for downloading
				data.putBoolean("shouldSaveToSdcard", shouldSaveToSdcard);
				data.putString("tag", tag);
				data.putInt("reqId", reqId);
				data.putString("guid", guid);
				// A guid that is already queued only has its tag replaced, so no second task
				// starts. The Handler reports a failure with this latest tag.
				if (hashMap.containsKey(guid)) {
					hashMap.put(guid, tag);
				} else {
					hashMap.put(guid, tag);
					executorService.execute(new ImageDownloadThread(data));
				}
			}
			
			// Non-null only for a memory cache hit; after queuing, bmp is still null.
			return bmp;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			CommonDataManager.getInstance().onLowMemory();
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * True only for an existing regular file with more than zero bytes; otherwise it prints a
	 * note.
	 */
	public boolean validedFile(String fileName)
	{
		boolean isValid = false;
		
        File file = new File (fileName);
            
        if(!(file.exists() && file.isFile()))
        	System.out.println ("File doesn't exist");
        else {
        	long size = file.length();
            if(size > 0)
            	isValid = true;
        }
        
        return isValid;
	}
	
	/**
	 * Appends "thumb" to the full path, e.g. guid "g1" gives "<save path>g1thumb", so the
	 * thumbnail sits beside the full file.
	 */
	public String constructThumbFilePathForDownloading(String guid) {
		return constructFilePathForDownloading(guid) + "thumb";
	}
	
	/**
	 * The guid is appended directly to CacheTool.getImageSavePath(), so that path must end with a
	 * separator.
	 */
	public String constructFilePathForDownloading(String guid) {
		if (guid == null) return null;

		String filePath = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			filePath = CacheTool.getImageSavePath();					
			filePath = filePath + guid;
		}
		return filePath;
	}
	
	public boolean isFileExist(String filePath) {
		File sdCardFile = new File(filePath);
		return sdCardFile.exists() && sdCardFile.isFile();
	}
	
	public void createFilePathIfNotExist(String filePath) {
		File sdCardFile = new File(filePath);
		// mkdirs creates every missing directory along the path.
		if (!sdCardFile.exists())
			sdCardFile.mkdirs();
	}
	
	/**
	 * Deletes only regular files; a missing path or a directory is left alone.
	 */
	public void deleteFile(String filePath) {
		File sdCardFile = new File(filePath);
		if (sdCardFile.exists() && sdCardFile.isFile())
			sdCardFile.delete();
	}
	
	/**
	 * Replaces any earlier thumbnail with a JPEG at quality 100.
	 */
	private void saveFileToSdcard(String guid, Bitmap bitmap) {
		String thumbFileName =  constructThumbFilePathForDownloading(guid);
		File sdCardFile = new File(thumbFileName);
		if (sdCardFile.exists() && sdCardFile.isFile()) {
			sdCardFile.delete();
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(sdCardFile);
			if (bitmap != null && out != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies in 1 KB blocks until the end of the stream. Any error is printed and swallowed, so
	 * the caller cannot tell a partial copy from a full one.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    try {
			final int buffer_size = 1024;
			byte[] bytes=new byte[buffer_size];
			while(true) {
				int count = is.read(bytes, 0, buffer_size);
				if( count == -1 )
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike CopyStream, this lets IOException through so that run can delete a partial file.
	 */
	private static void copyStreamChecked(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[1024];
		int count;
		while ((count = is.read(bytes, 0, bytes.length)) != -1) {
			os.write(bytes, 0, count);
		}
	}
	
	/**
	 * Accepts null, and a failed close is only printed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the executor rather than being started as its own thread. It reads the request from
	 * the Bundle and reports back through sendMessage with the same Bundle.
	 */
	private class ImageDownloadThread extends Thread {
		private Bundle data = null;
		
		public ImageDownloadThread(Bundle data) {
			this.data = data;
		}
		
		@Override
		public void run() {
			super.run();	
			
			/*
			 * tags recorded in TagContainer are removed when the result is handled
			 */
			
			String guid = data.getString("guid");
			String url = data.getString("url");
			String fileName = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			try {
				fileName = constructFilePathForDownloading(guid);
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection)imageUrl.openConnection();
				// Connect and read timeouts are 30 seconds each.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
				if (fileName == null) {
					// Nowhere to store the file, so the image is decoded straight from the stream.
					Bitmap streamBitmap = BitmapFactory.decodeStream(is);
					// In this case the bitmap is not scaled and nothing is written to disk.
					data.remove("shouldSaveToSdcard");
					data.putBoolean("is successful", true);
					sendMessage(streamBitmap);
					return;
				}
				os = new FileOutputStream(fileName);
				copyStreamChecked(is, os);
				// Closed before decoding so that the whole file is on disk when BitmapFactory
				// reads it; the second close in finally has no effect.
				os.close();
				
				data.remove("shouldSaveToSdcard"); 
				// Success is marked as soon as the file is stored, before any decoding.
				data.putBoolean("is successful", true);
				
				int targetW = CommonDataManager.getInstance().getGridViewWidth();
				int targetH = CommonDataManager.getInstance().getGridViewHeight();

				// Get the dimensions of the bitmap				
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, bmOptions);
				int photoWidth = bmOptions.outWidth;
				int photoHeight = bmOptions.outHeight;

				// Determine how much to scale down the image
				int scaleFactor = Math.min(photoWidth/targetW, photoHeight/targetH);

				// Decode the image file into a Bitmap sized to fill the view
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;

				/*
				 * get scaled bitmap here
				 */
				Bitmap scaledDownBitmap = BitmapFactory.decodeFile(fileName, bmOptions);
				// Uses the same scale rule as startDownload, and the saved thumbnail lets later
				// calls skip the network.
				if (scaledDownBitmap != null) {
					saveFileToSdcard(guid, scaledDownBitmap);
				}
				
				// Sent even when decoding gave null. The handler reports a null bitmap as a failure.
				sendMessage(scaledDownBitmap);
			} catch (MalformedURLException e) {
				data.putBoolean("is successful", false);
				sendMessage(null);
				e.printStackTrace();
			} catch (IOException e) {
				// os is non-null only if the file was opened, so a partly written file is deleted
				// rather than read later as an image.
				if (os != null) {
					closeQuietly(os);
					deleteFile(fileName);
				}
				data.putBoolean("is successful", false);
				sendMessage(null);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// Reports failure and asks CommonDataManager to free memory.
				data.putBoolean("is successful", false);
				sendMessage(null);
				CommonDataManager.getInstance().onLowMemory();
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return after decoding from the stream.
				closeQuietly(os);
				closeQuietly(is);
				if (conn != null) conn.disconnect();
			}
		}
		
		/**
		 * The Bundle carries reqId, url, guid and the success flag, and the bitmap goes in obj
		 * only when there is one.
		 */
		private void sendMessage(Object obj) {
			Message m = downloadHandler.obtainMessage(HANDLE_RESULT);
			m.setData(data);
			if (obj != null) {
				m.obj = obj;
			}
			downloadHandler.sendMessage(m);
		}
	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so listener calls and
	 * cache writes happen on that thread, which must have a Looper.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			switch (msg.what) {
			case HANDLE_RESULT:
				boolean isSuccessful = data.getBoolean("is successful");
				int reqId = data.getInt("reqId");
				String url = data.getString("url");
				String tag = data.getString("tag");
				String guid = data.getString("guid");
				// The tag from the Bundle is replaced by the latest tag stored for the guid.
				tag = hashMap.get(guid);
				hashMap.remove(guid);
				// On success the bitmap is cached, every tag waiting on the URL is notified, and
				// then those tags are dropped.
				if (isSuccessful && msg.obj != null) {
					Bitmap bitmap = (Bitmap) msg.obj;
					if (listener != null && bitmap != null) {
						CommonDataManager.getInstance().putCache(guid, bitmap);
						ArrayList<String> tagList = tagContainer.getTags(url);
						if (tagList != null) {
							for (String t : tagList) {
								listener.onImageDownloadSuccessfully(reqId, url, t, bitmap);
							}
						}
						tagContainer.removeTags(url);
					}
				} else {
					// On failure only the latest tag for the guid is told, but all tags for the
					// URL are dropped so that a later call can retry.
					if (listener != null) {
						listener.onImageDownloadFailed(reqId, url, tag);
					}
					tagContainer.removeTags(url);
				}
				break;
			}
		}
	};
}
