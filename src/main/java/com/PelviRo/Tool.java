/*
 * Groups stateless static helpers for an Android app. They delete a directory tree, escape markup
 * characters, shorten titles, build a progress dialog, and check external storage and its free
 * space. They also read the device brand, model, screen size, device id and whether a network is
 * active. The static path field is the only shared state, and the methods can be called in any
 * order. Storage checks query Environment and StatFs on every call, and the device methods need an
 * Activity or Context from the caller.
 */
package com.PelviRo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/*
 * A class provides methods same as utils
 */
public class Tool
{
	
	/**
	 * Built once when the class loads, from the external storage root; the space-checking methods
	 * use their own local path instead of this field.
	 */
	public static String path = Environment.getExternalStorageDirectory().toString()+"/data/garratia";

	
	/**
	 * delete full file
	 * @param file_path path of file.
	 */
	public static void delFullFile( String file_path )
	{
		File file = new File(file_path);
		
		// Only an existing directory is handled; a plain file or a missing path returns without
		// deleting anything.
		if (file.exists() && file.isDirectory())
		{
			// An empty directory is removed itself; in the else branch only its contents are
			// removed and the directory passed in stays.
			if (file.listFiles().length == 0)
			{
				file.delete();// 删除该目录
			} else
			{
				File[] delFile = file.listFiles();// 删除该目录下所有文件
				
				int i = file.listFiles().length;
				
				for (int j = 0; j < i; j++)
				{
					if (delFile[j].isDirectory())
					{
						// Recursing first empties the subdirectory, so the delete below can then
						// remove it, since File.delete only removes an empty directory.
						delFullFile(delFile[j].getAbsolutePath());// 递归调用del方法并取得子目录路径
					}
					
					delFile[j].delete();// 删除文件
				}
			}
		}// IF
	}
	

	/*
	 * 构造正则表达式,替换string中的"&","<",">",这3个字符
	 */
	public static String replaceAll( String aString )
	{
		// None of the three characters is special in a regex, so each pattern matches literally;
		// e.g. "a<b&c" becomes "a&lt;b&amp;c". A null argument throws inside the try, is logged,
		// and null is returned.
		try
		{
			// "&" must be replaced first, otherwise the "&" in "&gt;" and "&lt;" would be escaped
			// again into "&amp;gt;".
			aString = aString.replaceAll("&", "&amp;");
			aString = aString.replaceAll(">", "&gt;");
			aString = aString.replaceAll("<", "&lt;");
		} catch (Exception e)
		{
			Log.e("Exception", "" + e);
		}
		
		return aString;
	}
	

	/* 如果title的长度超过25个字符，需要截取前面的字符，后面紧接3个点作为标题显示出来 */
	public static String processLongTitle(String title) {
		try {
			// Titles of 25 characters or more are cut to their first 25 and given "...", so a
			// 30-character title comes back as 28 characters, and so does one of exactly 25;
			// shorter titles pass unchanged and null is logged and returned as null.
			if (title.length() >= 25) { // 题目的长度大于25个字符，只取前面的
				title = title.substring(0, 25);
				title += "...";
			}
		} catch (Exception e) {
			Log.e("Exception", "" + e);
		}
		
		
		return title;
	}


	public static ProgressDialog createProgressDialog( Activity myActivity
			, String _msg
			)
	{

	    ProgressDialog pbDialog;
		// The dialog is only built, not shown; the caller must call show() and later dismiss it,
		// and indeterminate mode shows no progress value.
		pbDialog = new ProgressDialog(myActivity );

        pbDialog.setMessage(_msg);
        pbDialog.setIndeterminate(true);
        		
		return pbDialog;
	}
	
	
    /**
     * 检查是否存在SDCard存储
     */
    public static boolean existSDcard() {
        // True only for the fully mounted state; a read-only mount or a removed card gives false.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }



	/*
	 * 检查储存空间是否足够
	 */
	public static boolean isAvaiableSpace()
	{
		boolean isSapare = false;
		
		try
		{
			String sdcard = Environment.getExternalStorageState();
			
			if (sdcard.equals(Environment.MEDIA_MOUNTED))
			{
				File file = Environment.getExternalStorageDirectory();
				String path = file.getPath();
				
				StatFs statFs = new StatFs(path);
				long blockSize = statFs.getBlockSize();
				long blocks = statFs.getAvailableBlocks();
				// Free bytes are available blocks times block size, integer-divided down to whole
				// MiB; 300 blocks of 4096 bytes is 1,228,800 bytes, giving 1 and so true, while
				// 200 such blocks is 819,200 bytes, giving 0 and false.
				long availableSpare = (blocks * blockSize) / (1024 * 1024);
				
				if (1 <= availableSpare)
				{
					isSapare = true;
				}
			}
		} catch (Exception e)
		{
		}
		
		// Any exception, or a card that is not mounted, leaves the result false.
		return isSapare;
	}

	/*
	 * 检查储存空间是否足够
	 */
	public static boolean isAvaiableSpace(int sizeMb)
	{
		boolean isSapare = false;
		
		try
		{
			String sdcard = Environment.getExternalStorageState();
			
			if (sdcard.equals(Environment.MEDIA_MOUNTED))
			{
				File file = Environment.getExternalStorageDirectory();
				String path = file.getPath();
				
				StatFs statFs = new StatFs(path);
				
				long blockSize = statFs.getBlockSize();
				long blocks = statFs.getAvailableBlocks();
				long availableSpare = (blocks * blockSize) / (1024 * 1024);
				
				// Same calculation as above with the caller's threshold; a sizeMb of zero or less
				// is met whenever the card is mounted, and failures still give false.
				if (sizeMb <= availableSpare)
				{
					isSapare = true;
				}
			}
		} catch (Exception e)
		{
		}
		return isSapare;
	}
	
	/*
     * 获取手机软件版本信息
     */
    public static String[] getVersion()
    {
    	// Slot 0 holds the brand, 1 the model, 2 the release version; all three placeholders are
    	// overwritten below.
    	String[] version={"null","null","null"};

    	version[0]=android.os.Build.BRAND;
    	// A brand containing this lowercase substring anywhere is reduced to exactly that
    	// substring; the match is case-sensitive, so an uppercase brand is kept as it is.
    	if(version[0].indexOf("htc")!=-1)
    	{
    		version[0]="htc";
    	}
    	
    	version[1]=android.os.Build.MODEL;
    	
    	version[2] = android.os.Build.VERSION.RELEASE;

        return version;
    }

	/*
	 * 获取手机现实参数
	 */
	public static String getPhoneDisplayMetrics( Activity activity )
	{
        DisplayMetrics dm = new DisplayMetrics();  
        
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
  
        int screenWidth = dm.widthPixels;  
        int screenHeight = dm.heightPixels;  
        
        // Pixel size of the default display as width*height, e.g. 1080 by 1920 gives "1080*1920".
        return screenWidth+"*"+screenHeight;
	}
	
	/*
	 * 获取手机IMEI识别码
	 */
	public static String getPhoneImei(Activity activity)
	{
        TelephonyManager phoneManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs the READ_PHONE_STATE permission, and the value can be null,
        // for instance on devices without telephony.
        String imei = phoneManager.getDeviceId();
        return imei;
	}

    /**
     * 检查网络
     */
    public static int checkNetwork(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns 0 when no network is active and 1 whenever any active network info exists; its
        // connected state is not inspected.
        if (null == networkInfo)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

}
