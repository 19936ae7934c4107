/*
 * Shows a grid of picture paths, each cell with a check box for choosing pictures; when the first
 * path is empty, the first cell shows a take-picture icon with no check box instead. The outer
 * view creates its inner PictureAdapter on the first setPath call, and later calls only swap the
 * adapter's path list and redraw. The selection lives in the adapter: the view keeps the list it
 * was given in mSelectPathList and hands it over. Check-box taps and addSelectPicturePath both
 * edit the adapter's list in place, and each caps it at mMaxValue entries.
 */
package reconstruction.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.garratia.sun.R;

import java.util.ArrayList;

import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;

/**
 * 拍照及选择图片用的自定义GridView
 */
public class TakePictureGridView extends GridView implements AdapterView.OnItemClickListener {

    private PictureAdapter mPictureAdapter;
    private OnItemClickListener mItemClickListener;
    private ArrayList<String> mSelectPathList = null;
    /**
     * Upper bound on selected pictures, 9 unless setMaxValue changes it; it is checked both when a
     * check box is ticked and in addSelectPicturePath.
     */
    private int mMaxValue = 9;

    public TakePictureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view does not implement the nested OnItemClickListener, so this call resolves to the
        // framework's AdapterView overload and routes grid taps into onItemClick below.
        setOnItemClickListener(this);
    }

    public TakePictureGridView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TakePictureGridView(Context context){
        this(context, null);
    }

    /**
     * 设置最多可以上传图片的数量
     * @param maxValue
     */
    public void setMaxValue(int maxValue){
        mMaxValue = maxValue;
    }

    /**
     * 获取最多可以上传图片的数量
     */
    public int getMaxValue(){
        return mMaxValue;
    }

    /**
     * 设置路径数组
     * @param paths
     */
    public void setPath(String[] paths){
        setPath(ListUtils.toStringList(paths));
    }

    /**
     * 设置路径列表
     * @param list
     */
    public void setPath(ArrayList<String> list){
        // The adapter is built lazily here, so getPathList, addSelectPicturePath and tap
        // forwarding have no effect until paths are set once; a selection stored earlier in
        // mSelectPathList is applied at this point.
        if(mPictureAdapter == null) {
            mPictureAdapter = new PictureAdapter(list);
            mPictureAdapter.setSelectPicturePathList(mSelectPathList);
            setAdapter(mPictureAdapter);
        }else{
            mPictureAdapter.setPaths(list);
            mPictureAdapter.setSelectPicturePathList(mSelectPathList);
            mPictureAdapter.notifyDataSetChanged();
        }
        // Returns the grid to its top after every path change.
        scrollTo(0, 0);
    }

    /**
     * 获取图片路径列表
     * @return
     */
    public ArrayList<String> getPathList(){
        return mPictureAdapter == null ? null : mPictureAdapter.getPaths();
    }

    /**
     * 获取对应位置的图片路径
     * @param position
     * @return
     */
    public String getPath(int position){
        ArrayList<String> list = getPathList();
        // Returns null for a null or empty list or a position at or past the end, e.g. position 3
        // of a 3-item list.
        return !ListUtils.isEmpty(list) && ListUtils.getCount(list) > position ? list.get(position) : null;
    }

    /**
     * 获取选中的图片路径列表
     * @return
     */
    public ArrayList<String> getSelectPicturePathList(){
        // Before any paths are set this gives a new empty list, not mSelectPathList, so additions
        // to it are not kept.
        return mPictureAdapter == null ? new ArrayList<String>() : mPictureAdapter.getSelectPicturePathList();
    }

    /**
     * 设置被选中的图片路径列表
     * @param list
     */
    public void setSelectPicturePathList(ArrayList<String> list){
        // Kept so the selection survives until the adapter exists; null is stored as given and
        // becomes an empty list inside the adapter.
        mSelectPathList = list;
        if(mPictureAdapter != null) {
            mPictureAdapter.setSelectPicturePathList(list);
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置被选中的图片路径列表
     * @param paths
     */
    public void setSelectPicturePathList(String[] paths){
        // A null array changes nothing; null or empty entries are dropped, so an array of three
        // entries with two empty ones selects one path.
        if(paths != null){
            ArrayList<String> list = new ArrayList<String>();
            for(int i = 0; i < paths.length; ++i){
                String path = paths[i];
                if(!TextUtils.isEmpty(path)) {
                    list.add(path);
                }
            }
            setSelectPicturePathList(list);
        }
    }

    /**
     * 添加被选中的照片
     * @param path
     */
    public void addSelectPicturePath(String path){
        // Does nothing before the first setPath, because the path list and the selection live in
        // the adapter.
        if(mPictureAdapter != null) {
            ArrayList<String> list = getPathList();
            if(list == null) {
                list = new ArrayList<String>();
            }
            // Index 1 places the new picture right after the first cell, which holds the
            // take-picture icon when its path is empty; the list must already hold at least one
            // element for this insert.
            list.add(1, path);
            // This is the adapter's own list, so the add below changes the selection in place; at
            // the limit the picture is still inserted into the grid but left unchecked, e.g. with
            // 9 of 9 selected only the toast appears.
            mSelectPathList = getSelectPicturePathList();
            if(mSelectPathList.size() < mMaxValue) {
                if(!mSelectPathList.contains(path)) {
                    mSelectPathList.add(path);
                }
            }else{
                Toast.makeText(getContext(), R.string.upload_pictures_reached_upper_limit, Toast.LENGTH_SHORT).show();
            }
            // Re-sets the same list objects so the adapter redraws and the grid scrolls to its
            // top.
            setPath(list);
        }
    }

    public void notifyDataSetChanged(){
        if(mPictureAdapter != null){
            mPictureAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are forwarded only once an adapter exists, so a listener set earlier hears nothing
        // until setPath runs.
        if(mItemClickListener != null && mPictureAdapter != null){
            mItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the adapter's pending bitmap loads once the grid leaves the window.
        if(mPictureAdapter != null){
            mPictureAdapter.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large lets the grid take the full height of all its rows instead
        // of scrolling inside its parent; the shift keeps the size within the 30 bits a
        // MeasureSpec leaves beside its two mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     *
     *<p> 类描述：自定义GridView点击事件
     */
    public interface OnItemClickListener{
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
        /**
         * Called after a check-box tap has already updated the selection list, and not when the
         * tap is refused at the limit.
         */
        public void onCheckBoxClick(CheckBox checkBox, int position);
    }

    private class PictureAdapter extends BaseAdapter implements OnClickListener{
        private ArrayList<String> mPaths;
        private ArrayList<String> mSelectPicturePathList = new ArrayList<String>();
        private LayoutInflater mLayoutInflater;
        private BitmapUtil mBitmapUtil;

        public PictureAdapter(ArrayList<String> paths){
            mPaths = paths;
            mLayoutInflater = LayoutInflater.from(getContext());
            // Thumbnail edge in pixels from a dimension resource, used to set the maximum bitmap
            // size on the BitmapUtil config.
            int pieceSize = getResources().getDimensionPixelSize(R.dimen.sun_104);
            mBitmapUtil = BitmapUtil.getInstance(getContext());
            BitmapSize bitmapSize = new BitmapSize(pieceSize, pieceSize);
            bitmapSize.scaleDown(5);
            BitmapDisplayConfig config = mBitmapUtil.getConfig();
            config.setBitmapMaxSize(bitmapSize);
            // Pauses image loading both while the grid is scrolled and while it is flung.
            setOnScrollListener(new PauseOnScrollListener(mBitmapUtil.getBitmapUtils(), true, true));
        }

        public ArrayList<String> getPaths(){
            return mPaths;
        }

        public void setPaths(ArrayList<String> paths){
            mPaths = paths;
        }

        public ArrayList<String> getSelectPicturePathList(){
            // Never returns null, so callers such as addSelectPicturePath can add to the result
            // directly.
            if(mSelectPicturePathList == null){
                mSelectPicturePathList = new ArrayList<String>();
            }
            return mSelectPicturePathList;
        }

        public void setSelectPicturePathList(ArrayList<String> selectList){
            mSelectPicturePathList = selectList;
            if(mSelectPicturePathList == null){
                mSelectPicturePathList = new ArrayList<String>();
            }
        }

        @Override
        public int getCount() {
            return mPaths == null ? 0: mPaths.size();
        }

        @Override
        public String getItem(int position) {
            return mPaths == null ? null : mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = getItem(position);
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.take_picture_grid_layout, null);
                holder.localPictureIV = (ImageView)convertView.findViewById(R.id.take_picture_gird_picture);
                holder.selectStateCB = (CheckBox)convertView.findViewById(R.id.take_picture_gird_pictureState);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Only position 0 with an empty path is the camera cell; any other cell, including
            // position 0 with a path, shows a picture and its check box, and both branches reset
            // scale type and visibility because views are recycled.
            if(position == 0 && TextUtils.isEmpty(path)){
                holder.selectStateCB.setVisibility(View.GONE);
                holder.localPictureIV.setScaleType(ImageView.ScaleType.CENTER);
                holder.localPictureIV.setImageResource(R.drawable.construction_takepicture);
            }else {
                holder.selectStateCB.setVisibility(View.VISIBLE);
                holder.localPictureIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mBitmapUtil.getBitmapFromPath(holder.localPictureIV, null, path);
                // The position tag lets onClick find the path, and the checked state is recomputed
                // from the selection on every bind so a recycled check box does not keep an old
                // state.
                holder.selectStateCB.setTag(position);
                holder.selectStateCB.setChecked(mSelectPicturePathList == null ? false : mSelectPicturePathList.contains(path));
                holder.selectStateCB.setOnClickListener(this);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.take_picture_gird_pictureState:
                    CheckBox cb = (CheckBox)v;
                    int position = (Integer)cb.getTag();
                    // Skips taps whose tagged position no longer exists after the path list
                    // shrank.
                    if(position < getCount()){
                        String path = getItem(position);
                        // The check box has already toggled when this runs, so isChecked is the
                        // new state. With the default limit, 9 selected and a tick on a 10th
                        // picture shows the toast, unticks it and skips the callback; below the
                        // limit the path is added, and any other state removes the path if
                        // present.
                        if(cb.isChecked() && !mSelectPicturePathList.contains(path)){
                            if(mSelectPicturePathList.size() >= mMaxValue) {
                                Toast.makeText(getContext(), R.string.upload_pictures_reached_upper_limit, Toast.LENGTH_SHORT).show();
                                cb.setChecked(false);
                                break;
                            }else{
                                mSelectPicturePathList.add(path);
                            }
                        }else if(mSelectPicturePathList.contains(path)){
                            mSelectPicturePathList.remove(path);
                        }
                        if(mItemClickListener != null){
                            mItemClickListener.onCheckBoxClick(cb, position);
                        }
                    }

                    break;
            }
        }

        public void cancel(){
            mBitmapUtil.cancel();
        }

        private class ViewHolder{
            private ImageView localPictureIV;
            private CheckBox selectStateCB;
        }
    }
}
