/*
 * Shows one picture with its details as a zoomable page. The picture arrives as a
 * SearchPicListBean through the fragment arguments. newInstance stores the bean, onCreate reads it
 * back and builds the progress dialog, and onCreateView inflates the views and sets up the
 * BitmapUtils loader. onActivityCreated depends on all three: it starts the image load, fills the
 * text fields, sizes the bottom panel and wires taps to toggle the panel and the host's title. The
 * load callback and onDetach share the same dialog, so it is shown only while a load runs and is
 * dismissed when the fragment leaves its host.
 */
package com.garratia.sun.module.cabinets;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;
import com.garratia.util.ProgressDialogUtil;

import reconstruction.utils.bitmap.BitmapUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPictureFragment extends Fragment {
	private   ViewPicturePagerActivity activity ; 
    private PhotoView imageView;
    private SearchPicListBean bean;
    private BitmapUtils bitmapUtils;
    private FrameLayout buttomLinear;
    private TextView  pictureDes,uploadPeople,takePhotoTime,takePhotoPlace,uploadDate;
    private CustomProgressDialog mProgressDialog;
    
    //  获取实例 
    public static ViewPictureFragment newInstance(SearchPicListBean bean){
    	Bundle args = new Bundle();  
    	args.putSerializable("bean",bean);
    	ViewPictureFragment fragment = new ViewPictureFragment();
        fragment.setArguments(args);
        return fragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is only non-null when the fragment was built through newInstance, so any
		// other way of creating it fails here.
		bean = (SearchPicListBean) getArguments().getSerializable("bean");
		// The dialog is only built here; onLoadStarted shows it once the image request begins.
		mProgressDialog=ProgressDialogUtil.getCustomProgressDialog(getActivity(),  
				getString(R.string.being_load), true, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.cabinets_view_picture_activity, container, false); 
	    imageView = (PhotoView) view.findViewById(R.id.picture);
	    buttomLinear = (FrameLayout) view.findViewById(R.id.buttom_linear);
	    pictureDes = (TextView) view.findViewById(R.id.picture_des);
	    uploadPeople = (TextView) view.findViewById(R.id.upload_people);
	    takePhotoTime = (TextView) view.findViewById(R.id.take_photo_time);
	    takePhotoPlace = (TextView) view.findViewById(R.id.take_photo_place);
	    uploadDate = (TextView) view.findViewById(R.id.upload_date);
	    //  获取 bitmapUtils 对象 
		bitmapUtils = new BitmapUtils(getActivity());
		/**
		 *  图片不存在的时候显示的图片
		 */
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.item_pic_no_exist_flag);
		// RGB_565 stores two bytes per pixel and no alpha, halving memory against ARGB_8888 for
		// large photos.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		return view ; 
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ViewPicturePagerActivity or this cast throws; showTitle and the tap
		// listener both call into it.
		activity = (ViewPicturePagerActivity)getActivity();
		//  展示头部信息
		showTitle();
		//  加载图片  
		bitmapUtils.display(imageView,bean.getPicUrl(), new CustomBitmapLoadCallBack());
		//  设置的文字内容      如果为 null 字符串  那么重新设置成为空
		formatString(pictureDes.getText().toString(),bean.getPicDesc().equals("null") ? "":bean.getPicDesc(),pictureDes);
		formatString(uploadPeople.getText().toString(),bean.getUpDateUser().equals("null") ? "":bean.getUpDateUser(),uploadPeople);
		formatString(takePhotoTime.getText().toString(),bean.getPhotoDate().equals("null") ? "":bean.getPhotoDate(),takePhotoTime);
		formatString(takePhotoPlace.getText().toString(),bean.getPicAddress().equals("null") ? "":bean.getPicAddress(),takePhotoPlace);
		formatString(uploadDate.getText().toString(),bean.getPicDate().equals("null") ? "":bean.getPicDate(),uploadDate);
		FrameLayout.LayoutParams layoutParams  =(FrameLayout.LayoutParams) buttomLinear.getLayoutParams();
		// The text is set before measuring so the height reflects the filled-in description. The
		// panel gets three of these heights plus the sun_10 dimension; for example a 40 px line
		// with a 10 px dimension gives 130 px.
		int height  = measureHeight(pictureDes);
		//  设置 layout 的  高度 
		layoutParams.height =height*3+(int)getResources().getDimension(R.dimen.sun_10);
		layoutParams.width =FrameLayout.LayoutParams.MATCH_PARENT ;
		buttomLinear.setLayoutParams(layoutParams);
		
		// A tap on a visible panel hides it and also hides the host title if it is showing. A tap
		// on a hidden panel brings back both.
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if(buttomLinear.getVisibility()==View.VISIBLE){
					buttomLinear.setVisibility(View.INVISIBLE);
					boolean isTitleShow = activity.isTitleShow();
					if(isTitleShow){
						activity.showOrHideOtherComponent();
					}
				}else{
					buttomLinear.setVisibility(View.VISIBLE);
					showTitle();
				}
			}
		});
		
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Without this the dialog could stay on screen after its fragment is gone from the
		// activity.
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		// 执行图片回收算法
		if (imageView != null) {
			BitmapUtil.getInstance(imageView.getContext()).recycleImageDrawable(imageView);
		}
	}
	
	/**
	 * The toggle is called only when the title is hidden, so calling this while the title is
	 * visible does not flip it off.
	 */
	public void showTitle(){
		boolean isTitleShow  = activity.isTitleShow();
		if(!isTitleShow){
			activity.showOrHideOtherComponent();
		}
	}
	
	/**
	 * Drives the shared progress dialog from the image load: onLoadStarted shows it, and
	 * onLoadCompleted or onLoadFailed dismisses it.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);
			// The load can finish after the fragment is hidden or removed from its host; in that
			// case the dialog is still dismissed but the image is left alone.
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if (isVisible() && isAdded()) {
				container.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			super.onLoadFailed(container, uri, drawable);
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
			super.onLoading(container, uri, config, total, current);
		}

		@Override
		public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
			// The dialog is shown only while the fragment is visible and attached, which keeps
			// off-screen pager pages from raising it.
			super.onLoadStarted(container, uri, config);
			if (isVisible() && isAdded()) {
				mProgressDialog.show();
			}
		}
	} 
	 
	/**
	 *  	获取某一个view 的高度
	 */
	public int measureHeight(View view){
		// An UNSPECIFIED spec with size 0 puts no limit on the view, so the measured height is the
		// one the view asks for with its current text.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		view.measure(w, h);  
		return view.getMeasuredHeight();
	}
	
	/**
	 * The pattern must take one string argument: with no specifier the value is dropped, and with
	 * a non-string specifier such as %d String.format throws.
	 */
	public void formatString(String format,String value,TextView des){
		des.setText(String.format(format, value));
	}

}
