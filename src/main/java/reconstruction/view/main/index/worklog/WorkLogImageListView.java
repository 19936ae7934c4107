/*
 * Shows the photos attached to a work-log diary as a non-scrolling list, one row per photo, with
 * an empty DiaryPhotoBean used as the "add photo" slot at the end while creating or editing.
 * setList decides whether that slot is appended or dropped from the control type, then hands the
 * list to the private adapter. The adapter renders each row according to the current control type.
 * Text edits write straight back into the shared beans. getPhotoList later copies those beans,
 * fills in default descriptions and strips the add slot for submission. Photo taps are forwarded
 * to the OnItemViewClickListener, either as an add request or with the full path list for
 * browsing.
 */
package reconstruction.view.main.index.worklog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.task.Priority;
import com.garratia.sun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryPhotoBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.view.CustomEditText;
import reconstruction.view.base.NoScrollListView;

public class WorkLogImageListView extends NoScrollListView {
    /**
     * Created lazily by setList or replaced by setAdapter; null until one of them runs, which
     * makes notifyDataSetChanged a no-op and getPhotoList return null.
     */
    private ImageAdapter mImageAdapter;
    private OnItemViewClickListener mClickListener;
    private int mControllType = 1; // 1 创建、2 编辑、3 浏览
    private String mCategoryName = "图片"; // 默认
    private List<DiaryPhotoBean> mPhotoCacheLists = new ArrayList<DiaryPhotoBean>();// 缓存图片
    public WorkLogImageListView(Context context) {
        super(context);
    }

    public WorkLogImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkLogImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public int getControllType() {
        return mControllType;
    }

    public void setControllType(int controllType) {
        mControllType = controllType;
    }

    public void notifyDataSetChanged() {
        if (mImageAdapter != null) {
            mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the cache list and leaves one empty bean in it, then binds a new adapter over that
     * cache, so the list starts with only the add slot.
     */
    public void setAdapter(DiaryBean pDiaryBean) {
        mPhotoCacheLists.clear();
        mPhotoCacheLists.add(new DiaryPhotoBean(""));
        mImageAdapter = new ImageAdapter(mPhotoCacheLists);
        setAdapter(mImageAdapter);
    }

    /**
     * 用新的数据替代原来的数据
     * 
     * @param pDiaryBean
     */
    public void setList(DiaryBean pDiaryBean) {
        List<DiaryPhotoBean> list;
        if (pDiaryBean == null) {
            list = new ArrayList<DiaryPhotoBean>();
        } else {
            list = pDiaryBean.getPhotoList();
        }
        if (list == null) {
            list = new ArrayList<DiaryPhotoBean>();
        }

        // 最后一个item不为空时，补充一个空的item
        DiaryPhotoBean lastBean = null;
        // An empty list gives a null lastBean, which in create or edit mode still gets the add
        // slot appended.
        if (list.size() == 0) {
            lastBean = null;
        } else {
            lastBean = list.get(list.size() - 1);
        }
        // Example in create mode: two photos give lastBean a path, so a third empty bean is
        // appended and position 2 becomes the add slot; if the last bean is already empty, nothing
        // is added, so the slot is never doubled.
        if (mControllType != 3) {
            if (lastBean == null 
                    || !TextUtils.isEmpty(lastBean.getLocalPath()) 
                    || !TextUtils.isEmpty(lastBean.getUrl())) {
                list.add(new DiaryPhotoBean(""));
            }
        } else { // 浏览状态，去掉末尾空的item
            if (lastBean != null && TextUtils.isEmpty(lastBean.getLocalPath()) && TextUtils.isEmpty(lastBean.getUrl())) {
                list.remove(lastBean);
            }
        }
        // The list can only be empty here in browse mode, because the other modes always leave at
        // least the add slot.
        if (!ListUtils.isEmpty(list)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        if (mImageAdapter == null) {
            mImageAdapter = new ImageAdapter(list);
            setAdapter(mImageAdapter);
        } else {
            mImageAdapter.setPhotoList(list);
            mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获得提交的图片
     * 
     * @return
     */
    public List<DiaryPhotoBean> getPhotoList() {
        List<DiaryPhotoBean> list = null;
        if (mImageAdapter == null) {
            list = null;
        } else {
            // The copy is shallow: the beans are the adapter's own objects, so default
            // descriptions written below also appear in the rows.
            list = new ArrayList<DiaryPhotoBean>();
            list.addAll(mImageAdapter.getPhotoList());
            int count = ListUtils.getCount(list);
            for (int i = 0; i < count; i++) {
                DiaryPhotoBean bean = list.get(i);
                if (TextUtils.isEmpty(bean.getDescribtion())) {
                    // Uses a 1-based index, so the third photo with no text gets mCategoryName
                    // followed by 3, matching the hint shown in createWorklog.
                    bean.setDescribtion(mCategoryName + (i + 1)); // 附属分类+序号
                }
            }
            // 去除最后一个空bean
            if (!ListUtils.isEmpty(list)) {
                DiaryPhotoBean lastBean = list.get(list.size() - 1);
                if (lastBean == null || (TextUtils.isEmpty(lastBean.getLocalPath()) && TextUtils.isEmpty(lastBean.getUrl()))) {
                    list.remove((list.size() - 1));
                }
            }
        }
        return list;
    }

    /**
     * 清空所有图片
     * 
     * @param pList
     */
    public void removePhotoList(List<DiaryPhotoBean> pList) {
        // Requires an adapter already set by setAdapter or setList. The adapter's list is emptied
        // in place, so any other holder of that list sees it cleared too.
        mImageAdapter.removePhotoList();
        if (pList.size() == 0) {
            pList.add(new DiaryPhotoBean(""));
        }
        mImageAdapter.notifyDataSetChanged();
    }

    private class ImageAdapter extends BaseAdapter {
        private List<DiaryPhotoBean> mPhotoList = null;
        private int index = -1;
        /**
         * Loads row images from a local file or a URL into the ImageViews.
         */
        private BitmapUtil mBitmapUtil = BitmapUtil.getInstance(getContext());
        private BitmapDisplayConfig mBitmapDisplayConfig;

        /**
         * Builds the thumbnail config: images capped at a square of the sun_48 dimension, decoded
         * as ARGB_4444 and loaded at background priority. It is applied to copy-path and URL
         * loads, not to local-path loads.
         */
        public ImageAdapter() {
            int imageSize = getResources().getDimensionPixelOffset(R.dimen.sun_48);
            mBitmapDisplayConfig = new BitmapDisplayConfig();
            mBitmapDisplayConfig.setShowOriginal(false);
            mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(imageSize, imageSize));
            mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_4444);
            mBitmapDisplayConfig.setPriority(Priority.BG_NORMAL);
        }

        public ImageAdapter(List<DiaryPhotoBean> list) {
            this();
            this.mPhotoList = list;
        }

        /**
         * @return the mPhotoList
         */
        public List<DiaryPhotoBean> getPhotoList() {
            return mPhotoList;
        }

        /**
         * @param pPhotoList
         *            the mPhotoList to set
         */
        public void setPhotoList(List<DiaryPhotoBean> pPhotoList) {
            this.mPhotoList = pPhotoList;
        }

        /**
         * 删除所有图片
         */
        public void removePhotoList() {
            mPhotoList.clear();
        }

        @Override
        public int getCount() {
            return mPhotoList == null ? 0 : mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder = new ViewHolder();
            // A new row is inflated on every call and convertView is not reused, so listeners and
            // tags never carry over from another position.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.worklog_image_layout, null);
            holder.imageIconIV = (ImageView) view.findViewById(R.id.worklog_image_icon);
            holder.editInfoET = (CustomEditText) view.findViewById(R.id.worklog_image_editInfo);
            holder.imageSize = (TextView) view.findViewById(R.id.worklog_image_size);

            if (mControllType == 3) {
                holder.editInfoET.setEnabled(false);
            } else {
                // createWorklog reads the position back from this tag, so the tag must be set
                // before that call; in browse mode the position is passed directly instead.
                holder.editInfoET.setTag(position);
            }
            switch (mControllType) {
            case 1:
            case 2:
                createWorklog(holder);
                break;
            case 3:
                viewWorkLog(holder, position);
                break;

            // Any other control type returns the inflated row without binding any data.
            default:
                break;
            }
            return view;
        }

        /**
         * 查看状态
         * 
         * @param holder
         * @param position
         */
        private void viewWorkLog(final ViewHolder holder, final int position) {
            DiaryPhotoBean photoBean = mPhotoList.get(position);
            if (photoBean != null) {
                holder.imageSize.setVisibility(View.VISIBLE);
                holder.editInfoET.setBackgroundResource(R.color.white_ffffffff);
                holder.editInfoET.setText(photoBean.getDescribtion());
                holder.imageSize.setText(photoBean.getPhotoSize());

                String localPath = photoBean.getLocalPath();
                String copyPath = photoBean.getCopyPath();
                // Image source order: the original local file if it still exists, then the copy
                // file, and only then the server URL keyed by the photo id.
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    mBitmapUtil.getBitmapFromPath(holder.imageIconIV, null, localPath);
                } else if (!TextUtils.isEmpty(copyPath) && new File(copyPath).exists()) {
                    mBitmapUtil.getBitmapFromPath(holder.imageIconIV, mBitmapDisplayConfig, copyPath);
                } else {
                    mBitmapUtil.getBitmapFromUrl(holder.imageIconIV, photoBean.getUrl(), mBitmapDisplayConfig, false, photoBean.getId());
                }
                holder.imageIconIV.setOnClickListener(new PhotoClickListener(position));
            }
        }

        /**
         * 新建和编辑状态
         * 
         * @param holder
         */
        private void createWorklog(final ViewHolder holder) {
            // Placeholder beans, with no local path and no URL, show the add icon and hide the
            // description field. Real photos load their image and show either their text or a hint
            // numbered from 1.
            if (holder != null) {
                int position = (Integer) holder.editInfoET.getTag();
                DiaryPhotoBean bean = mPhotoList.get(position);
                if (bean != null) {
                    String localPath = bean.getLocalPath();
                    boolean isEmptyBitmap = false;
                    if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(bean.getUrl())) {
                        isEmptyBitmap = true;
                    }

                    if (isEmptyBitmap) { // 如果当前bitmap为空，则加载+图标
                        holder.imageIconIV.setImageResource(R.drawable.item_add_icon);
                        holder.editInfoET.setVisibility(View.GONE);
                    } else { // 如果图片不为空的情况
                        String copyPath = bean.getCopyPath();
                        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                            mBitmapUtil.getBitmapFromPath(holder.imageIconIV, null, bean.getLocalPath());
                        } else if (!TextUtils.isEmpty(copyPath) && new File(copyPath).exists()) {
                            mBitmapUtil.getBitmapFromPath(holder.imageIconIV, mBitmapDisplayConfig, copyPath);
                        } else {
                            mBitmapUtil.getBitmapFromUrl(holder.imageIconIV, bean.getUrl(), mBitmapDisplayConfig, false, bean.getId());
                        }

                        if (!TextUtils.isEmpty(bean.getDescribtion())) {
                            holder.editInfoET.setText(bean.getDescribtion()); // 设置文字
                        } else {
                            String hintText = mCategoryName + (position + 1);
                            holder.editInfoET.setHint(hintText);
                        }
                    }
                    // Attached to the placeholder row too, although its field is hidden there.
                    holder.editInfoET.addTextChangedListener(new TextChangedListener(holder));
                    holder.editInfoET.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            if (mControllType != 3) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    int tag = (Integer) v.getTag();
                                    if (tag != getCount() - 1) {
                                    }
                                }
                            }
                            // Returning false leaves the touch to the EditText's own handling, so
                            // focus and cursor behave normally.
                            return false;
                        }
                    });
                    holder.imageIconIV.setOnClickListener(new PhotoClickListener(position));
                    // Focus is cleared on each bind. It is requested again only for the row whose
                    // position equals index, and the initial -1 selects no row.
                    holder.editInfoET.clearFocus();
                    if (index != -1) {
                        if (index == position) {
                            holder.editInfoET.requestFocus();
                        }
                    }
                }
            }
        }

        private class PhotoClickListener implements View.OnClickListener {
            private int mClickPosition = 0;

            public PhotoClickListener(int clickPosition) {
                super();
                this.mClickPosition = clickPosition;
            }

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    if ((mControllType != 3) && (mClickPosition == (getCount() - 1))) { // 加载+号
                        // Reaching position 9 as the add slot means nine photos are already
                        // present. Example: nine photos plus the slot give a count of 10, and
                        // tapping position 9 shows the limit toast instead of asking to add.
                        if (mClickPosition == 9)
                            Toast.makeText(getContext(), R.string.upload_pictures_reached_upper_limit, Toast.LENGTH_SHORT).show();
                        else
                            mClickListener.clickImageIcon((ImageView) v, mClickPosition, true, null);
                    } else {
                        // In create or edit mode the trailing add slot is left out of the path
                        // list. In browse mode setList has already removed it, so every row is
                        // included.
                        int count = mControllType == 3 ? getCount() : getCount() - 1;
                        ArrayList<String> urlLists = new ArrayList<String>();
                        for (int i = 0; i < count; i++) {
                            DiaryPhotoBean entity = mPhotoList.get(i);
                            String path = entity.getCopyPath();
                            // Per photo, the path is the copy file if it exists, else an existing
                            // local file, else a non-empty URL. If none apply, the copy path value
                            // is kept as is, so the list always has one entry per photo and
                            // positions line up with mClickPosition.
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                String localPath = entity.getLocalPath();
                                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                                    path = localPath;
                                } else if (!TextUtils.isEmpty(entity.getUrl())) {
                                    path = entity.getUrl();
                                }
                            }
                            urlLists.add(path);
                        }
                        mClickListener.clickImageIcon((ImageView) v, mClickPosition, false, urlLists);
                    }
                }
            }

        }

        private class ViewHolder {
            private ImageView imageIconIV;
            private CustomEditText editInfoET;
            private TextView imageSize;
        }

        /**
         * Writes the row's text back into its bean on every edit, finding the bean through the
         * position tag set in getView.
         */
        private class TextChangedListener implements TextWatcher {
            private ViewHolder mHolder;

            public TextChangedListener(ViewHolder pHolder) {
                this.mHolder = pHolder;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                DiaryPhotoBean bean = mPhotoList.get((Integer) mHolder.editInfoET.getTag());
                if (bean != null) {
                    // In edit mode only beans that have an id are flagged as changed.
                    if (mControllType == 2) {
                        if (!TextUtils.isEmpty(bean.getId())) {
                            bean.setDesChanged(true);
                        }
                    }
                    // Cleared text is stored as null, so getPhotoList will replace it with the
                    // category-and-number default.
                    bean.setDescribtion(TextUtils.isEmpty(s) ? null : s.toString());
                }
            }

        }

    }

    public void setOnItemViewClickListener(OnItemViewClickListener pClickListener) {
        this.mClickListener = pClickListener;
    }

    // ---------------------------------------------------
    // Interfaces
    // ---------------------------------------------------
    public interface OnItemViewClickListener {
        /***
         * 点击图片事件 1.点击图片，进入图片浏览界面 2.点击+号进入本地或拍照界面
         * 
         * @params {boolean} isAdd 是否需要添加图片
         * @params{int} clickPosition当前点击的位置
         */
        public void clickImageIcon(ImageView icon, int clickPosition, boolean isAdd, ArrayList<String> urlList);
    }
}
