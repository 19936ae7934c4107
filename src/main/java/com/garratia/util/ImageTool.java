/*
 * Turns gallery picks, camera captures and in-memory bitmaps into JPEG files sized for the device
 * screen or a fixed 480x800 box. Entry points resolve a source (a MediaStore lookup in getPicpath,
 * the MyCamera capture file, a fixed temporary file or a given bitmap), pick a destination from
 * CacheTool or Tool, then call one of two private transImage overloads. The file overload
 * subsamples while decoding, applies EXIF rotation and falls back to a raw byte copy through
 * CopyFile; the bitmap overload scales with a Matrix. saveChatImage re-encodes a stored chat image
 * into the chat save directory and reports the outcome with a Toast.
 */
package com.garratia.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.Toast;

import com.garratia.mytools.MyCamera;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import reconstruction.utils.bitmap.BitmapUtil;

public class ImageTool {

	private static boolean transImage(Bitmap bitmap, String fileName, int width, int height, int imageFrontQuality) {
		boolean flag = true;
		try {
			int iBmpWidth = bitmap.getWidth();
			int iBmpHeight = bitmap.getHeight();

			// Scaling happens only when both sides exceed the target; if either side fits, the
			// bitmap is written at its own size. Example: 1200x2000 against 1080x1920 is scaled,
			// 1000x3000 is not.
			if ((iBmpWidth <= width) || (iBmpHeight <= height)) {
				File myCaptureFile = new File(fileName);
				FileOutputStream out = new FileOutputStream(myCaptureFile);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, imageFrontQuality, out)) {
					out.flush();
					out.close();
				}
				// The caller's bitmap is recycled on this path, so it must not be drawn
				// afterwards.
				BitmapUtil.recycle(bitmap);
			} else {
				float fitWidth = (float) width;
				float fitHeight = (float) height;

				float xSize = fitWidth / iBmpWidth;
				float ySize = fitHeight / iBmpHeight;

				Matrix matrix = new Matrix();
				// One factor, taken from the longer side, keeps the aspect ratio: 4000x3000
				// against 1080x1920 scales by 1080/4000 = 0.27 to 1080x810.
				if (iBmpWidth > iBmpHeight) {
					matrix.postScale(xSize, xSize);
				} else {
					matrix.postScale(ySize, ySize);
				}									
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, iBmpWidth,
						iBmpHeight, matrix, false);

				File myCaptureFile = new File(fileName);
				FileOutputStream out = new FileOutputStream(myCaptureFile);
				if (resizeBmp.compress(Bitmap.CompressFormat.JPEG, imageFrontQuality, out)) {
					out.flush();
					out.close();
				}
				BitmapUtil.recycle(resizeBmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			// After a failure the unscaled bitmap is written instead if it has not been recycled
			// yet; the method still returns false.
			try {
				if (!bitmap.isRecycled()) {
					File myCaptureFile = new File(fileName);
					FileOutputStream out = new FileOutputStream(myCaptureFile);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, imageFrontQuality, out)) {
						out.flush();
						out.close();
					}
					/**
					 * 压缩后原bitmap有可能空间未释放
					 */
					BitmapUtil.recycle(bitmap);
				}
			} catch (Exception e2) {

			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return flag;
	}

	private static boolean transImage(String fromFile, String toFile, int width, int height, int quality) {
		boolean flag = true;
		try {
			Bitmap bm = null;
			int rot = 0;
			try {
				// EXIF orientation is turned into degrees; an unreadable header leaves rot at 0
				// and the image unrotated.
				ExifInterface exif = new ExifInterface(fromFile);
				int iRotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				if (iRotate == ExifInterface.ORIENTATION_ROTATE_270) {
					rot = 270;
				}
				if (iRotate == ExifInterface.ORIENTATION_ROTATE_90) {
					rot = 90;
				}
				if (iRotate == ExifInterface.ORIENTATION_ROTATE_180) {
					rot = 180;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();// Get
																		// original
																		// width
																		// and
																		// height
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
			// allocated, so bm stays null here.
			bm = BitmapFactory.decodeFile(fromFile, opts);

			int heightRatio = 1;
			int widthRatio = 1;
			// Example: a 4000x3000 photo for a 1080x1920 screen gives heightRatio ceil(3000/1920)
			// = 2 and widthRatio ceil(4000/1080) = 4, so inSampleSize 4 decodes about 1000x750.
			heightRatio = (int) Math.ceil((float) opts.outHeight / height);
			widthRatio = (int) Math.ceil((float) opts.outWidth / width);

			/**
			 * 如果宽高比率是大于1，才需要做处理 否则，就直接保存。
			 */
			if (heightRatio > 1 && widthRatio > 1) {

				// If both of the ratios are greater than 1,
				// one of the sides of the image is greater than the screen
				if (heightRatio > widthRatio) {
					// Height ratio is larger, scale according to it
					opts.inSampleSize = heightRatio;
				} else {
					// Width ratio is larger, scale according to it
					opts.inSampleSize = widthRatio;
				}
				// Decode it for real
				opts.inJustDecodeBounds = false;
				// This second decode loads the subsampled pixels; a null result sends the method
				// to a plain copy instead.
				bm = BitmapFactory.decodeFile(fromFile, opts);

				if (null != bm) {
					File myCaptureFile = new File(toFile);
					FileOutputStream out = new FileOutputStream(myCaptureFile);
					try {
						if (bm.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
							out.flush();
						}
					} finally {
						out.close();
					}
					// The unrotated JPEG is written first and, for a rotated photo, overwritten in
					// the same file by the rotated version.
					if (rot != 0) {
						{
							Matrix mat = new Matrix();
							mat.postRotate(rot);
							bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
							if (bm != null) {
								{
									File myCaptureFile2 = new File(toFile);
									FileOutputStream out2 = new FileOutputStream(myCaptureFile2);
									try {
										if (bm.compress(Bitmap.CompressFormat.JPEG, quality, out2)) {
											out2.flush();
										}
									} finally {
										out2.close();
									}
								}
							}
						}
					}
					BitmapUtil.recycle(bm);
				} else {
					flag = CopyFile(fromFile, toFile);
				}
			} else {
				// Images whose ratios are not both above 1 are copied byte for byte, with no
				// rotation or re-encoding.
				flag = CopyFile(fromFile, toFile);

			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			try {
				// Any failure while decoding or writing still attempts a raw copy, but the method
				// reports false.
				CopyFile(fromFile, toFile);
			} catch (Exception e2) {
				
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return flag;
	}

	private static boolean CopyFile(String fromFile, String toFile) {
		boolean bResult = false;
		try {
			InputStream fromStream = new FileInputStream(fromFile);
			try {
				OutputStream toStream = new FileOutputStream(toFile);
				try {
					byte bt[] = new byte[1024];
					int c;
					// Copies in 1 KB blocks; true is returned only after both streams close
					// without an exception.
					while ((c = fromStream.read(bt)) > 0) {
						toStream.write(bt, 0, c);
					}
				} finally {
					toStream.close();
				}
			} finally {
				fromStream.close();
			}
			bResult = true;
		} catch (Exception ex) {
		}
		return bResult;
	}

	public static String getPicpath(Context context, Uri selectedImage) {
		String picpath = "";
		Cursor cursor = null;
		try {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Asks the resolver for the DATA column of the picked item; a null cursor or an empty
			// result throws into the empty catch and leaves the path as "".
			cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picpath = cursor.getString(columnIndex);
		} catch (Exception e) {
			
		}finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return picpath;
	}

	public static String getSelectpic(Activity activity, Uri selectedImage, String guid) {
		String picpath = ImageTool.getPicpath(activity, selectedImage);
		String imagePath = null;
		// With external storage mounted the copy goes to the image save directory under the guid
		// name; otherwise it sits beside the source, so "/x/pic.jpg" with guid "g1" gives "/x/g1".
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			imagePath =  CacheTool.getImageSavePath()
					+ guid;
		} else {
			int i = picpath.lastIndexOf("/");
			imagePath = picpath.substring(0, i + 1) + guid;
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The screen size is the scaling target at full JPEG quality; the target path is returned
		// whether or not transImage succeeded.
		ImageTool.transImage(picpath, imagePath, display.getWidth(), display.getHeight(), 100);
		return imagePath;
	}
	
	public static String getSelectpic2(Activity activity, Bitmap bm, String guid) {
		String imagePath = null;
		// Without mounted external storage nothing is written and null is returned.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			imagePath = CacheTool.getImageSavePath() + guid;
			Display display = activity.getWindowManager().getDefaultDisplay();
			ImageTool.transImage(bm, imagePath, display.getWidth(), display.getHeight(), 100);
			
		}
		return imagePath;
	}
	
	/**
	 * 获取选择图片路径
	 * @param activity
	 * @param selectedImage
	 * @param guid
	 * @return
	 */
	public static String getSelectpic3(Activity activity, Uri selectedImage, String guid) {
		// Same destination choice and screen-sized scaling as getSelectpic.
		String picpath = ImageTool.getPicpath(activity, selectedImage);
		String imagePath = null;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			imagePath =  CacheTool.getImageSavePath()+ guid;
		} else {
			int i = picpath.lastIndexOf("/");
			imagePath = picpath.substring(0, i + 1) + guid;
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		transImage(picpath, imagePath, display.getWidth(), display.getHeight(), 100);
		return imagePath;
	}
	
	/**
	 * 处理选中的图片,返回 临时路径
	 * 
	 * @param activity
	 */
	public static String getSelectpicbynofiletype(Activity activity, String selectPath,Uri selectedImage, String guid) {
		String picpath = selectPath;
		// An explicit path wins; only a null one triggers the MediaStore lookup, and nothing is
		// copied or scaled.
		if (selectPath == null) {
			picpath = getPicpath(activity, selectedImage);
		}
		return picpath;
	}
	
	/**
	 * 处理选中的图片，返回临时路径
	 * @param activity
	 * @param guid
	 * @return
	 */
	public static String getSelectpicbynofiletype(Activity activity,String guid) {
		// Takes the file MyCamera holds for the capture and writes a copy bounded by 480x800 to
		// the chat image path for guid; a missing capture gives null.
		File file= MyCamera.getImagePath();
		String imagePath = null;
		if (file!=null && file.exists()) {
			imagePath = file.getPath();
			File file2 = Tool.getChatImagePath(guid);
			String imagePath2 = null;
			imagePath2 = file2.getPath();
			transImage(imagePath, imagePath2, 480, 800, 100);
			return imagePath2;
		}else {
			return null;
		}
	}
	
	/**
	 * 处理选中的图片，返回真实路径
	 * @param activity
	 * @param guid
	 * @return
	 */
	public static String getSelectpicbyfiletype(Activity activity,String guid) {
		// The source is a fixed temporary JPEG at the root of external storage, resized for the
		// screen into the image save directory.
		String picpath = Environment.getExternalStorageDirectory() + "/qixinimpictemp.jpg";
		String imagePath = null;
		imagePath =  CacheTool.getImageSavePath() + guid;
		Display display = activity.getWindowManager().getDefaultDisplay();
		ImageTool.transImage(picpath, imagePath, display.getWidth(), display.getHeight(), 100);
		return imagePath;
	}

	public static boolean saveChatImage(Context context, String guid) {
		boolean resultFlag = false;
		File file = Tool.getChatImagePath(guid);
		// A missing chat image shows the failure toast at once, while an undecodable one returns
		// false without any toast.
		if (file == null || !file.isFile()) {
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			return resultFlag;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
		if (bitmap == null) {
			return resultFlag;
		}
		File saveFile = new File(CacheTool.getChatImageSavePath());
		if (saveFile != null) {
			BufferedOutputStream bos = null;
			try {
				// The image is re-encoded at quality 100 into the chat save directory, and success
				// is shown with that directory's path.
				bos = new BufferedOutputStream(new FileOutputStream(new File(saveFile, guid + ".png")));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				Toast.makeText(context, "图片保存成功，保存在" + saveFile.toString(), Toast.LENGTH_SHORT).show();
				resultFlag = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached when the output file could not be opened, so the user still sees the failure
		// toast.
		if (! resultFlag) {
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
		return resultFlag;
	}

}
