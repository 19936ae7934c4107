/*
 * Shows one project news item. onCreate reads the newsId extra, asks SkyEyeHttp for the detail and
 * shows a progress dialog. The handler later receives the result as a SkyEyeGeneralBean and passes
 * it to fillData. fillData sets or hides each view, pulls paragraph text out of the HTML content
 * with Jsoup, and starts an xUtils image load whose callback rescales the bitmap to the screen
 * width minus the view's padding. Leaving by the back key or by a visible title back button sets
 * RESULT_CODE before finishing.
 */
package com.garratia.sun.module.index.eye;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.garratia.httpbackground.SkyEyeHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.CacheTool;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import reconstruction.utils.DeviceUtils;

public class SkyEyeProjectNewsDetail extends BaseActivity{
	
	private TextView newsTitle;
	private TextView newsTime;
	private TextView newsContent;
	private ImageView newsImage;
	private String newsId;
	/**
	 * Result code set on both exits handled here, the back key and the title back button, so the
	 * starting activity can tell it is returning from this screen.
	 */
	public static final int RESULT_CODE = 170;
	
	private BitmapDisplayConfig mBitmapDisplayConfig = null;
	private BitmapUtils mBitmapUtils = null;
	
	private SkyEyeUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler is an instance field, so it already exists when passed here, and responses to
		// the request come back through it.
		SkyEyeHttp http = new SkyEyeHttp(this, handler);
		util = new SkyEyeUtil(this);
		setContentView(R.layout.activity_sky_eye_project_news_detail);
		setLeftTitle("项目新闻");
		setBitmapParams();
		// initData must run before the request below, which sends newsId. initView must run before
		// any response reaches fillData, which writes to these views.
		initData();
		initView();
		http.getProjectNewsDetailHttp(newsId);
		util.showProgressDialog();
	}
	
	public void setBitmapParams(){
		Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon);
		mBitmapDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 uses 2 bytes per pixel and has no alpha, which halves memory compared with
		// ARGB_8888.
		mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
		// Caps the size the loader decodes to. The load callback then rescales whatever bitmap it
		// gets to the view's width.
		mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
		mBitmapUtils = new BitmapUtils(this, CacheTool.getImageSavePath());
	}
	
	public void initData(){
		newsId = getIntent().getStringExtra("newsId");
	}

	public void initView(){
		findViewById(R.id.project_news_detail).findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);
		newsTitle = (TextView) findViewById(R.id.news_title);
		newsTime = (TextView) findViewById(R.id.news_time);
		newsImage = (ImageView) findViewById(R.id.news_image);
		newsContent = (TextView) findViewById(R.id.news_content);
	}
	
	public void fillData(SkyEyeGeneralBean bean) {
		
		if(!TextUtils.isEmpty(bean.getNewsTitle())){
			newsTitle.setText(bean.getNewsTitle());
		}else{
			newsTitle.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(bean.getMoneyTotalAmt())){
			newsTime.setText(bean.getMoneyTotalAmt());
		}else{
			newsTime.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(bean.getNewsImgUrl())){
			mBitmapUtils.display(newsImage, bean.getNewsImgUrl(), mBitmapDisplayConfig,
					new CustomBitmapLoadCallBack());
		}else{
			newsImage.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(bean.getNewsContent())){
			String content = null;
			// Jsoup wraps a fragment in a full document, so getElementsByTag finds paragraphs
			// anywhere in the markup.
			Document document = Jsoup.parse(bean.getNewsContent());
			Elements ele = document.getElementsByTag("p");
			// The text of every <p> element is joined, one paragraph per line; if there is no
			// <p> at all, content stays null.
			for(Element text : ele){
				content = content == null ? text.text() : content + "\n" + text.text();
			}
			newsContent.setText(content);
		}else{
			newsContent.setVisibility(View.GONE);
		}
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SkyEyeHttp.TO_GET_PROJECT_NEWS_DETAIL_URL:
				SkyEyeGeneralBean newsDetailBean = (SkyEyeGeneralBean) msg.obj;
				// The dialog is hidden even when the bean is null, so the screen is not left
				// blocked when no data arrives.
				if(newsDetailBean != null){
					fillData(newsDetailBean);
				}
				util.hideProgressDialog();
				break;

			default:
				break;
			}
		}
		
	};
	
	public class CustomBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
        	if(container != null && bitmap != null){
        		Bitmap resultBitmap = null;
        		// Target width is the device width less the view's left and right padding, e.g.
        		// 1080 - 20 - 20 = 1040.
        		int desireWidth = DeviceUtils.getDeviceWid(SkyEyeProjectNewsDetail.this) - container.getPaddingRight() - container.getPaddingLeft();
        		int originWidth = bitmap.getWidth();
        		if(originWidth ==  desireWidth){
        			resultBitmap = bitmap;
					container.setImageBitmap(resultBitmap);
        		}else{
        			Matrix matrix = new Matrix();
            		// Multiplying by 1.0f forces float division. A 100 px wide bitmap with a 1040
            		// target gives 10.4, and the same factor goes on both axes, so the aspect
            		// ratio is kept.
            		float scale = desireWidth*1.0f/originWidth;
            		matrix.setScale(scale, scale);
            		// With the matrix and filtering on, createBitmap returns a new scaled copy of
            		// the whole source bitmap.
            		resultBitmap = Bitmap.createBitmap(bitmap, 
            				0, 
            				0, 
            				originWidth, 
            				bitmap.getHeight(), 
            				matrix, 
            				true);
					container.setImageBitmap(resultBitmap);
        		}
        	}
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {}

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_vg_back:
		case R.id.title_ib_back:
			// The title back button closes the screen only while it is visible. Clicks that arrive
			// while it is hidden are ignored.
			int show = v.getVisibility();
			if(show == View.VISIBLE){
				setResult(RESULT_CODE);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled. Repeats from holding the key fall
		// through to the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			setResult(RESULT_CODE);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
