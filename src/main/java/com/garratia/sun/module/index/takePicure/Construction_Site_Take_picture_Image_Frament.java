/*
 * Shows one photo full size in a zoomable PhotoView, together with its time, GPS and tip texts
 * read from the database, and lets the user delete the file. newInstance puts the path and a
 * second string into the arguments. onCreate reads the path and builds the loader, then
 * onCreateView binds the views. A tap on the photo toggles the delete button only when the second
 * string is empty. Confirming deletion removes the file and finishes the host activity.
 */
package com.garratia.sun.module.index.takePicure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Construction_Site_Take_picture_Image_Frament extends Fragment {

	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mBitmapDisplayConfig = null;

	private String picturePath;
	private TextView big_text_time;
	private TextView big_text_gps;
	private TextView big_text_tip;
	private FrameLayout delete_picture;

	/**
	 * The second argument is stored under the "name" key. It only decides whether taps on the
	 * photo toggle the delete button.
	 */
	public static Construction_Site_Take_picture_Image_Frament newInstance(
			String ImageUrl, String showPictureDetailWindow) {
		final Construction_Site_Take_picture_Image_Frament f = new Construction_Site_Take_picture_Image_Frament();

		final Bundle args = new Bundle();
		args.putString("path", ImageUrl);
		args.putString("name", showPictureDetailWindow);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is used without a null check, so the fragment is expected to be created
		// through newInstance.
		picturePath = getArguments().getString("path");

		Drawable defaultDrawable = getActivity().getResources().getDrawable(
				R.drawable.icon);
		Drawable failedDrawable = getActivity().getResources().getDrawable(
				R.drawable.icon);

		// No maximum bitmap size is set, so the picture loads at full detail, with a loading
		// placeholder shown until it arrives.
		mBitmapDisplayConfig = new BitmapDisplayConfig();
		mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// 设置加载失败图片
		mBitmapDisplayConfig.setLoadFailedDrawable(failedDrawable);
		// 设置加载中图片
		mBitmapDisplayConfig.setLoadingDrawable(defaultDrawable);

		mBitmapUtils = new BitmapUtils(getActivity(),
				CacheTool.getImageSavePath());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		final PhotoView mImageView = (PhotoView) v.findViewById(R.id.image);
		big_text_time = (TextView) v.findViewById(R.id.picture_big_text_time);
		big_text_gps = (TextView) v.findViewById(R.id.picture_big_text_gps);
		big_text_tip = (TextView) v.findViewById(R.id.picture_big_text_tip);
		delete_picture = (FrameLayout) v.findViewById(R.id.delete_picture);
		// The three detail texts are always made visible; setData fills in their content.
		big_text_time.setVisibility(View.VISIBLE);
		big_text_gps.setVisibility(View.VISIBLE);
		big_text_tip.setVisibility(View.VISIBLE);

		mBitmapUtils.display(mImageView, picturePath, mBitmapDisplayConfig);

		// With a non-empty "name" argument no tap listener is attached, so the delete button stays
		// as inflated.
		if (TextUtils.isEmpty(getArguments().getString("name"))) {
			mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (delete_picture.isShown()) {
						delete_picture.setVisibility(View.GONE);
					} else {
						delete_picture.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		delete_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除单张照片
				new AlertDialog.Builder(getActivity())
						.setTitle("删除")
						.setMessage("确定要删除这张照片吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// After the file is deleted, the whole activity is closed
										// rather than only this page.
										FileUtils.deleteSingleFile(picturePath);
										getActivity().finish();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		setData(picturePath);
		return v;
	}

	public void setData(String imageUrl) {
		// A new DBOperator is created on each call and writes the stored details for imageUrl into
		// the three text views.
		DBOperator dbOperator = new DBOperator(getActivity().getApplicationContext());
		dbOperator.setPictureFolderDetail(getActivity(), imageUrl, big_text_time,
				big_text_gps, big_text_tip);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hides the delete button when the page leaves view. The null check covers calls made
		// before onCreateView has run.
		if (!isVisibleToUser) {
			if (delete_picture != null) {
				delete_picture.setVisibility(View.GONE);
			}
		}
	}
}
