/*
 * Loads user and group avatars into ImageViews, opens a saved avatar file in a full-screen viewer,
 * and uploads the member's own avatar. The user and group setters build a request URL from the
 * device IMEI and an id, then pass it to getBitmap. getBitmap puts one placeholder drawable into a
 * BitmapDisplayConfig and hands the load to BitmapUtil, with the id as the bitmap name.
 * clickHeadIcon and getLocalFile look for a named file in CacheTool's image save directory.
 * uploadPersonalHeadIcon sends a multipart POST through CustomHttpUtils, tagged with
 * REQUEST_UPLOAD_HEADER.
 */
package reconstruction.utils.bitmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.garratia.sun.R;

import java.io.File;
import java.util.ArrayList;

import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.utils.CacheTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.StringUtils;
import reconstruction.utils.enumerate.SessionType;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;

/**
 * <b>描述:<b>设置头像的辅助类
 */
public class HeadPortraitUtil {
    /**
     * Request code that uploadPersonalHeadIcon passes to CustomHttpUtils.httpPost together with
     * the caller's callback.
     */
    public static final int REQUEST_UPLOAD_HEADER = 0x32002;

    /**
     * 根据会员号设置头像
     *
     * @param iv            目标view
     * @param membershipNum 会员号
     */
    public static void setUserHeadPortrait(ImageView iv, String membershipNum) {
        // Reloads from the network only when HttpAgreement.isConnect reports a connection;
        // offline, isReload is false.
        setUserHeadPortrait(iv, membershipNum, HttpAgreement.isConnect(iv.getContext()));
    }

    /**
     * 根据会员号设置头像
     *
     * @param iv            目标view
     * @param membershipNum 会员号
     * @param isReload      是否重新从网络加载
     */
    public static void setUserHeadPortrait(ImageView iv, String membershipNum, boolean isReload) {
        // A null view makes this a no-op, with no URL built and no load started.
        if (iv != null) {
            Context context = iv.getContext();
            // The membership number fills both the username and the id query parameters, and
            // miniImg is formatted as 1.
            String url = String.format("http://ims.example/SunInterface/getHeadPic.do?imei=%s&username=%s&id=%s&miniImg=%s&version=1.10.2.10.0",
                    DeviceUtils.getImei(context), membershipNum, membershipNum, 1);
            // The membership number goes to getBitmap as bitmapName, and the default avatar is
            // used while loading and on failure.
            getBitmap(iv, url, context.getResources().getDrawable(R.drawable.default_headimage), isReload, membershipNum);
        }
    }

    /**
     * 根据群组号设置头像
     *
     * @param iv        目标view
     * @param groupId   群组号
     * @param groupType 群类型
     */
    public static void setGroupHeadPortrait(ImageView iv, String groupId, int groupType) {
        // Unlike the user overload, which depends on connectivity, groups default to reloading
        // from the network.
        setGroupHeadPortrait(iv, groupId, groupType, true);
    }

    /**
     * 根据群组号设置头像
     *
     * @param iv        目标view
     * @param groupId   群组号
     * @param groupType 群类型
     * @param isReload  是否重新从网络加载
     */
    public static void setGroupHeadPortrait(ImageView iv, String groupId, int groupType, boolean isReload) {
        // Fixed session types get a bundled drawable and never reach the network; only unmatched
        // types fall through to the remote load.
        if (groupType == SessionType.GROUP_SYSTEM_COMPANY.getValue()) {
            iv.setImageResource(R.drawable.img_group_system_compay);
        } else if (groupType == SessionType.GROUP_SYSTEM_PROJECT.getValue()) {
            iv.setImageResource(R.drawable.img_group_system_proj);
        } else if (groupType == SessionType.GROUP_SYSTEM_ORG.getValue()) {
            iv.setImageResource(R.drawable.img_group_system_org);
        } else if (groupType == SessionType.MY_GROUP.getValue()) {
            iv.setImageResource(R.drawable.default_grouphead);
        } else if (groupType == SessionType.MY_DISCUSS.getValue()) {
            iv.setImageResource(R.drawable.bg_discuss_logo);
        } else if (groupType == SessionType.PUBLIC_NUM.getValue()) {
            iv.setImageResource(R.drawable.bg_session_public_num);
        } else if (groupType == SessionType.LATEST_CONTACTS.getValue()) {
            iv.setImageResource(R.drawable.recentcontant);
        } else if (groupType == SessionType.DEPARTMENT.getValue()) {
            iv.setImageResource(R.drawable.default_grouphead);
        } else {
            // Any other type, such as an ordinary group or SessionType.DISCUSS, fetches its avatar
            // by group id.
            Context context = iv.getContext();
            String url = String.format("http://ims.example/SunInterface/getGroupHeadPic.do?imei=%s&miniImg=%s&groupId=%s&version=1.10.2.10.0",
                    DeviceUtils.getImei(context), "1", groupId);
            Drawable defaultDrawable;

            // A DISCUSS session shows the discussion logo as its placeholder; every other remote
            // group shows the default group head.
            if (groupType == SessionType.DISCUSS.getValue()) {
                defaultDrawable = context.getResources().getDrawable(R.drawable.bg_discuss_logo);
            } else {
                defaultDrawable = context.getResources().getDrawable(R.drawable.default_grouphead);
            }

            getBitmap(iv, url, defaultDrawable, isReload, groupId);
        }
    }

    /**
     * 得到头像路径
     *
     * @param bitmapName 头像名字
     * @return 文件
     */
    public static File getHeadIconPath(String bitmapName) {
        // Only builds the path; whether the file exists is checked by the caller, as clickHeadIcon
        // does.
        return new File(CacheTool.getImageSavePath(), bitmapName);
    }

    /**
     * 查看大图
     *
     * @param context
     * @param bitmapName 头像名字
     */
    public static void clickHeadIcon(Context context, String bitmapName) {
        File file = getHeadIconPath(bitmapName);

        // Opens the viewer only when the name resolves to an existing regular file; otherwise a
        // short toast says the avatar is still loading.
        if (file != null && file.isFile() && file.exists()) {
            Intent intent = new Intent(context, ViewLargeImageActivity.class);
            ArrayList<String> iconPathList = new ArrayList<String>();
            iconPathList.add(file.getPath());
            // The viewer receives a one-element path list under "extra_image_path".
            intent.putExtra("extra_image_path", iconPathList);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.headIcon_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取图片的资源
     *
     * @param iv            要显示的view
     * @param url           请求数据的url
     * @param defaultDrawable 默认的位图对象
     * @param isReload      是否重新从网络下载最新的图片
     * @param bitmapName    图片的名字
     */
    private static void getBitmap(ImageView iv, String url, Drawable defaultDrawable, boolean isReload, String bitmapName) {
        if (iv != null) {
            Context context = iv.getContext();
            BitmapDisplayConfig bdc = new BitmapDisplayConfig();
            // RGB_565 uses two bytes per pixel instead of four and drops alpha, so transparent
            // areas of an avatar are not kept.
            bdc.setBitmapConfig(Bitmap.Config.RGB_565);
            // The same drawable serves as the loading and the failure image, so the placeholder
            // stays visible if the download fails.
            bdc.setLoadFailedDrawable(defaultDrawable);
            bdc.setLoadingDrawable(defaultDrawable);
            BitmapUtil.getInstance(context).getBitmapFromUrl(iv, url, bdc, isReload, bitmapName);
        }
    }


    /**
     * 上传个人头像
     *
     * @param context      上下文
     * @param picturePaths 图像地址
     * @param callBack     上传结果回调
     */
    public static void uploadPersonalHeadIcon(Context context, String picturePaths,CallBack<String> callBack) {
        // A null or empty path sends nothing, and the callback is never invoked.
        if (!TextUtils.isEmpty(picturePaths)) {
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "multipart/form-data;boundary=******");
            params.addHeader("Charsert", "UTF-8");
            params.addHeader("Accept", "*/*");
            params.addHeader("Accept-Charset", "*/*");
            // Each upload gets a fresh UUID in the guid header and carries the stored membership
            // number as the username.
            params.addHeader("guid", StringUtils.getUUID());
            params.addHeader("username", SPAgreement.getInstance(context).getMembershipNum());

            // File name and photo type are sent as headers, separate from the multipart body part
            // named "file".
            params.addHeader("filename", FileUtils.getFileName(picturePaths));
            params.addHeader("filetype", BitmapUtil.getPhotoType(picturePaths));
            params.addBodyParameter("file", new File(picturePaths));

            new CustomHttpUtils<String>(context).httpPost("http://ims.example/SunInterface/uploadPersonHeadImgAction.do", params, REQUEST_UPLOAD_HEADER,callBack);
        }
    }


    /**
     * Resolves to the same directory as getHeadIconPath, with no existence check.
     */
    public static File getLocalFile(String name){
        return new File(CacheTool.getImageSavePath(),name);
    }
}
