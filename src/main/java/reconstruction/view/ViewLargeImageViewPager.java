/*
 * A swipeable pager that shows one zoomable PhotoView per image path, with a progress bar until
 * that image loads. The inner ImageAdapter is created on the first setPaths call; later calls swap
 * its path list and notify, and because getItemPosition always answers POSITION_NONE, every page
 * is rebuilt. Each page is inflated in instantiateItem, loaded through the adapter's own xUtils
 * BitmapUtils, and added to this pager directly.
 */
package reconstruction.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;

import java.util.ArrayList;

import reconstruction.utils.CacheTool;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.view.base.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看大图Viewpager控件
 */
public class ViewLargeImageViewPager extends HackyViewPager {
    private ImageAdapter mImageAdapter;

    public ViewLargeImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLargeImageViewPager(Context context) {
        super(context);
    }

    /**
     * 设置图片路径数组
     * @param paths
     */
    public void setPaths(String[] paths){
        ArrayList<String> list = new ArrayList<String>();
        if(paths != null){
            // Null entries are copied as they are, and a null array gives an empty list.
            for(String str : paths){
                list.add(str);
            }
        }
        setPaths(list);
    }

    /**
     * 设置图片路径列表
     * @param list
     */
    public void setPaths(ArrayList<String> list){
        // The first call creates the adapter, so getItem answers null until then.
        if(mImageAdapter == null) {
            mImageAdapter = new ImageAdapter(list);
            setAdapter(mImageAdapter);
        }else{
            mImageAdapter.setPathList(list);
            mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取图片路径
     * @param position
     * @return
     */
    public String getItem(int position){
        return mImageAdapter == null ? null : mImageAdapter.getItem(position);
    }

    private class ImageAdapter extends PagerAdapter {
        private SparseArray<View> mSparseArray = null;

        private ArrayList<String> mPathList;
        private LayoutInflater mLayoutInflater;
        private BitmapUtils mBitmapUtils;
        private BitmapDisplayConfig mBitmapDisplayConfig;
        private DBOperator mDbOperator;

        public ImageAdapter(ArrayList<String> list){
            mPathList = list;
            mLayoutInflater = LayoutInflater.from(getContext());
            // Images use a load-failed drawable, the loading drawable from BitmapUtil, and
            // RGB_565, which takes 2 bytes per pixel instead of 4 and has no alpha.
            mBitmapDisplayConfig = new BitmapDisplayConfig();

            Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon);
            mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
            mBitmapDisplayConfig.setLoadingDrawable(BitmapUtil.getInstance(getContext()).getLoadingDrawable());
            mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

            // A separate BitmapUtils with the image save path as its disk cache and a memory cache
            // size of 1024 * 1024 * 2 = 2,097,152 bytes.
            mBitmapUtils = new BitmapUtils(getContext(), CacheTool.getImageSavePath(), 1024 * 1024 * 2);

            mDbOperator = new DBOperator(getContext());

            initView();
        }

        @Override
        public int getItemPosition(Object object) {
            // Answering POSITION_NONE for every page makes the ViewPager destroy and
            // re-instantiate all pages after notifyDataSetChanged, so a replaced path list shows
            // at once.
            return POSITION_NONE;
        }

        /**
         * This inflates one page per path and records it in mSparseArray by position. Pages are
         * added to the pager only through instantiateItem.
         */
        private void initView() {
            mSparseArray = new SparseArray<View>(getCount());
            for (int i = 0; i < getCount(); i++) {
                getItemView(i);
            }
        }

        private View getItemView(int position) {
            ViewHolder holder = new ViewHolder();
            View view = mLayoutInflater.inflate(R.layout.checkbig_viewpager_layout, null);
            holder.mPhotoView = (PhotoView) view.findViewById(R.id.checbig_viewpager_photoView);
            holder.mProgressBar = (ProgressBar)view.findViewById(R.id.checbig_viewpager_progressBar);
            // Each call inflates a new page and overwrites the entry stored for that position.
            mSparseArray.put(position, view);
            view.setTag(holder);
            return view;
        }

        @Override
        public int getCount() {
            return mPathList == null ? 0 : mPathList.size();
        }

        public void setPathList(ArrayList<String> mPathList) {
            this.mPathList = mPathList;
            // Re-inflates the stored pages for the new list size; the pager itself refreshes only
            // when notifyDataSetChanged is called, as setPaths does.
            initView();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is the
            // match.
            return arg0 == arg1;
        }

        public String getItem(int position){
            // Positions out of range, such as -1 or the list size, return null instead of
            // throwing.
            return (position >= 0 && position < ListUtils.getCount(mPathList) && mPathList != null) ? mPathList.get(position) : null;
        }

        /**
         * Removes the page that instantiateItem added; the key object is the page view itself.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = getItemView(position);
            ViewHolder holder = (ViewHolder)view.getTag();
            // getCount is 0 for a null list, so the pager only asks for positions inside
            // mPathList.
            String path = mPathList.get(position);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            // Both callbacks reach the holder through the PhotoView's parent tag, so the PhotoView
            // must be a direct child of the inflated page root. On success the bitmap is shown, on
            // failure the load-failed drawable, and in both cases the progress bar is hidden.
            mBitmapUtils.display(holder.mPhotoView, path, mBitmapDisplayConfig, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    ((PhotoView)view).setImageBitmap(bitmap);
                    ViewHolder holder = (ViewHolder) ((View)view.getParent()).getTag();
                    holder.mPhotoView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(View view, String s, Drawable drawable) {
                    ((PhotoView)view).setImageDrawable(drawable);
                    ViewHolder holder = (ViewHolder) ((View)view.getParent()).getTag();
                    holder.mPhotoView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.GONE);
                }
            });
            // This pager is the container, so the page is added to it directly and returned as the
            // key object.
            addView(view);
            return view;
        }

        private class ViewHolder{
            PhotoView mPhotoView;
            ProgressBar mProgressBar;
        }
    }
}
