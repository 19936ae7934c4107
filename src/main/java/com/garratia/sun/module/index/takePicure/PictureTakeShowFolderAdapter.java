/*
 * Lists local picture folders. Each row shows a cover image loaded from a file path through
 * Universal Image Loader, the folder name, a picture count, and a check mark on the folder chosen
 * through setCurrentFolderIndex. The folder named "博站相册" is handled differently: the first entry
 * of its picture list is skipped for both the cover and the count.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.garratia.sun.R;

import java.util.ArrayList;

import jsondata.choice.SortByFolderBean;

//照片模块的文件夹
public class PictureTakeShowFolderAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 视图容器
	private ArrayList<SortByFolderBean> arrayList;
	private ImageLoader localPicImageLoader;// 加载本地图片
	/**
	 * Shows the icon while loading and item_pic_no_exist_flag on failure. Images are cached in
	 * memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options; // 配置图片加载及显示选项
	class ViewHolder {
		public ImageView bozhan_gallery_first_pic;
		public TextView bozhan_gallery_folder_name;
		public TextView bozhan_gallery_pic_num;
		public ImageView choose_pic_folder;
	}

	private int currentFolderIndex;
	public PictureTakeShowFolderAdapter(ArrayList<SortByFolderBean>arrayList, Context context) {
		super();
		this.arrayList=arrayList;
		this.inflater = LayoutInflater.from(context);
		localPicImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.item_pic_no_exist_flag) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// arrayList is used as given and must not be null.
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.construction_site_take_picture_folder_adapter, null);
			holder = new ViewHolder();
			holder.bozhan_gallery_first_pic = (ImageView) convertView.findViewById(R.id.bozhan_gallery_first_pic);
			holder.bozhan_gallery_folder_name = (TextView) convertView.findViewById(R.id.bozhan_gallery_folder_name);
			holder.bozhan_gallery_pic_num = (TextView) convertView.findViewById(R.id.bozhan_gallery_pic_num);
			holder.choose_pic_folder = (ImageView) convertView.findViewById(R.id.choose_pic_folder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// In this folder, entry 0 is not a real picture. Example: with 4 entries, the cover comes
		// from entry 1 and the count shows "3张"; with 1 entry or a null list, the icon and "0张"
		// are shown.
		if (arrayList.get(position).getFolderName().equals("博站相册") ) {
			if (arrayList.get(position).getPicList() != null && arrayList.get(position).getPicList().size() > 1) {
				// 加载第一张图片
				localPicImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(arrayList.get(position).getPicList().get(1).getPicturePath()), holder.bozhan_gallery_first_pic, options);
				holder.bozhan_gallery_pic_num.setText(arrayList.get(position).getPicList().size() - 1 + "张");
			} else {
				holder.bozhan_gallery_first_pic.setImageResource(R.drawable.icon);
				holder.bozhan_gallery_pic_num.setText("0张");
			}

		} else {

			// Other folders take their cover from entry 0, so their picture lists must hold at
			// least one entry; the count is the full list size.
			localPicImageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(arrayList.get(position).getPicList().get(0).getPicturePath()), holder.bozhan_gallery_first_pic, options);
			holder.bozhan_gallery_pic_num.setText(arrayList.get(position).getPicList().size() + "张");
		}

		holder.bozhan_gallery_folder_name.setText(arrayList.get(position)
				.getFolderName());
		// The mark's drawable is set on every bind; only its visibility depends on the chosen
		// index.
		holder.choose_pic_folder.setBackgroundResource(R.drawable.info_on);
			// currentFolderIndex is the index of the chosen folder. It starts at 0, so the first folder is
			// marked until setCurrentFolderIndex is called.
			if(position== currentFolderIndex){
				holder.choose_pic_folder.setVisibility(View.VISIBLE);
			}else{
				holder.choose_pic_folder.setVisibility(View.GONE);
			}

		return convertView;
	}

	/**
	 * Only stores the index. The mark moves on the next getView, so the caller must refresh the
	 * list.
	 */
	public void setCurrentFolderIndex(int currentFolderIndex) {
		this.currentFolderIndex = currentFolderIndex;
	}
}
