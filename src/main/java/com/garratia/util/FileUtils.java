/*
 * Wraps java.io.File operations for the app: deleting, renaming, copying and appending to files,
 * measuring and formatting sizes, and splitting paths into directory, name and extension. Folder
 * deletion and head icon files take their locations from CacheTool. openFile derives a MIME type
 * with getMIMEType and hands the file to whichever activity handles ACTION_VIEW. reName, openFile
 * and saveFile are static synchronized, so they share the class lock and never overlap one another
 * within a process.
 */
package com.garratia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.garratia.imagelistdownTool.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import reconstruction.utils.bitmap.BitmapUtil;

public class FileUtils{

	/**
	 * One binary megabyte (1048576 bytes); FormetFileSize uses it as the boundary between K and M.
	 */
	public static final int ONE_MB = 1024*1024;
	
	public static boolean removeFile(String fileFullName){
		File file = new File(fileFullName);
		// Returns false both when the file is absent and when File.delete fails.
		if (file!=null && file.exists()) {
			return file.delete();
		}
		return false;
	}
	
	public static boolean fileExist(String fileFullName){
		File file = new File(fileFullName);
		return file.exists();
	}

	/**
	 * 删除目录及其下全部文件；相对路径按下载目录（CacheTool.getDownloadFilePath）解析，"" 即整个下载目录
	 */
	public static void delFolder(String folderPath){
		// Recursive calls pass absolute paths, so nested folders always take this first branch.
		File folder = folderPath.startsWith(File.separator) ? new File(folderPath)
				: new File(CacheTool.getDownloadFilePath(), folderPath);
		File[] files = folder.listFiles();
		if (files != null) {
			// Children go first because File.delete only removes a directory once it is empty.
			for (File f : files) {
				if (f.isDirectory()) {
					delFolder(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
	
	public synchronized static boolean reName(String sourelName, String destName){
		File file = new File(sourelName);
		boolean result = true;
		if (!file.exists()) {
			result = false;
		}else {
			File destFile = new File(destName);
			// An existing destination is removed first, since File.renameTo is not guaranteed to
			// replace a file that already exists.
			if (destFile!=null && destFile.exists()) {
				destFile.delete();
			}
			result = file.renameTo(destFile);
		}
		return result;
	}
	
	public synchronized static void openFile(Context context, String fileFullName){
	      File file = new File(fileFullName);
		  String type = getMIMEType(file);
	      Intent intent = new Intent();
	      // Needed when context is not an Activity, for example an application context.
	      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.setAction(Intent.ACTION_VIEW);
	      intent.setDataAndType(Uri.fromFile(file), type);
	      context.startActivity(intent); 
	 }
	
	public static String getFileType(String fileFullName){
		// Example: "Photo.JPG" gives "jpg", "archive.tar.gz" gives "gz", and a name without a dot
		// gives null.
		if (fileFullName==null || !fileFullName.contains(".")) {
			return null;
		}else {
			String filetype = fileFullName.substring(fileFullName.lastIndexOf(".")+1);
			filetype = StringUtil.toLowerCase(filetype);
			return filetype;
		}
	}
	
	public static String getMIMEType(File file){
		      String type="";
		      String fName = file.getName();
		     
		      // With no dot, lastIndexOf gives -1, so the whole lower-cased name is compared as
		      // the extension.
		      String end=StringUtil.toLowerCase(fName.substring(fName.lastIndexOf(".")+1,fName.length()));
		    
		      if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
		              end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
		          type = "audio"; 
		      }else if(end.equals("3gp")||end.equals("mp4")){
		          type = "video";
		      }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
		              end.equals("jpeg")||end.equals("bmp")){
		          type = "image";
		      }else if(end.equals("apk")){
		         
		          type = "application/vnd.android.package-archive";
		      }
		      else{
		        type = "*";
		      }
		         if(end.equals("apk")){

		        }else{
		         type += "/*";
		        }
		         return type;
	}

	public static final String getFilePath(String fileFullName){
		// Example: "/sdcard/a/b.txt" gives "/sdcard/a/"; a path with no slash gives an empty
		// string.
		return fileFullName.substring(0, fileFullName.lastIndexOf('/')+1);
	}
	
	public static final String getFileExe(String fileName){
		// Unlike getFileType, the extension keeps its case, so "b.TXT" gives "TXT".
		int i = fileName.lastIndexOf('.');
		if (i==-1) {
			return null;
		}
		return fileName.substring(i+1);
	}
	
	public static final String getFileName(String filePath){
		// Example: "/sdcard/a/b.txt" gives "b.txt"; a path with no slash is returned whole.
		return filePath.substring(filePath.lastIndexOf('/')+1);
	}
	
	public synchronized static boolean saveFile(String fileFullName, byte[] buffer, long fileSize){
		boolean ret = true;
		try {
			// The true flag opens in append mode, so successive calls add chunks to the end of the
			// file; any exception makes the method return false.
			FileOutputStream fos = new FileOutputStream(fileFullName, true);
			try {
				fos.write(buffer, 0, buffer.length);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret; 
	}
	
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		File file = new File(newPath);
		try {
			// A taken destination gets a counter before its first dot: if "a.tar.gz" exists,
			// "a(1).tar.gz" is tried, then "a(2).tar.gz", and so on. A name without a dot keeps
			// its path and is overwritten.
			if(fileExist(newPath)){
				String fileIntegralName = file.getName();
				if(fileIntegralName!=null && fileIntegralName.contains(".")){
					int dotIndex = fileIntegralName.indexOf(".");
					String filename = fileIntegralName.substring(0, dotIndex);
					String entension = fileIntegralName.substring(dotIndex+1);
					for(int i=1;i<Integer.MAX_VALUE;i++){
						File newFile = new File(file.getParent(), filename + "(" + i + ")." +entension);
						if(!newFile.exists()){
							newPath = newFile.toString();
							break;
						}
					}
				}
			}
			File oldfile = new File(oldPath);
			// A missing source leaves the destination untouched and raises no error.
			if (oldfile.exists()) {
				inStream = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				int byteread = 0;
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (inStream!=null) {
					inStream.close();
				}
				if (fs!=null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteListFile(List<String> filePathList){
		// A null or empty list deletes nothing; paths that do not exist are skipped.
		if (filePathList!=null && (filePathList==null || filePathList.size()!=0)) {
			for (int i=0; i<filePathList.size(); i++) {
				File file = new File(filePathList.get(i));
				if(file!=null && file.exists()){
					file.delete();
				}
			}
		}
	}
	
	public static void deleteSingleFile(String filePath){
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if(file!=null && file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 * 
	 * @param userName 文件名
	 * @param fileType 文件类型
	 * @return
	 */
	public static File getHeadIconFile(String userName, String fileType){
		if (TextUtils.isEmpty(fileType)) {
			// Example: user "bob" with an empty type maps to "bob.jpg" in the head icon directory.
			fileType = "jpg";
		}
		return new File(CacheTool.getHeadIconPath(), userName+"."+fileType);
	}

	public static File getHeadIconDownloadFile(String userName, String fileType) {
		File file = FileUtils.getHeadIconFile(userName, fileType);
		// An existing icon is deleted, so the returned File names a path that is free for a new
		// download.
		if (file!=null && file.exists()) {
			file.delete();
		}
		return file;
	}
	
	public static long getFileSize(List<String> filePathList){
		// Sums each path through getFileSize(String); a null or empty list gives 0.
		if (filePathList!=null && (filePathList==null || filePathList.size()!=0)) {
			long fileSize = 0;
			for (String filePath:filePathList) {
				fileSize+=getFileSize(filePath);
			}
			return fileSize;
		}else {
			return 0;
		}
	}

	public static long getFileSize(String filePath){
		if (filePath!=null && (filePath==null || filePath.length()!=0)) {
			File file = new File(filePath);
			return getFileSize(file);
		}else {
			return 0;
		}
	}
	
	/**
	 * 取得文件大小
	 * @param file
	 * @return
	 */
	public static long getFileSize(File file) {
        long size = 0;
        // Missing entries and directories report 0; any other existing entry reports File.length.
        if (file.exists()){
            if(!file.exists() || !file.isDirectory()){
                size= file.length();
            } 
        } 
        return size;
    }
	
	//转换文件大小
	public static String FormetFileSize(long fileS) {
		// The pattern always prints two decimals and drops a zero integer part: 1536 becomes
		// "1.50K", 5242880 becomes "5.00M" and 0 becomes ".00B".
		DecimalFormat df = new DecimalFormat("#.00"); 
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < ONE_MB) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1024*1024*1024) {
			fileSizeString = df.format((double) fileS / (1024*1024)) + "M";
		} else {
			fileSizeString = df.format((double) fileS / (1024*1024*1024)) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * 获取上传图片的大小
	 * @param imagePath
	 * @param artworkOrNot 是否使用原图
	 * @return
	 */
	public static long getUploadImageSize(boolean artworkOrNot, String imagePath){
		long fileSize = 0;
		// Originals are measured on disk; otherwise the size is the byte count of the quality-50
		// JPEG built by fileToInputStream.
		if (artworkOrNot) {
			fileSize=FileUtils.getFileSize(imagePath);
		}else {
			InputStream bais = FileUtils.fileToInputStream(imagePath);
			try {
				// available on a ByteArrayInputStream returns every unread byte, which here is the
				// whole compressed image.
				fileSize = bais.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return fileSize;
	}
	
	public static InputStream fileToInputStream(String pathName) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The image is loaded in reduced form by BitmapUtils.getSmallBitmap and re-encoded in
		// memory as JPEG at quality 50.
		Bitmap bitmap = BitmapUtils.getSmallBitmap(pathName);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		
		// The bitmap is recycled once its bytes are captured, so the returned stream no longer
		// depends on it.
		BitmapUtil.recycle(bitmap);
		
		byte[] bitBuffer = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(bitBuffer);
		try {
			baos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bais;
	}
	
	
}
