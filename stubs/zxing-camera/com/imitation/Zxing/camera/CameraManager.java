// Stand-in for the zxing camera glue (com.imitation.Zxing, not served by any registry): only the members
// this app calls, written from its callers. 没有真摄像头：openDriver 读系统属性 zxing.camera.picture 指定的图片文件，
// 作为之后每一帧"预览"画面（-Dzxing.camera.picture=/path/to/qr.png）。
package com.imitation.Zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	public static final String PICTURE_PROPERTY = "zxing.camera.picture";
	private static CameraManager cameraManager;
	private final Context context;
	private volatile Bitmap frame;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty(PICTURE_PROPERTY);
		if (path == null) {
			throw new IOException("no camera: " + PICTURE_PROPERTY + " not set");
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("cannot read picture " + path);
		}
		frame = bitmap;
	}

	public void closeDriver() {
		frame = null;
	}

	/** 当前预览帧；摄像头未打开时为 null */
	public Bitmap getFrame() {
		return frame;
	}
}
