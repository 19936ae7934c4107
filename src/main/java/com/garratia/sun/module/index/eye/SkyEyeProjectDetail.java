/*
 * Shows one project's detail screen from a SkyEyeProjectDetailBean received under the intent extra
 * "bean", then turns taps into network requests or web pages. onCreate binds the views, fills them
 * from the bean, and only then attaches click listeners, so every later click reads the bean
 * loaded there. Detail taps call a SkyEyeHttp built around this activity's handler. The handler
 * maps each message's what code to a target screen and launches it through startMyActivity, with
 * msg.obj as its "bean" extra. The progress-picture and work-log rows skip the network and open
 * WebViewActivity on an address built from the project's org id.
 */
package com.garratia.sun.module.index.eye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.httpbackground.SkyEyeHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.DateTool;

import java.util.Date;

import reconstruction.controller.shared.WebViewActivity;

/**
 * Implements View.OnClickListener so a single onClick serves every view registered in setListener,
 * branching on the view id.
 */
public class SkyEyeProjectDetail extends BaseActivity implements View.OnClickListener {
	private LinearLayout look_my_agency_people_linear; // 在本机构中的职工
	private LinearLayout look_get_money_percent_linear; // 在本机构中的收款

	private TextView my_agency_people_num; // 在本机构中的职工人数tv
	private TextView get_money_percent_num; // 在本机构中的收款百分比tv

	private ImageView look_my_agency_people; // 查看在本机构中的职工人数的图标
	private ImageView look_get_money_percent; // 查看在本机构中的收款百分比的图标

	private TextView project_progress_detail; // 查看项目进展
	private TextView project_progress_no_project; // 项目进展没有项目
	private TextView project_progress; // 项目进展
	private TextView project_progress_date; // 项目进展日期

	private TextView risk_warning_detail; // 查看风险预警
	private TextView risk_warning_no_project; // 风险预警没有项目
	private TextView risk_warning; // 风险预警
	private TextView risk_warning_date; // 风险预警日期

	private TextView owners_evaluation_detail; // 查看业主评价
	private TextView owners_evaluation_no_project; // 业主评价没有项目
	private TextView owners_evaluation; // 业主评价
	private TextView owners_evaluation_date; // 业主评价日期

	private TextView project_news_detail; // 查看项目动态
	private TextView project_news_no_project; // 项目动态没有项目
	private TextView project_news; // 项目动态
	private TextView project_news_date; // 项目动态日期

	private SkyEyeSingleProjectDetailListView sky_eye_list; // 自定义的信息列表，包含名称和信息

	/**
	 * Set once in fillData from the incoming intent and stays null when no extra was passed; every
	 * onClick case reads from it.
	 */
	private SkyEyeProjectDetailBean bean = null; // SkyEye项目数据bean

	/**
	 * Label and value views for the four fixed summary rows; each pair sits inside one row
	 * container and is looked up in initView.
	 */
	private TextView investmentVa_word_tv;
	private TextView investmentVa_num_tv;
	private TextView scope_word_tv;
	private TextView scope_num_tv;
	private TextView start_date_word_tv;
	private TextView start_date_num_tv;
	private TextView stop_date_word_tv;
	private TextView stop_date_num_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_eye_project_detail);
		// initView must run first because fillData writes into the views it finds and setListener
		// attaches to them; in any other order those fields would still be null.
		initView();
		fillData();
		setListener();
	}

	/**
	 * Built in initView around the handler field, whose switch uses SkyEyeHttp's what constants.
	 */
	public SkyEyeHttp skyEyeHttp = null; // sky_eye联网

	private void initView() {
		// handler is set by a field initializer when the activity object is constructed, so it
		// already exists by the time onCreate reaches here, even though it is declared lower in
		// the class.
		skyEyeHttp = new SkyEyeHttp(this, handler);

		// 自定义的信息列表，包含名称和信息
		sky_eye_list = (SkyEyeSingleProjectDetailListView) findViewById(R.id.sky_eye_single_project_detail_list);

		// INVISIBLE hides the title bar's more icon but keeps its space in the layout, unlike
		// GONE.
		findViewById(R.id.my_business_card_headLayout).findViewById(R.id.title_iv_more).setVisibility(View.INVISIBLE);
		
		// 在本机构中的职工点击linearlayout
		look_my_agency_people_linear = (LinearLayout) findViewById(R.id.mystuff_in_company);
		// 在本机构中的收款占比例点击linearlayout
		look_get_money_percent_linear = (LinearLayout) findViewById(R.id.mymoney_in_company);

		// 在本机构中的职工人数
		my_agency_people_num = (TextView) findViewById(R.id.my_agency_people_num);
		// 在本机构中的收款占比例
		get_money_percent_num = (TextView) findViewById(R.id.get_money_percent_num);

		// 在本机构中的职工人数（当有多个机构时）
		look_my_agency_people = (ImageView) findViewById(R.id.look_my_agency_people_image);
		// 在本机构中的收款占比例（当有多个机构时）
		look_get_money_percent = (ImageView) findViewById(R.id.look_get_money_percent_image);

		// 查看 最新的项目进展
		project_progress_detail = (TextView) findViewById(R.id.project_progress_detail);
		// 查看 没有项目进展
		project_progress_no_project = (TextView) findViewById(R.id.project_progress_no_project);
		// 项目进展
		project_progress = (TextView) findViewById(R.id.project_progress);
		// 项目进展的日期
		project_progress_date = (TextView) findViewById(R.id.project_progress_date);

		// 查看 最新的风险预警
		risk_warning_detail = (TextView) findViewById(R.id.risk_warning_detail);
		// 查看 没有风险预警
		risk_warning_no_project = (TextView) findViewById(R.id.risk_warning_no_project);
		// 风险预警
		risk_warning = (TextView) findViewById(R.id.risk_warning);
		// 风险预警的日期
		risk_warning_date = (TextView) findViewById(R.id.risk_warning_date);

		// 查看 最新的业主评价
		owners_evaluation_detail = (TextView) findViewById(R.id.owners_evaluation_detail);
		// 查看 没有业主评价
		owners_evaluation_no_project = (TextView) findViewById(R.id.owners_evaluation_no_project);
		// 业主评价
		owners_evaluation = (TextView) findViewById(R.id.owners_evaluation);
		// 业主评价的日期
		owners_evaluation_date = (TextView) findViewById(R.id.owners_evaluation_date);

		// 查看 最新的项目动态
		project_news_detail = (TextView) findViewById(R.id.project_news_detail);
		// 查看 没有项目动态
		project_news_no_project = (TextView) findViewById(R.id.project_news_no_project);
		// 项目动态
		project_news = (TextView) findViewById(R.id.project_news);
		// 项目动态的日期
		project_news_date = (TextView) findViewById(R.id.project_news_date);

		// 投资额
		LinearLayout investmentVa = (LinearLayout) findViewById(R.id.investmentVa);
		// 面积规模
		LinearLayout scope = (LinearLayout) findViewById(R.id.scope);
		// 开工日期
		LinearLayout start_date = (LinearLayout) findViewById(R.id.start_date);
		// 计划竣工日期
		LinearLayout stop_date = (LinearLayout) findViewById(R.id.stop_date);

		// All four rows reuse the same child ids, so each lookup is scoped to its own row
		// container; an activity-wide findViewById would return the first match for every row.
		investmentVa_word_tv = (TextView) investmentVa.findViewById(R.id.general_list_name);
		investmentVa_num_tv = (TextView) investmentVa.findViewById(R.id.general_list_date);

		scope_word_tv = (TextView) scope.findViewById(R.id.general_list_name);
		scope_num_tv = (TextView) scope.findViewById(R.id.general_list_date);

		start_date_word_tv = (TextView) start_date.findViewById(R.id.general_list_name);
		start_date_num_tv = (TextView) start_date.findViewById(R.id.general_list_date);

		stop_date_word_tv = (TextView) stop_date.findViewById(R.id.general_list_name);
		stop_date_num_tv = (TextView) stop_date.findViewById(R.id.general_list_date);
	}

	// 填充数据（数据从上一个页面传递过来，并根据数据逻辑判断来设置不同的显示）
	private void fillData() {
		// Reads the bean under key "bean"; with no extra it stays null, nothing below runs, and
		// the layout's default content stays on screen.
		bean = (SkyEyeProjectDetailBean) getIntent().getSerializableExtra("bean");
		if (bean != null) {
			Log.e("LOG", bean.toString());
			// 设置项目名称
			setLeftTitle(Utility.isEqualsNull(bean.getProjectName()));

			// 设置下面投资额的那个列表数据
			sky_eye_list.setList(bean.getArray());

			// Appending an empty string turns the int count into text, e.g. 12 becomes "12",
			// before it is passed to Utility.isEqualsNull.
			my_agency_people_num.setText(Utility.isEqualsNull(bean.getOrgUserNum() + ""));
			get_money_percent_num.setText(Utility.isEqualsNull(bean.getReceiptAmtPercent()));

			// Each summary row gets a fixed label from a Unicode-escaped literal and its value
			// from the matching bean field.
			investmentVa_word_tv.setText("\u6295\u8d44\u989d");
			investmentVa_num_tv.setText(Utility.isEqualsNull(bean.getInvestmentVa()));

			scope_word_tv.setText("\u89c4\u6a21");
			scope_num_tv.setText(Utility.isEqualsNull(bean.getScope()));

			start_date_word_tv.setText("\u5b9e\u9645\u5f00\u5de5\u65e5\u671f");
			start_date_num_tv.setText(Utility.isEqualsNull(bean.getStartDate()));

			stop_date_word_tv.setText("\u8ba1\u5212\u7ae3\u5de5\u65e5\u671f");
			stop_date_num_tv.setText(Utility.isEqualsNull(bean.getPlanEndDate()));

			// All four sections follow one rule: if the flag is set, the placeholder is hidden and
			// the title and date are shown; otherwise only the placeholder shows. A set flag
			// requires the matching map to be non-null and to hold a Long under "date", because a
			// missing date unboxes null and throws. "title" must be a String or absent.
			if (bean.isProjectProgress()) {
				project_progress_no_project.setVisibility(View.GONE);
				project_progress.setVisibility(View.VISIBLE);
				project_progress.setText(Utility.isEqualsNull((String) bean.getProjectProgress().get("title")));
				project_progress_date.setVisibility(View.VISIBLE);
				// The Long is read as milliseconds since the epoch, the unit new Date(long) uses,
				// and only the day part is formatted through the yyyy-MM-dd pattern.
				String progressDates = DateTool.getTime(new Date((Long) bean.getProjectProgress().get("date")),
						"yyyy-MM-dd");
				project_progress_date.setText(progressDates);
			} else {
				project_progress_no_project.setVisibility(View.VISIBLE);
				project_progress.setVisibility(View.GONE);
				project_progress_date.setVisibility(View.GONE);
			}

			if (bean.isRiskWarning()) {
				risk_warning_no_project.setVisibility(View.GONE);
				risk_warning.setVisibility(View.VISIBLE);
				risk_warning.setText(Utility.isEqualsNull((String) bean.getRiskWarning().get("title")));
				risk_warning_date.setVisibility(View.VISIBLE);
				String riskWarningDates = DateTool.getTime(new Date((Long) bean.getRiskWarning().get("date")),
						"yyyy-MM-dd");
				risk_warning_date.setText(riskWarningDates);
			} else {
				risk_warning_no_project.setVisibility(View.VISIBLE);
				risk_warning.setVisibility(View.GONE);
				risk_warning_date.setVisibility(View.GONE);
			}

			if (bean.isCustomAppraisal()) {
				owners_evaluation_no_project.setVisibility(View.GONE);
				owners_evaluation.setVisibility(View.VISIBLE);
				owners_evaluation.setText(Utility.isEqualsNull((String) bean.getCustomAppraisal().get("title")));
				owners_evaluation_date.setVisibility(View.VISIBLE);
				String customAppDates = DateTool.getTime(new Date((Long) bean.getCustomAppraisal().get("date")),
						"yyyy-MM-dd");
				owners_evaluation_date.setText(customAppDates);
			} else {
				owners_evaluation_no_project.setVisibility(View.VISIBLE);
				owners_evaluation.setVisibility(View.GONE);
				owners_evaluation_date.setVisibility(View.GONE);
			}

			// Same pattern as the sections above, except the date view is made visible before the
			// title is set; the order makes no difference to the result.
			if (bean.isProjectNews()) {
				project_news_no_project.setVisibility(View.GONE);
				project_news.setVisibility(View.VISIBLE);
				project_news_date.setVisibility(View.VISIBLE);
				project_news.setText(Utility.isEqualsNull((String) bean.getProjectNews().get("title")));
				String newDates = DateTool.getTime(new Date((Long) bean.getProjectNews().get("date")), "yyyy-MM-dd");
				project_news_date.setText(newDates);
			} else {
				project_news_no_project.setVisibility(View.VISIBLE);
				project_news.setVisibility(View.GONE);
				project_news_date.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both the icon and the row around it are registered for each organization figure, so a tap on
	 * either reaches the same onClick case.
	 */
	private void setListener() {
		look_my_agency_people.setOnClickListener(this);
		look_get_money_percent.setOnClickListener(this);
		look_my_agency_people_linear.setOnClickListener(this);
		look_get_money_percent_linear.setOnClickListener(this);

		project_progress_detail.setOnClickListener(this);
		risk_warning_detail.setOnClickListener(this);
		owners_evaluation_detail.setOnClickListener(this);
		project_news_detail.setOnClickListener(this);

		// These two views are not kept as fields because onClick needs only their ids.
		findViewById(R.id.my_skyeye_progress_pic).setOnClickListener(this);
		findViewById(R.id.my_skyeye_check_worklog).setOnClickListener(this);
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		// Passes the click to BaseActivity's onClick before this screen's switch runs; ids with no
		// case below get no further action here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.project_progress_detail: // 查看项目进展
			// No screen opens here; SkyEyeProjectPropress is launched later from handleMessage
			// when TO_PROJECT_PROGRESS_LIST arrives.
			skyEyeHttp.getProjectProgressHttp(bean.getId());
			break;
		case R.id.project_news_detail: // 点击最新的项目动态查看详情
			// 连网去获取最新的项目动态
			skyEyeHttp.getProjectNewsHttp(bean.getId());
			break;
		// The row and its icon share one case through fall-through, so both send the same request
		// for the project id.
		case R.id.mystuff_in_company: // 点击本机构的职工
		case R.id.look_my_agency_people_image: // 点击本机构的职工（当有多个机构时）
			// 联网获取本机构的职工数量
			skyEyeHttp.getCompanyPeopleHttp(bean.getId());
			break;
		case R.id.mymoney_in_company: // 点击本机构的收款占比
		case R.id.look_get_money_percent_image:// 点击本机构的收款占比（当有多个机构时）
			// 联网获取本机构的收款占比
			skyEyeHttp.getProjectReceiveMoneyHttp(bean.getId());
			break;
		case R.id.my_skyeye_progress_pic: {// 进展图片
			// Opens the in-app web view on a page address filled in with the project org id
			// through String.format; a null org id is formatted as the text "null".
			Intent progress = new Intent(this, WebViewActivity.class);
			progress.putExtra("EXTRA_OPEN_URL", String.format("http://jg.example/appCheckLog/schedulePic?orgId=%s",
					bean.getProjectOrgId()));
			progress.putExtra("EXTRA_UPDATE_TITLE", true);
			startActivity(progress);
		}
			break;
		case R.id.my_skyeye_check_worklog: {// 工程施工日志
			// Same steps as the progress-picture case, but with a different page address.
			Intent worklog = new Intent(this, WebViewActivity.class);
			worklog.putExtra("EXTRA_OPEN_URL", String.format("http://jg.example/appCheckLog/checkCalendar?orgId=%s",
					bean.getProjectOrgId()));
			worklog.putExtra("EXTRA_UPDATE_TITLE", true);
			startActivity(worklog);
		}
			break;
		}
	}

	// 页面跳转
	public void startMyActivity(Class myClass, SkyEyeGeneralBean bean) {
		// Wraps the given bean under key "bean", the same key SkyEyeProjectNews reads with
		// getSerializableExtra, and starts the target screen from this activity.
		Intent intent = new Intent(SkyEyeProjectDetail.this, myClass);
		intent.putExtra("bean", bean);
		this.startActivity(intent);
	}

	// Handler处理联网返回的结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each case casts msg.obj to SkyEyeGeneralBean and opens one screen; a what value with
			// no case is dropped without any action.
			case SkyEyeHttp.TO_PROJECT_PROGRESS_LIST: { // 获取项目进展成功
				SkyEyeGeneralBean progressBean = (SkyEyeGeneralBean) msg.obj;
				startMyActivity(SkyEyeProjectPropress.class, progressBean);
			}
				break;
			case SkyEyeHttp.TO_PROJECT_NEWS_LIST: { // 获取项目动态成功
				SkyEyeGeneralBean newsBean = (SkyEyeGeneralBean) msg.obj;
				startMyActivity(SkyEyeProjectNews.class, newsBean);
			}
				break;
			case SkyEyeHttp.TO_COMPANY_PEOPLE_LIST: { // 获取项目部人数成功
				SkyEyeGeneralBean companyBean = (SkyEyeGeneralBean) msg.obj;
				startMyActivity(SkyEyeStuffPeople.class, companyBean);
			}
				break;
			case SkyEyeHttp.TO_PROJECT_RCEIVE_MONEY_LIST: { // 获取项目收款比例成功
				SkyEyeGeneralBean moneyBean = (SkyEyeGeneralBean) msg.obj;
				startMyActivity(SkyEyeReceiveMoney.class, moneyBean);
			}
				break;
			}
		}
	};
}
