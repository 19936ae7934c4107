/*
 * Shows the user's projects and their photo folders in a refreshable expandable list, and opens a
 * chosen folder for picture taking. ChoiceHttp is built with UIhandler, so each project request,
 * from onCreate and from every pull-to-refresh, comes back as a PROJECTLIST message. The handler
 * checks the response code, warns when there are no projects or no folders, and passes the
 * GroupBean to getdata, which fills MainListView. Folder and grid taps go through the private
 * startActivity overload to PictureFolderItemsActivity with request code 5, while the title
 * buttons open the site gallery or the camera. A Baidu LocationClient is configured while the view
 * is set up and stopped in onDestroy.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garratia.httpbackground.ChoiceHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.entity.OrgItemListBean;

import java.util.ArrayList;
import java.util.List;

import jsondata.choice.GroupBean;
import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view.main.index.take_picture.MainListView;

public class ChoiceItemActivity extends BaseActivity implements
		View.OnClickListener,OnRefreshAndLoadListener,MainListView.OnChildClickListener,MainListView.OnGridItemClickListener{
	
	private List<String> folderNames=new ArrayList<String>();
	private MainListView ListView;

	private ImageView right_image; //博站相册的入口

	private AlphaAnimation alphaAnimation; //声明一个透明度动画
	private LinearLayout construction_site_take_photo;
	private ImageView title_iv_more; // 右上相册按钮
	/**
	 * Created in initview with UIhandler as its callback target; onRefresh reuses it, so it must
	 * exist before any refresh can fire.
	 */
	private ChoiceHttp choiceHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_layout);
		initview();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		folderNames.clear();
		alphaAnimation=null;
		// mLocationClient is assigned in initview during onCreate, so it is set here whenever
		// onCreate finished.
		mLocationClient.stop();
	}
	
	private void initview() {
        TextView title_txt=(TextView)findViewById(R.id.title_txt);
        title_txt.setText("工地拍照");
		right_image = (ImageView) findViewById(R.id.right_image);
		right_image.setVisibility(View.VISIBLE);
		right_image.setOnClickListener(this);
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The client has to exist before initLocation, which only sets options on it.
		mLocationClient = new LocationClient(getApplicationContext());
		//声明LocationClient类
		initLocation();
		folderNames.clear();
		// The request starts before ListView is looked up, but UIhandler was created on the main
		// thread, so its handleMessage runs after onCreate returns and ListView is assigned by
		// then.
		choiceHttp = new ChoiceHttp(this,UIhandler);
		choiceHttp.getprojecthttp();
		ListView=(MainListView)findViewById(R.id.choicelist);
		ListView.setCanLoadMore(false);
		ListView.setCanRefresh(true);
		ListView.setAutoLoadMore(false);
		ListView.setMoveToFirstItemAfterRefresh(false);
		// Shows the refresh indicator at once; every branch of UIhandler that ends a load calls
		// onRefreshComplete to hide it.
		ListView.setRefreshing(true);
		ListView.setOnRefreshAndLoadListener(this);
		ListView.setOnChildClickListener(this);
		ListView.setOnGridItemClickListener(this);
		ListView.setCanLoadMore(false);
    	//标题栏
		LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
		// title_iv_more is looked up twice: the INVISIBLE set first is overridden below, so it
		// ends up visible with the gallery icon and this activity as its listener.
		ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
		title_iv_more = (ImageView) vgTitleLayout.findViewById(R.id.title_iv_more);
		title_iv_more.setVisibility(View.INVISIBLE);
		ibTitleBack.setOnClickListener(this);
		ibTitleBack.setVisibility(View.VISIBLE);
		TextView tvTitleLabel = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
		tvTitleLabel.setText(getTitle());
		RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
		vgTitleBack.setOnClickListener(this);
		title_iv_more= (ImageView) vgTitleLayout.findViewById(R.id.title_iv_more);
		title_iv_more.setVisibility(View.VISIBLE);
		title_iv_more.setImageResource(R.drawable.construction_site_bozhan_gallery);
		title_iv_more.setOnClickListener(this);

		// One 0-to-1 fade instance, 500 ms, is shared by the gallery button, the take-photo bar
		// and every onClick that restarts it.
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		title_iv_more.setAnimation(alphaAnimation);
		construction_site_take_photo = (LinearLayout) findViewById(R.id.construction_site_take_photo);
		construction_site_take_photo.setAnimation(alphaAnimation);
		construction_site_take_photo.setOnClickListener(this);

	}
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// Milliseconds between location requests, so one request per second.
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
		option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(true);
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}
	/**
	 * Each row fades in over 500 ms, and a delay of 0.25 makes each row start 125 ms after the one
	 * before it.
	 */
	public void setLayoutAnimation(ListView listview){
		AlphaAnimation alpha=new AlphaAnimation(0,1); 
        alpha.setDuration(500); 
        LayoutAnimationController alphaAnimation=new LayoutAnimationController(alpha,0.25f);
        listview.setLayoutAnimation(alphaAnimation);
	}
		
	public Handler UIhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChoiceHttp.PROJECTLIST:
				GroupBean monthdata  = (GroupBean) msg.obj;
				if(monthdata!=null){
					// On 200 with an empty list, the method returns before getdata, so the rows
					// already shown stay. On 404 and on any other code, only the refresh state is
					// ended.
					switch (monthdata.getCode()) {
					case 200:
						if (monthdata.getList()==null||monthdata.getList().size()==0)
						{//用户暂无加入的项目
							Toast.makeText(ChoiceItemActivity.this, R.string.not_join_project, Toast.LENGTH_LONG).show();
							ListView.onRefreshComplete();
							return;
						}
						// Counts folders across all projects. For example, two projects with 0 and
						// 3 folders give 3, so no warning is shown. When the total is 0 the toast
						// appears, but the projects are still listed through getdata.
						int num=0;
						for (int i=0; i < monthdata.getList().size(); i++) {//若项目中没有分类，给出具体提示
							List<ItemBean> itemList = monthdata.getList();
							if (itemList != null) {
								ItemBean itemBean = itemList.get(i);
								if (itemBean != null) {
									List<floderBean> floderList = itemBean.getFlist();
									if (floderList != null) {
										num+=floderList.size();
									}
								}
							}
						}
						if (num==0){
							Toast.makeText(ChoiceItemActivity.this, "您加入的项目还没有分类，请您在智慧工程中添加照片分类后使用", Toast.LENGTH_LONG).show();
						}
						getdata(monthdata);
						break;
					case 404:
						Toast.makeText(ChoiceItemActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
						ListView.setCanLoadMore(false);
						ListView.onRefreshComplete();
						break;
					default:
						ListView.onRefreshComplete();
						break;
					}
				}else{
					// A null msg.obj is treated as a failed network call.
					Toast.makeText(ChoiceItemActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					ListView.onRefreshComplete();
				}
				break;
			}
		}
	};



	String orgId=null;
	
	/**
	 * 设置适配器并初始化数据
	 */
	public void getdata(GroupBean bean){
		// With a null list the rows are left unchanged, but the refresh indicator is still ended
		// below.
		if (bean.getList() != null) {
			ListView.setData(bean);
			setLayoutAnimation(ListView);//动画
		}
		ListView.setCanLoadMore(false);
		ListView.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		choiceHttp.getprojecthttp();
	}


	@Override
	public void onLoadMore() {
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int section, int num,long clicknum) {
		// Empty id and name with findex -1 mark a tap on the folder row itself, as opposed to a
		// grid entry, which passes its real index.
		startActivity("", "", -1, section, num);
		return false;
	}
	@Override
	public boolean onItemClickListener(AdapterView<?> parent, View view, int findex,int section, int num,long itemId) {
		// findex picks the entry within the folder's org item list, whose id and name are
		// forwarded.
		OrgItemListBean gridItemBean=ListView.getChildBean(section, num).getOrgItemList().get(findex);
		startActivity(gridItemBean.getId(), gridItemBean.getName(), findex, section, num);
		return false;
	}
	/**
	 * Collects the project (group) and folder (child) beans at the tapped position and starts the
	 * folder screen with request code 5. onActivityResult ignores that code.
	 */
	private void startActivity(String itemId,String typeName,int findex,int section,int num){
		floderBean childBean=ListView.getChildBean(section, num);
		ItemBean groupBean=ListView.getGroupBean(section);
	    Intent intent=new Intent(ChoiceItemActivity.this,PictureFolderItemsActivity.class);
		intent.putExtra("floderName",childBean);
		intent.putExtra("findex",findex);
		intent.putExtra("fname", typeName);
		intent.putExtra("orgid", orgId);
		intent.putExtra("typeid", childBean.getId());
		intent.putExtra("itemid", itemId);
		intent.putExtra("projectName",groupBean);
		startActivityForResult(intent, 5);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_more:
			title_iv_more.startAnimation(alphaAnimation);

			Intent intent = new Intent(ChoiceItemActivity.this, ConstructionSiteGalleryActivity.class);
			startActivity(intent);
			break;
		case R.id.right_image:
			right_image.startAnimation(alphaAnimation);
			Intent intent1 = new Intent(ChoiceItemActivity.this, ConstructionSiteGalleryActivity.class);
			startActivity(intent1);
			break;
		case R.id.construction_site_take_photo:
			construction_site_take_photo.startAnimation(alphaAnimation);
			Intent intent2 = new Intent(ChoiceItemActivity.this, BoZhanCamera.class);
			startActivity(intent2);
			break;
		case R.id.title_ib_back:
		case R.id.title_vg_back:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results for request 5 are dropped. A RESULT_OK for any other request code forwards
			// floderId and projectName to this activity's caller and closes it.
			if(resultCode == RESULT_OK){
				switch (requestCode) {
					case 5:
						break;
					default:
						Intent intent=new Intent();
						intent.putExtra("floderId", data.getStringExtra("floderId"));
						intent.putExtra("projectName", data.getStringExtra("projectName"));
						setResult(RESULT_OK,intent);
						finish();
						break;
				}
			}
	}

	private LocationClient mLocationClient = null;

}
