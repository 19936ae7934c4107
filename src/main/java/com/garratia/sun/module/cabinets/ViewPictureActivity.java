/*
 * Shows one picture full screen in a zoomable PhotoView, with a transparent title bar and a bottom
 * panel of details from the SearchPicListBean in the intent. init reads the bean and fills the
 * texts in onCreate. onPostCreate then loads the image, so it depends on the bean being set first.
 * Tapping the picture shows or hides the title bar and panel together, and the send button opens
 * the detail screen for the same bean.
 */
package com.garratia.sun.module.cabinets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPictureActivity extends BaseActivity{
	
	private PhotoView picture;
	private SearchPicListBean bean;
	private FrameLayout buttomLinear;
	private String name; 
	private Button title_btn_send;
	
	public static void startViewSinglePicture(Context context,SearchPicListBean bean){
		Intent intent = new Intent(context, ViewPictureActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_view_picture_activity);
		init();
	}
	
	/**
	 * 初始化图片界面
	 */
	private void init(){
		
		// The shared title bar is shown with a transparent background over the picture, and the
		// header title part is hidden.
		findViewById(R.id.title_station_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.title_station_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
		findViewById(R.id.title_vg_back).setBackgroundColor(getResources().getColor(R.color.transparent));
		findViewById(R.id.head_title_llayout).setVisibility(View.GONE);
		picture = (PhotoView)findViewById(R.id.picture);
		buttomLinear = (FrameLayout)findViewById(R.id.buttom_linear);
		TextView picture_des = (TextView)findViewById(R.id.picture_des);
		TextView upload_people = (TextView)findViewById(R.id.upload_people);
		TextView take_photo_time = (TextView)findViewById(R.id.take_photo_time);
		TextView take_photo_place = (TextView)findViewById(R.id.take_photo_place);
		TextView upload_date = (TextView)findViewById(R.id.upload_date);
		bean = (SearchPicListBean)getIntent().getSerializableExtra("bean");
		// Each label's layout text is a format pattern; the literal "null" from the bean is shown
		// as an empty value instead of the word null.
		formatString(picture_des.getText().toString(),bean.getPicDesc().equals("null")?"":bean.getPicDesc(),picture_des);
		formatString(upload_people.getText().toString(),bean.getUpDateUser().equals("null")?"":bean.getUpDateUser(),upload_people);
		formatString(take_photo_time.getText().toString(),bean.getPhotoDate().equals("null")?"":bean.getPhotoDate(),take_photo_time);
		formatString(take_photo_place.getText().toString(),bean.getPicAddress().equals("null")?"":bean.getPicAddress(),take_photo_place);
		formatString(upload_date.getText().toString(),bean.getPicDate().equals("null")?"":bean.getPicDate(),upload_date);
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)buttomLinear.getLayoutParams();
		// The panel is sized to three times the natural height of one description line, for
		// example 40 px gives 120 px, whatever the parent size.
		int height = measureHeight(picture_des);
		layoutParams.height = height*3;
		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		buttomLinear.setLayoutParams(layoutParams);
		picture.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				showOrHideOtherComponent();
			}
		});
	}
	
	/**
	 * 点击图片时显示或隐藏标题栏和底部信息栏
	 */
	public void showOrHideOtherComponent(){
		// The title bar's visibility decides the toggle, and the panel always follows it.
		// INVISIBLE keeps their space, so the picture does not re-lay out on each tap.
		if(findViewById(R.id.title_station_layout).getVisibility() == View.VISIBLE){
			findViewById(R.id.title_station_layout).setVisibility(View.INVISIBLE);
			buttomLinear.setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.title_station_layout).setVisibility(View.VISIBLE);
			buttomLinear.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs after onCreate, so bean is already read by init; images are cached in memory and on
	 * disk and decoded as RGB_565, which uses less memory than full ARGB.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final DisplayImageOptions options = new DisplayImageOptions.Builder()   
	        .showImageOnLoading(R.drawable.cabinets_loading)   
	        .showImageOnFail(R.drawable.item_pic_no_exist_flag)   
	        .cacheInMemory(true)   
	        .cacheOnDisk(true)   
	        .bitmapConfig(Bitmap.Config.RGB_565)  
	        .build(); 
		ImageLoader.getInstance().displayImage(bean.getPicUrl(), picture, options);
	}
	
	/**
	 * 测量view的高度
	 * @param view view的实例
	 * @return view的高度
	 */
	public int measureHeight(View view){
		// Both specs are UNSPECIFIED, so the result is the view's natural height for its current
		// text, not a height limited by any parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
	}
	
	/**
	 * 拼接字符串
	 * @param format 在xml定义的文本格式
	 * @param replace 占位符替换的字符
	 * @param textView text控件
	 */
	public void formatString(String format,String replace,TextView textView){
		// The current text serves as the pattern, so it needs a placeholder such as %s; a pattern
		// "%s items" with "5" gives "5 items", and calling it twice on the same view would use the
		// already filled text.
		textView.setText(String.format(format, replace));
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Forwards the same bean, with null as the third argument, to the picture detail screen.
		case R.id.title_btn_send:
			CabinetsPictureDetailActivity.startPictureDetail(this, bean, null); 
			break;

		default:
			break;
		}
	}
}
