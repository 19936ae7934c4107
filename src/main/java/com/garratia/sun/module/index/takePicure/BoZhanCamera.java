/*
 * Runs a portrait photo-capture screen that keeps the photos taken during the visit and lets the
 * user keep or discard them. The default camera is opened in onResume and released in onPause, and
 * each time a CameraPreview surface is rebuilt inside the preview frame. A shutter press runs
 * autofocus, then takePicture, and mPicture decodes, rotates and saves the JPEG, records its path
 * in picPath and gives that path to the location listener. The ImageList grid shows the same
 * picPath list. The preventMultipleClicks flag is shared by the shutter handler and the picture
 * callback and keeps only one capture running at a time.
 */
package com.garratia.sun.module.index.takePicure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.garratia.sun.R;
import com.garratia.sun.custom.inter.LocationListener;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;
import com.garratia.util.ToastManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.bitmap.BitmapUtil;

public class BoZhanCamera extends Activity{

    private FrameLayout view;
    private Camera mCamera;
    private ImageView flash_light;
    /**
     * Set in onResume to whether the camera reports any flash mode; when false, the flash button
     * only shows a toast and forces the off icon.
     */
    private boolean enableFlash;
    /**
     * The grid adapter reads this list. Cancel or back deletes the listed files and then clears
     * it; confirm clears it but leaves the files on disk.
     */
    private ArrayList<String> picPath = new ArrayList<String>(); // 已拍摄图片的路径
    /**
     * Each press advances the value modulo 3, and setFlashParams reads it to pick the camera flash
     * mode.
     */
    private int flash_state = 0; // 0:关闭      1:打开      2：自动
    private ImageList adapter;
    private LocationClient mLocationClient = null;
    private LocationListener mLocationListener;
    /**
     * Set true when a capture starts. It is cleared when focus fails, when the click handler
     * throws, when decoding fails, and at the end of mPicture, so another press is accepted only
     * after one of these.
     */
    private boolean preventMultipleClicks = false; //防止连续拍照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bozhan_camera_layout);
        // With no camera feature, none of the views or listeners below are bound, so view,
        // flash_light and adapter stay null.
        boolean hasCamera = checkCameraHardware(BoZhanCamera.this);
        if(hasCamera){
            view = (FrameLayout) findViewById(R.id.camera_preview);
            ImageView take = (ImageView) findViewById(R.id.take);
            take.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(! preventMultipleClicks){
                            preventMultipleClicks = true;
                            // The result is unused. When mCamera is null this throws a
                            // NullPointerException, which the RuntimeException handler below
                            // catches and which clears the flag again.
                            mCamera.getParameters().getSupportedFocusModes(); // 是否支持聚焦
                            // The picture is taken only after focus succeeds. A failed focus just
                            // clears the flag so the user can press again.
                            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    if(success){
                                        try{
                                            camera.takePicture(mShutter, null, mPicture);
                                        }catch(RuntimeException e){
                                            // takePicture throws a RuntimeException when the
                                            // camera is not in a state to capture; the screen then
                                            // closes instead of retrying.
                                            Toast.makeText(BoZhanCamera.this, "拍照失败，关闭相机", Toast.LENGTH_SHORT).show();
                                            BoZhanCamera.this.finish();
                                        }
                                    }else{
                                        preventMultipleClicks = false;
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(BoZhanCamera.this, "正在聚焦拍照，请不要点击太快！", Toast.LENGTH_SHORT).show();
                        }
                    }catch(RuntimeException e){
                        e.printStackTrace();
                        preventMultipleClicks = false;
                    }
                }
            });

            ImageView cancel = (ImageView) findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel deletes every captured file from disk before it empties the list.
                    FileUtils.deleteListFile(picPath);
                    picPath.clear();
                    adapter.notifyDataSetChanged();
                    BoZhanCamera.this.finish();
                }
            });

            ImageView sure = (ImageView) findViewById(R.id.sure);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm opens the gallery and keeps the saved files; only the in-memory list
                    // is cleared.
                    Intent intent = new Intent(BoZhanCamera.this, ConstructionSiteGalleryActivity.class);
                    startActivity(intent);
                    picPath.clear();
                    adapter.notifyDataSetChanged();
                    BoZhanCamera.this.finish();
                }
            });

            GridView grid = (GridView) findViewById(R.id.grid);
            adapter = new ImageList();
            grid.setAdapter(adapter);

            flash_light = (ImageView)findViewById(R.id.flash_light);
            // The client is created and configured here but started only from mPicture, after each
            // photo has been saved.
            mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
            mLocationListener = new LocationListener(getApplicationContext(), mLocationClient);
            mLocationClient.registerLocationListener(mLocationListener);    //注册监听函数
            initLocation();
        }
    }

    /**
     * Must run after mLocationClient has been constructed; it sets every option in one
     * LocationClientOption and applies it with setLocOption.
     */
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span=1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(true);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume because onPause releases it, so the preview and the
        // flash listener are rebuilt here each time.
        mCamera = getCameraInstance();
        if(mCamera == null){
            openCameraFailure();
        } else {
            try{
                // 检测是否有闪光灯 并提供相应操作
                List<String> flash = mCamera.getParameters().getSupportedFlashModes();
                if(flash != null && flash.size() > 0){
                    enableFlash = true;
                }else{
                    enableFlash = false;
                }
                // A new preview surface is added on each resume; onPause removes all children of
                // the frame, so only one preview exists at a time.
                CameraPreview preView = new CameraPreview(BoZhanCamera.this, mCamera);
                view.addView(preView);
                flash_light.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enableFlash) {
                            // Cycles off → on → auto → off. For example, state 2 becomes 3, and 3
                            // % 3 gives 0 (off).
                            flash_state++;
                            flash_state = flash_state % 3;
                            switch (flash_state) {
                                case 0:
                                    flash_light.setImageResource(R.drawable.flashing_off);
                                    break;
                                case 1:
                                    flash_light.setImageResource(R.drawable.flashing_on);
                                    break;
                                case 2:
                                    flash_light.setImageResource(R.drawable.flashing_auto);
                                    break;
                            }
                            // Re-applies the whole parameter set with the new flash_state; it must
                            // come after flash_state is updated.
                            preView.setFlashParams();
                        } else {
                            Toast.makeText(BoZhanCamera.this, "闪光灯不可用", Toast.LENGTH_SHORT).show();
                            flash_state = 0;
                            flash_light.setImageResource(R.drawable.flashing_off);
                        }
                    }
                });
            }catch(Exception e1){
                // Any failure while querying parameters or building the preview releases the
                // camera before the screen closes, so the device is not left holding it.
                releaseCamera();
                openCameraFailure();
            }
        }
    }

    private void openCameraFailure() {
        ToastManager.showShort(BoZhanCamera.this, R.string.open_camera_failure);
        BoZhanCamera.this.finish();
    }

    /**
     * An empty callback, passed to takePicture together with mPicture.
     */
    private Camera.ShutterCallback mShutter = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }

    };


    /**
     * Called with the JPEG bytes after takePicture. It saves one photo, records it, and restarts
     * the preview that the capture stopped.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File mCameraSaveFile = CacheTool.getCameraPictureSavePath();
            String TAG = "ERROR";
            try {
                Matrix matrix = new Matrix();
                // A 90° rotation matches the preview's setDisplayOrientation(90), so the saved
                // image is portrait, like what the user saw.
                matrix.postRotate(90);
                // 将 byte[] 解码为bitmap
                Bitmap mBitmap = BitmapUtil.getDecodeByteArrayWithWidthHeight(data, 400, 800);
                // On a decode failure nothing is written. The preview is restarted because capture
                // stops it, and the flag is cleared so the shutter works again.
                if(mBitmap == null){
                    ToastManager.showShort(BoZhanCamera.this, "解析图片异常");
                    try {
                        camera.startPreview();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    preventMultipleClicks = false;
                    return;
                }
                // Creates a rotated copy whose width and height are swapped, e.g. a 800×400 decode
                // becomes 400×800.
                Bitmap rotaBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
                FileOutputStream fos = new FileOutputStream(mCameraSaveFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                try {
                    rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    // The stream is closed in finally, so the file handle is released even if
                    // compress or flush throws.
                    bos.close();
                }

                // Both bitmaps are recycled once the file is written, because nothing else holds
                // them.
                BitmapUtil.recycle(rotaBitmap);
                BitmapUtil.recycle(mBitmap);
                if(picPath != null){
                    picPath.add(mCameraSaveFile.getPath());
                }
                // The saved file's absolute path is given to the listener before the client is
                // started, so the location result can be linked to this photo.
                if(mLocationListener != null && mLocationClient != null){
                    mLocationListener.setFile(mCameraSaveFile.getAbsolutePath());
                    mLocationClient.start();
                }else{
                    Toast.makeText(BoZhanCamera.this, "定位失败", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                // File errors are only logged; execution still reaches the preview restart and the
                // flag reset below, so the screen stays usable.
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
            // The preview must be restarted after each capture. If mCamera has been released and
            // set to null, the camera passed to the callback is stored and used instead.
            if(mCamera != null){
                try {
                    mCamera.startPreview();
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                mCamera = camera;
                mCamera.startPreview();
            }
            // Refreshes the grid so that the new thumbnail, or the unchanged list after an error,
            // is shown.
            adapter.notifyDataSetChanged();
            preventMultipleClicks = false;
        }
    };

    /**
     * A SurfaceView bound to one camera instance; its surface callbacks attach the camera and
     * start the preview whenever the surface is ready.
     */
    public class CameraPreview extends SurfaceView implements
            SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        private Camera mCamera;

        @SuppressLint("NewApi")
        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;

            // Rotates the preview to portrait; mPicture applies the same rotation to the saved
            // image.
            mCamera.setDisplayOrientation(90); //预览画面旋转90度（竖屏显示）

            // Parameters are applied before the surface exists, so the first preview already uses
            // them.
            setFlashParams();

            mHolder = getHolder();
            mHolder.addCallback(this);
            // This surface type is required for camera preview on platforms older than Android 3.0
            // and is ignored on later ones.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        }

        /**
         * Rebuilds picture format, quality, size, focus, flash and white balance from a fresh
         * parameter read, and applies them all in one setParameters call. It runs from the
         * constructor and on each flash toggle.
         */
        public void setFlashParams(){
            Camera.Parameters params = mCamera.getParameters();

            List<Integer> supportFormat = params.getSupportedPictureFormats();// 支持的采样模式（图像模式）
            if(supportFormat.contains(ImageFormat.JPEG)){
                params.setPictureFormat(ImageFormat.JPEG);
            }

            params.setJpegQuality(100); // 设置照片的质量

            List<Camera.Size> supportSize = params.getSupportedPictureSizes(); // 支持的保存图片尺寸
            if(supportSize.size() > 0){
                int width = -1,height = -1;
                try{
                    DisplayMetrics metrics = DeviceUtils.getDisplayMetrics(BoZhanCamera.this);
                    // Scans the supported sizes from last to first and stops at the first that
                    // covers the portrait screen turned sideways. Example: on a 1080×1920 screen a
                    // 1920×1080 size matches, which gives width=1080 and height=1920, and
                    // setPictureSize(1920, 1080) is then set.
                    for(int i=supportSize.size()-1; i>=0; i--){
                        if(supportSize.get(i).width >= metrics.heightPixels && supportSize.get(i).height >= metrics.widthPixels){
                            // Both branches use the matching size.
                            if(i+1 < supportSize.size()){
                                width = supportSize.get(i).height;
                                height = supportSize.get(i).width;
                            } else {
                                width = supportSize.get(i).height;
                                height = supportSize.get(i).width;
                            }
                            break;
                        }
                    }
                    Log.e("set", "height = "+ height + "width = " + width);
                    // With no match, or if reading the display metrics throws, 800×480 is used.
                    if(width == -1 || height == -1){
                        params.setPictureSize(800, 480); // 设置保存照片的尺寸
                    } else {
                        params.setPictureSize(height, width); // 设置保存照片的尺寸
                    }
                }catch(Exception e){
                    params.setPictureSize(800, 480); // 设置保存照片的尺寸
                }
            }

            List<String> focusModes = params.getSupportedFocusModes(); // 是否支持聚焦
            // Auto focus is set only if supported, because the shutter handler relies on autoFocus
            // before every capture.
            if (focusModes != null  && focusModes.size() > 0 && focusModes.contains("auto") ) { // 相机对焦模式  参数值： auto  continuous-video  continuous-picture
                params.setFocusMode("auto");
            }

            List<String> flashModes = params.getSupportedFlashModes();
            if(flashModes != null && flashModes.size() > 0 ){
                // Maps flash_state to a mode; if the device lacks that mode, the camera's current
                // flash mode is left as it is.
                switch(flash_state){
                    case 0:
                        if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)){
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        break;
                    case 1:
                        if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)){
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        break;
                    case 2:
                        if(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)){
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        }
                        break;
                }
            }

            List<String> whiteBalanceModes = params.getSupportedWhiteBalance();
            if (whiteBalanceModes != null  && whiteBalanceModes.size() > 0 && whiteBalanceModes.contains("auto") ){ // 是否支持自动白平衡   参数值     auto  daylight  fluorescent  incandescent  cloudy-daylight  shade
                params.setWhiteBalance(params.WHITE_BALANCE_AUTO);
            }

            // When called from the constructor, an exception here reaches onResume's catch, which
            // releases the camera and closes the screen.
            mCamera.setParameters(params);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                Log.d("Error", "Error setting camera preview: " + e.getMessage());
            }
        }

        /**
         * Camera release is left to onPause, so nothing needs to happen when the surface goes
         * away.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        /**
         * The preview is stopped before the display is re-attached, because the surface may have
         * changed size or format; it is then restarted.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            if (mHolder.getSurface() == null) {
                return;
            }

            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }

            // restart preview on the surface
            try {

                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();

            } catch (Exception e) {
                Log.d("Error",
                        "Error starting camera preview: " + e.getMessage());
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (no repeats) counts; it deletes captured files like cancel,
        // finishes, and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(picPath != null && picPath.size() > 0){
                FileUtils.deleteListFile(picPath);
                picPath.clear();
            }
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over picPath; the list is shared, so changes elsewhere only show after
     * notifyDataSetChanged.
     */
    public class ImageList extends BaseAdapter{
        private LayoutInflater inflater = LayoutInflater.from(BoZhanCamera.this);
        private BitmapUtils mBitmapUtils;
        private BitmapDisplayConfig mBitmapDisplayConfig = new BitmapDisplayConfig();

        public ImageList() {
            mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
            // Thumbnails load through xUtils BitmapUtils at most 100×100 in RGB_565, with its
            // cache under CacheTool's image path.
            mBitmapUtils = new BitmapUtils(BoZhanCamera.this, CacheTool.getImageSavePath());
        }

        @Override
        public int getCount() {
            return picPath.size();
        }

        @Override
        public Object getItem(int position) {
            return picPath.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bozhan_image_adapter_view, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The local path is wrapped with Universal Image Loader's file scheme so that
            // BitmapUtils loads it as a file URI.
            mBitmapUtils.display(holder.image, ImageDownloader.Scheme.FILE.wrap(picPath.get(position)), mBitmapDisplayConfig);
            // The listener is rebound on every getView, so the position it captures always matches
            // the row now shown; deleting removes the file from disk first and then the list
            // entry.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.deleteSingleFile(picPath.get(position));
                    picPath.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
        public class ViewHolder {
            ImageView image;
            ImageView delete;
        }
    }

    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * On failure it shows a toast, finishes and returns null; onResume then also runs
     * openCameraFailure.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // 默认打开系统后置摄像头。
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            Toast.makeText(this, "相机不可用或无相机访问权限", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps, and removing the views drops the old
        // preview before onResume adds a new one.
        releaseCamera();
        if(view != null){
            view.removeAllViews();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Callbacks are cleared and the preview stopped before release; setting the field to
            // null makes repeated calls do nothing and lets mPicture detect the released camera.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }


}
