/*
 * Lists pictures grouped by date and pages them in from the server. Extras put in by
 * startViewPictureActivity are read in onCreate. When both typeId and orgItemId are absent, the
 * list comes from the work log; otherwise it comes from the query. CabinetsHttp delivers each page
 * to the handler. The handler appends the pictures to a flat list and rebuilds the date groups
 * shown by a two-level adapter. Scrolling to the footer requests the next page. A tap opens the
 * pager with the whole flat list, and its result replaces both lists.
 */
package com.garratia.sun.module.cabinets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.custom.NoScrollListView;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.sun.module.cabinets.util.CabinetsUtil;

import java.util.ArrayList;
import java.util.UUID;

import reconstruction.utils.ListUtils;

/**
 * 按日期分组显示图片列表
 */
public class ViewPictureListActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private String orgId,name,typeId,orgItemId;
	/**
	 * Defaults to -1 when the extra is missing; the value 2 makes the search button use type "5",
	 * anything else uses "4".
	 */
	private int isProgress;
	private CustomProgressDialog mProgressDialog;
	private ListView picture_list;
	private NoScrollAdapter adapter; 
	private int loadedNum=0;
	private View moreView; // 获取底部 view
	/**
	 * Index of the last visible row, updated in onScroll and compared in onScrollStateChanged.
	 */
	private int lastItem; // 最后一条数据
	private int loadPage = 1;// 加载数据的index 
	private boolean isFromDailyrecord = false; // 默认 是从进度资料查询的
	private CabinetsUtil utils ; 
	private CabinetsHttp http ;
	
	
	/**
	 * beforeArray holds every loaded picture in arrival order. afterArray holds one group bean per
	 * date run. The adapter keeps the afterArray reference, so it is always cleared and refilled,
	 * never reassigned.
	 */
	private ArrayList<SearchPicListBean> beforeArray = new ArrayList<>();
	private ArrayList<SearchPicListBean> afterArray = new ArrayList<>();
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests so no page result reaches the handler after the activity is
		// gone.
		if(http!=null)http.cancel();
	}
	
	/*
	 * 	@注释  启动 activtiy  的静态方法
	 * 	@parms:orgId,typeId,orgItemId,isProgress
	 */
	public  static  void  startViewPictureActivity(Context context,String orgId,String typeId,String orgItemId,
			int isProgress,String name){
		Intent intent = new Intent(context,ViewPictureListActivity.class);
		intent.putExtra("orgId", orgId);
		intent.putExtra("typeId", typeId);
		intent.putExtra("orgItemId", orgItemId);
		intent.putExtra("isProgress", isProgress);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Request code 1 matches startActivityForResult in transferParams. The Intent is used
		// without a null check, so this branch expects a result carrying a bean and a page. The
		// returned list and page replace the local ones, so later paging continues from where the
		// pager stopped.
		if(arg0==1 && arg1==1){  // 从 viewpager 页面返回
			SearchPicListBean singlePicture = (SearchPicListBean) arg2.getSerializableExtra("bean");
			loadPage = arg2.getIntExtra("page", 1);
			// 添加数据
			beforeArray.clear();
			beforeArray.addAll(singlePicture.getSearchPicArray());
			afterArray.clear();
			for(SearchPicListBean searchPicListBean : resetData(beforeArray)){
				afterArray.add(searchPicListBean);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_view_picture_list_activity);
		getSendParams();
		setLeftTitle(name);
		http = new CabinetsHttp(ViewPictureListActivity.this,handler);
		utils = new CabinetsUtil(ViewPictureListActivity.this);
		picture_list = (ListView) findViewById(R.id.picture_list);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		((LinearLayout)findViewById(R.id.title_vg_search_plus)).setVisibility(View.VISIBLE);
		ImageView title_iv_search = (ImageView)findViewById(R.id.title_iv_search);
		title_iv_search.setOnClickListener(this);
		findViewById(R.id.title_iv_plus).setVisibility(View.GONE);
		// The footer is added before setAdapter because older ListView versions only accept
		// footers before the adapter is set.
		picture_list.addFooterView(moreView);
		adapter = new NoScrollAdapter(afterArray,ViewPictureListActivity.this);
		picture_list.setAdapter(adapter);
		picture_list.setOnScrollListener(this);
		picture_list.setEmptyView(findViewById(R.id.cabinets_nodatahint));
		
		// loadPage starts at 1, so the first request fetches page 1.
		loadMoreData(loadPage);
	}
	
	/**
	 * Each call replaces mProgressDialog with a new dialog; the handler hides whichever one was
	 * stored last.
	 */
	public void loadMoreData(int page){
		if(isFromDailyrecord){
			//  加载图片信息
			mProgressDialog = utils.showProgressDialog(this);
			http.getWorkLogPictureList(orgId, page+"");
		}else{
			mProgressDialog=utils.showProgressDialog(this);
			http.getQueryPictrueList(orgId, typeId, orgItemId, page+"");
		}
	}
	
	/*
	 * 	@注释：获取上一个页面传递过来的参数
	 * 	@parms:orgId,typeId,orgItemId,isProgress
	 */
	public void getSendParams(){
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		orgId = intent.getStringExtra("orgId");
		typeId = intent.getStringExtra("typeId");
		orgItemId = intent.getStringExtra("orgItemId");
		isProgress = intent.getIntExtra("isProgress", -1);
		// 如果typeId  和 orgItemId 都为空 那么 证明是从日志里面  跳转过来的
		if(orgItemId==null && typeId==null){
			isFromDailyrecord=true;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_iv_search:
			if(isProgress == 2){
				SearchActivity.startSearchActivity(this, orgId, "5",isProgress,typeId);
			}else{
				SearchActivity.startSearchActivity(this, orgId, "4",isProgress,typeId);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("LOG", "scrollState="+scrollState);
		// The footer sits at position afterArray.size(), so equality means the footer is on
		// screen, and requiring SCROLL_STATE_IDLE fires once per stop. Sizes count date groups,
		// not pictures. After the footer is removed the highest index is size()-1, so no further
		// loads start.
		if(lastItem == afterArray.size() && scrollState==SCROLL_STATE_IDLE){
			Log.i("LOG", "拉到最底部");
			loadPage++;
            // 设置底部可见
            moreView.setVisibility(View.VISIBLE);
            // 从新加载数据
            loadMoreData(loadPage);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.i("LOG","firstVisibleItem="+firstVisibleItem+"\n" +
						"visibleItemCount="+visibleItemCount+"\n" +
						"totalItemCount"+totalItemCount);
		// For example, rows 2 to 5 visible gives 2+4-1 = 5, which triggers a load when five groups
		// are listed.
		lastItem = firstVisibleItem + visibleItemCount-1;
	}
	
	/**
	 * @注释：重新  整理数据 
	 */
	public ArrayList<SearchPicListBean> resetData(ArrayList<SearchPicListBean> array){
		String date = "";
		ArrayList<SearchPicListBean> searchArray = null;
		ArrayList<SearchPicListBean> allArray = new ArrayList<SearchPicListBean>();
		for (int i = 0; i < array.size(); i++) {
			if(!date.equals(array.get(i).getPicDate())){
				date = array.get(i).getPicDate();
				SearchPicListBean  myBean = new SearchPicListBean();
				searchArray = new ArrayList<SearchPicListBean>();
				searchArray.add(array.get(i));
				myBean.setPicDate(array.get(i).getPicDate());
				myBean.setSearchPicArray(searchArray);
				allArray.add(myBean);
			}else{
				searchArray.add(array.get(i));
			}
		}
		return allArray;
	}
	
	/**
	 * Both cases follow the same rules. A non-empty page is appended and the groups are rebuilt.
	 * An empty page ends paging. A null result steps loadPage back so the next bottom scroll
	 * retries the same page. The dialog is hidden in every case.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CabinetsHttp.GET_WORKLOG_PICTURE_LIST :
					SearchPicListBean worklogBean = (SearchPicListBean) msg.obj;
					if(worklogBean!=null){
						ArrayList<SearchPicListBean> dailyArray=worklogBean.getSearchPicArray();
						if(dailyArray!=null&&dailyArray.size()>0){
							loadedNum+=dailyArray.size();
							beforeArray.addAll(dailyArray);
		           			afterArray.clear();
		           			for(SearchPicListBean searchPicListBean : resetData(beforeArray)){
		           				afterArray.add(searchPicListBean);
		    				}
							adapter.notifyDataSetChanged();
						}else{
							 Toast.makeText(ViewPictureListActivity.this, "没有更多数据！", Toast.LENGTH_LONG).show();
		                     //   去除数据项
		                     picture_list.removeFooterView(moreView);
		                     moreView=null;
						}
					}else{
						// 未取到数据时退回页码，下次滑到底部重新请求同一页
						loadPage--;
					}
					utils.hideProgressDialog(mProgressDialog);
					break;
				case CabinetsHttp.GET_QUERY_PICTURE_LIST :
					SearchPicListBean queryBean = (SearchPicListBean) msg.obj;
					if(queryBean!=null){
						ArrayList<SearchPicListBean> queryArray = queryBean.getSearchPicArray();
						if(queryArray!=null&&queryArray.size()>0){
							loadedNum+=queryArray.size();
							// 添加数据
		           			beforeArray.addAll(queryArray);
		           			afterArray.clear();
		           			for(SearchPicListBean searchPicListBean : resetData(beforeArray)){
		           				afterArray.add(searchPicListBean);
		    				}
							adapter.notifyDataSetChanged();
						}else{
							 Toast.makeText(ViewPictureListActivity.this, "没有更多数据！", Toast.LENGTH_LONG).show();
		                     //   去除数据项
							 picture_list.removeFooterView(moreView);
							 moreView=null;
						}
					}else{
						// Same retry rule as the work-log case: the page number returns to the one
						// that failed.
						loadPage--;
					}
					utils.hideProgressDialog(mProgressDialog);
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Outer adapter, one row per date group, backed by afterArray.
	 */
	public class NoScrollAdapter extends BaseAdapter{
		private ArrayList<SearchPicListBean> array ;
		private Context con ;
		private LayoutInflater inflater = null;
		 
		public NoScrollAdapter(ArrayList<SearchPicListBean> array,Context con){
			this.array=array; this.con=con;
			inflater=LayoutInflater.from(con);
		}
		@Override
		public int getCount() {
			return array.size();
		}
		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null ;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.cabinets_view_picture_list_date, null);
				holder.time=(TextView) convertView.findViewById(R.id.view_picture_date);
				holder.list=(NoScrollListView) convertView.findViewById(R.id.view_picture_image_list);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			//  根据具体的值 设置相应的控件的值
			holder.time.setVisibility(View.VISIBLE);
			// Shows the group date with its picture count, for example "date(3)".
			holder.time.setText(array.get(position).getPicDate()+"("+array.get(position).getSearchPicArray().size()+")");
			// Each bind creates a fresh inner adapter, with its own BitmapUtils, and a fresh click
			// listener for the group bound to that row.
			holder.list.setAdapter(new SecondNoScrollAdapter(array.get(position).getSearchPicArray(), con));
			holder.list.setOnItemClickListener(new MyOnItemListener(array.get(position).getSearchPicArray()));
			return convertView;
		}
		
	       public class ViewHolder{
	    	   private TextView time; 
	    	   private NoScrollListView list;
	       }	
	       // 内部列表的 adapter  显示同一日期下的图片
	       public class  SecondNoScrollAdapter  extends BaseAdapter{
	    	   /**
	    	    * Inner adapter for one date group; its images are drawn through a BitmapUtils that
	    	    * shows a placeholder while loading and a fallback image on failure.
	    	    */
	    	   private ArrayList<SearchPicListBean> picList = null;
	   		   private LayoutInflater myInflater ;
	   		   private  BitmapUtils  bitmapUtils;
	   		   
	   			public SecondNoScrollAdapter(ArrayList<SearchPicListBean> picList,Context context){
	   				this.picList = picList ; myInflater = LayoutInflater.from(context);
	   				bitmapUtils = new BitmapUtils(context);
	   				bitmapUtils.configDefaultLoadingImage(R.drawable.icon);
	   				bitmapUtils.configDefaultLoadFailedImage(R.drawable.item_pic_no_exist_flag);
	   				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	   				bitmapUtils.configDiskCacheEnabled(true);
	   				bitmapUtils.configMemoryCacheEnabled(true);
	   			} 
	   			@Override
	   			public int getCount() {
	   				return picList.size();
	   			}
	   			@Override
	   			public Object getItem(int position) {
	   				return picList.get(position);
	   			}

	   			@Override
	   			public long getItemId(int position) {
	   				return position;
	   			}

	   			@Override
	   			public View getView(int position, View convertView,
	   			ViewGroup parent) {
	   				Holder  myHolder =null; 
	   				if(convertView==null){
	   					myHolder = new Holder();
	   					convertView = myInflater.inflate(R.layout.cabinets_viewpicture_list_second_adapter, null);
	   					myHolder.image = (ImageView) convertView.findViewById(R.id.expand_image_folder);
	   					myHolder.foldName = (TextView) convertView.findViewById(R.id.text_folder_name);
	   					convertView.setTag(myHolder);
	   				}else{
	   					myHolder = (Holder) convertView.getTag();
	   				}
	   				// The literal string "null" is shown as an empty caption, matching the detail
	   				// page.
	   				myHolder.foldName.setText(picList.get(position).getPicDesc().equals("null") ? "" : picList.get(position).getPicDesc());
	   				// The list uses getPicBreUrl, while the detail page loads getPicUrl.
	   				String uri = picList.get(position).getPicBreUrl();
	   				bitmapUtils.display(myHolder.image,uri);
	   				return convertView;
	   			}
	   			
	   			public class Holder{
	   				TextView foldName;
	   				ImageView image  ;
	   			}
	       }
	       
	       
	       /**
	        * 进入viewpager 详情
	        */
	       public void transferParams(SearchPicListBean singlePicture,UUID uuid,String picName,int index,int totalNum){
	    	   Intent intent =new Intent(ViewPictureListActivity.this,ViewPicturePagerActivity.class);
	    	   intent.putExtra("bean", singlePicture);
	    	   intent.putExtra("id", uuid);
	    	   intent.putExtra("titleName", name);
	    	   intent.putExtra("name", picName);
	    	   intent.putExtra("orgId", orgId);
	    	   intent.putExtra("page", loadPage);
	    	   intent.putExtra("isProgress", isProgress);
	    	   /**
	    	    *  如果没有从工作日志进来 
	    	    */
	    	   if(!isFromDailyrecord){
	    		   intent.putExtra("typeId", typeId);
	    		   intent.putExtra("orgItemId", orgItemId); 
	    	   }
	    	   startActivityForResult(intent,1);
	       }
	       
	   	public class MyOnItemListener implements AdapterView.OnItemClickListener{
	   		private ArrayList<SearchPicListBean> searchPictureList;
	   		
	   		public MyOnItemListener(ArrayList<SearchPicListBean> searchPictureList){
	   			this.searchPictureList=searchPictureList;
	   		}

	   		@Override
	   		public void onItemClick(AdapterView<?> parent, View view,
	   		int position, long id) {
	   			// position is an index within this group's sublist, so the tapped picture's name
	   			// and id are read from that sublist and not from beforeArray.
	   			String picName = searchPictureList.get(position).getPicName();
	   			UUID uuid = searchPictureList.get(position).getId();
	   			SearchPicListBean  singlePicture = new SearchPicListBean(); 
	   			singlePicture.setSearchPicArray(beforeArray);
	   			// 传递数据  和 具体的值
	   			transferParams(singlePicture,uuid,picName,position,ListUtils.getCount(searchPictureList));
	   		}
	   		
	   	}
	}
	
	
}
