/*
 * Feeds the home page's advertisement gallery, showing one image per IndexGalleryBean loaded from
 * its image path through xUtils BitmapUtils with disk and memory caching. The constructor sets one
 * size for every cell and makes a bundled banner drawable both the loading and the failure
 * placeholder.
 */
package com.garratia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.garratia.sun.R;

import java.util.List;

import jsondata.indexgallery.IndexGalleryBean;

import reconstruction.utils.DeviceUtils;

/**
 * IndexGalleryAdapter 主页上方广告画廊适配器
 */
public class IndexGalleryAdapter extends BaseAdapter {
    private LayoutInflater mlayoutInflater;
    /**
     * Cell width in pixels, used exactly as the caller passes it.
     */
    private int mBitmapWid;
    private int mBitmapHei;
    private List<IndexGalleryBean> adlist;
    private BitmapUtils mBitmapUtils;

    public IndexGalleryAdapter(Context context, Gallery gallery,
                               List<IndexGalleryBean> adlist, int bitmapWid) {
        this.mlayoutInflater = LayoutInflater.from(context);
        this.adlist = adlist;
        this.mBitmapWid = bitmapWid;
        mBitmapUtils = new BitmapUtils(context);

        mBitmapUtils.configDiskCacheEnabled(true);
        mBitmapUtils.configMemoryCacheEnabled(true);

        Drawable drawable = context.getResources().getDrawable(
                R.drawable.index_lg2);
        // Height keeps the placeholder's aspect ratio scaled to the full device width; a 720x300
        // drawable on a 1080-pixel-wide screen gives 300 * 1080 / 720 = 450, and multiplying
        // before dividing avoids losing the ratio to integer truncation.
        mBitmapHei = drawable.getIntrinsicHeight()
                * DeviceUtils.getDeviceWid(context) / drawable.getIntrinsicWidth();
        mBitmapUtils.configDefaultLoadingImage(drawable);
        mBitmapUtils.configDefaultLoadFailedImage(drawable);
        // RGB_565 stores two bytes per pixel with no alpha channel, half the memory of ARGB_8888.
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return adlist.size();
    }

    @Override
    public Object getItem(int position) {
        return adlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;
        IndexGalleryBean bean = adlist.get(position);
        if (convertView == null) {
            view = (ImageView) mlayoutInflater.inflate(
                    R.layout.index_gallery_layout, parent, false);
            // Size is set only when a view is first inflated; recycled views already carry it.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = mBitmapWid;
            params.height = mBitmapHei;
            view.setLayoutParams(params);
        } else {
            view = (ImageView) convertView;
        }
        // BitmapUtils loads the image asynchronously and shows the placeholder until it arrives or
        // fails.
        mBitmapUtils.display(view, bean.getImg_path());
        return view;
    }
}
