/*
 * Builds the app's on-disk folder layout under one root and returns paths for images, camera
 * shots, work-log photos, site photos, voice recordings, chat images and downloads, creating each
 * folder on first request. Most getters call getCacheRootPath first, which picks the root and
 * makes sure it exists. They then append a subfolder and pass the result to createFileIfNotExists.
 * getXml and saveXml read and write a named file directly in that root, so a name saved by saveXml
 * is found again by getXml.
 */
package reconstruction.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.garratia.sun.common.WeizhanApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 缓存相关工具类
 */
public class CacheTool {
    /**
     * 应用缓存的根目录
     */
    public static final String APP_ROOT_PATH = File.separator+"bozhan"+File.separator+"easync"+File.separator;

    /**
     * 返回缓存的跟目录
     *
     * @return 目录
     */
    public static String getCacheRootPath() {
        // The root is external storage when it is mounted, otherwise the app's files directory,
        // followed by APP_ROOT_PATH. For example, "<external>" becomes "<external>/bozhan/easync/". The
        // result always ends with a separator.
        StringBuilder stringBuilder=new StringBuilder();
        // Only the MEDIA_MOUNTED state counts as usable, so read-only or removed storage falls
        // back to the internal files directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            stringBuilder.append(Environment.getExternalStorageDirectory().getPath());
        }else {
            // WeizhanApplication.context must already be set whenever external storage is not
            // mounted, because this branch reads its files directory.
            stringBuilder.append(WeizhanApplication.context.getFilesDir().getPath());
        }
        stringBuilder.append(APP_ROOT_PATH);
        String cachePath=stringBuilder.toString();
        // Creating the root here means the returned path exists even for callers that only append
        // a file name, such as getXml and saveXml.
        File file=new File(cachePath);
        if (!file.exists())
            file.mkdirs();
        return cachePath;
    }

    /**
     * 返回保存的图片文件的目录
     *
     * @return 图片缓存目录
     */
    public static String getImageSavePath() {
        // The boolean from createFileIfNotExists is not checked, so the path is returned whether
        // or not the folder could be made.
        String path = getCacheRootPath() + "images" + File.separator;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 返回缓存的临时文件
     *
     * @return 路径
     */
    public static String getTempFilesPath() {
        String path = getCacheRootPath() + "temp" + File.separator;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 相机拍摄的临时文件保存路径
     *
     * @return 路径
     */
    public static File getCameraPictureSavePath() {
        String path = getCacheRootPath() + "camera" + File.separator;
        createFileIfNotExists(path);
        // .nomedia is the empty marker file that Android's media scanner honours, which keeps
        // camera temp shots out of galleries. It is created once, and a creation error is only
        // printed.
        File noMedia = new File(path +".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 文件的路径以及文件名
        String fileName = "BOZHAN_" + DateTool.getTime(new Date(),"yyyyMMddHHmmss") + ".jpg";
        // The name has second precision through DateTool.getTime, so two calls in the same second
        // return the same File. Only the folder is created here, not the file itself.
        return new File(path + fileName);
    }

    public static String getHeadIconPath() {
        // Unlike the other folders, this path has no trailing separator, so callers must add one
        // before a file name.
        String path = getCacheRootPath() + "headIcon";
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 获取工作日志照片根目录
     */
    public static String getWorkLogPicRootPath() {
        String path = getCacheRootPath() + "worklog" + File.separator;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 获取发送工作日志时的照片拷贝路径
     *
     * @param mac 工作日志附件列表folder
     */
    public static String getWorkLogPicCopyPath(String mac) {
        String path = getCacheRootPath() + "worklogCopy" + File.separator;
        // A null or empty mac returns the shared worklogCopy folder itself. Otherwise each mac
        // gets its own subfolder, e.g. mac "a1" gives root + "worklogCopy/a1/".
        if (!TextUtils.isEmpty(mac)) {
            path += mac + File.separator;
        }
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 获取工作日志照片根目录，有创建文件夹的功能
     */
    public static String getWorkLogPicSavePath(String account,String workLogId) {
        // mkdirs creates the account and workLogId levels in one call, and the returned path has
        // no trailing separator. A null account or id is concatenated as the text "null".
        String path = getWorkLogPicRootPath() + account + File.separator + workLogId;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 获取工作日志照片根目录，有创建文件夹的功能
     */
    public static File getWorkLogPicSaveFile(String account, int workLogId) {
        // Uses the same layout as getWorkLogPicSavePath, but the int id is turned into text:
        // account "u1" and id 7 give worklog/u1/7. A File is returned instead of a String.
        String path = getWorkLogPicRootPath()  + account + File.separator + workLogId;
        createFileIfNotExists(path);
        return new File(path);
    }

    /**
     * 获取工地照片根目录
     */
    public static String getSitePhotographsPath(String account,String buildCode,String spaceType,String floorNO) {
        // Builds four levels under building (account, buildCode, spaceType, floorNO), and mkdirs
        // creates all of them together.
        String path = getCacheRootPath() + "building" + File.separator + account
                + File.separator +buildCode+File.separator + spaceType+File.separator+ floorNO;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 获取工地照片根目录
     */
    public static String getSitePhotographsPathNoItem(String account,String buildCode,String buildFolder) {
        // Shares the building/account/buildCode prefix with getSitePhotographsPath, with one
        // free-form folder in place of spaceType and floorNO.
        String path = getCacheRootPath() + "building" + File.separator + account
                + File.separator +buildCode+File.separator + buildFolder;
        createFileIfNotExists(path);
        return path;
    }
    /**
     * 录音文件保存路径
     */
    public static String getVoiceSavePath(String fileName) {
        // Appends .amr to the given name. getVoiceSaveRootPath ensures the voice folder exists,
        // but the audio file itself is not created.
        return getVoiceSaveRootPath() + fileName + ".amr";
    }

    /**
     * 录音存储根目录
     */
    public static String getVoiceSaveRootPath() {
        String path = getCacheRootPath() + "voice" + File.separator;
        createFileIfNotExists(path);
        return path;
    }
    /**
     * 获取聊天图片缓存目录
     */
    public static String getChatImageCachePaht(){
        String path = getCacheRootPath() + "chatCache"+ File.separator;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 获取聊天图片保存目录
     */
    public static String getChatImageSavePath(){
        String path = getCacheRootPath() + "savephoto" + File.separator;
        createFileIfNotExists(path);
        return path;
    }
    /**
     * 该方法负责创建文件夹
     *
     * @return 是否创建成功，若文件已存在，则return false
     */
    private static boolean createFileIfNotExists(String filePath) {
        // result stays false when the path already exists, so false means either that the folder
        // was already there or that mkdirs failed.
        boolean result = false;
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders on the way.
            result = file.mkdirs();
        }
        return result;
    }

    // 下载存放地址
    public static String getDownloadPath() {
        // Unlike getDownloadFilePath, this starts from APP_ROOT_PATH alone and not from
        // getCacheRootPath, so the path begins at the file-system root.
        String path = APP_ROOT_PATH + "download" + File.separator;
        createFileIfNotExists(path);
        return path;
    }
    /**
     * 下载文件路径
     *
     * @return 文件路径
     */
    public static String getDownloadFilePath() {
        String path = getCacheRootPath() + "download" + File.separator;
        createFileIfNotExists(path);
        return path;
    }
    /**
     * 下载文件路径
     *
     * @return 文件路径
     */
    public static String getDownloadFilePath(String company) {
        // company is appended without a trailing separator, so the result names the company folder
        // itself.
        String path = getCacheRootPath() + "download" + File.separator+company;
        createFileIfNotExists(path);
        return path;
    }
    /**
     * 读取配置文件
     *
     * @param xmlname 配置文件名
     * @return 文件内容，读取失败时返回""
     */
    public static String getXml(String xmlname) {
        // Lines are joined with no separator, so line breaks in the file are lost: "a" and "b" on
        // two lines read back as "ab".
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        String temp = null;
        try {
            // 配置文件地址
            String strFile = getCacheRootPath() + xmlname;
            // 读取配置文件
            reader = new BufferedReader(new FileReader(strFile));
            // If the file is missing or unreadable, the FileReader constructor throws, and the
            // outer handler turns that into "".
            try {
                // 通过循环逐行读取信息
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp);
                }
                temp = sb.toString();
                // Only a complete read is trimmed. A read error part way through returns whatever
                // was gathered so far, untrimmed.
                temp = temp.trim();
                return temp;
            } catch (Exception e1) {
                e1.getMessage();
                return sb.toString();
            } finally {
                try {
                    // Closing happens in finally, so the reader is released on both the success
                    // and error returns. A failure while closing is ignored.
                    reader.close();
                } catch (Exception e2) {
                }
            } // end for finally
        } catch (Exception e) {
            // Reached when the file can't be opened, for example when saveXml has never written
            // it.
            return "";
        }
    }

    /**
     * 相机拍摄的临时文件保存路径
     *
     * @return 路径
     */
    public static String getCameraPictureStringPath() {
        // Returns the same camera folder as getCameraPictureSavePath, but without the .nomedia
        // marker or a file name.
        String path = getCacheRootPath() + "camera" + File.separator;
        createFileIfNotExists(path);
        return path;
    }

    /**
     * 保存配置文件
     *
     * @param xmlname 配置文件名
     * @param str 文件内容
     */
    public static void saveXml(String xmlname, String str) {
        try {
            // 配置文件地址
            String strFile = getCacheRootPath() + xmlname;
            File file = new File(strFile);
            // Deleting first and then writing a fresh stream replaces the whole old content.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream outstream = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset. Any exception here, e.g. a null str,
                // is caught silently after the old file has already been deleted.
                outstream.write(str.getBytes());
            } finally {
                outstream.close();
            }
        } catch (Exception e) {
        }
    }
}
