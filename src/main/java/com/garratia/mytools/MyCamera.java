/*
 * Starts the system camera with a fixed output file, so the caller can read the photo from
 * getImagePath after the result arrives.
 */
package com.garratia.mytools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.garratia.util.CacheTool;
import com.garratia.util.Guid;

import java.io.File;

/**
 * 调用系统相机拍照，照片存到固定的临时文件，返回后用 getImagePath 取
 */
public class MyCamera {

	/** 拍照临时文件 */
	public static File getImagePath() {
		return new File(CacheTool.getCameraPictureStringPath(), "camera_temp.jpg");
	}

	/** 新照片的 guid */
	public static String getGuid() {
		return Guid.getGuid();
	}

	/** 打开相机，结果以 requestCode 返回 */
	public static void selectCamera(Activity activity, int requestCode) {
		File file = getImagePath();
		// Deleting first means a file from an earlier shot is not read back as the new one if the
		// camera writes nothing.
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}
}
