/*
 * Backs a picture grid where each cell shows a picture from pictureAddressList with a check box,
 * while the selected paths live separately in imgSelect. getView derives each bean's checked flag
 * from imgSelect, so that list is the source of truth. Box clicks and addPhoto add paths only
 * while imgSelect holds fewer than 9 minus hasNum, whereas setImgSelect, checkImg and addOtherList
 * change it without that cap. Selections made by clicking are reported through
 * ImageSelectChangeListener.
 */
package com.garratia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.garratia.sun.R;

import java.util.ArrayList;

import jsondata.choice.SinglePictureBean;

public class ConstructionpicturePositionGridAdapter extends BaseAdapter {

    private static final String TAG = "takepic";
    private LayoutInflater mInflater;

    private BitmapUtils bitmapUtils;
    /**
     * Pictures already counted against the cap of 9: with hasNum 3, at most 6 paths can be
     * selected by click or addPhoto.
     */
    private int hasNum;

    private ArrayList<SinglePictureBean> pictureAddressList;
    private ArrayList<String> imgSelect = new ArrayList<String>();

    private Context context;

    private String pictureFolder;

    private ImageSelectChangeListener imageSelectChangeListener;

    public ConstructionpicturePositionGridAdapter(Context context, ArrayList<SinglePictureBean> pictureAddressList, int hasNum) {

        this.context = context;

        this.pictureAddressList = pictureAddressList;

        this.hasNum = hasNum;

        mInflater = LayoutInflater.from(context);

        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.item_pic_no_exist_flag);
        // RGB_565 stores 2 bytes per pixel instead of 4, halving decoded bitmap memory at the cost
        // of alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);


        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(true);

    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }

    public void setImageSelectChangeListener(ImageSelectChangeListener imageSelectChangeListener) {
        this.imageSelectChangeListener = imageSelectChangeListener;
    }

    public void addPhoto(String file) {
        // This cap counts imgSelect together with hasNum, like the check-box click.
        if (9 - hasNum <= imgSelect.size()) {
            Toast.makeText(context, "上传的图片达到了上限！", Toast.LENGTH_SHORT).show();
        } else {
            // No duplicate check is made here, and the grid is redrawn so cells pick up the new
            // selection.
            imgSelect.add(file);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so a caller's changes alter the adapter's selection.
     */
    public ArrayList<String> getPhotoSelect() {
        return imgSelect;
    }

    public int getSelectListSize() {
        return imgSelect.size();
    }

    public ArrayList<SinglePictureBean> getPictureaddresslist() {
        return pictureAddressList;
    }

    public void setPictureaddresslist(ArrayList<SinglePictureBean> pictureaddresslist) {
        this.pictureAddressList = pictureaddresslist;
    }


    public void setPictureFolder(String pictureFolder) {
        this.pictureFolder = pictureFolder;
    }

    public String getPictureFolder() {
        return pictureFolder;
    }


    @Override
    public int getCount() {
        return pictureAddressList.size();
    }

    @Override
    public SinglePictureBean getItem(int position) {
        return pictureAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public RelativeLayout gridlayout01;
        public RelativeLayout gridlayout02;

        public ImageView layout01image;
        public ImageView positionimage;

        public CheckBox positionbox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.constructionpicture_position_gridview_item, parent, false);
            holder = new ViewHolder();

            holder.gridlayout01 = (RelativeLayout) convertView.findViewById(R.id.constructionpicture_position_grid_relativelayout01);
            holder.gridlayout02 = (RelativeLayout) convertView.findViewById(R.id.constructionpicture_position_grid_relativelayout02);

            holder.layout01image = (ImageView) convertView.findViewById(R.id.constructionpicture_position_gridselect_imageview);

            holder.positionimage = (ImageView) convertView.findViewById(R.id.constructionpicture_position_grid_imageview);
            holder.positionbox = (CheckBox) convertView.findViewById(R.id.constructionpicture_gridview_checkBox);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SinglePictureBean pictureBean = getItem(position);

        if (pictureBean != null) {
            final String localPath = pictureBean.getPicturePath();

            // pictureFolder must be set before the first bind, or equals throws on null; in that
            // folder the first cell shows the alternate layout and gets no check-box listener.
            if (position == 0 && pictureFolder.equals("博站相册")) {
                holder.gridlayout01.setVisibility(View.VISIBLE);
                holder.gridlayout02.setVisibility(View.GONE);
            } else {
                holder.gridlayout01.setVisibility(View.GONE);
                holder.gridlayout02.setVisibility(View.VISIBLE);
                // The placeholder goes in before the asynchronous load so a recycled cell does not
                // briefly show its previous picture.
                holder.positionimage.setImageResource(R.drawable.icon);
                // Recomputed on each bind, so the box matches the selection even after the view is
                // recycled.
                pictureBean.setChecked(imgSelect.contains(localPath));
                bitmapUtils.display(holder.positionimage, localPath);
                holder.positionbox.setChecked(pictureBean.isChecked());
                // A new listener replaces the one from the previous bind and captures this cell's
                // position.
                holder.positionbox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!imgSelect.contains(pictureAddressList.get(position).getPicturePath())) {
                            // The click has already ticked the box, so at the cap it is unticked
                            // again and the listener is not told.
                            if (9 - hasNum <= imgSelect.size()) {
                                ((CheckBox) v).setChecked(false);
                                Toast.makeText(context, "上传的图片达到了上限！", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                imgSelect.add(pictureAddressList.get(position).getPicturePath());
                            }
                        } else {
                            // Removal is never capped; both outcomes reach the listener without a
                            // redraw, since the box already shows the new state.
                            imgSelect.remove(pictureAddressList.get(position).getPicturePath());
                        }
                        if (imageSelectChangeListener != null) {
                            imageSelectChangeListener.onImageCheckChange(imgSelect, position);
                        }

                    }
                });
            }

        }
        return convertView;
    }

    public boolean isCheck(int pos) {
        return imgSelect.contains(pictureAddressList.get(pos).getPicturePath());
    }


    public interface ImageSelectChangeListener {
        /**
         * 图片选择改变的监听器。
         *
         * @param array
         * @param position
         */
        public void onImageCheckChange(ArrayList<String> array, int position);
    }

    /**
     * 设置被选择的图片，包括是否初始化图片。
     */
    public void setImgSelect(ArrayList<String> imgSelect) {
        // The adapter keeps the passed list itself, so later selections change the caller's list.
        this.imgSelect = imgSelect;
        this.notifyDataSetChanged();
    }


    /**
     * 设置某张图片被选择或者去除。
     *
     * @param obj
     * @param check
     */
    public void checkImg(String obj, boolean check) {
        Log.i(TAG, "obj:" + obj);

        // 选择图片
        if (check) {
            // Adding skips paths already present; neither overload checks the cap or redraws the
            // grid.
            if (!imgSelect.contains(obj)) {
                imgSelect.add(obj);
            }
        } else {
            imgSelect.remove(obj);
        }
    }

    /**
     * 设置选择的本地图片。
     *
     * @param array
     */
    public void checkImg(ArrayList<SinglePictureBean> array) {
        // Rebuilds the selection from the beans' paths, in their order.
        imgSelect.clear();
        for (SinglePictureBean singlePictureBean : array) {
            imgSelect.add(singlePictureBean.getPicturePath());
        }
    }

    public void addOtherList(ArrayList<String> array) {
        // Prepends the paths ahead of existing selections, with no duplicate check.
        imgSelect.addAll(0, array);
    }

}
