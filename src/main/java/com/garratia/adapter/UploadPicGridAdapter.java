/*
 * Supplies cells for a list of local picture paths. Each position except the last shows the image
 * at its path with a description EditText, and the last position shows an add image instead of a
 * picture. Descriptions are keyed by absolutePath plus the path's file-name part: DBOperator fills
 * the EditText when a cell is bound and saves it on every text change. failureList decides which
 * cells show the check box, removePic records dropped paths in removeList, and callers read both
 * lists back through their getters.
 */
package com.garratia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.util.DeviceUtil;
import com.garratia.util.LocalImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadPicGridAdapter extends BaseAdapter {
	/**
	 * Held by reference; getView treats its last element as the add cell, so the number of
	 * pictures shown is size minus one.
	 */
	private ArrayList<String> pictureAddresslist;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader localPicImageLoader;
	/**
	 * Shared scratch value recomputed before every description read or write; it holds no per-cell
	 * state.
	 */
	private String filename;
	private static final String TAG = "picupload";
	private ArrayList<String> failureList = new ArrayList<String>();
	private ArrayList<String> removeList = new ArrayList<String>();
	private String absolutePath;
	private LocalImageLoader mLocalImageLoader;
	private DisplayImageOptions options;

	public UploadPicGridAdapter(Context context,
			ArrayList<String> picturemaplist, String absolutePath) {
		this.context = context;
		this.pictureAddresslist = picturemaplist;
		this.absolutePath = absolutePath;
		this.mInflater = LayoutInflater.from(context);
		this.localPicImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Duplicates are ignored; the check box appears for the path on its next bind.
	 */
	public void addFailureItem(String object) {
		if (!failureList.contains(object)) {
			failureList.add(object);
		}
	}

	public ArrayList<String> getFailureList() {
		return failureList;
	}

	public List<String> getPictureAddresslist() {
		return pictureAddresslist;
	}

	/**
	 * Does not notify; call notifyDataSetChanged afterwards.
	 */
	public void setPictureaddresslist(ArrayList<String> pictureaddresslist) {
		this.pictureAddresslist = pictureaddresslist;
	}

	@Override
	public int getCount() {
		return pictureAddresslist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; paths are read through getPictureAddresslist.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.constructionpicture_position_gridview_item,
					parent, false);
			holder = new ViewHolder();
			holder.gridlayout01 = (RelativeLayout) convertView
					.findViewById(R.id.constructionpicture_position_grid_relativelayout01);
			holder.gridlayout02 = (RelativeLayout) convertView
					.findViewById(R.id.constructionpicture_position_grid_relativelayout02);
			holder.layout01image = (ImageView) convertView
					.findViewById(R.id.constructionpicture_position_gridselect_imageview);
			holder.positionimage = (ImageView) convertView
					.findViewById(R.id.constructionpicture_position_grid_imageview);
			holder.positionbox = (CheckBox) convertView
					.findViewById(R.id.constructionpicture_gridview_checkBox);
			holder.edittext = (EditText) convertView
					.findViewById(R.id.constructionpicture_position_grid_edittext);
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
			// to its minimum size first; without them the icon would have no size.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.send_fail_bg);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.positionbox.setCompoundDrawables(drawable, null, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position != pictureAddresslist.size() - 1) {
			holder.gridlayout01.setVisibility(View.GONE);
			holder.gridlayout02.setVisibility(View.VISIBLE);
			// The check box is hidden first and shown again below only for failed paths, so a
			// recycled cell does not keep it.
			holder.positionbox.setVisibility(View.GONE);
			holder.edittext.setVisibility(View.VISIBLE);

			localPicImageLoader.displayImage(ImageDownloader.Scheme.FILE
					.wrap(pictureAddresslist.get(position)),
					holder.positionimage, options);

			// Example: absolutePath "/data/desc" and path "/sdcard/DCIM/p1.jpg" give
			// "/data/desc/p1.jpg". The path must contain a separator, or lastIndexOf returns -1
			// and substring throws.
			this.filename = absolutePath
					+ pictureAddresslist.get(position).substring(
							pictureAddresslist.get(position).lastIndexOf(
									File.separator));

			DBOperator operator = new DBOperator(context);
			operator.setUploadPicGridDesc(filename, holder.edittext);
			if (failureList.contains(pictureAddresslist.get(position))) {
				holder.positionbox.setVisibility(View.VISIBLE);
			}
		} else {
			holder.layout01image.setImageResource(R.drawable.selector_pic_upload_plus);
			holder.gridlayout01.setVisibility(View.VISIBLE);
			holder.gridlayout02.setVisibility(View.GONE);
			holder.edittext.setVisibility(View.GONE);
		}
		final ViewHolder holder1 = holder;
		// Setting this again on each bind replaces the previous focus listener; the hint shows
		// only while the field is unfocused.
		holder.edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					holder1.edittext.setHint(null);
				} else {
					holder1.edittext.setHint(R.string.detail_des_info);
				}
			}
		});
		holder.edittext.addTextChangedListener(new TextWatcher() {
			private DBOperator operator = new DBOperator(context);

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				Log.i(TAG, "pictureAddresslist:" + pictureAddresslist.size());
				Log.i(TAG, "position:" + position);
				Log.i(TAG, "pictureAddresslist.get(position):"
						+ pictureAddresslist.get(position));

				// The name is rebuilt from this cell's captured position, because the shared
				// filename field may hold another cell's value by the time the text changes.
				filename = absolutePath
						+ pictureAddresslist.get(position)
								.substring(
										pictureAddresslist.get(position)
												.lastIndexOf(File.separator));

				operator.saveDesAfterTextChange(filename, holder1.edittext);

			}
		});
		return convertView;

	}

	private void setGH(View llayout) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.getScreenSizePX(context)[1] / 2);
		llayout.setLayoutParams(layoutParams);
	}

	/**
	 * List.remove drops only the first equal path; removeList records each removed path once.
	 */
	public void removePic(String pic) {
		pictureAddresslist.remove(pic);
		if (!removeList.contains(pic)) {
			removeList.add(pic);
		}

	}

	public ArrayList<String> getRemoveList() {
		return removeList;
	}

	/**
	 * Empties failureList, so no check box shows on the next bind until addFailureItem is called
	 * again.
	 */
	public void reUpdate() {
		failureList.removeAll(failureList);
		failureList.clear();
	}

	public class ViewHolder {
		public RelativeLayout gridlayout01;
		public RelativeLayout gridlayout02;
		public ImageView layout01image;
		public ImageView positionimage;
		public EditText edittext;
		public CheckBox positionbox;
	}
}
