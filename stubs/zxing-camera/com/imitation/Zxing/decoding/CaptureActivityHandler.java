// Stand-in for the zxing camera glue (com.imitation.Zxing, not served by any registry): only the members
// this app calls, written from its callers. 在后台线程用 zxing core 解码 CameraManager 的当前帧
// （MultiFormatReader + HybridBinarizer），识别出结果时在主线程调用 activity.handleDecode；识别不出则隔一段时间再取一帧。
package com.imitation.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garratia.sun.module.index.scan.ScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.imitation.Zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;
	private static final long FRAME_INTERVAL = 500L; // 预览取帧间隔

	private final ScanningActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private final Runnable decode = new Runnable() {
		@Override
		public void run() {
			decode(CameraManager.get().getFrame());
		}
	};

	public CaptureActivityHandler(ScanningActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// Unlike the zxing Android glue, the constructor starts no camera preview or autofocus.
		activity.drawViewfinder();
		decodeHandler.post(decode);
	}

	private void decode(Bitmap frame) {
		Result result = null;
		if (frame != null) {
			int width = frame.getWidth();
			int height = frame.getHeight();
			int[] pixels = new int[width * height];
			frame.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				// The zxing Android glue decodes YUV preview bytes through
				// PlanarYUVLuminanceSource; this stub decodes the ARGB pixels of a still bitmap
				// instead.
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			} catch (ReaderException e) {
				// 本帧没有可识别的码
			} finally {
				reader.reset();
			}
		}
		if (result != null) {
			Message.obtain(this, DECODE_SUCCEEDED, new Object[] { result, frame }).sendToTarget();
		} else {
			Message.obtain(this, DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE_SUCCEEDED) {
			Object[] decoded = (Object[]) message.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
		} else if (message.what == DECODE_FAILED) {
			// The zxing glue requests the next preview frame at once; this stub retries the same
			// picture 500 ms later.
			decodeHandler.postDelayed(decode, FRAME_INTERVAL);
		}
	}

	public void quitSynchronously() {
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
