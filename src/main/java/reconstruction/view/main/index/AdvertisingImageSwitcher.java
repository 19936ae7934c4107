/*
 * A banner that rotates through advertisement images, with a translucent bottom strip holding the
 * current title and one radio-button indicator per image. setJsonResult turns a JSON reply's
 * "list" into image/title entries and indicators, sizes the title to the screen width minus the
 * indicator row, and shows entry 0. startTimer runs a daemon timer whose task posts to mHandler;
 * the handler advances the index modulo the list size and calls showPosition on the thread that
 * built this view. showPosition sets the title, loads the image through getBitmapFromUrl (local
 * cache file first, otherwise download, scale to screen width and save as PNG), and moves the
 * checked indicator.
 */
package reconstruction.view.main.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.garratia.sun.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.utils.CacheTool;
import reconstruction.utils.JSONUtils;

/**
 * 这个是广告条，使用了ImageSwitcher，1个TextView,1个LinearLayout
 *
 *
 */
public class AdvertisingImageSwitcher extends FrameLayout implements ViewSwitcher.ViewFactory {

    /**
     * Indicators keyed by entry index; showPosition checks the one at the shown index and unchecks
     * the one at mLastShowIndex, so keys must match mInfoList positions.
     */
    private SparseArray<RadioButton> mButtonArray = new SparseArray<RadioButton>();

    /**
     * Filled by setJsonResult; the handler's modulo and showPosition's lookups both index into
     * this list.
     */
    private List<ImageBean> mInfoList = new ArrayList<ImageBean>();

    private BitmapDisplayConfig mBitmapConfig;

    private BitmapUtils mBitmapUtils;

    private ImageSwitcher mAdvertisingLogoIV;

    private TextView mAdvertisingTitleTV;

    private LinearLayout mBottomLL;

    /**
     * Filled in initView; widthPixels drives both bitmap scaling and the title width.
     */
    private DisplayMetrics mDisplayMetrics;

    private int mCurrentShowIndex = 0;

    /**
     * Set only by the handler before it advances, so showPosition knows which indicator to
     * uncheck.
     */
    private int mLastShowIndex = 0;

    /**
     * 定时器
     */
    private Timer mTimer;

    /**
     * 定时器任务
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer's own thread, so it only posts a message; the view work happens in
            // handleMessage.
            mHandler.sendEmptyMessage(1);
        }

    };

    /**
     * 定时任务的hanlder
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Save the outgoing index before advancing; with 3 entries the shown index goes 0, 1,
            // 2, 0 while this trails one step behind.
            mLastShowIndex = mCurrentShowIndex;
            // 循环切换到下一张
            mCurrentShowIndex = (mCurrentShowIndex + 1) % mInfoList.size();
            showPosition(mCurrentShowIndex);
        }
    };

    public AdvertisingImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdvertisingImageSwitcher(Context context) {
        this(context, null);
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {

        mBitmapConfig = new BitmapDisplayConfig();
        // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha channel.
        mBitmapConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        mBitmapConfig.setAutoRotation(true);

        mBitmapUtils = new BitmapUtils(context);

        mAdvertisingLogoIV = new ImageSwitcher(context);
        // The factory must be set before any setImageDrawable call, since the switcher uses
        // makeView to create its two child ImageViews.
        mAdvertisingLogoIV.setFactory(this);

        mAdvertisingTitleTV = new TextView(context);
        mAdvertisingTitleTV.setGravity(Gravity.CENTER_VERTICAL);
        mAdvertisingTitleTV.setTextColor(Color.WHITE);

        int padding_10 = getResources().getDimensionPixelOffset(R.dimen.sun_10);
        mBottomLL = new LinearLayout(context);
        mBottomLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBottomLL.setPadding(padding_10, 0, padding_10, 0);
        mBottomLL.setOrientation(LinearLayout.HORIZONTAL);
        // Alpha 125 of 255 gives a roughly half-transparent black strip.
        mBottomLL.setBackgroundColor(Color.argb(125, 0, 0, 0));

        // Placeholder image shown until the first advertisement loads.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.index_lg2);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        // Metrics must be filled before getScaleBitmap runs below, because the scale is derived
        // from widthPixels.
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mAdvertisingLogoIV
                .setImageDrawable(new BitmapDrawable(getResources(), getScaleBitmap(bmp)));

        addView(mAdvertisingLogoIV);
        addView(mBottomLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

    }

    /**
     * 根据下载信息列表数据，初始化控件
     *
     * @throws UnsupportedEncodingException
     */
    public void setJsonResult(String jsonResult) throws JSONException,
            UnsupportedEncodingException {
        // Null or empty input returns at once and keeps the current entries and display.
        if(TextUtils.isEmpty(jsonResult)){
            return;
        }

        JSONObject jsonObject = new JSONObject(jsonResult);
        // A missing "code" key throws JSONException; any code other than success returns with
        // state untouched.
        if (jsonObject.getInt("code") != JSONUtils.RESULT_CODE_SUCCESS) {
            // 获取失败
            return;
        }

        JSONArray jsonArray = jsonObject.getJSONArray("list");

        // A new indicator row is built on each call and replaces the old one in mBottomLL further
        // down.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Reset the list and the shown index; indicators in mButtonArray under the same keys are
        // overwritten by append below.
        mInfoList.clear();
        mCurrentShowIndex = 0;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // The title is URL-decoded as UTF-8, so "+" becomes a space and percent escapes become
            // characters.
            mInfoList.add(new ImageBean(object.getString("img_path"),URLDecoder.decode(object.getString("title"), "UTF-8")));
            RadioButton rb = new RadioButton(getContext());
            rb.setButtonDrawable(R.drawable.radiobutton_background);
            rb.setBackgroundColor(Color.TRANSPARENT);

            linearLayout.addView(rb);
            mButtonArray.append(i, rb);
        }

         if (mInfoList.size() != 0) {
             // The row is not laid out yet, so it is measured by hand to learn its natural width.
             measureView(linearLayout);

             // Title gets the rest of the screen width; for a 1080 px screen and a 150 px
             // indicator row it is 930 px wide.
             mAdvertisingTitleTV.setLayoutParams(new ViewGroup.LayoutParams(
                     mDisplayMetrics.widthPixels - linearLayout.getMeasuredWidth(),
                     LayoutParams.MATCH_PARENT));
             mBottomLL.removeAllViews();
             mBottomLL.addView(mAdvertisingTitleTV);
             mBottomLL.addView(linearLayout);

             // Shows entry 0; mLastShowIndex is then unchecked only if it differs from 0.
             showPosition(mCurrentShowIndex);
         }

    }

    /**
     * 显示指定位置广告条上的图片
     *
     * @param postion
     */
    private void showPosition(int postion) {
        // Precondition: postion is a valid index into both mInfoList and mButtonArray.
        ImageBean bean = mInfoList.get(postion);
        mAdvertisingTitleTV.setText(bean.getImageName());
        getBitmapFromUrl(mAdvertisingLogoIV, bean.getImageUrl(), mBitmapConfig);
        mButtonArray.get(postion).setChecked(true);
        // When both indices are equal (first display, 0 and 0) unchecking is skipped so the
        // just-checked button stays checked.
        if (mLastShowIndex != postion) {
            mButtonArray.get(mLastShowIndex).setChecked(false);
        }
    }

    @Override
    public View makeView() {
        // Called by the ImageSwitcher for each of its two child views.
        return new ImageView(getContext());
    }

    /**
     * 将从网络上获取的图片，按屏幕宽度缩放后显示到指定的位置上，并缓存到本地文件
     *
     * @param is     显示的容器
     * @param url    图片路径
     * @param config 显示配置
     */
    public void getBitmapFromUrl(ImageSwitcher is, String url, BitmapDisplayConfig config) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http://")) {
            return;
        }
        String imageName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(imageName)) {
            return;
        } else if (imageName.contains(".")) {
            // Cut at the first dot, so "banner.png" becomes "banner" and "a.b.png" becomes "a".
            imageName = imageName.substring(0, imageName.indexOf("."));
        }

        // The cache lookup depends only on that extension-less name, not on the host or path.
        final File file = new File(CacheTool.getImageSavePath(), imageName);
        if (!file.exists()) {
            mBitmapUtils.display(is, url, config, new BitmapLoadCallBack<ImageSwitcher>() {
                @Override
                public void onLoadCompleted(ImageSwitcher imageSwitcher,
                                            String url, Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    // Scaled before display and saving, so the cached file is already screen width
                    // and the cached branch below decodes it without rescaling.
                    bitmap = getScaleBitmap(bitmap);
                    imageSwitcher
                            .setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // PNG is lossless; the quality value 100 does not affect it.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onLoadFailed(ImageSwitcher imageSwitcher, String url,
                                         Drawable drawable) {
                    // On download failure the URL is shown as a toast and the previous image
                    // stays.
                    Toast.makeText(getContext(), url, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Cached files are decoded as stored, already scaled when they were saved.
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            is.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }

    }

    /**
     * 对子视图进行测量
     *
     * @param child 子视图
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // The indicator row has no layout params before it is added, so defaults are used
            // here.
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED, so a MATCH_PARENT or WRAP_CONTENT width lets the view
        // report its natural width; a fixed width becomes EXACTLY.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; MATCH_PARENT or WRAP_CONTENT heights are
        // left unspecified.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 对传递进来的图片进行缩放，按照屏幕的宽度进行缩放
     *
     * @param bitmap
     * @return
     */
    private Bitmap getScaleBitmap(Bitmap bitmap) {
        // Uniform scale to screen width keeps the aspect ratio; a 540x200 bitmap on a 1080 px
        // screen uses 2.0 and becomes 1080x400.
        float scale = mDisplayMetrics.widthPixels * 1.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Filter true smooths the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 开始定时任务
     */
    public void startTimer() {
        // With zero or one entry no timer runs, so the handler never takes a modulo over an empty
        // list.
        if (mInfoList.size() > 1) {
            // Cancel any previous timer first so only one rotation runs at a time.
            cancelTimer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            };
            // A daemon timer does not keep the process alive on its own.
            mTimer = new Timer(true);
            // First switch after 1000 ms, then every 1200 ms.
            mTimer.schedule(mTimerTask, 1000, 1200);
        }

    }

    /**
     * 取消定时任务
     */
    public void cancelTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be reused, which is why startTimer creates a new Timer and
            // TimerTask.
            mTimer.cancel();
        }
    }

    /**
     * 广告条索引实体
     *
     * 包含图片，和标题
     *
     */
    private class ImageBean {
        /**
         * 图片下载路径
         */
        private String imageUrl;
        /**
         * 图片名称
         */
        private String imageName;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageName() {
            return imageName;
        }

        /**
         * Holds one entry's image URL and its already-decoded title.
         */
        public ImageBean(String imageUrl, String imageName) {
            super();
            this.imageUrl = imageUrl;
            this.imageName = imageName;
        }
    }

}
