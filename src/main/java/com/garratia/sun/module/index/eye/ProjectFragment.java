/*
 * Shows an enterprise's projects grouped by province and city, lets the user narrow them to a city
 * or area, filter them by name, and open one project's details. On activity creation it asks for
 * the user's company list; the handler picks a company, saves its id and requests the province
 * list, which fills the list view. Clicking a city requests that city's projects, which replace
 * projectList and are then filtered locally as the in-city search text changes. The filter button
 * fetches the city's areas into a drop-down popup whose choice starts a new city or area search.
 * Every network reply returns through the one Handler, keyed on SkyEyeHttp message codes.
 */
package com.garratia.sun.module.index.eye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garratia.httpbackground.SkyEyeHttp;
import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.bean.SkyeyeProjectBean;
import com.garratia.sun.custom.NoScrollGridView;
import com.garratia.sun.custom.SkyeyeProjectListView;
import com.garratia.sun.custom.SkyeyeProjectListView.OnProjectItemClickListener;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.util.SystemTool;
import com.garratia.util.Tool;

import java.util.ArrayList;

/********************************************************************************
 * 说明：
 *
 * @ClassName:ProjectFragment
 * @Description:空眼首页项目界面
 ********************************************************************************/
@SuppressLint ("HandlerLeak")
public class ProjectFragment extends Fragment implements OnProjectItemClickListener,OnClickListener,OnItemClickListener {

	private SkyeyeProjectListView		mProjectListView;
	private View				mParentView;
	private Button						mFilterButton;
	private EditText					mEditText;
	private LinearLayout                showMutilCompany;
	private View                        divideLine;
	private TextView                    company_name;
	private ImageView                   pull_down;
	private String                      companyName;
	// Index of the saved company within the company list, passed to the company popup so it can
	// mark the selection; -1 means none, and it is reset to -1 after each popup opening.
	private int                         companyPosition = -1;// popupWindow选中项
	public static final int				REQUEST_CHANGE_CITY_NAME = 0;
	private String						orgId;
    private SetPersonInfo               set = new SetPersonInfo(getActivity());
	private CallBack					callback;
	// Set on each city click; used for the area query and as the id of the whole-city entry put
	// first in the area list.
	private String						cityId = null;// 城市id
    // Id of the chosen company, sent with every project search and the province request.
    private String                      entId;//公司id
	private EditText					search_in_city;
	private ArrayList<SkyEyeSmallProjectBean> cityAreaList = null;
	public SkyEyeHttp					     skyEyeHttp = null;//http解析类
	// Last full city or area search result; local name filtering always starts from this list, not
	// from shownProjectList.
	private ArrayList<SkyEyeSmallProjectBean> projectList = null;//项目结构数据
	// Whatever the list view shows now; detail clicks index into it, so setProjectAdapter updates
	// it together with the view.
	private ArrayList<SkyEyeSmallProjectBean> shownProjectList = null;//当前显示的项目
	// Name of the last clicked city; compared with area names and the filter button text to tell
	// whole-city results from area results.
	private String						tempCityName = null;
	private PopupWindow					window;
	private LinearLayout				liner;
	private SkyEyeUtil 				    utils ;

	/** 响应处理 */
	private Handler						handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SkyEyeHttp.TO_GET_PROVINCE_CITY_PROJECT_LIST:// 省份列表信息
				ArrayList<SkyeyeProjectBean> list = (ArrayList<SkyeyeProjectBean>) msg.obj;
				if (list != null && list.size() > 0) {
					mProjectListView.setList(list);
				}
				// Sums every city count of every province, e.g. provinces with counts [3, 2] and
				// [4] give 9 in the hint.
				int numPro = 0;
				for (int i = 0; list != null && i < list.size(); i++) {
					SkyeyeProjectBean projectBean = list.get(i);
					ArrayList<Integer> number = projectBean.getProjectNumList();
					for (int j = 0; j < number.size(); j++) {
						int num = number.get(j);
						numPro = numPro + num;
					}
				}
                String hintString = "本企业共有%d个项目，请输入项目名进行查找.";
				mEditText.setHint(String.format(hintString, numPro));
				// Province results return the screen to enterprise mode with the enterprise-wide
				// search box.
				showView(false);
				hideProgressDialog();
				break;
			case SkyEyeHttp.TO_SEARCH_PROJECT_LIST:// 项目搜索结果
				if(msg.obj != null){
					projectList = (ArrayList<SkyEyeSmallProjectBean>) msg.obj;
					setProjectAdapter(projectList);
					showView(true);
					// Button text equal to the city name selects the city wording; any other text
					// gets the area wording, both counting the whole result.
					if (mFilterButton.getText().toString().equals(tempCityName)) {
                        String hintStringInCity = "本市共有%d个项目，请输入项目名进行查找.";
                        search_in_city.setHint(String.format(hintStringInCity, projectList.size()));
					} else {
                        String hintStringInArea = "本区域共有%d个项目，请输入项目名进行查找.";
                        search_in_city.setHint(String.format(hintStringInArea, projectList.size()));
	   			    }
				}
                hideProgressDialog();
				break;
			case SkyEyeHttp.TO_PROJECT_DETAIL_INFO_LIST:// 项目详细信息
				SkyEyeProjectDetailBean bean = (SkyEyeProjectDetailBean) msg.obj;
				if (bean != null) {
					bean.setProjectOrgId(orgId);
					startProjectDetail(bean);
				}
				break;
			case SkyEyeHttp.TO_Query_AREA_INFO_LIST:// 切換城市區域信息
				cityAreaList = (ArrayList<SkyEyeSmallProjectBean>) msg.obj;
				// A synthetic first entry stands for the whole city, carrying cityId, so
				// onItemClick can tell position 0 apart from real areas.
				SkyEyeSmallProjectBean customBean = new SkyEyeSmallProjectBean();
				customBean.setCityAreaName(tempCityName);
				customBean.setCityAreaId(cityId);
				cityAreaList.add(0,customBean);
				if (cityAreaList.size() > 0) {
					popupWindow();
				}
				break;
            case SkyEyeHttp.TO_GET_USER_COMPANY_LIST://用户是否含有多家公司
                ArrayList<MutilCompanyBean> arrayMC = (ArrayList<MutilCompanyBean>) msg.obj;
                // Defaults to the first company; with several, a saved company name overrides the
                // name and, when a company of that name is found, its id (the last match wins).
                // The chosen id is saved, then the province list is requested.
                if (arrayMC != null &&arrayMC.size()>0) {
                    companyName = arrayMC.get(0).getCompanyName();
                    entId = arrayMC.get(0).getCompanyId();
                    if (arrayMC.size() > 1) {
                        if (set.getSkyEyeSaveCompanyName() != null) {
                            companyName = set.getSkyEyeSaveCompanyName();
                            for (int i = 0; i < arrayMC.size(); i++) {
                                if (companyName.equals(arrayMC.get(i).getCompanyName())) {
                                    entId = arrayMC.get(i).getCompanyId();
                                    companyPosition = i;
                                }
                            }
                        }
                        MultiCompanyShow(arrayMC);//显示公司列表
                    }
                    set.putSkyEyeSaveCompanyEntId(entId);
                    skyEyeHttp.getProvinceListHttp(entId);
                }
                break;
			}
		}
	};

	// Case-sensitive substring match on the HTML-decoded project name; array must be non-null, and
	// an empty result is passed on so the list empties.
	private void showSearchResult(String key, ArrayList<SkyEyeSmallProjectBean> array) {
		ArrayList<SkyEyeSmallProjectBean> searchMemberList = new ArrayList<SkyEyeSmallProjectBean>();
		for (SkyEyeSmallProjectBean data : array) {
			String name = Tool.decodeHtmlCode(data.getProjectName());
			if (name.contains(key)) {
				searchMemberList.add(data);
			}
		}
		setProjectAdapter(searchMemberList);
	}

	// listPm must be non-null. An empty list also clears the province data, so the list shows
	// nothing and its empty view can appear.
	private void setProjectAdapter(ArrayList<SkyEyeSmallProjectBean> listPm) {
		shownProjectList = listPm;
		if (listPm.size() > 0) {
			mProjectListView.setShowProjectDetail(true);
			mProjectListView.setProjectDetailList(listPm);
		} else {
			mProjectListView.setList(null);
			mProjectListView.setShowProjectDetail(true);
			mProjectListView.setProjectDetailList(null);
		}
	}
	private static ProjectFragment mProjectFragment = null;

	// Creates one shared instance on the first call and returns that same instance afterwards.
	public static ProjectFragment getInstance() {
		if (mProjectFragment == null) {
			mProjectFragment = new ProjectFragment();
		}
        return mProjectFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; its child views are looked up later in onActivityCreated.
		mParentView = inflater.inflate(R.layout.project_fragment_layout, null);

		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler is given to SkyEyeHttp so its replies arrive in handleMessage.
		skyEyeHttp = new SkyEyeHttp(this.getActivity(), handler);
		utils = new SkyEyeUtil(getActivity());
		mProjectListView = (SkyeyeProjectListView) mParentView.findViewById(R.id.project_fragment_projectLV);
		mFilterButton = (Button) mParentView.findViewById(R.id.project_fragment_filter);
		mEditText = (EditText) mParentView.findViewById(R.id.project_fragment_searchET);
		search_in_city = (EditText) mParentView.findViewById(R.id.project_fragment_search_in_city);
		liner = (LinearLayout) mParentView.findViewById(R.id.liner); 
		LinearLayout list_nodata_view = (LinearLayout) mParentView.findViewById(R.id.list_nodata_view);// 没有数据的view
		mProjectListView.setOnProjectItemClickListener(this);
		mProjectListView.setEmptyView(list_nodata_view);
		mFilterButton.setOnClickListener(this);
		// Enter sends an enterprise-wide name search; returning false lets the field still process
		// the key.
		mEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					skyEyeHttp.getSearchProjectHttp(mEditText.getText().toString(), null,null, null,entId);
				}
				return false;
			}
		});
		final Drawable clearIcon = getResources().getDrawable(R.drawable.btn_clear_button);
		final Drawable searchIcon = getResources().getDrawable(R.drawable.search_icon);
		// Bounds must be set because setCompoundDrawables draws each drawable with the bounds it
		// already has.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
		search_in_city.setCompoundDrawables(searchIcon, null, null, null);
		search_in_city.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SystemTool.hideKeyboard(search_in_city);
					String key = search_in_city.getText().toString();
					// An empty key restores the full city list; only a non-empty search reports
					// the action as handled.
					if (key.length() < 1) {
						setProjectAdapter(projectList);
					} else {
						showSearchResult(key, projectList);
						handled = true;
					}
				}
				return handled;
			};
		});

		search_in_city.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// Slot 2 is the right drawable, which is present only while the field has text. A
				// tap counts when x lies within the icon's width left of the right padding, e.g.
				// width 600, padding 20, icon 40 gives x > 540.
				if (search_in_city.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
					boolean tappedX = event.getX() > search_in_city.getWidth() - search_in_city.getPaddingRight()
							- clearIcon.getIntrinsicWidth();
					if (tappedX) {
						search_in_city.setText("");
						search_in_city.setCompoundDrawables(searchIcon, null, null, null);
						handled = true;
					}
				}
				return handled;
			}
		});

		search_in_city.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit refilters projectList and shows the clear icon only while text is
				// present.
				if (search_in_city.getText() != null) {
					if (search_in_city.getText().toString().length() < 1) {
						search_in_city.setCompoundDrawables(searchIcon, null, null, null);
						setProjectAdapter(projectList);
					} else {
						search_in_city.setCompoundDrawables(searchIcon, null, clearIcon, null);
						showSearchResult(search_in_city.getText().toString(), projectList);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The dialog shown here is hidden when the province list or a search result arrives.
		showProgressDialog();
		skyEyeHttp.getUserCompanyList();//获取多家公司信息
	}
	public void showProgressDialog() {
		utils.showProgressDialog();
	}

	// utils is set to null in onDestroyView, while replies may still arrive afterwards.
	public void hideProgressDialog() {
		if(utils != null){
            utils.hideProgressDialog();
		}
	}

    // Reveals the company switch row, shows the chosen name and gives the row a listener holding
    // the company list.
    public void MultiCompanyShow(ArrayList<MutilCompanyBean> array) {
        showMutilCompany = (LinearLayout) mParentView.findViewById(R.id.show_mutil_company);
        divideLine = mParentView.findViewById(R.id.dividing_line);
        showMutilCompany.setVisibility(View.VISIBLE);
        divideLine.setVisibility(View.VISIBLE);
        company_name = (TextView) mParentView.findViewById(R.id.company_name);
        company_name.setText(companyName);
        pull_down = (ImageView) mParentView.findViewById(R.id.pull_down);
        pull_down.setImageResource(R.drawable.item_switch_closing);
        showMutilCompany.setOnClickListener(new MyOnClickListener(array));
        
    }


    // Needs MultiCompanyShow to have run first, since that is where these views are looked up.
    public void MultiCompanyHideOrShow(boolean isShow) {
        if (isShow) {
            showMutilCompany.setVisibility(View.VISIBLE);
            divideLine.setVisibility(View.VISIBLE);
        } else {
            showMutilCompany.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        }
    }

	// 点击城市后搜索该城市的项目
	@Override
	public void onCityNameClick(View v, SkyeyeProjectBean bean, int position) {
		// callback is the host activity, cast in onAttach.
		callback.getData(bean, position);
		mFilterButton.setText(getString(R.string.region, bean.getCityName(position)));
		tempCityName = bean.getCityName(position);
		Log.e("LOG",bean.getCityName(position) + ",the cityId is " + bean.getCityNameId(position)+"position = "+position);
		cityId = bean.getCityNameId(position);
		// A search is sent, and the dialog shown, only when a company id has been saved.
		if(!TextUtils.isEmpty(set.getSkyEyeSaveCompanyEntId())){
		    entId = set.getSkyEyeSaveCompanyEntId();
		    skyEyeHttp.getSearchProjectHttp(null, null, bean.getCityNameId(position), null,entId);
		    showProgressDialog();
		}
	}

	@Override
	public void onProvinceNameClick(View v, SkyeyeProjectBean bean, int position, NoScrollGridView gv) {

	}

	// true shows city mode (in-city filter and area button); false shows enterprise mode with the
	// enterprise-wide search box.
	public void showView(boolean flag) {
		if (flag) {
			mEditText.setVisibility(View.GONE);
			search_in_city.setVisibility(View.VISIBLE);
			mFilterButton.setVisibility(View.VISIBLE);
		} else {
			mEditText.setVisibility(View.VISIBLE);
			search_in_city.setVisibility(View.GONE);
			mFilterButton.setVisibility(View.GONE);
		}
	}
    
    
    public class MyOnClickListener implements View.OnClickListener{
        private ArrayList<MutilCompanyBean> array;

        public MyOnClickListener(ArrayList<MutilCompanyBean> array){
             this.array = array;
        }
        @Override
        public void onClick(View v) {
            // SkyEyeUtil gets the http helper and the row views so a company choice in the popup
            // can update them and start new requests.
            utils.popupWindow(array,showMutilCompany,company_name,pull_down,skyEyeHttp,companyPosition,getActivity());
            companyPosition = -1;
            
        }
        
    }

	// Reloads the province list for the given company; used by the change-city link.
	public void getProvinceInfo(final String entId) {
	    skyEyeHttp.getProvinceListHttp(entId);
	}

	// The host activity must implement this, or the cast in onAttach throws ClassCastException.
	interface CallBack {
		public void getData(SkyeyeProjectBean bean, int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (CallBack) activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(utils != null){
           utils = null;
		}
	}

	@Override
	public void onDetailItemCick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of the shown list: position 1 selects element 0.
		skyEyeHttp.getProjectDetailInfoHttp(shownProjectList.get(position - 1).getProjectId(), shownProjectList.get(position - 1)
				.getOrgId());
		// Kept so the detail reply can be tagged with this org id before the detail screen opens.
		orgId = shownProjectList.get(position - 1).getOrgId();

	}

	public void startProjectDetail(SkyEyeProjectDetailBean bean) {
		Intent intent = new Intent(getActivity(), SkyEyeProjectDetail.class);
		// The detail bean travels as the "bean" extra of the intent.
		intent.putExtra("bean", bean);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {// 设置用户对应项目区域信息
		case R.id.project_fragment_filter://区域按钮
			// The reply (TO_Query_AREA_INFO_LIST) builds and shows the area popup.
			skyEyeHttp.getCityArea(cityId);
			break;
		case R.id.project_fragment_change_city://切换城市按钮
			// The change-city link exists only inside the popup, so window is set whenever this
			// case runs.
			getProvinceInfo(entId);
			window.dismiss();
			break;
		}
	};

	public void popupWindow() {
		// The popup holds an area grid, the current city label and a change-city link; both clicks
		// come back to this fragment.
		View v = getActivity().getLayoutInflater().inflate(R.layout.sky_eye_choose_area, null);
		v.setBackgroundResource(R.drawable.stroke_black_soild_white_background);
		NoScrollGridView scroll = (NoScrollGridView) v.findViewById(R.id.project_fragment_choose_scroll);
		TextView newCity = (TextView) v.findViewById(R.id.project_fragment_now_city);// 当前城市
		TextView changeCity = (TextView) v.findViewById(R.id.project_fragment_change_city);// 切换城市
		AreaInCityInfoAdapter area = new AreaInCityInfoAdapter(cityAreaList, getActivity());
		area.setChooseText(mFilterButton.getText().toString(), tempCityName);
		scroll.setAdapter(area);
		scroll.setOnItemClickListener(this);
		newCity.setText("当前城市:" + tempCityName);
		changeCity.setOnClickListener(this);
		window = new PopupWindow(v,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		// Slides the content down from 80% of its own height above its place to rest, decelerating
		// over 300 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.8f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setDuration(300);

		window.getContentView().setAnimation(translateAnimation);

		WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

		// 设置可以触摸弹出框以外的区域
		window.setOutsideTouchable(true);
		// 设置可以获取焦点
		window.setFocusable(true);
		window.setTouchable(true);
		// A non-null background lets the popup handle outside touches and the back key on older
		// platform versions.
		window.setBackgroundDrawable(new ColorDrawable(0));
		// 以下拉的方式显示
		window.showAsDropDown(liner, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mFilterButton.setText(cityAreaList.get(position).getCityAreaName());
		window.dismiss();
		// Both tests are needed because an area may share the city's name; e.g. position 0 named
		// like the city searches by city id, position 2 searches by area id.
		if (cityAreaList.get(position).getCityAreaName().equals(tempCityName) && position == 0) {
		    skyEyeHttp.getSearchProjectHttp(null, null, cityAreaList.get(position).getCityAreaId(), null,entId);
		} else {
		    skyEyeHttp.getSearchProjectHttp(null, null, null, cityAreaList.get(position).getCityAreaId(),entId);
		}
	}
}
