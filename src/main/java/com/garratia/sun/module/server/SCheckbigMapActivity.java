/*
 * Shows a full-screen pager of zoomable photos from the ImageBean list passed in the intent. It
 * opens on the entry whose picture path matches a path derived from the extras. Pages are
 * PhotoViews built on demand: http paths load through ImageLoader and other paths are decoded from
 * a file. The optional call and mail links use the phone and mail extras, and saving copies a
 * bitmap for guid through BitmapUtils. The BitmapCallBack methods update and done post messages to
 * a handler that drives the progress bar. A rotation-vector listener is registered in onResume and
 * removed in onStop.
 */
package com.garratia.sun.module.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.imagelistdownTool.ImageLoader;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.HackyViewPager;
import com.garratia.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

public class SCheckbigMapActivity extends KillableActivity implements View.OnClickListener,ImageLoader.BitmapCallBack,SensorEventListener{

	private HackyViewPager mSwitchViewPager;
	private ArrayList<ImageBean> mPathList ;
	private SensorManager sensorManager;
	private Sensor mSensor = null;
	private ImageLoader  mImageLoader;
	/**
	 * Maps a page position to its view so destroyItem can find the view to remove; rebuilding a
	 * position overwrites its entry.
	 */
	private HashMap<Integer, View> mViewHashMap = new HashMap<Integer, View>();
	private ProgressBar bar ;
	private static final String TAG = "cbig";
	/**
	 * Chooses where savebitmap reads from and how the start path is built: the headpic cache
	 * versus the chat image file.
	 */
	private boolean ismuself;
	/**
	 * The 32-character id cut from the photo extra, also used as the file name when saving.
	 */
	private String guid ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheckbigmaplayout);
		mSwitchViewPager = (HackyViewPager) findViewById(R.id.scheck_imageSwitcher);
		mImageLoader = new ImageLoader(this);
		init();
	}
	private void init( ) {
		WeizhanApplication application =(WeizhanApplication) getApplication();
		TextView call_tv = (TextView)findViewById(R.id.scheckbigmap_tv1);
		TextView mail_tv = (TextView)findViewById(R.id.scheckbigmap_tv2);
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.scbma_rl);
		LinearLayout ll = (LinearLayout)findViewById(R.id.scbma_ll);
		call_tv.setOnClickListener(this);
		mail_tv.setOnClickListener(this);
		
		// Without a true flag, the call and mail links and their container are hidden.
		Boolean flag = getIntent().getBooleanExtra("flag", false);
		
		if(flag == false){
			call_tv.setVisibility(View.GONE);
			mail_tv.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		}
		Intent it = getIntent();
		String str = it.getStringExtra("photo");
		int index = 0 ;
		mPathList = (ArrayList<ImageBean>) it.getSerializableExtra("list");
		if(str != null){
			// Characters 5 through 36 of the photo extra, 32 in all; a photo string shorter than
			// 37 characters throws StringIndexOutOfBoundsException here.
			guid = str.substring(5, 37);
			ismuself = it.getBooleanExtra("ismuself", false);
			String path = null;
			if(ismuself){
				path = "http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&"
						+ "?id="+ guid + "&username="
						+ Agreement.getaccount(this) + "&imei="
						+ Agreement.getimei(this)
						+ "&minpic=1";
			}else{
				File file = Tool.getChatImagePath(str.substring(5, 37));
				if(file!=null){
					 path = file.toString();
					 Log.i(TAG, "path1:" + path);
					 int index0 = initDefaultIndex(path);
					 Log.i(TAG, "index0:" + index0);
				}
			// In this branch, the filePath extra is the path that decides the start page.
			path = it.getStringExtra("filePath");
			Log.i(TAG, "path2:" + path);
			}
			// A result of -1, meaning no match, is turned into page 0 when the current item is set
			// below.
			index = initDefaultIndex(path) ;
			Log.i(TAG, "-----------size----index-----:" + index);
		}
		mSwitchViewPager.setAdapter(new ViewAdapter());
		mSwitchViewPager.setCurrentItem(index == -1 ? 0 : index);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}
	
	/**
	 * Returns the first position whose picture path equals path ignoring case. It returns -1 when
	 * the list exists but nothing matches, which includes a null path, and 0 when there is no
	 * list.
	 */
	private int initDefaultIndex(String path){
		if(mPathList != null ){
			for(int i=0;i<mPathList.size();i++){
				String string = mPathList.get(i).getPicturePath();
				if(string != null && string.equalsIgnoreCase(path))
					return i;
			}
			return -1;
		}
		return 0;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scheckbigmap_tv1:
			String no = this.getIntent().getStringExtra("phone");

			// ACTION_CALL dials directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			if (no.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + no));
				startActivity(intent);
			}
			break;

		case R.id.scheckbigmap_tv2:
			String mail = this.getIntent().getStringExtra("mail");

			// The address goes into the mailto URI and into the CC extra; the chooser lets the
			// user pick a mail app.
			if (mail.length() > 0) {
				Uri uri = Uri.parse("mailto:" + mail);
				String[] email = { mail };
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_CC, email);
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
			}
			break;

		case R.id.title_btn_send:
			savebitmap();
			break;
		}
		
	}
	/**
	 * Only the first progress message sets the maximum and shows the bar; later messages just move
	 * the progress.
	 */
	private boolean once = true;
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(once){
				// arg2 carries the total size and arg1 the amount done so far, as packed by
				// update.
				bar.setMax(msg.arg2);
				bar.setVisibility(View.VISIBLE);
					once = false;
				}
				bar.setProgress(msg.arg1);
				break;
			case 2:
				bar.setVisibility(View.GONE);
				break;
			}
		}
	};
	@Override
	public void update(int size, int totalsize) {
		Message msg= new Message();
		msg.arg1=size;
		msg.arg2=totalsize;
		msg.what=1;
		handler.sendMessage(msg);
	}
	@Override
	public void done(Bitmap bitmap) {
		Message msg = new Message();
		msg.obj = bitmap;
		msg.what=2;
		handler.sendMessage(msg);
	}
	private class ViewAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mPathList == null ? 0 : mPathList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match.
            return arg0 == arg1;
        }

        /**
         * Removes the view recorded for this position in mViewHashMap rather than the passed
         * object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mViewHashMap.get(position));
        }

        /**
         * Each page is a new PhotoView filled from mPathList, recorded by position and added at
         * full size.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	PhotoView iv = new PhotoView(SCheckbigMapActivity.this);
            setImageBitmap(iv, position);
            mViewHashMap.put(position, iv);
            ((ViewPager) container).addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }
    }
	/**
	 * Paths starting with "http:" load through ImageLoader with the bean's guid. Any other path is
	 * decoded with BitmapFactory on the calling thread.
	 */
	private void setImageBitmap(ImageView imageView ,int position){
		ImageBean bean = mPathList.get(position);
		String path = bean.getPicturePath();
		if (path != null && path.startsWith("http:")) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageLoader.DisplayImage(path, bean.getPictureGuid(), imageView, false, false);
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}
	/**
	 * When ismuself is set, it reads the cached file guid + "big" in the external headpic folder,
	 * and only if storage is mounted. Otherwise it loads the chat image for guid at middle size. A
	 * null bitmap gives the failure toast before any save is attempted.
	 */
	private void savebitmap() {
		Bitmap bitmap = null;
		if(ismuself){
			 if (Environment.getExternalStorageState().equals(
                     Environment.MEDIA_MOUNTED)) {
            String SfilePath = Environment
                    .getExternalStorageDirectory()
                    + "/data/easync/headpic/" + guid;
            String BfilePath = SfilePath + "big";
            if (BfilePath != null && BfilePath.length() > 1) {
                bitmap = BitmapUtils.getBitmapForPath(BfilePath);
            	}
			 }
		}else{
			bitmap = BitmapUtils.getmiddlebitmap(Uri.fromFile(Tool.getChatImagePath(guid)), null,this);
		}

		   	if(bitmap==null){
		   	Toast.makeText(this, "图片保存失败",Toast.LENGTH_LONG).show();
		    return;
		   	}
		   	boolean issuccess = BitmapUtils.saveMyBitmap(this, guid, bitmap,null);
		   	if(issuccess){
		   	Toast.makeText(this, "图片已保存成功",Toast.LENGTH_LONG).show();
		   	}else{
		   	Toast.makeText(this, "图片保存失败",Toast.LENGTH_LONG).show();
		   	}

	} 
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	@Override
	public void onSensorChanged(SensorEvent event) {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);  
        @SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		float sensorX = event.values[0];
		float sensorY = event.values[1];
		float sensorZ = event.values[2];
		if(Math.abs(sensorY)>0.3){
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener runs at game rate while the activity is visible; onStop unregisters it so
		// no events arrive once it is hidden.
		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
	}
}
