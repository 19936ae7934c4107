/*
 * Shows the pictures of one project folder or custom folder as a paged list, with one row per
 * calendar day. onCreate reads the intent extras, builds the list with a loading footer and asks
 * ChoiceHttp for page 1. Replies come back to handler, which passes each non-empty page to
 * resetData. resetData groups the pictures into day rows that ImageAdapter draws, and each row
 * holds its own MyGridAdapter thumbnail grid. Scrolling to the footer asks for the next page, an
 * empty page removes the footer, and coming back from the take-picture screen reloads from page 1.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.garratia.httpbackground.ChoiceHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.common.IAbsListData;
import com.garratia.util.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;

/**
 * 照片模块的项目投影图片及自定义照片特定文件夹内的图片
 */
public class PictureFolderItemsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private floderBean floderName;
	private ItemBean projName;
	/**
	 * Stays -1 when the extra is absent and is passed unchanged to the take-picture screen.
	 */
	private int findex = -1;
	private String fname, orgId, typeId, itemId;//自定义文件夹的部分数据
	private ListView lvPicItems;
	/**
	 * Day rows, each an ImageRowItems, in the order the pages arrive. resetData, ImageAdapter and
	 * the scroll check all read this one list.
	 */
	private ArrayList<IAbsListData> absFileList = new ArrayList<IAbsListData>();
	private ImageAdapter adapter;
	/**
	 * True when a non-empty fname was passed (custom folder); it decides whether the title comes
	 * from fname or from floderName.
	 */
	private boolean flag = false;
	private View moreView;
	/**
	 * Index of the last visible list item, footer included; onScroll writes it and
	 * onScrollStateChanged compares it with the row count.
	 */
	private int lastItem;
	/**
	 * 1-based number of the page requested last; it grows by one on each load-more and goes back
	 * to 1 after a return from the take-picture screen.
	 */
	private int pageNum = 1;
	private ChoiceHttp http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_floder_items);
		Intent intent = getIntent();
		floderName = (floderBean) intent.getSerializableExtra("floderName");
		projName = (ItemBean) intent.getSerializableExtra("projectName");
		fname = intent.getStringExtra("fname");
		findex = intent.getIntExtra("findex", -1);
		orgId = intent.getStringExtra("orgid");
		typeId = intent.getStringExtra("typeid");
		itemId = intent.getStringExtra("itemid");
		// A non-empty fname marks a custom folder; otherwise the title is taken from floderName in
		// initview.
		if (!fname.equals("")) {
			flag = true;
		}
		// ChoiceHttp posts its results to handler, which is a field, so handler already exists
		// when this runs.
		http = new ChoiceHttp(this, handler);
		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the rows and the adapter before the shared BitmapUtil memory cache is cleared
		// below.
		absFileList.clear();
		adapter = null;
		//清除item图片内存缓存
		BitmapUtil.getInstance(this).clearMemoryCache();
	}

	private void initview() {
		LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
		ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
		ibTitleBack.setOnClickListener(this);
		ibTitleBack.setVisibility(View.VISIBLE);
		tvTitleLabel = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
		if (flag) {
			setLeftTitle(fname);
		} else {
			setLeftTitle(floderName.getName());
		}
		RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
		vgTitleBack.setOnClickListener(this);
		Button vSend = (Button) vgTitleLayout.findViewById(R.id.title_btn_send);
		vSend.setText(getString(R.string.add));
		vSend.setTextColor(getResources().getColorStateList(R.color.email_setting_state));
		vSend.setVisibility(View.VISIBLE);
		vSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictureFolderItemsActivity.this, PictureTakeActivity.class);
				intent.putExtra("projectName", projName);
				intent.putExtra("floderName", floderName);
				intent.putExtra("findex", findex);
				intent.putExtra("fname", fname);
				intent.putExtra("itemid", itemId);
				// Request code 5 is the case onActivityResult matches to reload the list from page
				// 1.
				startActivityForResult(intent, 5);
			}

		});
		lvPicItems = (ListView) findViewById(R.id.pic_floder_items_gv_name);
		LinearLayout list_nodata_view = (LinearLayout) findViewById(R.id.list_nodata_view);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is added before setAdapter, as older ListView versions require. Its position,
		// equal to the row count, is what triggers paging.
		lvPicItems.addFooterView(moreView);
		lvPicItems.setOnScrollListener(this);
		// The empty view shows while the adapter has no rows, for example before the first page
		// arrives or after a reload clears the list.
		lvPicItems.setEmptyView(list_nodata_view);
		adapter = new ImageAdapter();
		lvPicItems.setAdapter(adapter);
		loadMoreData(pageNum);
	}

	private void loadMoreData(int loadPageNum) {
		// The page number is sent as a string; the reply arrives later in handler as a
		// GET_PROJECT_PIC message.
		http.getProjectPic(orgId, typeId, itemId, Integer.toString(loadPageNum));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging fires only when the footer is the last visible item and scrolling has stopped.
		// Example: with 5 rows plus the footer, first visible 2 and 4 visible, lastItem is 5,
		// which equals the row count. Once the footer is removed, lastItem can reach at most
		// count-1, so paging stops.
		if (lastItem == ListUtils.getCount(absFileList) && scrollState == SCROLL_STATE_IDLE) {
			pageNum++;
			//获得更多的数据
			if (moreView != null)
				moreView.setVisibility(View.VISIBLE);
			loadMoreData(pageNum);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Zero-based index of the last visible item; the footer counts as an item while it is
		// attached.
		lastItem = (firstVisibleItem + visibleItemCount) - 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_vg_back:
			case R.id.title_ib_back:
				// Both back views report RESULT_OK so the calling screen can refresh.
				setResult(RESULT_OK);
				finish();
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key also finishes with RESULT_OK; super still runs with the same key
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 5:
					//从拍摄页面返回
					pageNum = 1;
					// The rows are emptied so that resetData starts a new first row from the
					// reloaded page 1 instead of appending to old rows.
					absFileList.clear();
					// A new footer is inflated only when the empty-page branch of the handler
					// has removed the old footer and set moreView to null.
					if (moreView == null) {
						moreView = getLayoutInflater().inflate(R.layout.load, null);
						lvPicItems.addFooterView(moreView);
					}
					loadMoreData(pageNum);
					break;
			}
		}
	}

	/**
	 * position is the index inside one day's grid, and only that day's pictures are passed. They
	 * are copied into an ArrayList so they can travel as a Serializable extra.
	 */
	private void startPicDitailActivity(List<ImageFile> list, int position) {
		Intent intent = new Intent(this, PictureFolderPicDetailActivity.class);
		ArrayList<ImageFile> array = new ArrayList<ImageFile>();
		array.addAll(list);
		intent.putExtra(PictureFolderPicDetailActivity.EXTRA_IMAGE_URLS, array);// 要显示的图片的地址
		intent.putExtra(PictureFolderPicDetailActivity.EXTRA_IMAGE_INDEX, position);
		startActivityForResult(intent, 4);
	}

	/**
	 * Appends one page of pictures. A picture joins the last row when its lastmodify falls on the
	 * same year, month and day as the picture before it; otherwise it starts a new row. Example:
	 * the last row holds a picture from day 3, and the new page holds day 3, day 3, day 2; the
	 * first two join that row and the third opens a new one. Only neighbouring pictures are
	 * compared, so the input is expected to be sorted by date.
	 */
	public void resetData(ArrayList<ImageFile> imageList) {
		if (adapter != null) {
			for (int i = 0; i < imageList.size(); i++) {
				ImageFile imageFile = imageList.get(i);
				Calendar pre = Calendar.getInstance();
				Calendar date = Calendar.getInstance();
				if (i != 0) {
					pre.setTimeInMillis(imageList.get(i - 1).getLastmodify());
				}
				if (i == 0 && absFileList.size() != 0) {
					// For the first picture of a later page, the comparison uses the last picture
					// of the last existing row, so a day that spans two pages stays in one row.
					pre.setTimeInMillis(((ImageRowItems) absFileList.get(absFileList.size() - 1)).imgList.get(((ImageRowItems) absFileList.get(absFileList.size() - 1)).imgList.size() - 1).getLastmodify());
				}
				date.setTimeInMillis(imageFile.getLastmodify());
				// Only the very first picture of an empty list goes this way; it opens the first
				// row without any comparison.
				if (i == 0 && absFileList.size() == 0) {
					ImageRowItems it = new ImageRowItems();
					it.calendar = date;
					it.imgList.add(imageFile);
					absFileList.add(it);
				} else {
					// Compares the calendar fields in the default time zone, so two times on the
					// same local day match even when hours apart.
					if (pre.get(Calendar.YEAR) == date.get(Calendar.YEAR) && pre.get(Calendar.MONTH) == date.get(Calendar.MONTH) && pre.get(Calendar.DATE) == date.get(Calendar.DATE)) {
						// 同一天的。一行的加入
						((ImageRowItems) absFileList.get(absFileList.size() - 1)).imgList.add(imageFile);
					} else {
						ImageRowItems it = new ImageRowItems();
						it.calendar = date;
						absFileList.add(it);
						it.imgList.add(imageFile);
					}
				}
			}
			// The list refreshes only after the whole page has been grouped.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解析数据的handler
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ChoiceHttp.GET_PROJECT_PIC: //展示项目投影图片返回json
					Bundle bundle = msg.getData();
					// A missing or empty "imagelist" is taken as the end of the data.
					ArrayList<ImageFile> imageList = (ArrayList<ImageFile>) bundle.getSerializable("imagelist");
					if (imageList != null && imageList.size() > 0) {
						resetData(imageList);
					} else {
						Toast.makeText(PictureFolderItemsActivity.this, "没有更多数据！", Toast.LENGTH_LONG).show();
						// Removing the footer and setting moreView to null stops further paging
						// and tells onActivityResult to add a new footer.
						lvPicItems.removeFooterView(moreView);
						moreView = null;
					}
					break;
				default:
					break;
			}
		}
	};


	/**
	 * One list row per ImageRowItems. getItem and getItemId give no real values, so item clicks on
	 * the outer list carry no data.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return absFileList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(PictureFolderItemsActivity.this).inflate(R.layout.adapter_pic_folder_items, null);
			}
			TextView tvDay = (TextView) com.garratia.sun.common.ViewHolder.getViewHandle(convertView, R.id.adapter_pic_floder_item_tv_day);
			TextView tvYearMonth = (TextView) com.garratia.sun.common.ViewHolder.getViewHandle(convertView, R.id.adapter_pic_floder_item_tv_year_month);
			ViewGroup vgDateContainer = (ViewGroup) com.garratia.sun.common.ViewHolder.getViewHandle(convertView, R.id.adapter_pic_floder_item_vg_all_date);
			ImageView ivNewDayLog = (ImageView) com.garratia.sun.common.ViewHolder.getViewHandle(convertView, R.id.adapter_pic_floder_item_iv_new_day);
			GridView gvImgs = (GridView) com.garratia.sun.common.ViewHolder.getViewHandle(convertView, R.id.adapter_pic_floder_item_gv_img);
			final ImageRowItems data = (ImageRowItems) absFileList.get(position);
			// The first row always shows its date header and marks the header's parent as
			// selected.
			if (position == 0) {
				vgDateContainer.setVisibility(View.VISIBLE);
				((ViewGroup) vgDateContainer.getParent()).setSelected(true);
				DateTool.isToday(new Date(data.calendar.getTimeInMillis()));
				tvDay.setText("" + data.calendar.get(Calendar.DATE));
				// Calendar.MONTH is zero-based, so 1 is added; a MONTH value of 4 shows as
				// "year.5".
				tvYearMonth.setText(data.calendar.get(Calendar.YEAR) + "." + (data.calendar.get(Calendar.MONTH) + 1));
				ivNewDayLog.setVisibility(View.VISIBLE);
			} else {
				// The header is hidden when this row falls on the same day as the row above, so
				// each day's date is shown once.
				if (((ImageRowItems) absFileList.get(position - 1)).calendar.get(Calendar.YEAR) == data.calendar.get(Calendar.YEAR) && ((ImageRowItems) absFileList.get(position - 1)).calendar.get(Calendar.MONTH) == data.calendar.get(Calendar.MONTH) && ((ImageRowItems) absFileList.get(position - 1)).calendar.get(Calendar.DATE) == data.calendar.get(Calendar.DATE)) {
					vgDateContainer.setVisibility(View.INVISIBLE);
					ivNewDayLog.setVisibility(View.INVISIBLE);
				} else {
					vgDateContainer.setVisibility(View.VISIBLE);
					((ViewGroup) vgDateContainer.getParent()).setSelected(false);
					tvDay.setText("" + data.calendar.get(Calendar.DATE));
					tvYearMonth.setText(data.calendar.get(Calendar.YEAR) + "." + (data.calendar.get(Calendar.MONTH) + 1));
					ivNewDayLog.setVisibility(View.VISIBLE);
				}
			}
			if (data.imgList != null && data.imgList.size() > 0) {
				gvImgs.setVisibility(View.VISIBLE);
				// A new grid adapter is made on each bind because the row view may be recycled for
				// a different day.
				gvImgs.setAdapter(new MyGridAdapter(data.imgList, PictureFolderItemsActivity.this));
				gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// This position is the index within this day's grid, and it becomes the
						// starting page of the detail pager.
						startPicDitailActivity(data.imgList, position);
					}
				});

			} else {
				gvImgs.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Thumbnail grid for one day's pictures. Every cell is loaded through the shared BitmapUtil
	 * with one display config built in the constructor.
	 */
	public class MyGridAdapter extends BaseAdapter {
		private List<ImageFile> files;
		private LayoutInflater mLayoutInflater;
		private BitmapUtil mBitmapUtils;
		private BitmapDisplayConfig mBitmapDisplayConfig;

		public MyGridAdapter(List<ImageFile> files, Context context) {
			super();
			this.files = files;
			this.mLayoutInflater = LayoutInflater.from(context);
			this.mBitmapUtils = BitmapUtil.getInstance(context);
			Drawable defaultDrawable = getResources().getDrawable(R.drawable.item_pic_no_exist_flag);
			this.mBitmapDisplayConfig = new BitmapDisplayConfig();
			this.mBitmapDisplayConfig.setShowOriginal(false);
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves thumbnail
			// memory. Failed loads show item_pic_no_exist_flag.
			this.mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			this.mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
			this.mBitmapDisplayConfig.setLoadingDrawable(mBitmapUtils.getLoadingDrawable());
		}

		@Override
		public int getCount() {
			// A null list is treated as empty rather than failing.
			return files == null ? 0 : files.size();
		}

		@Override
		public ImageFile getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.adapter_pic_proj_gv_imgs, parent, false);
				mViewHolder.showImage = (ImageView) convertView.findViewById(R.id.adapter_pic_proj_imgs_iv_item);
				mViewHolder.showTv = (TextView) convertView.findViewById(R.id.adapter_pic_proj_text_iv_item);
				// The holder is stored in the view's tag so recycled cells skip the findViewById
				// lookups.
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Each picture's getPicBreUrl value is the source that BitmapUtil loads into the cell.
			String localPath = files.get(position).getPicBreUrl();
			this.mBitmapUtils.display(mViewHolder.showImage, localPath, mBitmapDisplayConfig);
			return convertView;
		}

		public class ViewHolder {
			ImageView showImage;
			TextView showTv;
		}
	}

}
