/*
 * Lists the projects of the user's company and sends taps on a project to the archive,
 * process-folder or picture screens. Started without a company bean, it shows a progress dialog
 * and asks CabinetsHttp for the user's companies. Replies come back through one Handler keyed on
 * msg.what. The handler chains further requests (companies then projects; participation list then
 * archive or folder list) and opens the next screen when the last reply of a chain arrives. The
 * fields orgId, projectId, entId and partBean are written by the click methods and earlier replies
 * and read by later replies.
 */
package com.garratia.sun.module.cabinets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.cabinets.adapter.CabinetsCompanyProjectAdapter;
import com.garratia.sun.module.cabinets.bean.ArchiveBean;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.bean.PartBean;
import com.garratia.sun.module.cabinets.bean.PartPictureBean;
import com.garratia.sun.module.cabinets.bean.ProcessFoldBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.sun.module.cabinets.util.CabinetsUtil;

import java.util.ArrayList;

import reconstruction.controller.shared.BaseActivity;

/**
 * 城建档案主页面，按公司列出项目
 * 
 */
public class CabinetsMainActivity extends BaseActivity {
	private ListView company_project;
	private CabinetsHttp http;
	private Handler mHandler;
	private PartBean partBean;
	private CustomProgressDialog mProgressDialog;
	private ImageView back;
	private String orgId;
	private String projectId;
	private CabinetsUtil utils;
	private LinearLayout ll_search;
	private ImageView more_than_twenty;
	private TextView company_name;
	private ImageView pull_down;
	private LinearLayout show_mutil_company;
	private String companyName;
	private String entId;
	/**
	 * Index of the saved company in the company list, or -1 when none matched; it is handed to the
	 * switcher popup once and then reset.
	 */
	private int companyPosition = -1;

	/**
	 * Guarded because utils is set to null when the screen is left by the back key or title back
	 * button, while replies can still arrive and call this.
	 */
	public void hideProgressAndSetUtilsNull() {
		if (utils != null) {
			utils.hideProgressDialog(mProgressDialog);
		}
	}

	/**
	 * Puts a catch-all entry named 不限 with null fromOrgId and org type at index 0 of the
	 * participation list; partBean must already hold a reply, or this throws.
	 */
	public void addAll() {
		PartBean allPartBean = new PartBean();
		allPartBean.setCompanyName("不限");
		allPartBean.setFromOrgId(null);
		allPartBean.setOrgTypeName(null);
		partBean.getPartArray().add(0, allPartBean);
	}

	/**
	 * Passing a bean skips the company and project requests and lists only that bean.
	 */
	public static void startCabinetsMainActivity(Context context, MutilCompanyBean mutilCompanyBean) {
		Intent intent = new Intent(context, com.garratia.sun.module.cabinets.CabinetsMainActivity.class);
		intent.putExtra("mutilCompanyBean", mutilCompanyBean);
		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean dealResult = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press closes at once and drops utils so later replies skip the
			// dialog; repeated key events get the default handling.
			if (event.getRepeatCount() == 0) {
				hideProgressAndSetUtilsNull();
				utils = null;
				finish();
				dealResult = true;
			} else {
				dealResult = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			dealResult = super.onKeyDown(keyCode, event);
		}
		return dealResult;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cabinets_main_activity);
		mHandler = new Handler() {

			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A null list only hides the dialog. Otherwise the first company is the default.
				// With several companies, a saved name picks another: with three companies and the
				// saved name matching the second, entId becomes its id and companyPosition becomes
				// 1. Projects for entId are then requested.
				case CabinetsHttp.GET_USER_COMPANY_LIST:
					ArrayList<MutilCompanyBean> array1 = (ArrayList<MutilCompanyBean>) msg.obj;
					if (array1 == null) {
						hideProgressAndSetUtilsNull();
						return;
					}
					if (array1.size() > 0) {
						companyName = array1.get(0).getCompanyName();
						entId = array1.get(0).getCompanyId();
						if (array1.size() > 1) {
							SetPersonInfo set = new SetPersonInfo(CabinetsMainActivity.this);
							if (set.getCabinetsSaveCompany() != null) {
								companyName = set.getCabinetsSaveCompany();
								// No break, so with duplicate names the last match wins.
								for (int i = 0; i < array1.size(); i++) {
									if (companyName.equals(array1.get(i).getCompanyName())) {
										entId = array1.get(i).getCompanyId();
										companyPosition = i;
									}
								}
							}
							MultiCompanyShow(array1);
						}
						http.getUserProject(entId);
					} else {
						hideProgressAndSetUtilsNull();
					}
					break;
				// A null or empty reply still sets an empty adapter so the list's empty view
				// shows. Otherwise the shared static CabinetsUtil.projectArray is replaced with
				// this list.
				case CabinetsHttp.GET_USER_PROJECT_LIST:
					ArrayList<MutilCompanyBean> array = (ArrayList<MutilCompanyBean>) msg.obj;
					if (array == null || array.size() == 0) {
						setAdapter(new ArrayList<MutilCompanyBean>());
						hideProgressAndSetUtilsNull();
						return;
					}
					CabinetsUtil.projectArray.clear();
					CabinetsUtil.projectArray.addAll(array);
					setAdapter(array);
					hideProgressAndSetUtilsNull();
					break;
				case CabinetsHttp.GET_ARCHIVE_DIR_LIST:
					ArchiveBean archiveBean = (ArchiveBean) msg.obj;
					hideProgressAndSetUtilsNull();
					CabinetsArchiveActivity.startArchiveActivity(CabinetsMainActivity.this, orgId, projectId,
							archiveBean, partBean, null, null, entId);
					break;
				// Process path: the dialog stays up while the folder list is fetched and is hidden
				// only when that reply arrives.
				case CabinetsHttp.GET_PARTICIPATION_PROCESS_LIST:
					partBean = (PartBean) msg.obj;
					addAll();
					// 取出所有父节点List
					http.getProcessFoldList(orgId, null);
					break;
				case CabinetsHttp.GET_PROCESS_FOLD_LIST:
					ProcessFoldBean processBean = (ProcessFoldBean) msg.obj;
					hideProgressAndSetUtilsNull();
					ProcessingFolderActivity.startProcessActivity(CabinetsMainActivity.this, orgId, processBean,
							partBean);

					break;
				case CabinetsHttp.GET_PART_PICTURE_LIST:
					PartPictureBean partPictureBean = (PartPictureBean) msg.obj;
					hideProgressAndSetUtilsNull();
					ProjectPicActivity.startProjectPicActivity(CabinetsMainActivity.this, partPictureBean);
					break;
				// Archive path counterpart; the reply handled above opens the archive screen with
				// the orgId and projectId stored by chickfile.
				case CabinetsHttp.GET_PARTICIPATION_ARCHIVE_LIST:
					partBean = (PartBean) msg.obj;
					addAll();
					http.getArchiveDirList(orgId, null, null, false);
					break;
				default:
					break;
				}
			}
		};
		// Both must exist before init, which may call utils.showProgressDialog and
		// http.getUserCompanyList.
		http = new CabinetsHttp(this, mHandler);
		utils = new CabinetsUtil(this);
		init();
	}

	private void init() {
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CabinetsMainActivity.this, CabinetsprojectSearchActivity.class);
				intent.putExtra("entid", entId);
				startActivity(intent);
			}
		});
		more_than_twenty = (ImageView) findViewById(R.id.title_iv_more);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CabinetsMainActivity.this.finish();
			}
		});
		more_than_twenty.setVisibility(View.GONE);
		company_project = (ListView) findViewById(R.id.listview);
		// 初始化数据
		MutilCompanyBean mutilCompanyBean = (MutilCompanyBean) getIntent().getSerializableExtra("mutilCompanyBean");
		// With a bean there is no dialog and no request, and entId stays null, so the search
		// screen gets a null "entid".
		if (mutilCompanyBean == null) {
			mProgressDialog = utils.showProgressDialog(this);
			http.getUserCompanyList();
		} else {
			ArrayList<MutilCompanyBean> mutilCompanyArray = new ArrayList<MutilCompanyBean>();
			mutilCompanyArray.add(mutilCompanyBean);
			setAdapter(mutilCompanyArray);
		}
		company_project.setEmptyView(findViewById(R.id.cabinets_nodatahint));
	}

	/**
	 * Shows the extra title icon and sends its clicks to this activity's onClick.
	 */
	public void MoreThanTwenty() {
		more_than_twenty.setVisibility(View.VISIBLE);
		more_than_twenty.setOnClickListener(this);
	}

	/**
	 * Reveals the company switcher with the current companyName; its click listener keeps the full
	 * company list for the popup.
	 */
	public void MultiCompanyShow(ArrayList<MutilCompanyBean> array) {
		show_mutil_company = (LinearLayout) findViewById(R.id.show_mutil_company);
		View dividing_line = findViewById(R.id.dividing_line);
		show_mutil_company.setVisibility(View.VISIBLE);
		dividing_line.setVisibility(View.VISIBLE);
		company_name = (TextView) findViewById(R.id.company_name);
		company_name.setText(companyName);
		pull_down = (ImageView) findViewById(R.id.pull_down);
		pull_down.setImageResource(R.drawable.item_switch_closing);
		
		show_mutil_company.setOnClickListener(new MyOnClickListener(array));
	}
	
	public class MyOnClickListener implements View.OnClickListener{
		private ArrayList<MutilCompanyBean> array;
		
		public MyOnClickListener(ArrayList<MutilCompanyBean> array){
			this.array = array;
		}

		@Override
		public void onClick(View v) {
			// The saved index is passed only on the first open, then cleared to -1.
			utils.popupWindow(array,show_mutil_company,company_name,pull_down,http,companyPosition);
			companyPosition = -1;
		}
		
	}

	/**
	 * Each call builds a new adapter, replacing all earlier rows.
	 */
	private void setAdapter(ArrayList<MutilCompanyBean> array) {
		company_project.setAdapter(new CabinetsCompanyProjectAdapter(this, array, this,http));
	}

	/**
	 * The title 已存档文件 selects the archive chain and stores orgId and projectId for the replies.
	 * Any other title fetches picture info. Unlike chickphone, this checks utils for null before
	 * showing the dialog.
	 */
	public void chickfile(int position, ArrayList<MutilCompanyBean> array, String title) {
		if (utils != null) {
			mProgressDialog = utils.showProgressDialog(this);
		}
		if ("已存档文件".equals(title)) {
			http.getPartArchiveList(array.get(position).getProjectId());
			orgId = array.get(position).getOrgId();
			projectId = array.get(position).getProjectId();
		} else {
			http.getPartPictrueInfo(array.get(position).getProjectId(), array.get(position).getOrgId());
		}
	}

	/**
	 * Same request as the picture branch of chickfile; utils must not be null here.
	 */
	public void chickphone(int position, ArrayList<MutilCompanyBean> array) {
		mProgressDialog = utils.showProgressDialog(this);
		http.getPartPictrueInfo(array.get(position).getProjectId(), array.get(position).getOrgId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_vg_back:
		case R.id.title_ib_back:
			// Acts only when the tapped back view is visible.
			if (v.getVisibility() == View.VISIBLE) {
				hideProgressAndSetUtilsNull();
				utils = null;
				finish();
			}
			break;
		case R.id.title_iv_more:
			// Prefers the entId held by utils when it has one, else keeps the one from the company
			// reply.
			if(utils.getEntId() !=null){
			entId = utils.getEntId();
			}
			Intent intent = new Intent();
			intent.setClass(CabinetsMainActivity.this, CabinetsprojectSearchActivity.class);
			intent.putExtra("entid", entId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
