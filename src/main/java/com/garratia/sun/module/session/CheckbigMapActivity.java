/*
 * Shows a swipeable, zoomable gallery of the images passed in the launching intent, with optional
 * phone and mail links above it. onCreate builds the pager and loader, then init reads the intent
 * extras, works out the starting page by matching a path against the list and installs
 * ViewAdapter. For each page the adapter inflates a view, caches it by position and calls
 * setImageBitmap. That method loads http paths asynchronously through the app's ImageLoader and
 * local paths synchronously through Universal Image Loader. The title send button saves the image
 * named by guid, and the rotation-vector listener is registered in onResume and removed in onStop.
 */
package com.garratia.sun.module.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garratia.im.ChatEntity;
import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.imagelistdownTool.ImageLoader;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.bean.ImageBean;
import com.garratia.sun.common.KillableActivity;
import com.garratia.sun.common.WeizhanApplication;
import com.garratia.sun.custom.HackyViewPager;
import com.garratia.util.CacheTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import reconstruction.utils.DeviceUtils;

import uk.co.senab.photoview.PhotoView;

@SuppressWarnings("deprecation")
public class CheckbigMapActivity extends KillableActivity implements
		View.OnClickListener,ImageLoader.BitmapCallBack,SensorEventListener {
	/**
	 * Images to page through; when null the adapter reports zero pages and initDefaultIndex
	 * returns 0.
	 */
	private ArrayList<ImageBean> mPathList;
	private HackyViewPager mSwitchViewPager;
	/**
	 * Page views keyed by position; destroyItem removes whatever view is stored here, and
	 * re-instantiating a position overwrites its entry.
	 */
	private HashMap<Integer, View> mViewHashMap = new HashMap<Integer, View>();
	private ImageLoader mImageLoader;
	private String guid;//文件的标识，用来从服务器获取图片
 	private boolean isReceive;//判断是否是接收的图片
 	private SensorManager sensorManager;
 	private Sensor mSensor = null;
 	private com.nostra13.universalimageloader.core.ImageLoader localPicImageLoader; 
	private DisplayImageOptions options; 
	private ProgressBar bar;
	/**
	 * Only the first progress message sets the bar's maximum and shows it; later ones just move
	 * the progress.
	 */
	private boolean once=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkbigmaplayout);
		mSwitchViewPager = (HackyViewPager) findViewById(R.id.check_imageSwitcher);
		mImageLoader = new ImageLoader(this);
		init();
	}
	

	
	private void init(){
		localPicImageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();  
		// Every load state falls back to the app icon, and RGB_565 stores 2 bytes per pixel
		// instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder() 
					.showImageOnLoading(R.drawable.icon) 
					.showImageForEmptyUri(R.drawable.icon) 
					.showImageOnFail(R.drawable.icon) 
					.cacheInMemory(true)
					.cacheOnDisk(true) 
					.considerExifParams(true) 
					.bitmapConfig(Bitmap.Config.RGB_565) 
					.build();

		app = (WeizhanApplication)getApplication();
		TextView call_tv = (TextView)findViewById( R.id.checkbigmap_tv1);
		TextView mail_tv = (TextView)findViewById( R.id.checkbigmap_tv2);
		String telephone = getIntent().getStringExtra("phone");
		String email = getIntent().getStringExtra("mail");
		call_tv.setText(telephone);
		mail_tv.setText(email);
		
		LinearLayout ll = (LinearLayout)findViewById( R.id.cbma_ll );
		View vLines			= findViewById(R.id.checkbigmap_dividerLine);
		
		call_tv.setOnClickListener(this);
		mail_tv.setOnClickListener(this);
		// Without the flag extra the contact row and divider are hidden, and the pager's params
		// are changed to fill the height.
		Boolean flag = getIntent().getBooleanExtra("flag", false);
		if (!flag) {
			call_tv.setVisibility(View.GONE);
			mail_tv.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			vLines.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = mSwitchViewPager.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		Intent intent = getIntent();
		String photo = intent.getStringExtra("photo");
		int index = 0;
		mPathList = (ArrayList<ImageBean>) intent.getSerializableExtra("list");
		if (photo != null) {
			// guid is the 32 characters at indices 5 to 36 of the photo extra, so a shorter string
			// throws StringIndexOutOfBoundsException.
			guid = photo.substring(5, 37);
			isReceive = intent.getBooleanExtra("ismuself",false);
			boolean reacord=intent.getBooleanExtra("reacord", false);
			ChatEntity bean= (ChatEntity) intent.getSerializableExtra("bean");
			String path = null;
			// Received images are matched by a server URL built from guid, the account, the IMEI
			// and dtype 0. Otherwise the path comes from the recorded ChatEntity or from the
			// filePath extra.
			if (isReceive) {
				path = "http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&";
					path = String.format(path, guid,
							Agreement.account , DeviceUtils.getImei(this),0);
				

			} else {
				if(reacord){
					String filePath =bean.getFilepath();
					if(filePath!=null){
						path=filePath.toString();
					}
				}else{
					path = intent.getStringExtra("filePath");
				}
			}
			// The path is compared case-insensitively with each list entry, e.g. list [a.jpg,
			// B.JPG] and path b.jpg give index 1.
			index = initDefaultIndex(path);
		}
		mSwitchViewPager.setAdapter(new ViewAdapter());
		// initDefaultIndex returns -1 when nothing matches, which opens the first page.
		mSwitchViewPager.setCurrentItem(index == -1 ? 0 : index);
		findViewById(R.id.title_btn_send).setVisibility(View.INVISIBLE);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without a rotation-vector sensor.
		mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

}
	
	/**
	 * Returns 0 for a null list, the first case-insensitive match otherwise, or -1 when no entry
	 * matches.
	 */
	private int initDefaultIndex(String path) {
		if (mPathList != null) {
			for (int i = 0; i < mPathList.size(); ++i) {
				String picturePath = mPathList.get(i).getPicturePath();
				if (picturePath != null
						&& picturePath.equalsIgnoreCase(path)) {
					return i;
				}
			}
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * The phone and mail values are read again from the intent rather than from the TextViews.
	 */
	public void onClick(View v) {
		super.onClick( v );
		switch (v.getId()) {
		case R.id.checkbigmap_tv1: {
			String no = getIntent().getStringExtra("phone");
			// An empty number does nothing; ACTION_CALL places the call directly and needs the
			// CALL_PHONE permission.
			if(no.length()>0){
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+no));
		        startActivity(intent);
			}
		    break;
		}
		case R.id.checkbigmap_tv2: {
			String mail = getIntent().getStringExtra("mail");
			if(mail.length()>0){
				Uri uri = Uri.parse("mailto:"+mail);   
				// The address is also passed as CC, and subject and body are empty.
				String[] email = {mail};   
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
				intent.putExtra(android.content.Intent.EXTRA_CC, email);  
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");  
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "");    
				startActivity(Intent.createChooser(intent, "请选择邮件类应用"));  
			}
			break;
		}
		case R.id.title_btn_send:
			savebitmap();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Bound to the creating thread's looper, so update and done may post from any thread while the
	 * bar is touched on the UI thread.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				if(once){
					// arg2 carries the total size and arg1 the amount received so far.
					bar.setMax(msg.arg2);
					bar.setVisibility(View.VISIBLE);
					once=false;
				}
				bar.setProgress(msg.arg1);
				break;
			case 2:
				bar.setVisibility(View.GONE);
			default:
				break;
			}
			
		}
	} ;



	/**
	 * BitmapCallBack progress becomes a what=1 message with the current and total sizes.
	 */
	public void update(int size, int totalsize) {
		Message msg=new Message();
		msg.arg1=size;
		msg.arg2=totalsize;
		msg.what=1;
		handler.sendMessage(msg);
		
	}
	/**
	 * Completion becomes a what=2 message; the handler only hides the bar and does not read the
	 * bitmap in obj.
	 */
	public void done(Bitmap bitmap) {
		Message msg=new Message();
		msg.obj=bitmap;
		msg.what=2;
		handler.sendMessage(msg);

	}

	
	
	private class ViewAdapter extends PagerAdapter {

		private LayoutInflater mInflater = null;

		public ViewAdapter() {
			mInflater = LayoutInflater.from(CheckbigMapActivity.this);
		}

		@Override
		public int getCount() {
			return mPathList == null ? 0 : mPathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		/**
		 * Removes the view cached for the position, not the passed object.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container)
					.removeView(mViewHashMap.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflated without a parent and then added at index 0 of the pager.
			View convertView = mInflater.inflate(
					R.layout.checkbig_viewpager_layout, null);
			final PhotoView pv = (PhotoView) convertView
					.findViewById(R.id.checbig_viewpager_photoView);
			final ProgressBar pb=(ProgressBar) convertView
					.findViewById(R.id.checbig_viewpager_progressBar);
			setImageBitmap( pv , pb , position);
			mViewHashMap.put(position, convertView);
			((ViewPager) container).addView(convertView, 0);

			return convertView;
		}
	}
	
	/**
	 * Synchronized on the activity. Paths starting with http: are fetched with the bean's picture
	 * guid, and the callback shows the image only when a non-null bitmap arrives.
	 */
	private synchronized void setImageBitmap(final ImageView imageView , final ProgressBar pb, int position) {
		ImageBean bean = mPathList.get(position);
		String path = bean.getPicturePath();
		if (path != null&&path.startsWith( "http:" )) {
			mImageLoader.setcallback( path , bean.getPictureGuid() ,new ImageLoader.BitmapCallBack() {
				
				@Override
				public void update(int size, int totalsize) {

				}
				
				@Override
				public void done(Bitmap bitmap) {
					if ( bitmap != null  ) {
						pb.setVisibility( View.GONE );
						imageView.setVisibility( View.VISIBLE );
						imageView.setImageBitmap( bitmap );
					}
				}
			}, imageView ,pb, true);
		}else{
			// Local paths are decoded on the calling thread, and the spinner is hidden first.
			pb.setVisibility( View.GONE );
			imageView.setVisibility( View.VISIBLE );
			imageView.setImageBitmap( localPicImageLoader.loadImageSync( "file:///"+path, options ) );
		}
	
	}
	
	/**
	 * A received image is read from guid plus big under the cache save path, only when external
	 * storage is mounted. A sent image is read from the chat image path for guid. A null bitmap
	 * shows the failure toast; otherwise saveMyBitmap's result picks the toast.
	 */
	private void savebitmap(){
		Bitmap bitmap = null;
		if (isReceive) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String bigFilePath = CacheTool.getImageSavePath() + guid
						+ "big";
				
				if (bigFilePath == null || bigFilePath.length() <= 1) {
				} else {

					bitmap = BitmapUtils.getBitmapForPath(bigFilePath);

				}

			}

		} else {
			bitmap = BitmapUtils.getmiddlebitmap(Uri.fromFile(Tool.getChatImagePath(guid)),
					null, this);
		}

		if (bitmap == null) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();// 没有图片
		} else {

			boolean issuccess = BitmapUtils.saveMyBitmap(this,guid, bitmap,null);
			if (issuccess) {
				Toast.makeText(this, "图片已保存成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
			}
		}
	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}



	@Override
	public void onSensorChanged(SensorEvent event) {
		// Index 1 is the y-axis component of the rotation vector.
		float mSensorY = event.values[1];    

		if(Math.abs(mSensorY)>0.3){
		}

		
	}



	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and unregistered in onStop, so it stays active while the
		// activity is paused.
		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onStop() {
		// Unregisters before the superclass stop so that no more sensor events arrive once the
		// activity stops.
		sensorManager.unregisterListener(this);
		super.onStop();
	}
}
