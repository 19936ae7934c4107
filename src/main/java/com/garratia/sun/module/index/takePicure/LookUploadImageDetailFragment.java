/*
 * Shows one uploaded photo full-screen in a zoomable view, loading it from a local cached copy
 * when one exists and otherwise from its URL. The photo's record comes in as a serializable
 * argument set by newInstance. onCreate builds the loader and its display settings, onCreateView
 * wires the view and its gestures, and onActivityCreated starts the load. When loading finishes,
 * the callback scales the bitmap to fit above three caption views, writes the scaled copy to the
 * image cache directory and fills the captions with time, address and description. A long press
 * opens a bottom popup that can download the original into the download directory.
 */
package com.garratia.sun.module.index.takePicure;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.util.FileUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garratia.sun.R;
import com.garratia.util.CacheTool;

import java.io.File;
import java.io.FileOutputStream;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.bitmap.BitmapUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * onCreate reads the image record from the arguments bundle under the key "url", and newInstance
 * is what puts it there, so instances are meant to be built through newInstance.
 */
public class LookUploadImageDetailFragment extends Fragment {
    private ImageFile mImageUrl;
    private PhotoView mPhotoView;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mBitmapDisplayConfig;
    /**
     * Local cached copy, named after the URL's last path segment; stays null when the URL is
     * empty, and then the load callback writes no file.
     */
    private File mBitmapFile;
    private TextView big_text_time,big_text_gps,big_text_tip;

    /**
     * Keeping the record in the arguments bundle lets it survive the fragment being re-created by
     * the framework.
     */
    public static LookUploadImageDetailFragment newInstance(ImageFile imageUrl) {
        final LookUploadImageDetailFragment f = new LookUploadImageDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves the record null when no arguments were set.
        mImageUrl = getArguments() != null ? (ImageFile) getArguments()
                .getSerializable("url") : null;


        // Failed loads show the missing-picture drawable; RGB_565 stores two bytes per pixel
        // instead of four, halving memory for large photos.
        mBitmapDisplayConfig = new BitmapDisplayConfig();
        mBitmapDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(
                R.drawable.item_pic_no_exist_flag));
        mBitmapDisplayConfig.setLoadingDrawable(BitmapUtil.getInstance(getActivity()).getLoadingDrawable());
        mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);


        // The disk cache uses the same image directory that onActivityCreated checks for a local
        // copy; the read timeout is 5 * 60 * 1000 = 300000 ms, five minutes.
        mBitmapUtils = new BitmapUtils(getActivity(),
                CacheTool.getImageSavePath());
        mBitmapUtils.configDiskCacheEnabled(true);
        mBitmapUtils.configMemoryCacheEnabled(true);
        mBitmapUtils.configDefaultReadTimeout(5 * 60 * 1000);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mPhotoView = (PhotoView) v.findViewById(R.id.image);

        // Returning true consumes the long press, so it is not handled further as an ordinary
        // click.
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                saveLocalPath(v);

                return true;
            }
        });

        // A tap on the photo finishes the whole hosting activity, not just this page.
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        big_text_time = (TextView) v.findViewById(R.id.picture_big_text_time);
        big_text_gps = (TextView) v.findViewById(R.id.picture_big_text_gps);
        big_text_tip = (TextView) v.findViewById(R.id.picture_big_text_tip);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the bitmap shown by the photo view when the fragment leaves its activity;
        // relies on onCreateView having set mPhotoView.
        BitmapUtil.getInstance(mPhotoView.getContext()).recycleImageDrawable(mPhotoView);

    }

    /**
     * Builds a two-button sheet, "保存" (save) and "取消" (cancel), and shows it at the bottom of the
     * window that holds v.
     */
    public void saveLocalPath(View v){
        final View view = getActivity().getLayoutInflater().inflate(
                R.layout.two_textview_layout, null);
        view.setBackgroundResource(R.drawable.stroke_white_solid_background);
        final PopupWindow window = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the sheet slides down from 80% of its own
        // height above its resting place over 300 ms, slowing as it arrives.
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(1,
                0.0F, 1, 0.0F, 1, -0.8F, 1, 0.0F);
        localTranslateAnimation
                .setInterpolator(new DecelerateInterpolator());
        localTranslateAnimation.setDuration(300);
        window.getContentView().setAnimation(localTranslateAnimation);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        final TextView save = (TextView) view.findViewById(R.id.one);
        save.setText("保存");
        save.setGravity(Gravity.CENTER);
        save.setOnClickListener(new View.OnClickListener() {
            // One HttpUtils is created per popup together with this listener.
            HttpUtils httpUtils = new HttpUtils();
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                // The name is taken from the URL's last "/" onward, slash included; e.g.
                // ".../a/b.jpg" gives "/b.jpg", which is appended to the download directory.
                String photoName = mImageUrl.getUrl().substring(mImageUrl.getUrl().lastIndexOf("/"));

                final String path = CacheTool.getDownloadFilePath() + photoName;
                // A file already at that path counts as saved: the toast reports its path and no
                // download starts.
                if (FileUtils.fileExist(path)){
                    Toast.makeText(getActivity(), "图片已经保存在"+path, Toast.LENGTH_SHORT).show();
                    return;
                }

                httpUtils.download(mImageUrl.getUrl(), path,
                        new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // The download finishes asynchronously, so the toast is skipped
                                // when the fragment is no longer attached or not visible.
                                if (!isVisible()||!isAdded()) return;
                                Toast.makeText(getActivity(),
                                        "图片保存在" + path,
                                        Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Only attachment is checked here, so a failure while the page is
                                // hidden but attached still shows "图片保存失败" (save failed).
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(),
                                        "图片保存失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.two);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Prefers the copy in the image save directory named after the text after the last
        // File.separator; e.g. ".../photos/123.jpg" looks for "123.jpg" there. That same file is
        // where the load callback writes the scaled bitmap when it is absent.
        String url = mImageUrl.getUrl();
        if (!TextUtils.isEmpty(url)) {

            mBitmapFile = new File(CacheTool.getImageSavePath(), url.substring(url.lastIndexOf(File.separator) + 1));
            if (mBitmapFile != null && mBitmapFile.isFile() && mBitmapFile.exists()) {
                mBitmapUtils.display(mPhotoView, mBitmapFile.getPath(), mBitmapDisplayConfig, new CustomBitmapLoadCallBack());
            } else {
                mBitmapUtils.display(mPhotoView, mImageUrl.getUrl(), mBitmapDisplayConfig, new CustomBitmapLoadCallBack());
            }
        } else {
            // With an empty URL no cache file is assigned, so nothing is written back after
            // loading.
            mBitmapUtils.display(mPhotoView, mImageUrl.getUrl(), mBitmapDisplayConfig, new CustomBitmapLoadCallBack());
        }

    }

    /**
     * Fits the loaded bitmap to the area left above the three captions, caches the fitted copy and
     * fills the captions; a failed load does nothing beyond the failed drawable set in onCreate.
     */
    public class CustomBitmapLoadCallBack extends BitmapLoadCallBack<PhotoView> {
        @Override
        public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

            try {
                Bitmap Subsample = null;
                if (container != null && bitmap != null) {
                    /**
                     * 缩放bitmap 显示
                     */
                    int screenWid = DeviceUtils.getDeviceWid(getActivity());
                    // Available height is the screen height minus the measured heights of the
                    // three caption views.
                    int screenHei = DeviceUtils.getDeviceHei(getActivity()) - big_text_gps.getMeasuredHeight() - big_text_time.getMeasuredHeight() - big_text_tip.getMeasuredHeight();
                    int bitmapWid = bitmap.getWidth();
                    int bitmapHei = bitmap.getHeight();
                    // An exact match is shown as is; otherwise both sides scale by the smaller
                    // ratio so the whole image fits with its aspect kept. E.g. an area of 1080 by
                    // 1600 and a bitmap of 2160 by 2400 give ratios 0.5 and 0.667, scale 0.5,
                    // result 1080 by 1200. Smaller bitmaps are enlarged the same way.
                    if (bitmapWid == screenWid && bitmapHei == screenHei) {
                        Subsample = bitmap;
                        container.setImageBitmap(bitmap);
                    } else {
                        Matrix matrix = new Matrix();
                        float scale = Math.min(screenWid * 1.0f / bitmapWid, screenHei * 1.0f / bitmapHei);
                        matrix.setScale(scale, scale);
                        Subsample = Bitmap.createBitmap(bitmap, 0, 0, bitmapWid, bitmapHei, matrix, true);
                        container.setImageBitmap(Subsample);
                    }
                }
                // Writes only when the cache file is missing, so a bitmap loaded from that file is
                // not written again; the file holds the scaled copy as JPEG at quality 100, not
                // the original.
                if (Subsample != null && (mBitmapFile != null && !mBitmapFile.exists())) {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mBitmapFile);
                        Subsample.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // An exception from close is caught by the outer try, which then skips the
                        // caption updates below.
                        if (fos != null) fos.close();
                    }
                }
                // Each caption falls back to its prefix plus "暂无提示" (no information) when its
                // field is null or empty.
                big_text_time.setVisibility(View.VISIBLE);
                big_text_gps.setVisibility(View.VISIBLE);
                big_text_tip.setVisibility(View.VISIBLE);

                String textPrefixTime="拍摄时间:";
                if (mImageUrl.getPhotoTime()!=null&&!TextUtils.isEmpty(mImageUrl.getPhotoTime())){
                    try {
                        big_text_time.setText(textPrefixTime + mImageUrl.getPhotoTime());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    big_text_time.setText(textPrefixTime + "暂无提示");
                }
                String textPrefixAddr = "拍摄地址:";
                if (mImageUrl.getPhotoAddress()!=null&&!TextUtils.isEmpty(mImageUrl.getPhotoAddress())){
                    try {
                        big_text_gps.setText(textPrefixAddr + mImageUrl.getPhotoAddress());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    big_text_gps.setText(textPrefixAddr + "暂无提示");
                }
                String textPrefixDes = "拍摄描述:";
                if (mImageUrl.getName()!=null&&!TextUtils.isEmpty(mImageUrl.getName())){
                    try {
                        big_text_tip.setText(textPrefixDes +mImageUrl.getName());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    big_text_tip.setText(textPrefixDes + "暂无提示");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {
        }
    }
}
