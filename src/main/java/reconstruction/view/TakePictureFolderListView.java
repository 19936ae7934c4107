/*
 * A ListView of picture folders, where each item is a map entry from folder name to picture paths.
 * Every row shows the folder's first picture, its name and a picture count. setData creates the
 * FolderPictureAdapter on its first call and afterwards swaps the adapter's list and notifies the
 * view. mLastSelectIndex marks the one row whose selection icon is visible, and a change to it
 * appears only when rows are next drawn. Thumbnails are loaded from local files through Universal
 * Image Loader.
 */
package reconstruction.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.Map;

import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;

public class TakePictureFolderListView extends ListView {
    private FolderPictureAdapter mPictureAdapter;
    //上次选择的 索引
    private int mLastSelectIndex = 0;

    public TakePictureFolderListView(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }

    public TakePictureFolderListView(Context pContext) {
        this(pContext, null);
    }

    public TakePictureFolderListView(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    public int getLastSelectIndex() {
        return mLastSelectIndex;
    }

    /**
     * Read only inside getView, so the mark moves once rows are redrawn, e.g. after setData or
     * notifyDataSetChanged.
     */
    public void setLastSelectIndex(int lastSelectIndex) {
        this.mLastSelectIndex = lastSelectIndex;
    }

    public void setData(ArrayList<Map.Entry<String, ArrayList<String>>> folderList) {
        if (mPictureAdapter == null) {
            mPictureAdapter = new FolderPictureAdapter(folderList);
            setAdapter(mPictureAdapter);
        } else {
            mPictureAdapter.setFolderList(folderList);
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null before the first setData; afterwards it indexes the adapter's list directly, so
     * position must be in range.
     */
    public Map.Entry<String, ArrayList<String>> getItem(int position) {
        return mPictureAdapter == null ? null : mPictureAdapter.getItem(position);
    }


    public class FolderPictureAdapter extends BaseAdapter {

        private ArrayList<Map.Entry<String, ArrayList<String>>> mFolderList;
        private BitmapUtil mBitmapUtil = BitmapUtil.getInstance(TakePictureFolderListView.this.getContext());
        private LayoutInflater inflater = LayoutInflater.from(TakePictureFolderListView.this.getContext());
        private ImageLoader localPicImageLoader;
        private DisplayImageOptions options;
        private BitmapDisplayConfig displayConfig;

        public FolderPictureAdapter(ArrayList<Map.Entry<String, ArrayList<String>>> folderList) {
            // Sets up the BitmapUtil returned by getInstance with four loader threads.
            mBitmapUtil.getBitmapUtils().configThreadPoolSize(4);
            displayConfig = mBitmapUtil.getConfig();
            int imgSize = TakePictureFolderListView.this.getResources().getDimensionPixelOffset(R.dimen.sun_60);
            BitmapSize maxSize = new BitmapSize(imgSize, imgSize);
            maxSize.scaleDown(5);
            // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4 for ARGB_8888, halving
            // thumbnail memory; the image loader options below use the same format.
            displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
            mFolderList = folderList;

            localPicImageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon) //设置图片下载期间显示的图片
                    .showImageOnFail(R.drawable.icon)  //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            return ListUtils.getCount(mFolderList);
        }

        public void setFolderList(ArrayList<Map.Entry<String, ArrayList<String>>> folderList) {
            mFolderList = folderList;
        }


        @Override
        public Map.Entry<String, ArrayList<String>> getItem(int position) {
            return mFolderList == null ? null : mFolderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: a row is inflated only when no recycled view is offered, and its child
            // views are looked up once and kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.take_picture_folder_list_layout, null);
                holder = new ViewHolder();
                holder.folderIcon = (ImageView) convertView.findViewById(R.id.bozhan_gallery_first_pic);
                holder.folderName = (TextView) convertView.findViewById(R.id.bozhan_gallery_folder_name);
                holder.folderPictureNum = (TextView) convertView.findViewById(R.id.bozhan_gallery_pic_num);
                holder.folderSelectState = (ImageView) convertView.findViewById(R.id.choose_pic_folder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map.Entry<String, ArrayList<String>> items = getItem(position);
            if (items != null) {
                ArrayList<String> picturePathList = items.getValue();
                // An entry with no paths skips this block, so a recycled row keeps the icon and
                // count it showed before.
                if (!ListUtils.isEmpty(picturePathList)) {
                    String path = picturePathList.get(0);
                    // An empty first path marks the all-pictures entry, whose first element is a
                    // placeholder. The icon therefore comes from the second path and the count
                    // leaves out the first, e.g. ["", a, b] shows a with count 2. A list of only
                    // [""] wraps the empty path and shows 0.
                    if (TextUtils.isEmpty(path)) {// 显示 所有 图片 目录
                        String imgPath = ImageDownloader.Scheme.FILE.wrap(ListUtils.getCount(picturePathList) > 1 ? picturePathList.get(1) : path);
                        localPicImageLoader.displayImage(imgPath, holder.folderIcon, options);
                        holder.folderPictureNum.setText(getContext().getString(R.string.picture_num, ListUtils.getCount(picturePathList) - 1));
                    } else {
                        String imgPath = ImageDownloader.Scheme.FILE.wrap(path);
                        localPicImageLoader.displayImage(imgPath, holder.folderIcon, options);
                        holder.folderPictureNum.setText(getContext().getString(R.string.picture_num, ListUtils.getCount(picturePathList)));
                    }
                }
                holder.folderName.setText(items.getKey());
            }
            // Set on every call so that a recycled row drops a selection mark carried over from
            // another position.
            holder.folderSelectState.setVisibility(position == mLastSelectIndex ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Holds a row's four child views and is stored as the row's tag in getView.
     */
    class ViewHolder {
        ImageView folderIcon;
        TextView folderName;
        TextView folderPictureNum;
        ImageView folderSelectState;
    }

}
