/*
 * Starts the camera or the gallery for a result, using request codes that
 * SelectImageUtils.onActivityResult recognises. takeFromCamera first stores a new output URI in
 * the static cameraUri. That URI is read back when the result arrives, because the camera writes
 * to the file rather than returning it in the intent.
 */
package reconstruction.utils.bitmap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import reconstruction.utils.CacheTool;

/**
 * <b>描述:<b>拍照或从图库中选择的工具类
 */
public class TakePicture {
	public final static int REQUEST_CODE_GALLERY = 0x9002;//从图库选择图片
	public final static int REQUEST_CODE_CAMERA = 0x9001;//拍照
	public final static int REQUEST_CODE_CUT = 0x9003;//裁剪
	/**
	 * Replaced on every takeFromCamera call, so only the most recent capture's URI is kept.
	 */
	public static Uri cameraUri=null;
	/**
	 * 拍照
	 * 
	 * @param activity
	 */
	public static void takeFromCamera(Activity activity) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra("orientation", 0);
		// 指定调用相机拍照后照片的储存路径
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri());
		activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从图库中选择图片
	 *
	 * @param activity
	 */
	public static void takeFromGallery(Activity activity) {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * 得到照相的Uri
	 * @return Uri
	 */
	private static Uri getCameraUri() {
		cameraUri = Uri.fromFile(CacheTool.getCameraPictureSavePath());
		return cameraUri;
	}

}
