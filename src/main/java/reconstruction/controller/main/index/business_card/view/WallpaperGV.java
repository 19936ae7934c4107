/*
 * Displays wallpaper choices in a grid and keeps the selected one as an id, a name and a url. The
 * adapter reads this selection state while binding, so a row shows its check mark when its url
 * equals the selected url or its id equals the selected id. Check marks are tagged with wallpaper
 * ids, which lets updateSelectInfo find the old and new marks among the laid-out rows and flip
 * them without rebinding. Item clicks come from each row's own click listener, which forwards to
 * the listener kept by setOnItemClickListener.
 */
package reconstruction.controller.main.index.business_card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.sun.R;

import java.util.List;

import reconstruction.controller.main.index.business_card.model.WallpaperBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;

public class WallpaperGV extends GridView {

    private WallpapersAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener;
    private String mSelectWallpaperId;
    private String mSelectWallpaperName;
    private String mSelectWallpaperUrl;


    public WallpaperGV(Context context) {
        this(context, null);
    }

    public WallpaperGV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperGV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getSelectWallpaperId() {
        return mSelectWallpaperId;
    }

    public String getSelectWallpaperName() {
        return mSelectWallpaperName;
    }

    public void setSelectWallpaperName(String mSelectWallpaperName) {
        this.mSelectWallpaperName = mSelectWallpaperName;
    }

    /**
     * Stored here and not handed to GridView, so only the row listeners set in getView invoke it.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    /**
     * Searches the grid's current child views for the check mark tagged with this id. Rows not
     * laid out are not found, and getView sets their mark when they are next bound. A null or
     * empty id does nothing.
     */
    private void setViewVisibleByUrl(String id, boolean isVisible) {
        if (!TextUtils.isEmpty(id)) {
            View v = findViewWithTag(id);
            if (v != null) {
                v.setVisibility(isVisible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * The old mark is hidden using the stored id before the fields change, so this order matters;
     * for example, moving the selection from a to b hides a's mark, shows b's, then stores b.
     */
    public void updateSelectInfo(String wallpaperId, String wallpaperName, String wallpaperUrl) {
        setViewVisibleByUrl(mSelectWallpaperId, false);
        setViewVisibleByUrl(wallpaperId, true);

        mSelectWallpaperId = wallpaperId;
        mSelectWallpaperUrl = wallpaperUrl;
        mSelectWallpaperName = wallpaperName;
    }

    public String getSelectWallpaperUrl() {
        return mSelectWallpaperUrl;
    }

    /**
     * These setters only store the value; rows reflect it once notifyDataSetChanged rebinds them.
     */
    public void setSelectWallpaperId(String id) {
        this.mSelectWallpaperId = id;
    }

    public void setList(List<WallpaperBean> list) {
        if (mAdapter == null) {
            mAdapter = new WallpapersAdapter(list);
            setAdapter(mAdapter);
        } else {
            mAdapter.setWallpaperBeanList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public List<WallpaperBean> getList() {
        // Returns null until setList has created the adapter.
        return mAdapter == null ? null : mAdapter.getWallpaperBeanList();
    }

    public WallpaperBean getItem(int position) {
        // Returns null before setList; after that, position must lie within the list.
        return mAdapter == null ? null : mAdapter.getItem(position);
    }

    public void setSelectWallpaperUrl(String selectWallpaperUrl) {
        this.mSelectWallpaperUrl = selectWallpaperUrl;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    private class WallpapersAdapter extends BaseAdapter {

        private List<WallpaperBean> mWallpaperBeanList;
        private LayoutInflater mInflater;
        private BitmapUtil mBitmapUtil;

        public WallpapersAdapter(List<WallpaperBean> mWallpaperBeanList) {
            this.mWallpaperBeanList = mWallpaperBeanList;
            mInflater = LayoutInflater.from(getContext());
            mBitmapUtil = BitmapUtil.getInstance(getContext());
        }

        public List<WallpaperBean> getWallpaperBeanList() {
            return mWallpaperBeanList;
        }

        public void setWallpaperBeanList(List<WallpaperBean> mWallpaperBeanList) {
            this.mWallpaperBeanList = mWallpaperBeanList;
        }

        @Override
        public int getCount() {
            return ListUtils.getCount(mWallpaperBeanList);
        }

        @Override
        public WallpaperBean getItem(int position) {
            return mWallpaperBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // ViewUtils.inject fills the holder's annotated fields from the inflated row.
                convertView = mInflater.inflate(R.layout.item_wallpaper_layout, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WallpaperBean wallpaperBean = getItem(position);
            if (wallpaperBean != null) {
                // The mask is hidden on every bind because rows are recycled; only a successful
                // custom-wallpaper load shows it again.
                holder.mMaskLayerTV.setVisibility(View.GONE);
                // A defFlag of 1 shows the customize placeholder centred inside. If a url is
                // present, the callback replaces the placeholder with the loaded image; otherwise
                // the placeholder stays.
                if (wallpaperBean.getDefFlag() == 1) {
                    holder.mWallpaperIconIV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.mWallpaperIconIV.setImageResource(R.drawable.customize_wallpaper);
                    if (!TextUtils.isEmpty(wallpaperBean.getUrl())) {
                        mBitmapUtil.display(holder.mWallpaperIconIV, wallpaperBean.getUrl(), new CustomWallpaperCallBack(holder.mMaskLayerTV));
                    }
                } else {
                    holder.mWallpaperIconIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mBitmapUtil.display(holder.mWallpaperIconIV, wallpaperBean.getUrl());
                }


                // The mark carries the item id so findViewWithTag can reach it. When the row is
                // selected, the tag becomes the stored selected id, so a later updateSelectInfo
                // still hides it if the match came from the url with a different id. getId() must
                // be non-null here, since equals is called on it.
                holder.mWallpaperStateIV.setTag(wallpaperBean.getId());
                if ((!TextUtils.isEmpty(mSelectWallpaperUrl) && mSelectWallpaperUrl.equals(wallpaperBean.getUrl())) || wallpaperBean.getId().equals(mSelectWallpaperId)) {
                    holder.mWallpaperStateIV.setVisibility(View.VISIBLE);
                    holder.mWallpaperStateIV.setTag(mSelectWallpaperId);
                } else {
                    holder.mWallpaperStateIV.setVisibility(View.GONE);
                }


                holder.mWallpaperNameTV.setText(wallpaperBean.getName());


                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();

                        // Fires only if the item's id differs from the selected id or its name
                        // equals the literal string, which passes even when it is already
                        // selected; tapping the selected item with id 7 again does nothing. The
                        // tag is reset to the item id first, and position is passed as both
                        // position and row id.
                        if (holder != null && ("自定义".equals(wallpaperBean.getName()) || !wallpaperBean.getId().equals(mSelectWallpaperId))) {
                            holder.mWallpaperStateIV.setTag(wallpaperBean.getId());
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(WallpaperGV.this, v, position, position);
                            }
                        }
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.item_wallpaper_icon)
            private ImageView mWallpaperIconIV;
            @ViewInject(R.id.item_wallpaper_state)
            private ImageView mWallpaperStateIV;
            @ViewInject(R.id.item_wallpaper_name)
            private TextView mWallpaperNameTV;
            @ViewInject(R.id.item_wallpaper_maskLayer)
            private TextView mMaskLayerTV;
        }


        /**
         * Sets the bitmap itself on success, replacing the library's default display, and then
         * shows the mask; on failure it restores the placeholder and leaves the mask hidden.
         */
        private class CustomWallpaperCallBack extends BitmapLoadCallBack<ImageView> {

            private TextView mMaskLayerTV;

            public CustomWallpaperCallBack(TextView mMaskLayerTV) {
                this.mMaskLayerTV = mMaskLayerTV;
            }

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
                mMaskLayerTV.setVisibility(VISIBLE);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                container.setImageResource(R.drawable.customize_wallpaper);
            }
        }
    }
}
