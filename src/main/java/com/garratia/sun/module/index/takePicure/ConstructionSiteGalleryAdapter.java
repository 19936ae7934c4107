/*
 * Shows locally stored photos grouped by date. The outer adapter renders one row per
 * SortByFolderBean with a date header, a select-all icon and a non-scrolling grid backed by an
 * inner PictureAdapter. Checked state lives in each SinglePictureBean, and the paths of checked
 * pictures are mirrored in the shared chooseList, which is handed to the delete listener after
 * each change. A long press on a thumbnail turns on delete mode and calls the show-component
 * listener; after that, taps toggle check boxes instead of opening the large-picture viewer. The
 * caption TextView passed in is rewritten after selection changes, depending on whether every
 * picture is checked.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.garratia.sun.R;
import com.garratia.sun.custom.NoScrollGridView;
import com.garratia.util.CacheTool;

import java.util.ArrayList;

import jsondata.choice.SinglePictureBean;
import jsondata.choice.SortByFolderBean;

public class ConstructionSiteGalleryAdapter extends BaseAdapter {

	/**
	 * Caption shared by all rows. It is set to 全不选 when every picture of every date is checked and
	 * to 全选 otherwise.
	 */
	private TextView choose_all_tv;

	private LayoutInflater inflater; // 视图容器
	private ArrayList<SortByFolderBean> arrayList = null;
	/* 是否显示选择框 */
	public boolean isShowComponent = false;

	/**
	 * When true, tapping a thumbnail toggles its check box; when false, the tap opens the
	 * large-picture viewer. A long press or setIsDeleteMode sets it, and one flag serves all
	 * dates.
	 */
	public boolean isDeleteMode = false;
	private ShowComponentListener showComponentListener; // 显示选择框的回调接口
	private DeleteSavePictureListener deleteSavePictureListener; // 传递删除照片路径的回调接口
	private StartLookBigPictureListener startLookBigPictureListener; // 查看大图的回调接口

	/**
	 * Paths of checked pictures across all dates. A contains check before each add keeps
	 * duplicates out, and the same list object is passed to DeleteSavePictureListener, so the
	 * listener sees later edits too.
	 */
	ArrayList<String> chooseList = new ArrayList<String>();

	private BitmapDisplayConfig mBitmapDisplayConfig = null; // 图片配置
	private BitmapUtils mBitmapUtils = null;

	/**
	 * 获具体按日期分割的图片数据。
	 *
	 * @param arrayList
	 */
	public ConstructionSiteGalleryAdapter(
			ArrayList<SortByFolderBean> arrayList, Context context,
			TextView choose_all_tv) {
		this.arrayList = arrayList;
		this.choose_all_tv = choose_all_tv;
		this.inflater = LayoutInflater.from(context);

		Drawable failedDrawable = context.getResources().getDrawable(
				R.drawable.icon);

		mBitmapDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores two bytes per pixel with no alpha, which halves thumbnail memory compared
		// with ARGB_8888.
		mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// 设置加载失败图片
		mBitmapDisplayConfig.setLoadFailedDrawable(failedDrawable);
		// 设置图片尺寸
		mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
		// The loader caches into CacheTool.getImageSavePath(). This instance and config are shared
		// by every row's inner grid.
		mBitmapUtils = new BitmapUtils(context,
				CacheTool.getImageSavePath());

	}

	@Override
	public int getCount() {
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
		ViewHolder holder = null;

		// Builds the row view and holder only when no recycled view is offered. Otherwise the
		// holder kept in the tag is reused and the findViewById lookups are skipped.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.construction_site_gallery_adapter, null);
			holder = new ViewHolder();
			// 拍摄日期
			holder.take_picture_date = (TextView) convertView
					.findViewById(R.id.take_picture_date);
			// 对日期下面的图片全选或全不选
			holder.choose_all = (ImageView) convertView
					.findViewById(R.id.choose_all);
			// 每个对应日期的图片集合
			holder.picture_grid = (NoScrollGridView) convertView
					.findViewById(R.id.picture_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set on every bind because a recycled row may still carry the previous
		// state.
		if (isShowComponent) {
			holder.choose_all.setVisibility(View.VISIBLE);
		} else {
			holder.choose_all.setVisibility(View.GONE);
		}

		// Characters 4–5 of folderTime give the month and characters 6–7 give the day. folderTime
		// therefore needs at least 8 characters, or substring throws
		// StringIndexOutOfBoundsException.
		holder.take_picture_date.setText(String.format(
				"%s月%s日",
				arrayList.get(position).getFolderTime().substring(4, 6),
				arrayList.get(position).getFolderTime().substring(6, 8)));

		// 每个对应日期的图片集合
		PictureAdapter adapter = new PictureAdapter(arrayList.get(position)
				.getPicList(), position, holder.choose_all, choose_all_tv);
		// A fresh inner adapter is created on each bind and tied to this row's select-all icon, so
		// the icon follows the date shown now rather than one from a recycled row.
		holder.picture_grid.setAdapter(adapter);

		// 设置监听
		holder.choose_all.setOnClickListener(new ChooseAllClickListener(
				adapter));
		// The icon reflects whether all pictures of this date are checked. An empty date counts as
		// fully checked.
		if (adapter.isDateChecked()) {
			holder.choose_all
					.setImageResource(R.drawable.construction_not_choose_all);
		} else {
			holder.choose_all
					.setImageResource(R.drawable.construction_choose_all);
		}

		return convertView;

	}

	public class ViewHolder {
		GridView picture_grid;
		ImageView choose_all;
		TextView take_picture_date;
	}

	/**
	 * 获取具体给按日期的图片数据 获取具体图片的页面
	 *
	 */
	public class PictureAdapter extends BaseAdapter {

		/**
		 * Index of this date in the outer arrayList. It is used to turn a grid position into an
		 * index into the flattened path list.
		 */
		private int positionInParent;

		private ImageView choose_all;
		private TextView choose_all_tv;
		private ArrayList<SinglePictureBean> pictureList = null;

		boolean preState = false;

		public PictureAdapter(ArrayList<SinglePictureBean> pictureList,
				int positionInParent, ImageView choose_all, TextView choose_all_tv) {
			this.pictureList = pictureList;
			this.positionInParent = positionInParent;
			this.choose_all = choose_all;
			this.choose_all_tv = choose_all_tv;
		}

		@Override
		public int getCount() {
			return pictureList.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PictureViewHolder pictureViewHolder = null;

			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.construction_site_show_picture_adapter,
								null);
				pictureViewHolder = new PictureViewHolder();
				pictureViewHolder.constructionpicture_position_grid_imageview = (ImageView) convertView
						.findViewById(R.id.constructionpicture_position_grid_imageview);
				pictureViewHolder.constructionpicture_gridview_checkBox = (CheckBox) convertView
						.findViewById(R.id.constructionpicture_gridview_checkBox);
				convertView.setTag(pictureViewHolder);
			} else {
				pictureViewHolder = (PictureViewHolder) convertView.getTag();
			}

			// The listener is attached before setChecked below. If a recycled check box changes
			// state, the listener for the current position fires, writes the bean's own value back
			// and syncs chooseList.
			pictureViewHolder.constructionpicture_gridview_checkBox
					.setOnCheckedChangeListener(new MyCheckChangeListener(
							position,
							pictureViewHolder.constructionpicture_position_grid_imageview));
			if (isShowComponent) {
				pictureViewHolder.constructionpicture_gridview_checkBox
						.setVisibility(View.VISIBLE);
			} else {
				pictureViewHolder.constructionpicture_gridview_checkBox
						.setVisibility(View.GONE);
			}
			pictureViewHolder.constructionpicture_position_grid_imageview
					.setOnClickListener(new MyOnClickListener(
							pictureViewHolder.constructionpicture_gridview_checkBox,
							position));
			pictureViewHolder.constructionpicture_position_grid_imageview
					.setOnLongClickListener(new MyOnLongListener());

			pictureViewHolder.constructionpicture_gridview_checkBox
					.setChecked(pictureList.get(position).isChecked());

			// Loads only when a path exists. Exceptions from display are caught and printed, so
			// one bad picture does not stop the grid from binding.
			if (!TextUtils.isEmpty(pictureList.get(position).getPicturePath()) && mBitmapUtils != null
					&& mBitmapDisplayConfig != null) {
				try {
					mBitmapUtils.display(
							pictureViewHolder.constructionpicture_position_grid_imageview,
							pictureList.get(position).getPicturePath(),
							mBitmapDisplayConfig);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		/**
		 * 获取所有的图片路径
		 *

		 */
		public ArrayList<String> getLocalPicture() {
			// Flattens the pictures of every date, not only this one, in outer-list order, so the
			// viewer can page through all photos.
			ArrayList<String> fileLocalList = new ArrayList<String>();
			// 获取所有的图片路径
			for (SortByFolderBean individulity : arrayList) {
				for (SinglePictureBean individulitys : individulity
						.getPicList()) {
					fileLocalList.add(individulitys.getPicturePath());
				}
			}
			return fileLocalList;
		}

		/**
		 * 判断该日期下的所有照片是否都被选中
		 *

		 */
		public boolean isDateChecked() {
			// Counts checked beans and compares the count with the list size. For an empty list, 0
			// == 0 gives true.
			int checkedCount = 0;

			for (SinglePictureBean singlePicture : pictureList) {
				if (singlePicture.isChecked()) {
					checkedCount++;
				}
			}
			return (checkedCount == pictureList.size());
		}

		/**
		 * 改变日期当前页的选择框状态
		 *
		 * @param isChecked
		 */
		public void setDateChecked(boolean isChecked) {

			// Sets every bean of this date and adds or removes its path in chooseList. Entries
			// belonging to other dates are untouched.
			if (isChecked) {
				for (SinglePictureBean picture : pictureList) {
					picture.setChecked(true);
					if (!chooseList.contains(picture.getPicturePath())) {
						chooseList.add(picture.getPicturePath());
					}
				}
			} else {
				for (SinglePictureBean picture : pictureList) {
					picture.setChecked(false);
					if (chooseList.contains(picture.getPicturePath())) {
						chooseList.remove(picture.getPicturePath());
					}
				}
			}
			// The listener is optional; when set, it receives the whole shared list after each
			// change.
			if (deleteSavePictureListener != null) {
				deleteSavePictureListener
						.OnDeletePictureListener(chooseList);
			}
			// The caption depends on all dates, not only this one, through the outer isAllChecked.
			if (isAllChecked()) {
				choose_all_tv.setText("全不选");
			} else {
				choose_all_tv.setText("全选");
			}
		}

		class PictureViewHolder {
			ImageView constructionpicture_position_grid_imageview;
			CheckBox constructionpicture_gridview_checkBox;
		}

		class MyCheckChangeListener implements
				CheckBox.OnCheckedChangeListener {

			int position;
			ImageView image;

			MyCheckChangeListener(int position, ImageView image) {
				this.position = position;
				this.image = image;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// The new state is written into the bean first, so isDateChecked and isAllChecked
				// below already count it.
				pictureList.get(position).setChecked(isChecked);
				if (isChecked && !chooseList.contains(pictureList.get(position).getPicturePath())) {
					chooseList.add(pictureList.get(position).getPicturePath());
				} else if (!isChecked && chooseList.contains(pictureList.get(position).getPicturePath())) {
					chooseList.remove(pictureList.get(position).getPicturePath());
				}
				if (deleteSavePictureListener != null) {
					deleteSavePictureListener
							.OnDeletePictureListener(chooseList);
				}
				// The icon and caption are refreshed here because single-picture toggles do not
				// pass through ChooseAllClickListener.
				if (isDateChecked()) {
					choose_all
							.setImageResource(R.drawable.construction_not_choose_all);
				} else {
					choose_all
							.setImageResource(R.drawable.construction_choose_all);
				}
				if (isAllChecked()) {
					choose_all_tv.setText("全不选");
				} else {
					choose_all_tv.setText("全选");
				}
			}
		}

		public class MyOnClickListener implements
				android.view.View.OnClickListener {
			private CheckBox checkBox;
			private int position;

			public MyOnClickListener(CheckBox checkBox, int position) {
				this.checkBox = checkBox;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// In delete mode the tap only flips the check box; the resulting onCheckedChanged
				// does all the bookkeeping.
				if (isDeleteMode) {
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(true);
					}
				} else {
					// The global index is the position within this date plus the sizes of all
					// earlier dates. With earlier groups of 3 and 5 pictures, position 1 in the
					// third date gives 1 + 3 + 5 = 9, which matches the order of getLocalPicture.
					int positionInFileLocalList = 0 + position;

					for (int i = 0; i < positionInParent; i++) {
						positionInFileLocalList += arrayList.get(i)
								.getPicList().size();
					}

					ArrayList<String> fileLocalList = getLocalPicture();
					String[] picturePaths = fileLocalList
							.toArray(new String[] {});

					// Called without a null check, so this listener has to be registered before a
					// thumbnail is tapped outside delete mode.
					startLookBigPictureListener
							.OnStartLookBigPictureListener(
									positionInFileLocalList, picturePaths);
				}
			}
		}

		public class MyOnLongListener implements View.OnLongClickListener {

			@Override
			public boolean onLongClick(View v) {

				// Turns on delete mode for the whole adapter. showComponentListener is called
				// without a null check, so it has to be registered before any long press.
				isDeleteMode = true;
				showComponentListener.OnShowComponentChange();
				// Returning true consumes the long press, so no click is delivered for the same
				// gesture.
				return true;
			}

		}

	}

	/**
	 * 显示选择框
	 *
	 * @param showComponentListener
	 */
	public void setShowComponentListener(
			ShowComponentListener showComponentListener) {
		this.showComponentListener = showComponentListener;
	}

	/**
	 * 设置传递选中图片的回调接口
	 *
	 * @param deleteSavePictureListener
	 */
	public void setDeleteSavePictureListener(
			DeleteSavePictureListener deleteSavePictureListener) {
		this.deleteSavePictureListener = deleteSavePictureListener;
	}

	/**
	 * 查看大图的监听
	 *
	 * @param startLookBigPictureListener
	 */
	public void setStartLookBigPictureListener(
			StartLookBigPictureListener startLookBigPictureListener) {
		this.startLookBigPictureListener = startLookBigPictureListener;
	}

	/**
	 * 是否显示选择框
	 *
	 * @return
	 */
	public boolean isShowComponent() {
		return isShowComponent;
	}

	/**
	 * 是否显示选择框
	 *
	 * @param isShowComponent
	 */
	public void setShowComponent(boolean isShowComponent) {
		// Only stores the flag. Check boxes change visibility once the views are bound again.
		this.isShowComponent = isShowComponent;
	}

	/* 进入删除模式 */
	public void setIsDeleteMode(boolean isDelete) {
		this.isDeleteMode = isDelete;
	}

	/**
	 * 判断全部图片是否都被选中
	 *

	 *
	 * @return
	 */
	public boolean isAllChecked() {
		// Sums list sizes and checked counts over every date. With no pictures at all it returns
		// true.
		int checkedCount = 0;
		int size = 0;

		for (SortByFolderBean entry : arrayList) {
			size += entry.getPicList().size();

			for (SinglePictureBean singlePicture : entry.getPicList()) {
				if (singlePicture.isChecked()) {
					checkedCount++;
				}
			}
		}

		return (checkedCount == size);
	}

	/**
	 * 全选或全不选图片
	 *

	 *
	 * @param isChecked
	 */
	public void setAllChecked(boolean isChecked) {

		// Writes only each bean's checked flag, for every picture of every date. chooseList and
		// the caption are not changed here.
		if (isChecked) {
			for (SortByFolderBean entry : arrayList) {
				for (SinglePictureBean picture : entry.getPicList()) {
					picture.setChecked(true);
				}
			}
		} else {
			for (SortByFolderBean entry : arrayList) {
				for (SinglePictureBean picture : entry.getPicList()) {
					picture.setChecked(false);
				}
			}
		}
	}

	/**
	 * 选择框显示监听
	 *
	 */
	interface ShowComponentListener {
		void OnShowComponentChange();
	}

	/**
	 * 存储选中图片的监听
	 *
	 */
	interface DeleteSavePictureListener {
		void OnDeletePictureListener(ArrayList<String> chooseList);
	}

	/**
	 * 查看大图的监听
	 *
	 */
	interface StartLookBigPictureListener {
		void OnStartLookBigPictureListener(int positionInParent,
				String[] picturePaths);
	}

	class ChooseAllClickListener implements android.view.View.OnClickListener {

		private PictureAdapter chooseAllAdapter = null;

		public ChooseAllClickListener(PictureAdapter chooseAllAdapter) {
			this.chooseAllAdapter = chooseAllAdapter;
		}

		@Override
		public void onClick(View v) {

			// Flips the whole date: a fully checked date becomes unchecked, and any other state
			// becomes fully checked. The icon is set right away because the outer row is not bound
			// again.
			if (chooseAllAdapter.isDateChecked()) {
				((ImageView) v)
						.setImageResource(R.drawable.construction_choose_all);
				chooseAllAdapter.setDateChecked(false);
			} else {
				((ImageView) v)
						.setImageResource(R.drawable.construction_not_choose_all);
				chooseAllAdapter.setDateChecked(true);
			}
			// Rebinds the grid so each check box picks up its bean's new state.
			chooseAllAdapter.notifyDataSetChanged();

		}
	}
}
