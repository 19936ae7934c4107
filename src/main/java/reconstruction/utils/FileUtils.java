/*
 * Adds file helpers on top of a base file-utility class: existence checks, deletion, size
 * formatting, copying that may re-encode images, picking a file and turning its Uri into a path,
 * and reading in fragments for upload. The upload helpers use isUploadCompressed, which checks
 * HttpAgreement.isArtwork, to decide whether an image is sent as compressed bytes or as the raw
 * file. A file is read either as numbered 1 MB fragments through random access or in order from
 * the compressed stream. getFragmentCount tells how many fragments to request.
 */
package reconstruction.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.HttpAgreement;

/**
 * 文件工具：在 com.garratia.util.FileUtils（文件名、类型、大小、打开文件等）之上
 * 补充删除、复制、分片读取等。分片大小为 1M（ONE_MB 字节）
 */
public class FileUtils extends com.garratia.util.FileUtils {

	public static boolean exists(String path) {
		return fileExist(path);
	}

	public static void delete(String path) {
		// The boolean result of delete is ignored, so a missing file or a failed delete is silent.
		new File(path).delete();
	}

	/** 删除目录及其下所有文件 */
	public static void deleteDir(File dir) {
		// listFiles returns null for a plain file or an unreadable directory, so the recursion
		// stops there and that entry itself is deleted below.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		// This runs after the children are gone, because a directory that still has contents
		// cannot be deleted.
		dir.delete();
	}

	public static String formetFileSize(long size) {
		return FormetFileSize(size);
	}

	public static void openFile(Context context, File file) {
		openFile(context, file.getPath());
	}

	/**
	 * 复制文件：原图直接按字节复制，否则图片写成压缩后的 JPEG（与上传时的压缩一致）
	 */
	public static void fileChannelCopy(File src, File dest, boolean isArtwork) {
		try {
			// Artwork and non-image files are copied byte for byte with transferTo. Other images
			// are read through fileToInputStream, the same stream that getUploadSDInputStream
			// hands out for compressed uploads.
			if (isArtwork || !BitmapUtil.isBitmap(src.getPath())) {
				FileChannel in = new FileInputStream(src).getChannel();
				try {
					FileChannel out = new FileOutputStream(dest).getChannel();
					try {
						in.transferTo(0, in.size(), out);
					} finally {
						// Each channel is closed in its own finally block, so both are released
						// even when transferTo throws.
						out.close();
					}
				} finally {
					in.close();
				}
			} else {
				InputStream in = fileToInputStream(src.getPath());
				FileOutputStream out = new FileOutputStream(dest);
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				try {
					out.write(buffer);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			// IO failures are only printed, so the caller has to check dest itself;
			// getThumbnailsPath does this by testing whether the file exists.
			e.printStackTrace();
		}
	}

	/** 选择本地任意文件，结果在 onActivityResult 的 data.getData() 中 */
	public static void getFileFromLocal(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
	}

	/** Uri 转文件路径：file:// 直接取路径，content:// 查询 _data 列 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** 非原图上传的图片：返回压缩后的输入流；其它文件返回 null */
	public static InputStream getUploadSDInputStream(String path) throws FileNotFoundException {
		// The method returns null before checking existence, so a missing non-image file raises no
		// exception here.
		if (!isUploadCompressed(path)) {
			return null;
		}
		if (!exists(path)) {
			throw new FileNotFoundException(path);
		}
		return fileToInputStream(path);
	}

	/** 实际上传的字节数（压缩上传的图片按压缩后的大小） */
	public static long getUploadFileSize(String path) {
		// The flag passed is "not compressed", so a non-image or artwork upload is sized as the
		// raw file.
		return getUploadImageSize(!isUploadCompressed(path), path);
	}

	private static boolean isUploadCompressed(String path) {
		return BitmapUtil.isBitmap(path) && !HttpAgreement.isArtwork;
	}

	/** 分片数，每片 1M */
	public static int getFragmentCount(long fileSize) {
		// Ceiling division: a size of 2 * ONE_MB + 1 gives 3 fragments, exactly 2 * ONE_MB gives
		// 2, and 0 bytes gives 0.
		return (int) ((fileSize + ONE_MB - 1) / ONE_MB);
	}

	/** 读取第 fragmentNum 片（从1开始），已读完时返回 null */
	public static byte[] readFileByRandomAccess(String path, int fragmentNum) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// The cast to long before multiplying keeps large fragment numbers from overflowing
			// int. Fragment 1 starts at offset 0.
			long start = (long) (fragmentNum - 1) * ONE_MB;
			if (start >= file.length()) {
				return null;
			}
			// The last fragment is shorter: for a file of ONE_MB + 10 bytes, fragment 2 reads 10
			// bytes.
			byte[] buffer = new byte[(int) Math.min(ONE_MB, file.length() - start)];
			file.seek(start);
			file.readFully(buffer);
			return buffer;
		} finally {
			file.close();
		}
	}

	/** 从流中顺序读取下一片（最多 1M），流已读完时返回 null；fragmentNum 只表示片号 */
	public static byte[] readFromInputStream(int fragmentNum, InputStream inputStream) throws IOException {
		byte[] buffer = new byte[ONE_MB];
		int length = 0;
		int read;
		// One read may return fewer bytes than asked for, so the loop keeps filling until the
		// buffer holds ONE_MB bytes or the stream ends. Only the final fragment can be shorter.
		while (length < buffer.length && (read = inputStream.read(buffer, length, buffer.length - length)) != -1) {
			length += read;
		}
		if (length == 0) {
			return null;
		}
		// The bytes are copied into an exact-size array, so the returned length equals the number
		// of bytes read.
		byte[] content = new byte[length];
		System.arraycopy(buffer, 0, content, 0, length);
		return content;
	}
}
