/*
 * Shows a non-scrolling list of picture entries, each drawn either as a thumbnail with an editable
 * description or, when the entry has no path, as a plus button. Callers pass the list in through
 * setList, which builds the inner adapter on the first call and afterwards only swaps the list and
 * refreshes. getList and getPathList read back the same list object the adapter holds, so
 * descriptions typed into rows show up there. Each description edit is written into its bean and
 * handed to DBOperator together with the bean's path. Image taps go to the listener from
 * setOnImageClickListener, along with the row position.
 */
package com.garratia.sun.module.index.takePicure.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.sun.module.index.takePicure.model.UploadPictureBean;

import java.util.ArrayList;

import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.view.CustomEditText;
import reconstruction.view.base.NoScrollListView;

public class UploadPictureListView extends NoScrollListView{
	
	private PictureAdapter mAdapter;
	/**
	 * Prefix for a default description: a picture with no description shows this name followed by
	 * "-", so a type name X gives "X-". It is read each time a row is built, not when it is set.
	 */
	private String mImageTypeName;

	public UploadPictureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UploadPictureListView(Context context) {
		super(context);
	}

	public UploadPictureListView(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The adapter, and with it the inflater, bitmap loader and DBOperator, is created once per
	 * view on the first call. Later calls only replace the list reference and notify, so the rows
	 * are rebuilt from the new list.
	 */
	public void setList(ArrayList<UploadPictureBean> pathList){
		if(mAdapter == null){
			mAdapter = new PictureAdapter(pathList);
			setAdapter(mAdapter);
		} else {
			mAdapter.setList(pathList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setImageTypeName(String imageTypeName){
		this.mImageTypeName = imageTypeName;
	}
	
	/**
	 * Returns null until setList has been called at least once.
	 */
	public ArrayList<UploadPictureBean> getList(){
		return mAdapter == null ? null : mAdapter.getList();
	}
	
	/**
	 * Only entries with a non-empty path are collected, so plus-button placeholders are dropped;
	 * beans with paths a, empty and b give [a, b]. The result is an empty list, not null, when
	 * nothing was set.
	 */
	public ArrayList<String> getPathList(){
		ArrayList<UploadPictureBean> beanList = getList();
		ArrayList<String> pathList = new ArrayList<String>();
		if(!ListUtils.isEmpty(beanList)){
			for(UploadPictureBean bean : beanList){
				if(!TextUtils.isEmpty(bean.getPath())){
					pathList.add(bean.getPath());
				}
			}
		}
		
		return pathList;
	}

	/**
	 * Turns each UploadPictureBean into one row. The list is shared by reference with the outer
	 * view's getters, and getItem returns null while no list is held.
	 */
	private class PictureAdapter extends BaseAdapter{
		
		private ArrayList<UploadPictureBean> list;
		private LayoutInflater mInflater;
		private BitmapUtil mBitmapUtil;
		private DBOperator dbOperator;

		public PictureAdapter(ArrayList<UploadPictureBean> list) {
			this.list = list;
			mInflater = LayoutInflater.from(getContext());
			mBitmapUtil = BitmapUtil.getInstance(getContext());
			dbOperator = new DBOperator(getContext());
		}

		public ArrayList<UploadPictureBean> getList() {
			return list;
		}

		public void setList(ArrayList<UploadPictureBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return ListUtils.getCount(list);
		}

		@Override
		public UploadPictureBean getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated and injected on every call and convertView is not used, so
			// each row gets new views and its own text watcher.
			View view = mInflater.inflate(R.layout.item_upload_picture_layout,
					null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			view.setTag(holder);
			UploadPictureBean bean = getItem(position);
			if(bean != null){
				String path = bean.getPath();
				// An empty path marks the add slot: the description is hidden and the plus
				// drawable is shown instead of a picture.
				if(TextUtils.isEmpty(path)){
					holder.mDescriptionET.setVisibility(View.GONE);
					holder.mPictureIV.setImageResource(R.drawable.selector_pic_upload_plus);
				} else {
					mBitmapUtil.display(holder.mPictureIV, bean.getPath());
					holder.mDescriptionET.setVisibility(View.VISIBLE);
					String imageDes = bean.getDescription();
					if(TextUtils.isEmpty(imageDes)){
						imageDes = mImageTypeName + "-";
					}
					// The watcher is attached before setText, so the initial text, including a
					// default such as "X-", also passes through afterTextChanged.
					holder.mDescriptionET.addTextChangedListener(new DesTextWatcher(holder,bean));
					holder.mDescriptionET.setText(imageDes);
				}
				// The position captured when the row was built is what the listener receives.
				holder.mPictureIV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mImageClickListener != null){
							mImageClickListener.onImageClick((ImageView) v, position);
						}
					}
				});
			}
			return view;
		}
		
		private class ViewHolder{
			@ViewInject(R.id.item_upload_picture_icon)
			ImageView mPictureIV;
			@ViewInject(R.id.item_upload_picture_des)
			CustomEditText mDescriptionET;
		}
		
		/**
		 * Links one row's description field to its bean. An emptied field stores null rather than
		 * an empty string, and the bean's path and the field itself go to DBOperator for saving.
		 */
		private class DesTextWatcher implements TextWatcher{

			private UploadPictureBean bean;
			private ViewHolder holder;

			public DesTextWatcher(ViewHolder holder, UploadPictureBean bean){
				this.bean = bean;
				this.holder = holder;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String description = bean.getDescription();
				if(TextUtils.isEmpty(description) || !description.equals(s)){
					if(TextUtils.isEmpty(s)){
						bean.setDescription(null);
					} else {
						bean.setDescription(s.toString());
					}

					dbOperator.saveDesAfterTextChange(bean.getPath(), holder.mDescriptionET);
				}
			}

		}
		
	}
	
	/**
	 * Optional; while it is null, taps on images do nothing.
	 */
	private OnImageClickListener mImageClickListener;
	
	public void setOnImageClickListener(OnImageClickListener imageClickListener){
		this.mImageClickListener = imageClickListener;
	}
	
	public interface OnImageClickListener{
		void onImageClick(ImageView imageView,int position);
	}

}
