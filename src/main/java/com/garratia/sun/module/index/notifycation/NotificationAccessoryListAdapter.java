/*
 * Binds a list of attachment beans to rows that show a thumbnail, a name and a size. The
 * constructor prepares one BitmapUtils loader and a 75 by 75 display config. Rows reuse that
 * shared pair when an attachment is a local image file; other attachments get an icon chosen from
 * their type. The adapter reads the caller's list directly, so changes to that list show up once
 * the list view refreshes.
 */
package com.garratia.sun.module.index.notifycation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.sun.R;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.utils.NotificationUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import reconstruction.utils.bitmap.BitmapUtil;

public class NotificationAccessoryListAdapter extends BaseAdapter {

	private ArrayList<AccessoryBean> accessoryUrlList;
	private Context context;
	private LayoutInflater inflater;
	private BitmapDisplayConfig mBitmapDisplayConfig;
	private BitmapUtils mBitmapUtils;

	public NotificationAccessoryListAdapter(Context context,
			ArrayList<AccessoryBean> accessoryUrlList) {
		this.accessoryUrlList = accessoryUrlList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		// 初始化图片工具类
		mBitmapDisplayConfig = NotificationUtils.getInitBitmapDisplayConfig(
				context, 75, 75);
		mBitmapUtils = NotificationUtils.getInitBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return accessoryUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return accessoryUrlList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row layout and stores its holder as the tag. The holder's
		// views are then filled from the bean at this position. The size text is shown exactly as
		// the bean supplies it; it is not passed through calculateSize.
		ViewHolder holder = null;

		// 每次都重新加载布局，不复用convertView
		if (true) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.notification_accessory_list_layout, null);

			holder.photo = (ImageView) convertView
					.findViewById(R.id.accessory_photo);
			holder.name = (TextView) convertView
					.findViewById(R.id.accessory_name);
			holder.size = (TextView) convertView
					.findViewById(R.id.accessory_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AccessoryBean bean = accessoryUrlList.get(position);
		choosePictureForSuffix(bean.getType(),holder.photo,bean.getUrl());
		holder.name.setText(bean.getName());
		holder.size.setText(bean.getSize());

		return convertView;
	}

	/**
	 * Picks the largest unit by integer division before the float cast, so fractions are dropped.
	 * For example, 1536 gives "1.00KB", 3657728 (3 MB plus 500 KB) gives "3.00MB", and 500 gives
	 * "500.00BYTE".
	 */
	public String calculateSize(long size) {
		String fileSize = "#.00";
		DecimalFormat df = new DecimalFormat(fileSize);
		String fileSizeString = "";
		if (size / 1024  > 0) {
			if (size / 1024 / 1024  > 0) {
				fileSizeString = df.format((float) (size / 1024 / 1024)) + "MB";
			} else {
				fileSizeString = df.format((float) (size / 1024)) + "KB";
			}
		} else {
			fileSizeString = df.format((float) size) + "BYTE";
		}
		return fileSizeString;
	}

	/**
	 * Shows the file itself as a thumbnail only when the url names an existing local file that
	 * BitmapUtil accepts as a bitmap. Remote urls and non-image files fall back to the icon that
	 * NotificationUtils picks from the suffix.
	 */
	public void choosePictureForSuffix(String suffix, ImageView image,String url) {
		File file = new File(url);
		if (file != null && file.exists() && BitmapUtil.isBitmap(url)) {
			mBitmapUtils.display(image, url, mBitmapDisplayConfig);
		} else {
			NotificationUtils.getImageDrawable(suffix, image, context);
		}
	}

	public class ViewHolder {

		ImageView photo;
		TextView name;
		TextView size;
	}
}
