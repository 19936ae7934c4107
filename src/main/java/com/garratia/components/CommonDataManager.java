/*
 * Process-wide singleton, created lazily by getInstance, that holds an application Context,
 * screen-scaled grid sizes and a small bitmap memory cache. initManager has to run before the
 * cache, size or URL methods are used, because it sets the context, resets and rescales the sizes
 * and creates the cache. The URL builders append the device IMEI, the account name, a fixed
 * version and an MD5 code computed over the same parameters. Static helpers cover update-URL
 * redirect lookup, bitmap downscaling and simple file checks, renames and deletions.
 */
package com.garratia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garratia.components.image.MemoryCache;
import com.garratia.mytools.Agreement;
import com.garratia.util.CacheTool;
import com.garratia.util.MD5;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CommonDataManager
{
	public Context context;

	public static final int SHOULD_REFRESH_USER_HEADER = 404;

	public static final String Pop_All_Organization_Activity_STRING = "finishallpopupactivity";
	
	public static final String ACTION_NUM = "com.garratia.sun.module.index.MyIndexActivity";
	public static final String ACTION_CHANGE = "com.garratia.sun.module.index.setting.MyInfoActivity";
	public static final String ACTION_PHONE_CODE = "com.garratia.sun.module.index.setting.VerificationCodeActivity";

	public static final int TO_GET_ORGANIZATION = 501;

	public static final int TO_GET_USER_LIST = 502;

	public static final int TO_GET_USER_DETAIL = 503;

	public static final int TO_GET_SYSTEM_USER_DETAIL = 504;

	public static final int TO_GET_ALL_USER_LIST = 509;
	
	public static final int TO_GET_MY_INFO_LIST = 520;
	
	public static final int TO_GET_NOTICE_INFO_LIST = 519;
	
	public static final int TO_GET_PHONE_CODE_INFO_LIST = 523;
	
	public static final int TO_GET_PHONE_INFO_LIST = 522;
	
	public static final int TO_GET_BUSINESS_OPEN = 524;

	public static final String KEY_IS_SUCCESS = "KEY_IS_SUCCESS";

	private static CommonDataManager _instance = null;

	/**
	 * Reference screen size in pixels; a narrower screen shrinks the grid sizes, and a shorter
	 * screen lowers the scroll view height.
	 */
	final int s3width = 720;

	final int s3Height = 1184;

	private int sharingGridViewWidth = 150;

	private int gridViewLargeWidth = 300;

	/**
	 * Static and shared by all callers; it drops to 220 once a screen shorter than the reference
	 * height is seen, and initManager never restores it.
	 */
	public static int default_clickable_item_scrollview_height = 370;

	public int getGridViewWidth()
	{
		return sharingGridViewWidth;
	}

	/**
	 * Grid cells are square, so the height is the same value as the width.
	 */
	public int getGridViewHeight()
	{
		return sharingGridViewWidth;
	}

	public int getGridViewLargeWidth()
	{
		return gridViewLargeWidth;
	}

	public int getGridViewLargeHeight()
	{
		return gridViewLargeWidth;
	}

	/**
	 * Scales both widths in proportion to the screen width. For example, a 480-pixel-wide screen
	 * gives 150 * 480 / 720 = 100 and 300 * 480 / 720 = 200, with integer division truncating
	 * after the multiply. Wider screens keep the defaults, so the sizes never grow.
	 */
	void calculateItemSizeBaseOnS3()
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && wm.getDefaultDisplay() != null)
		{
			int screenWidth = wm.getDefaultDisplay().getWidth();
			int screenHeight = wm.getDefaultDisplay().getHeight();

			if (screenWidth < s3width)
			{
				sharingGridViewWidth = sharingGridViewWidth * screenWidth / s3width;
				gridViewLargeWidth = gridViewLargeWidth * screenWidth / s3width;
			}

			if (screenHeight < s3Height)
			{
				default_clickable_item_scrollview_height = 220;
			}
		}
	}

	
	public void initManager(Context con)
	{
		// Resetting the widths first keeps repeated calls from shrinking values that were already
		// scaled.
		sharingGridViewWidth = 150;
		gridViewLargeWidth = 300;
		context = con;
		
		calculateItemSizeBaseOnS3();
		
		// A new cache is made on every call, which drops any bitmaps cached before.
		memoryCache = new MemoryCache(5);
	}
	
	public Bitmap getCache(String key)
	{
		return memoryCache.get(key);
	}

	public void cleanCache(){
		memoryCache.clear();
	}
	
	public void putCache(String key, Bitmap bitmap)
	{
		memoryCache.put(key, bitmap);
	}
	
	/**
	 * Only the key is used; the bitmap argument plays no part in removal.
	 */
	public void removeCache(String key, Bitmap bitmap)
	{
		memoryCache.remove(key);
	}

	private CommonDataManager(){
	}

	/**
	 * Creates the single instance on the first call; its context and cache stay null until
	 * initManager runs.
	 */
	public static CommonDataManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new CommonDataManager();
		}

		return _instance;
	}
	
	private MemoryCache memoryCache;

	/**
	 * Parameters are appended directly after type, so type must already end in '?' or '&'. The
	 * username goes in unencoded here, unlike in getHttpStringWithArg.
	 */
	public String getHttpString(String type)
	{
		String username = Agreement.getaccount(context);
		String code = getSimpleCode();
		String url = type +
				"imei=" + Agreement.getimei(context) +
				"&username=" + username +
				"&version=1.10.2.10.0" +
				"&code=" + code;
		return url;
	}

	
	/**
	 * MD5 of the raw imei and username pair in the same order as the URL, without the version.
	 */
	public String getSimpleCode()
	{
		String code = MD5.getMD5("imei=" + Agreement.getimei(context)
				+ "&username=" + Agreement.getaccount(context));
		return code;
	}
	
	/**
	 * The MD5 is taken over the unencoded username and argument, while the URL carries their UTF-8
	 * encoded forms. For example, argName "id" with arg "a b" hashes "...&id=a b" but sends
	 * "id=a+b", so the receiver must decode before checking the code.
	 */
	public String getHttpStringWithArg(String type, String argName, String arg)
	{
		String username = Agreement.getaccount(context);
		String code = MD5.getMD5("imei=" + Agreement.getimei(context)
						+ "&username=" + username
						+ "&" + argName + "=" + arg);

		String url = type
				+ "imei=" + Agreement.getimei(context)
				+ "&username=" + encodeParam(username)
				+ "&version=1.10.2.10.0"
				+ "&" + argName + "=" + encodeParam(arg)
				+ "&code=" + code;
		return url;
	}

	/**
	 * Null stays null, and the caller's concatenation then writes the text "null". If UTF-8 were
	 * reported unsupported, the raw string is returned.
	 */
	private static String encodeParam(String s)
	{
		if (s == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}

	public static String getCode(String codeString)
	{
		String code = MD5.getMD5(codeString);
		return code;
	}

	/**
	 * Needs the context set by initManager; hides the soft keyboard attached to the given field's
	 * window.
	 */
	public void HideIme(EditText e)
	{
		/* 隐藏软键盘 */
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
	}

	/**
	 * Makes a blocking HTTP request, so it cannot run on the Android main thread. Redirects are
	 * not followed: a Location header, if present, becomes the returned URL with backslashes
	 * turned into slashes. Otherwise, or on IOException, the request URL itself is returned.
	 */
	public static String packUpdateURL(Context c)
			{
		String username = Agreement.getaccount(c);
		String url = "http://update.example/SunInterface/getUpgrade.do?" +
				"imei=" + Agreement.getimei(c) +
				"&username=" + username +
				"&version=1.10.2.10.0";
		HttpURLConnection conn = null;
		try {
			URL urlObj = new URL(url);
			conn = (HttpURLConnection) urlObj.openConnection();

			conn.setInstanceFollowRedirects(false);
			// Reading the response code sends the request so that the headers can be read.
			conn.getResponseCode();
			String headField = conn.getHeaderField("Location");
			if(!TextUtils.isEmpty(headField)){
				url = headField.replace("\\", "/");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			conn.disconnect();
		}
		return url;
	}
	
	/**
	 * Fits the image by scaling along its longer side while keeping the aspect ratio. For example,
	 * 1000x500 with bounds 400x400 gives rate 2.5, so the result is 400x200. Images already within
	 * both bounds are returned unchanged.
	 */
	public static Bitmap scale(int maxWidth, int maxHeight, Bitmap src)
	{
		int width = src.getWidth();
		int height = src.getHeight();
		
		if (width > maxWidth || height > maxHeight)
		{
			if (width > height)
			{
				float rate = (float) width / (float) maxWidth;
				width = maxWidth;
				height = (int) (((float) height / rate));
			}
			else
			{
				float rate = (float) height / (float) maxHeight;
				height = maxHeight;
				width = (int) (((float) width / rate));
			}

			Bitmap bmp = Bitmap.createScaledBitmap(src, width, height, true);

			// createScaledBitmap can return the source itself; garbage collection is requested
			// only when a new bitmap was made.
			if (bmp != src)
			{
				System.gc();
			}

			src = bmp;
		}

		return src;
	}
	
	public static boolean isFileExist(String filePath)
	{
		File file = new File(filePath);
		return (file.exists() && file.isFile());
	}
	
	public static boolean renameFile(String filePath, String newPath)
	{
		boolean result = false;
		File file = new File(filePath);
		if (file.exists() && file.isFile())
		{
			File newFile = new File(newPath);
			result = file.renameTo(newFile);
		}
		return result;
	}
	
	public static void deleteFile(String dir, String filename)
	{
		File file = new File(dir, filename);
		if (file.exists() && file.isFile())
		{
			file.delete();
		}
	}
	
	/**
	 * Returns null when guid is null or external storage is not mounted. Otherwise it appends guid
	 * directly to CacheTool's image save path, so that path has to end with a separator.
	 */
	public static String constructFilePathForImageFile(String guid)
	{
		String filepath = null;
		if (guid != null)
		{
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
			{				
    			filepath = CacheTool.getImageSavePath();				
				filepath += guid;
			}
		}
		return filepath;	
	}

	/**
	 * Clears this cache and the head image cache held by HeadMgr, then asks the VM to collect
	 * garbage.
	 */
	public void onLowMemory()
	{
		memoryCache.clear();
		HeadMgr.INSTANCE.clearCache();
		System.gc();
	}
}
