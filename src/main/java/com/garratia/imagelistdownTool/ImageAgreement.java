/*
 * Resolves the app's storage root, builds a save folder under it, and copies a cached chat image
 * into that folder as a PNG. getRootFile picks external storage when it is mounted and internal
 * files otherwise. getChatImageSavePath appends a fixed relative path and creates it, and
 * saveChatImage uses both to write the file and reports the outcome with a Toast.
 */
package com.garratia.imagelistdownTool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.garratia.sun.common.WeizhanApplication;
import com.garratia.util.Tool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageAgreement {
	/**
	 * These paths have no leading separator, unlike CONTACT_SAVE_IMAGE_PATH, so a root string
	 * can't simply be prefixed to them.
	 */
	public static final String qixindatapath = "data/easync/";
	public static final String savepath = "data/easync/headpic/";
	public static final String sharepath = "data/easync/share/";
	public static final String headpath = "data/easync/myheadpic/";
	public static final String voicesavepath = "data/easync/voice/";
	public static final String imfilepath = "data/easync/imfile/";
	
	/**
	 * Built with File.separator at both ends so it appends straight onto getRootFile; with root
	 * /storage/emulated/0 it gives /storage/emulated/0/data/easync/savephoto/.
	 */
	public static final String CONTACT_SAVE_IMAGE_PATH = File.separator + "data" +
			File.separator + "easync" + File.separator + "savephoto" + File.separator;

	/**
	 * 获取Sd卡根目录
	 * @return
	 */
	public static String getRootFile() {
		// Falls back to the app's internal files directory when external storage is not mounted,
		// so the root can differ between calls.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());  
        return sdCardExist ? Environment.getExternalStorageDirectory().toString() : WeizhanApplication.context.getFilesDir().toString();        
        
	}
	/**
	 * 获取保存图片的目录
	 * @return
	 */
	public static File getChatImageSavePath() {
		// Missing directories are created on each call, and the File is returned whatever mkdirs
		// reports.
		File file = new File(getRootFile() + CONTACT_SAVE_IMAGE_PATH);
        if(!file.exists()) {
        	file.mkdirs();
        }
        return file;
	}
	/**
	 * 保存图片
	 * @param context
	 * @param guid 图片guid
	 */
	public static boolean saveChatImage(Context context, String guid) {
		boolean res = false;
		// The source is the cached copy found by Tool.getChatImagePath; a null or non-file path
		// goes straight to the failure Toast.
		File file = Tool.getChatImagePath(guid);
        if(file != null && file.isFile()) {
        	Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        	
        	File saveFile = ImageAgreement.getChatImageSavePath();

        	if(saveFile != null && bitmap != null)
        	{
        		BufferedOutputStream stream = null;
        		try {

	        		stream = new BufferedOutputStream(new FileOutputStream(
	        			new File(saveFile, guid + ".png")));
	        		// Re-encodes the decoded bitmap into <guid>.png, so the saved file is PNG
	        		// whatever the cached format was; PNG is lossless and ignores the quality
	        		// value of 100.
	        		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        		Toast.makeText(context, "图片保存成功，保存在"+saveFile.toString(), Toast.LENGTH_SHORT).show();
	        		res = true;
        		} catch (FileNotFoundException e) {
        			e.printStackTrace();
        		}finally {
        			if(stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
        			}
        		}
        	}
        }
        // Reached for every failure: missing source, undecodable bitmap or an output file that
        // can't be opened.
        if(!res) {
        	Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
        return res;
	}
}
