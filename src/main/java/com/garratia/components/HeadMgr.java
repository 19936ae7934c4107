/*
 * Process-wide singleton holding a small in-memory bitmap cache of head images plus the naming
 * rules for their cache keys, files and view tags. Until init runs, getCache returns null and
 * putCache and removeCache do nothing, while clearCache needs the cache to exist. HeadDownloader
 * reads and fills the cache through these methods, and processOldHeadImage and updateMyHead drop
 * entries so the next load falls back to files.
 */
package com.garratia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garratia.components.image.ImageDownloadListener;
import com.garratia.components.image.MemoryCache;
import com.garratia.sun.module.session.MySessionActivity;

import java.util.Locale;

public enum HeadMgr
{
	INSTANCE;

	public Context context;
	private MemoryCache memoryCache;


	public void clearCache()
	{
		memoryCache.clear();
	}

	public Bitmap getCache(String username)
	{
		if (memoryCache != null)
			return memoryCache.get(username);
		else
			return null;
	}

	public void putCache(String username, Bitmap bitmap)
	{
		// Null bitmaps, null or empty keys and calls before init are ignored.
		if (bitmap != null)
		{
			if (username != null && username.length() > 0)
			{
				if (memoryCache != null)
				{
					memoryCache.put(username, bitmap);
				}
			}
		}
	}

	public void init(Context context)
	{
		this.context = context;
		// Each init call builds a new MemoryCache, discarding earlier entries.
		memoryCache = new MemoryCache(6);
	}

	public void removeCache(String key)
	{
		if (memoryCache != null)
			memoryCache.remove(key);
	}
	/**
	 * Drops the memory entry and thumbnail for fileName, then asks the open session screen, if
	 * any, to redraw so it reloads the head.
	 */
	public void updateMyHead(String filePath,String fileName){
		// in the list of session, we need to make head pic refresh
		// 1.remove memory cache
		HeadMgr.INSTANCE.removeCache(fileName);
		// 2.remove thumbnail file
		CommonDataManager.deleteFile(filePath, fileName + "thumb");

		if(MySessionActivity.sessionActivity != null)
			MySessionActivity.sessionActivity.notifyRedraw();
	}

	/**
	 * Renames the head file and its thumb to the temp names and drops the memory entry, so a later
	 * load can fall back to the temp copies.
	 */
	public static void processOldHeadImage(String username)
	{
		// move old image file as temp file - later on these can be used to make
		// use of old cached image file
		String headImagePath = getHeadImagePath(username);
		String tempHeadPath = getTempHeadImagePath(username);
		if (CommonDataManager.isFileExist(headImagePath))
			CommonDataManager.renameFile(headImagePath, tempHeadPath);
		if (CommonDataManager.isFileExist(headImagePath + "thumb"))
		{
			CommonDataManager.renameFile(headImagePath + "thumb", tempHeadPath
					+ "thumb");
		}
		INSTANCE.removeCache(getHeadImageName(username));
	}

	/**
	 * For username u1 this gives headpic_u1, and the temp name below gives headpic_u1_temp.
	 */
	public static String getHeadImageName(String username)
	{
		return "headpic_" + username;
	}

	public static String getTempHeadImageName(String username)
	{
		return "headpic_" + username + "_temp";
	}

	public static String getHeadImagePath(String username)
	{

		return CommonDataManager
				.constructFilePathForImageFile(getHeadImageName(username));

	}

	public static String getTempHeadImagePath(String userName)
	{
		return CommonDataManager.constructFilePathForImageFile(
				getTempHeadImageName(userName));
	}

	public int hasHeadImage(String username)
	{
		// Returns 1 for any username.
		return 1;
	}

	public static String composeTag(String username, Integer position)
	{
		return String.format(Locale.CHINA, "head %s %d", username, position);
	}

	/**
	 * Builds a new downloader per call with position 0; a cache or file hit is set at once, and a
	 * download sets the image from the listener.
	 */
	public void displayHead(final ImageView imageView, String username)
	{

		HeadDownloader headDownloader = new HeadDownloader(new ImageDownloadListener()
		{
			@Override
			public void onImageDownloadSuccessfully(int reqId, String url,
					String tag, Bitmap bmp)
			{
				if (imageView != null && bmp != null)
					imageView.setImageBitmap(bmp);
			}
			@Override
			public void onImageDownloadFailed(int reqId, String url, String tag)
			{
			}
		});

		Bitmap bmp = headDownloader.getHeadImage(imageView, username, 0, false);

		if (bmp != null)
		{
			imageView.setImageBitmap(bmp);
		}
	}
}
