/*
 * Lists a project's news items from the SkyEyeGeneralBean passed under the "bean" extra and greys
 * out those already opened. The read news ids come from DBOperator in init. Tapping a row records
 * its id there and opens SkyEyeProjectNewsDetail for a result. When that screen returns its
 * RESULT_CODE, the ids are reloaded and the adapter redrawn, so the tapped row turns grey.
 */
package com.garratia.sun.module.index.eye;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.garratia.dao.DBOperator;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.CacheTool;
import com.garratia.util.DateTool;

import java.util.ArrayList;
import java.util.Date;

public class SkyEyeProjectNews extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView project_news;

	private projectNewsAdapter adapter; // SkyEye项目新闻adapter

	private SkyEyeGeneralBean bean = null; // 值得是项目动态对象
	
	// skyEye数据库操作
	private DBOperator db = null;
	/**
	 * Ids of news already opened, loaded from the database; getView scans this list for every row
	 * to choose the text colour.
	 */
	private ArrayList<String> ids = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_eye_project_progress_or_news);
		setLeftTitle(getTitle());
		
		// init must run first because setMyAdapter needs the list view and getView reads ids.
		init();
		setMyAdapter();
		setItemClickListener();
	}

	// 初始化相关变化
	private void init() {
		db = new DBOperator(this);
		
		ids = db.getSkyEyeProjectNewsId();
		
		// Hides the title bar's more icon while keeping its space in the layout.
		findViewById(R.id.title_station_layout).findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);
		// 项目动态的listview
		project_news = (ListView) findViewById(R.id.project_progress);
	}

	// 为项目动态列表设置adapter
	private void setMyAdapter() {
		// 已经是项目动态对象了
		bean = (SkyEyeGeneralBean) getIntent().getSerializableExtra("bean");
		// Without a bean no adapter is set, so the list stays empty.
		if (bean != null) {
			ArrayList<SkyEyeGeneralBean> newsOutArray = bean.getNewsList();
			adapter = new projectNewsAdapter(newsOutArray);
			project_news.setAdapter(adapter);
		}
	}

	// 给项目动态的listview添加item点击动作
	private void setItemClickListener() {
		project_news.setOnItemClickListener(this);
	}

	// listview的item点击处理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 获取news的具体内容
		SkyEyeGeneralBean newsDetail = bean.getNewsList().get(position);
		
		// position indexes straight into the bean's list because the adapter shows that same list
		// in the same order, and no header rows are added.
		String newsId = newsDetail.getNewsId();
		
		// Marks the news as read before the detail screen opens, so the row shows grey once the
		// list is refreshed on return.
		db.insertSkyEyeNewId(newsId);
		
		Intent intent = new Intent(this, SkyEyeProjectNewsDetail.class);
		intent.putExtra("newsId", newsId);
		// Request code 255 is not checked on return; onActivityResult branches on the result code
		// alone.
		startActivityForResult(intent, 255);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keyed on resultCode alone, so any child that returns SkyEyeProjectNewsDetail.RESULT_CODE
		// triggers the reload; any other result, including a cancel, leaves the colours as they
		// were.
		switch (resultCode) {
		case SkyEyeProjectNewsDetail.RESULT_CODE: {
			// clear() empties the old list before ids is pointed at a fresh query result;
			// notifyDataSetChanged then reruns getView for the visible rows against the new ids.
			ids.clear();
			ids = db.getSkyEyeProjectNewsId();
			adapter.notifyDataSetChanged();
		}
			break;
		}
	}

	// 项目动态的Adapter
	class projectNewsAdapter extends BaseAdapter {
		private ArrayList<SkyEyeGeneralBean> newsArray;
		private LayoutInflater inflater;

		// bitmap工具类相关
		private BitmapDisplayConfig mBitmapDisplayConfig = null;
		private BitmapUtils mBitmapUtils = null;

		// 构造函数将bean传进来，同时创建相关内容
		public projectNewsAdapter(ArrayList<SkyEyeGeneralBean> newsArray) {
			this.newsArray = newsArray;
			inflater = LayoutInflater.from(SkyEyeProjectNews.this);

			// 在加载图片失败的情况下，默认显示图标
			Drawable defaultDrawable = getResources().getDrawable(R.drawable.icon);
			// Built once per adapter: RGB_565 uses two bytes per pixel and no alpha, images are
			// capped at 100 by 100, and the app icon is shown when a load fails.
			mBitmapDisplayConfig = new BitmapDisplayConfig();
			mBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			mBitmapDisplayConfig.setLoadFailedDrawable(defaultDrawable);
			mBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
			mBitmapUtils = new BitmapUtils(SkyEyeProjectNews.this, CacheTool.getImageSavePath());
		}

		@Override
		public int getCount() {
			return newsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return newsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a new row is inflated and gets its child views cached; a recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sky_eye_project_news_list_layout, null);

				holder = new ViewHolder();

				// 获取控件
				holder.news_head_image = (ImageView) convertView
						.findViewById(R.id.news_head_image_or_project_progress_image);
				holder.news_title = (TextView) convertView.findViewById(R.id.news_title_or_project_progress_title);
				holder.news_date = (TextView) convertView.findViewById(R.id.project_progress_date);
				// The layout's original text colours are saved once per inflated row, so a
				// recycled row that was greyed can be set back when it shows an unread item;
				// without this it would stay grey.
				holder.news_title_colors = holder.news_title.getTextColors();
				holder.news_date_colors = holder.news_date.getTextColors();

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SkyEyeGeneralBean bean = newsArray.get(position);

			// 已读的新闻以灰色显示
			boolean isReaded = false;
			// A linear scan over all read ids for each row; a null news id never matches because
			// equals(null) is false, so such a row shows as unread.
			for (String id : ids) {
				if (id.equals(bean.getNewsId())) {
					isReaded = true;
					break;
				}
			}
			if (isReaded) {
				// 设置文本内容
				holder.news_title.setText(Utility.isEqualsNull(bean.getNewsTitle()));
				holder.news_title.setTextColor(getResources().getColor(R.color.gray_ff808080));
				
				holder.news_date.setText(DateTool.getTime(new Date(bean.getNewsDate()), "yyyy-MM-dd"));
				holder.news_date.setTextColor(getResources().getColor(R.color.gray_ff808080));
			}else{
				// 设置文本内容
				holder.news_title.setText(Utility.isEqualsNull(bean.getNewsTitle()));
				holder.news_title.setTextColor(holder.news_title_colors);

				holder.news_date.setText(DateTool.getTime(new Date(bean.getNewsDate()), "yyyy-MM-dd"));
				holder.news_date.setTextColor(holder.news_date_colors);
			}

			// 加载新闻图片
			mBitmapUtils.display(holder.news_head_image, bean.getNewsImgUrl(), mBitmapDisplayConfig);

			return convertView;
		}

		// viewholder
		private class ViewHolder {
			/** 新闻图片 */
			private ImageView news_head_image;
			/** 新闻标题 */
			private TextView news_title;
			/** 新闻日期 */
			private TextView news_date;
			private ColorStateList news_title_colors;
			private ColorStateList news_date_colors;
		}
	}
}
