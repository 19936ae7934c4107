/*
 * Generates barcode bitmaps with ZXing on a background pool and either shows them in an ImageView
 * or hands them to a load callback. It can also build vCard-style contact text and draw a logo at
 * the code's centre. A lazily created singleton owns a four-thread pool and the static size
 * qrCodeWid, which defaults to two thirds of the device width. Each displayQrCode overload queues
 * a task that calls qr_code. qr_code encodes with UTF-8 and high error correction, paints black
 * and white pixels, and crops the white border down to a small margin. The contact-card overload
 * encodes at qrCodeWid.
 */
package reconstruction.utils.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import reconstruction.utils.DeviceUtils;

/**
 * <b>描述:<b>获取二维码的工具类<br/>
 * 异步加载二维码<br/>
 * 若想生成二维码，必须先调用{@link #getInstance(android.content.Context)}   只需要调用一次
 */
public class QrCodeUtils {
	/** 单例模式 */
	private static QrCodeUtils mQrCodeUtils;
	/** 处理多线程的线程池 */
	private ExecutorService mExecutorService;
	/** 二维码的宽和高 */
	private static int qrCodeWid;
	/** 裁剪二维码留白边框时保留的边距 */
	private static final int PADDING_SIZE_MIN = 10;

	/**维卡片开始*/
	public static final String V_CARD_START="BEGIN:VCARD";

	/**维卡片版本号*/
	public static final String V_CARD_VERSION="4.0";

	/**维卡片结束*/
	public static final String V_CARD_END="END:VCARD";

	/**维卡片版本号标签*/
	public static final String V_CARD_VERSION_LABEL="VERSION";

	/**维卡片:名字标签*/
	public static final String V_CARD_NAME_LABEL="N";

	/**维卡片:头衔标签*/
	public static final String V_CARD_TITLE_LABEL="TITLE";

	/**维卡片:所属企业标签*/
	public static final String V_CARD_ORG_LABEL="ORG";

	/**维卡片:详细地址标签*/
	public static final String V_CARD_ADDRESS_WORK_LABEL="ADR;WORK";

	/**维卡片:网址标签*/
	public static final String V_CARD_URL_LABEL="URL";

	/**维卡片:固定电话标签*/
	public static final String V_CARD_TEL_WORK="TEL;WORK";

	/**维卡片:移动电话标签*/
	public static final String V_CARD_TEL_CELL="TEL;CELL";

	/**维卡片:传真电话标签*/
	public static final String V_CARD_TEL_WORK_FAX="TEL;WORK;FAX";

	/**维卡片:邮箱标签*/
	public static final String V_CARD_EMAIL_LABEL="EMAIL";

	/**维卡片:邮箱标签*/
	public static final String V_CARD_EMAIL_WORK_LABEL="EMAIL;WORK";

	/**维卡片:冒号分隔符*/
	public static final String V_CARD_COLON=":";

	/**维卡片:换行符*/
	public static final String V_CARD_LINE_SEPARATOR="\n";

	/**
	 * 设置二维码宽度并获取单例
	 *
	 * @param context 上下文
	 * @param qrWid 二维码的宽和高
	 * @return QrCodeUtils对象
	 */
	public static QrCodeUtils getInstance(Context context, int qrWid) {
		// The instance must exist before the width is set, because the constructor overwrites
		// qrCodeWid with the device-based default; in this order qrWid wins.
		getInstance(context);
		QrCodeUtils.qrCodeWid = qrWid;
		return mQrCodeUtils;
	}

	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	public static QrCodeUtils getInstance(Context context) {
		// Created once and then reused; it holds the application context rather than the caller's
		// context.
		if (mQrCodeUtils == null) {
			mQrCodeUtils = new QrCodeUtils(context.getApplicationContext());
		}
		return mQrCodeUtils;
	}

	/**
	 * 构造函数，默认分配图片大小
	 */
	private QrCodeUtils(Context context) {
		// 获取屏幕宽度,得到要显示图片的宽度
		qrCodeWid = (DeviceUtils.getDeviceWid(context)) * 2 / 3;
		// At most four codes are generated at the same time; further requests wait in the pool's
		// queue.
		mExecutorService = Executors.newFixedThreadPool(4);
	}

	/**
	 * <b>方法名:</b>处理二维码<br/>
	 * @param iv   要显示的那个view
	 * @param bitWid　二维码的宽和高，根据生成的二维码可能被裁减
	 * @param loadCallBack  加载监听，不为空时把生成的二维码交给它处理，为空时不做任何处理
	 * @throws com.google.zxing.WriterException  异常会被抛出
	 */
	public void displayQrCode(final ImageView iv, final String info, final BarcodeFormat format,
			final int bitWid, final BitmapLoadCallBack<ImageView> loadCallBack) throws WriterException {
		// Returns at once; encoding failures are caught inside the task, so the declared
		// WriterException never reaches the caller from here.
		mExecutorService.execute(new Runnable() {
			@Override
            public void run() {
				try {
					Bitmap bitmap = qr_code(info, format, bitWid);

					if (loadCallBack != null) {
						// The callback runs on a pool thread, not the UI thread, and receives a
						// null bitmap when info is null or empty.
						loadCallBack.onLoadCompleted(iv, null, bitmap, null, null);
					}
				} catch (WriterException e) {
					e.printStackTrace();
					if (loadCallBack != null) {
						loadCallBack.onLoadFailed(iv, null, null);
					}
				}
            }
		});
	}

	/**
	 * <b>方法名:</b>处理二维码<br/>
	 * @param iv   要显示的那个view
	 * @param bitWid　二维码的宽和高，根据生成的二维码可能被裁减
	 * @throws com.google.zxing.WriterException  异常会被抛出
	 */
	public void displayQrCode(final ImageView iv, final String info, final BarcodeFormat format,
			final int bitWid) throws WriterException {
		mExecutorService.execute(new Runnable() {
			@Override
            public void run() {
				try {
					// The context is read so the view update can be sent to the UI thread through
					// the Activity when there is one.
					Context context=iv.getContext();
					final Bitmap bitmap = qr_code(info, format, bitWid);
					Looper mainLooper=Looper.getMainLooper();

					// Tasks run on pool threads, which are never the main looper's thread, so in
					// practice the update is posted through runOnUiThread or View.post.
					if (Looper.myLooper()!=mainLooper) {
						if(context instanceof Activity) {
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The bitmap is null for empty info, which clears the view.
									iv.setImageBitmap(bitmap);
								}
							});
						} else {
							// A non-Activity context still reaches the UI thread through the
							// view's own message queue.
							iv.post(new Runnable() {
								@Override
								public void run() {
									iv.setImageBitmap(bitmap);
								}
							});
						}
					}else{
						iv.setImageBitmap(bitmap);
					}
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * <b>方法名:</b>处理二维码<br/>
	 * @param iv   要显示的那个view
	 * @param bitWid　二维码的宽和高，根据生成的二维码可能被裁减
	 * @param logoBitMap
	 * @throws com.google.zxing.WriterException  异常会被抛出
	 */
	public void displayQrCode(final ImageView iv,final Bitmap logoBitMap, final String info, final BarcodeFormat format,
							  final int bitWid) throws WriterException {
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Context context=iv.getContext();
					Bitmap srcBitmap = qr_code(info, format, bitWid);
					// The logo is drawn over the finished code; error-correction level H lets a QR
					// code still decode with part of its modules covered.
					final Bitmap bitmap=addLogo(srcBitmap,logoBitMap);

					Looper mainLooper=Looper.getMainLooper();
					if (Looper.myLooper()!=mainLooper) {
						if(context instanceof Activity) {
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									iv.setImageBitmap(bitmap);
								}
							});
						}
					}else{
						iv.setImageBitmap(bitmap);
					}
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 在二维码中心放置logo
	 * @param src
	 * @param logo
	 * @return
	 */
	private Bitmap addLogo(Bitmap src,Bitmap logo){
		// With a null logo the generated code is returned unchanged.
		if(logo!=null){
			if(!src.isMutable()){
				// Canvas drawing needs a mutable bitmap, and the cropped result from qr_code can
				// be immutable, so it is copied first.
				src=src.copy(src.getConfig(),true);
			}
			int portrait_W=logo.getWidth();
			int portrait_H=logo.getHeight();
			// Centres the logo at its own size, without scaling: for a 300-pixel code and a
			// 60-pixel logo, the logo spans 120 to 180 on each axis.
			int start_W=(src.getWidth()-portrait_W)/2;
			int start_H=(src.getHeight()-portrait_H)/2;

			int end_W=start_W+portrait_W;
			int end_H=start_H+portrait_H;

			Rect dst=new Rect(start_W,start_H,end_W,end_H);

			Canvas canvas = new Canvas(src);
			Rect src2=new Rect(0,0,portrait_W,portrait_H);
			canvas.drawBitmap(logo,src2,dst,null);
		}
		return src;
	}

	/**
	 * Builds vCard-like text with one LABEL:value line per field, plus a custom HEAD_URL line, and
	 * encodes it as a QR code at qrCodeWid. A null argument is appended as the text "null".
	 */
	public void displayQrCode(ImageView imageView,String realName,String position,String companyName,String compayAddress,String headIconUrl,
							  String workPhone,String cellPhone ,String fax,String email){
		StringBuilder stringBuilder=new  StringBuilder();
		BarcodeFormat format=BarcodeFormat.QR_CODE;

		stringBuilder.append(V_CARD_START).append(V_CARD_LINE_SEPARATOR)
					 .append(V_CARD_VERSION_LABEL).append(V_CARD_COLON).append(V_CARD_VERSION).append(V_CARD_LINE_SEPARATOR)
				     .append(V_CARD_NAME_LABEL).append(V_CARD_COLON).append(realName).append(V_CARD_LINE_SEPARATOR)
					 .append(V_CARD_TITLE_LABEL).append(V_CARD_COLON).append(position).append(V_CARD_LINE_SEPARATOR)
					 .append(V_CARD_ORG_LABEL).append(V_CARD_COLON).append(companyName).append(V_CARD_LINE_SEPARATOR)
				     .append(V_CARD_ADDRESS_WORK_LABEL).append(V_CARD_COLON).append(compayAddress).append(V_CARD_LINE_SEPARATOR)
					 .append("HEAD_URL").append(V_CARD_COLON).append(headIconUrl).append(V_CARD_LINE_SEPARATOR)
					 .append(V_CARD_TEL_WORK).append(V_CARD_COLON).append(workPhone).append(V_CARD_LINE_SEPARATOR)
				     .append(V_CARD_TEL_CELL).append(V_CARD_COLON).append(cellPhone).append(V_CARD_LINE_SEPARATOR)
				     .append(V_CARD_TEL_WORK_FAX).append(V_CARD_COLON).append(fax).append(V_CARD_LINE_SEPARATOR)
				     .append(V_CARD_EMAIL_LABEL).append(V_CARD_COLON).append(email).append(V_CARD_LINE_SEPARATOR)
				     .append(V_CARD_END);
		try {
			// Goes to the four-argument overload, which queues the work and shows the result on
			// the view.
			displayQrCode(imageView,stringBuilder.toString(),format,qrCodeWid);
		}catch (WriterException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * <b>方法名:</b>生成二维码<br/>
	 * @param string   二维码内容
	 * @param format   二维码的格式
	 * @param bitWid　二维码的宽和高，根据生成的二维码可能被裁减
	 * @return  生成的二维码图片
	 * @throws com.google.zxing.WriterException  异常会被抛出
	 */
	public Bitmap qr_code(String string, BarcodeFormat format,int bitWid) throws WriterException {
		Bitmap bitmap = null;
		// Null or empty content yields a null bitmap without calling the encoder.
		if (string == null || (string != null && string.length() == 0)) {
			return null;
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");// 设置字符编码
		// Level H carries the most redundancy of the four QR levels, which gives the logo overlay
		// room.
		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		/* 生成二进制矩阵 */
		BitMatrix matrix = writer.encode(string, format, bitWid, bitWid, hst);
		/* 二进制矩阵转为二维码图片 */
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 第一个黑点的坐标
		int startX = 0;
		int startY = 0;
		// 是否已找到第一个黑点
		boolean isFirstBlackFound = false;
		// The pixel array is row-major: module (x, y) sits at index y * width + x.
		int[] pixels = new int[width * height];
		// 制作颜色矩阵颜色数组
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The row-major scan records the first black module, which marks the top and left
				// edge of the code inside its quiet zone.
				if (matrix.get(x, y)) {
					if (!isFirstBlackFound) {
						isFirstBlackFound = true;
						startX = x;
						startY = y;
					}
					// Fully opaque black or white, because the ARGB value carries alpha 0xff.
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		// ARGB_4444 takes half the memory of ARGB_8888, which is enough for pure black and white.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// 剪切矩阵留白边框
		if (startX > PADDING_SIZE_MIN) {
			// Cropping happens only when the left margin exceeds PADDING_SIZE_MIN, and it keeps 10
			// pixels of margin. Example: a 300 by 300 matrix with its first black module at (40,
			// 40) starts at (30, 30) and yields a 240 by 240 bitmap.
			startX -= PADDING_SIZE_MIN;
			startY -= PADDING_SIZE_MIN;
			// If the top margin is smaller than the padding, the offset goes negative and the
			// uncropped bitmap is returned.
			if (startX < 0 || startY < 0)
				return bitmap;
			// Trims the same amount from the right and bottom as from the left and top.
			width = width - startX * 2;
			height = height - startY * 2;
			return Bitmap.createBitmap(bitmap, startX, startY, width, height);
		}
		return bitmap;
	}

}
