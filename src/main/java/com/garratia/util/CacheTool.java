/*
 * Builds and creates the app's on-disk cache directories. getCacheRootPath uses external storage
 * when it is mounted and the app's internal files directory otherwise, appends a fixed app subpath
 * and creates it. Most getters append a feature folder to that root and create it through
 * createDirsIfNotExists before returning the path. getXml and saveXml read and write whole text
 * files directly under that root and swallow every error. Some returned paths end in a separator
 * and some do not, so callers must check before appending a file name.
 */
package com.garratia.util;

import android.os.Environment;

import com.garratia.sun.common.WeizhanApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 缓存工具类
 */

@SuppressWarnings("deprecation")
public class CacheTool {
    /**
     * Starts and ends with a separator so it can follow a storage directory path directly and be
     * followed by a folder name.
     */
    public final static String APP_ROOT_PATH = File.separator + "bozhan" + File.separator + "easync" + File.separator;

    public static String getCacheRootPath() {
        StringBuilder sb = new StringBuilder();
        // Falls back to the app's files directory when external storage is not mounted. The
        // directory is created on every call, and a failed mkdirs is ignored, so the returned path
        // may not exist.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            sb.append(Environment.getExternalStorageDirectory().getPath());
        } else {
            sb.append(WeizhanApplication.context.getFilesDir().getPath());
        }
        sb.append(APP_ROOT_PATH);
        String path = sb.toString();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sb.toString();
    }

    /**
     * 获取图片缓存根路径
     *
     * @return
     */
    public static String getImageSavePath() {
        String path = getCacheRootPath() + "images" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 获取照片保存路径
     *
     * @return File
     */
    public static File getCameraPictureSavePath() {
        String path = getCacheRootPath() + "camera" + File.separator;
        createDirsIfNotExists(path);


        // A .nomedia file tells Android's media scanner to skip this folder, so camera pictures
        // kept here do not appear in gallery apps. A failure to create it is only logged.
        File nomedia = new File(path + ".nomedia");

        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The name carries a 14-digit year-to-second stamp, so two calls within the same second
        // return the same File. Only the path object is built; the image file itself is not
        // created here.
        File file = new File(path + "BOZHAN_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(
                new Date()) + ".jpg");


        return file;
    }

    /**
     * 获取照片保存路径的路径
     *
     * @return String
     */
    public static String getCameraPictureStringPath() {
        String path = getCacheRootPath() + "camera" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 获取头像缓存路径
     *
     * @return String
     */
    public static String getHeadIconPath() {
        // Unlike the other folder getters, this path has no trailing separator, so callers must
        // add one before a file name.
        String path = getCacheRootPath() + "headIcon";
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 工作日志根目录缓存路径
     *
     * @return
     */
    public static String getWorkLogPicRootPath() {
        String path = getCacheRootPath() + "worklog" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 拍照的邮件存放的地址
     *
     * @return
     */
    public static String getEmaiSavelPath() {
        String path = getCacheRootPath() + "email" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 保存接收到的柜子信息的xml文件路径
     * @return
     */
    public static String getCabinetsSavePath(){
        String path = getCacheRootPath() + "cabinets" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 保存接收到的偶像信息的xml文件路径
     * @return
     */
    public static String getIdolCenterSavePath(){
        String path = getCacheRootPath() + "idolcenter" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    public static String getNotificationDownloadPath(){
        String path = getCacheRootPath() + "notification" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }
    /**
     * 错误工作日志根目录缓存路径
     *
     * @return
     */
    public static String getErrorWorkLogPath(String fileName) {

        // Only the crash folder is created; the returned path names a file inside it that this
        // method does not create.
        String path = getCacheRootPath() + "crash" + File.separator;
        createDirsIfNotExists(path);
        return path + fileName;
    }

    /**
     * 工作日志图片保存文件夹
     *
     * @param account
     * @param workLogId
     * @return
     */
    public static String getWorkLogPicSavePath(String account, int workLogId) {
        // account and workLogId become two nested folders, e.g. account "a" and id 7 give
        // <root>worklog/a/7 with no trailing separator.
        String rootPath = CacheTool.getWorkLogPicRootPath()
                + account + File.separator + workLogId;

        createDirsIfNotExists(rootPath);

        return rootPath;
    }

    /**
     * Same path as getWorkLogPicSavePath, but returned as a File and created with mkdirs directly.
     */
    public static File getWorkLogPicSaveFile(String account, int workLogId) {
        String rootPath = CacheTool.getWorkLogPicRootPath()
                + account + File.separator + workLogId;

        File logSaveRootPath = new File(rootPath);

        if (!logSaveRootPath.exists()) {
            logSaveRootPath.mkdirs();
        }
        return logSaveRootPath;
    }

    /**
     * 得到施工照片保存地址文件夹
     *
     * @param account
     * @param projectName 项目名称
     * @param folderName  目录名称
     * @param fno
     * @return
     */
    public static String getSitePhotographsPath(String account, String projectName, String folderName, String fno) {

        // Each argument becomes one folder level. An argument containing a separator adds more
        // levels, and a null argument becomes the text "null" through string concatenation.
        String path = getCacheRootPath() + "building" + File.separator + account + File.separator + projectName + File.separator + folderName + File.separator + fno;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 得到施工照片保存地址文件夹
     *
     * @param account
     * @param projectName 项目名称
     * @param folderName  目录名称
     * @return
     */
    public static String getSitePhotographsPathNoItem(String account, String projectName, String folderName) {

        String path = getCacheRootPath() + "building" + File.separator + account + File.separator + projectName + File.separator + folderName;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 获取语音保存路径
     *
     * @return
     */
    public static String getVoiceSavePath(String fileName) {
        // The .amr extension is added here, so a name that already ends in .amr yields x.amr.amr.
        String path = getVoiceSaveRootPath() + fileName + ".amr";
        return path;
    }

    /**
     * 获取语音本地路径
     *
     * @return
     */
    public static String getVoiceSaveRootPath() {

        String path = getCacheRootPath() + "voice" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    /**
     * 获取chats图片缓存地址
     *
     * @return
     */
    public static String getChatImageCachePaht() {

        String path = getCacheRootPath() + "chatCache" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }


    /**
     * 获取chats图片保存地址
     *
     * @return
     */
    public static String getChatImageSavePath() {

        String path = getCacheRootPath() + "savephoto" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }


    /**
     * Returns true only when the folder was missing and mkdirs succeeded; an existing folder gives
     * false. Every caller here ignores the result, so a failed creation goes unnoticed.
     */
    private static boolean createDirsIfNotExists(String path) {

        File file = new File(path);

        return !file.exists() && file.mkdirs();
    }

    /**
     * 得到下载文件的路径
     *
     * @return
     */
    public static String getDownloadPath() {
        // Unlike getDownloadFilePath, this path is built from APP_ROOT_PATH alone, with no storage
        // directory in front, so it is an absolute path starting at the filesystem root.
        String path = APP_ROOT_PATH + "download" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }

    public static String getDownloadFilePath() {
        String path = getCacheRootPath() + "download" + File.separator;
        createDirsIfNotExists(path);
        return path;
    }


    /**
     * 读取缓存根目录下的文件内容，读取失败时返回已读到的内容
     *
     * @param xmlname
     * @return
     */
    public static String getXml(String xmlname) {
        // A missing or unreadable file makes FileReader throw, and the outer catch returns this
        // empty string.
        String ver = "";
        BufferedReader reader = null;
        try {

            // xmlname is appended to the root as is, so it may include subfolders but needs no
            // leading separator.
            String path = CacheTool.getCacheRootPath() + xmlname;

            reader = new BufferedReader(new FileReader(path));

            if (reader == null) {
            } else {
                String inputLine = "";
                try {

                    while ((inputLine = reader.readLine()) != null) {

                        // Lines are joined with no separator, so a file holding "a" and "b" on two
                        // lines reads back as "ab".
                        ver += inputLine;
                    }

                    // Trimming happens only after a complete read; if reading fails midway, the
                    // text read so far is returned untrimmed.
                    ver = ver.trim();

                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    try {
                        reader.close();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }

        return ver;
    }


    /**
     * 在当前线程把内容写入缓存根目录下的文件，已存在的文件先删除
     *
     * @param xmlname
     * @param version
     */
    public static void saveXml(String xmlname, String version) {

        // Any failure, including a null version, is swallowed, so callers cannot tell whether the
        // file was written.
        try {
            String path = CacheTool.getCacheRootPath() + xmlname;
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                // getBytes uses the platform default charset (UTF-8 on Android). FileReader in
                // getXml reads with the same default, so text round-trips.
                out.write(version.getBytes());
            } finally {
                out.close();
            }
        } catch (Exception ex) {
        }

    }

}
