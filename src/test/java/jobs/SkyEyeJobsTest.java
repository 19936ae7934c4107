/*
 * Drives the app under Robolectric from login on the home grid into the project-monitoring pages,
 * the QR scanner, the personal and company card pages and the attendance web page. It checks both
 * screen text and the records kept in Store. Each test reaches its page through open(), which logs
 * in, clicks a home tile and returns the activity that click starts. Pages that finish hand their
 * result back through returnTo. Scanning writes a QR image with picture(), points
 * CameraManager.PICTURE_PROPERTY at it and fires surfaceCreated, then advances the main looper in
 * 600 ms steps through frames() until an activity starts or a condition holds. browse() fetches
 * web pages over HTTP and replays the page callbacks into the WebView's clients.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.bean.SkyeyeProjectBean;
import com.garratia.sun.custom.SkyeyeProjectListView;
import com.garratia.sun.module.index.eye.MainSkyeyeActivity;
import com.garratia.sun.module.index.eye.ProjectFragment;
import com.garratia.sun.module.index.eye.SkyEyeProjectDetail;
import com.garratia.sun.module.index.eye.SkyEyeProjectNews;
import com.garratia.sun.module.index.eye.SkyEyeProjectNewsDetail;
import com.garratia.sun.module.index.eye.SkyEyeReceiveMoney;
import com.garratia.sun.module.index.eye.SkyEyeStuffInfoActivity;
import com.garratia.sun.module.index.eye.StaffFragment;
import com.garratia.sun.module.index.eye.SkyEyeStuffPeople;
import com.garratia.sun.module.index.scan.ScanningActivity;
import com.garratia.sun.module.index.setting.NetworkAssistanceActivity;
import com.garratia.sun.module.index.scan.ScanningDealwithActivity;
import com.garratia.sun.module.session.SessionTalkingActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.imitation.Zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import reconstruction.controller.main.index.business_card.activity.CompanyMainActivity;
import reconstruction.controller.main.index.business_card.activity.CompanyMoreActivity;
import reconstruction.controller.main.index.business_card.activity.CompanySearchActivity;
import reconstruction.controller.main.index.business_card.activity.EnterCompanyWebViewActivity;
import reconstruction.controller.main.index.business_card.activity.HomeFunctionModelActivity;
import reconstruction.controller.main.index.business_card.activity.HomeTemplateActivity;
import reconstruction.controller.main.index.business_card.activity.PersonalBusinessCardActivity;
import reconstruction.controller.main.index.business_card.activity.PersonalInfoEditActivity;
import reconstruction.controller.main.index.business_card.activity.WallpaperActivity;
import reconstruction.controller.main.index.business_card.model.PersonInfoListBean;
import reconstruction.controller.main.index.business_card.view.CompanyMainListView;
import reconstruction.controller.main.index.business_card.view.CompanySearchListView;
import reconstruction.controller.main.index.business_card.view.HomeFuntionModelListView;
import reconstruction.controller.main.index.business_card.view.WallpaperGV;
import reconstruction.controller.main.index.workattendance.WorkAttendanceWebView;
import stubserver.Store;
import stubserver.StubServer;

/** 天眼、扫一扫、个人与企业名片、考勤页：从桌面登录后经首页进入，结果由 stubs/server 按测试的输入算出 */
@RunWith(RobolectricTestRunner.class)
public class SkyEyeJobsTest {

	/** 张伟（100001，华建三公司，云检用户）首页格子的位置 */
	static final int TILE_SKY_EYE = 5, TILE_SCAN = 7, TILE_COMPANY = 8, TILE_ATTENDANCE = 9;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		// 天眼的项目页是进程内单例，上一个测试的活动没有销毁，它还挂在那边
		java.lang.reflect.Field f = ProjectFragment.class.getDeclaredField("mProjectFragment");
		// setAccessible lets the test write this field from outside its class. If the field is
		// renamed, getDeclaredField throws NoSuchFieldException and every test in the class fails
		// in setup.
		f.setAccessible(true);
		// The first null is the instance argument, which is ignored because the field is static.
		// The second null clears the held fragment.
		f.set(null, null);
	}

	@After
	public void tearDown() {
		// scanPicture and pictureWithoutCodeKeepsScanning set this system property, and it
		// outlives the test. Clearing it here keeps a later test from reading the previous test's
		// picture.
		System.clearProperty(CameraManager.PICTURE_PROPERTY);
		AppRun.finish();
	}

	// ---- 天眼 ----

	/** 市内按项目名筛选后点结果，打开的是筛出的那个项目 */
	@Test
	public void filterACitysProjectsAndOpenTheOneFound() {
		// open() infers its return type from this assignment, so a wrong tile number surfaces as a
		// ClassCastException.
		MainSkyeyeActivity eye = open(TILE_SKY_EYE);
		SkyeyeProjectListView projects = eye.findViewById(R.id.project_fragment_projectLV);
		// The adapter and the province list are checked together because the tests below read both
		// right away.
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getList() != null);
		clickCity(projects, 0, 0);
		// A count of 4 while the city holds two projects means the list has two rows besides the
		// projects, with the projects at rows 1 and 2. After filtering to one project the count
		// drops to 3.
		AppRun.waitFor(() -> projects.isShowProjectDetail() && projects.getAdapter().getCount() == 4);
		((TextView) eye.findViewById(R.id.project_fragment_search_in_city)).setText("城北");
		AppRun.waitFor(() -> projects.getAdapter().getCount() == 3);
		assertEquals("城北快速路桥梁工程", rowText(projects, 1));
		// Position 1 is the first project row. The view argument can be null because only the
		// position and id are used to pick the item.
		projects.performItemClick(null, 1, 1);
		SkyEyeProjectDetail detail = AppRun.next();
		assertEquals("城北快速路桥梁工程", detail.getTitle().toString());
	}

	@Test
	public void browseSkyEyeToProjectNewsAndStaffAndOpenAChat() {
		MainSkyeyeActivity eye = open(TILE_SKY_EYE);
		SkyeyeProjectListView projects = eye.findViewById(R.id.project_fragment_projectLV);
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getList() != null);
		// The province order asserted below is the order the list was filled in, and clickCity
		// relies on it.
		List<SkyeyeProjectBean> provinces = projects.getList();
		assertEquals("浙江省", provinces.get(0).getProvinceName());
		assertEquals("杭州市", provinces.get(0).getCityName(0));
		assertEquals("北京市", provinces.get(1).getProvinceName());
		// The hint counts the company's projects across all cities (4), while the city hint below
		// counts only that city's (2).
		assertEquals("本企业共有4个项目，请输入项目名进行查找.", ((TextView) eye.findViewById(R.id.project_fragment_searchET)).getHint().toString());

		// 点"杭州市"：查出该市的两个项目
		clickCity(projects, 0, 0);
		AppRun.waitFor(() -> projects.isShowProjectDetail() && projects.getAdapter().getCount() == 4);
		assertEquals("滨江花园二期住宅工程", rowText(projects, 1));
		assertEquals("城北快速路桥梁工程", rowText(projects, 2));
		// contains() is used because the hint carries more text around the count.
		assertTrue(((TextView) eye.findViewById(R.id.project_fragment_search_in_city)).getHint().toString().contains("共有2个项目"));

		projects.performItemClick(null, 1, 1);
		SkyEyeProjectDetail detail = AppRun.next();
		assertEquals("滨江花园二期住宅工程", detail.getTitle().toString());
		// These values come from the project's detail record. Asserting them together checks that
		// the detail page opened on the clicked project.
		assertEquals("3", text(detail, R.id.my_agency_people_num));
		assertEquals("35%", text(detail, R.id.get_money_percent_num));
		assertEquals("主体结构封顶", text(detail, R.id.project_progress));
		assertEquals("项目部开展安全生产月活动", text(detail, R.id.project_news));
		ListAdapter parts = ((ListView) detail.findViewById(R.id.sky_eye_single_project_detail_list)).getAdapter();
		assertEquals(3, parts.getCount());
		assertEquals("甲方", ((TextView) parts.getView(0, null, null).findViewById(R.id.project_detail_organize_tv)).getText().toString()); // 业主排最前
		assertEquals("监理方", ((TextView) parts.getView(1, null, null).findViewById(R.id.project_detail_organize_tv)).getText().toString());

		// 项目进展：新的在前
		detail.findViewById(R.id.project_progress_detail).performClick();
		// The class is written fully qualified because it is not among the imports.
		com.garratia.sun.module.index.eye.SkyEyeProjectPropress progress = AppRun.next();
		ListView steps = progress.findViewById(R.id.project_progress);
		assertEquals(2, steps.getAdapter().getCount());
		assertEquals("主体结构封顶", rowTitle(steps, 0));

		// 项目动态：新的在前；看第二条的详情，回来后它标为已读
		detail.findViewById(R.id.project_news_detail).performClick();
		SkyEyeProjectNews news = AppRun.next();
		ListView newsList = news.findViewById(R.id.project_progress);
		assertEquals(2, newsList.getAdapter().getCount());
		assertEquals("项目部开展安全生产月活动", rowTitle(newsList, 0));
		// This clicks the second news row. The read mark asserted later should land on that row
		// only.
		newsList.performItemClick(null, 1, 1);
		SkyEyeProjectNewsDetail newsDetail = AppRun.next();
		// The detail text arrives after the activity starts, so the test waits on the title before
		// reading the time and body.
		AppRun.waitFor(() -> "滨江花园二期主体结构顺利封顶".equals(text(newsDetail, R.id.news_title)));
		assertEquals("2024-05-18 10:00", text(newsDetail, R.id.news_time));
		assertEquals("5月18日上午，滨江花园二期1号楼、2号楼主体结构顺利封顶。\n项目部将转入二次结构与机电安装施工。",
				text(newsDetail, R.id.news_content));
		// The back key goes through the page's own key handler rather than a direct finish().
		// returnTo then checks that it is finishing.
		newsDetail.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		returnTo(news, newsDetail);
		int grey = news.getResources().getColor(R.color.gray_ff808080);
		// Read status shows only as text colour: the visited row is grey.
		assertEquals(grey, ((TextView) newsList.getAdapter().getView(1, null, newsList).findViewById(R.id.news_title_or_project_progress_title)).getCurrentTextColor());
		// The unvisited row must not be grey, so the colour tracks each row and not the whole
		// list.
		assertFalse(grey == ((TextView) newsList.getAdapter().getView(0, null, newsList).findViewById(R.id.news_title_or_project_progress_title)).getCurrentTextColor());

		// 本机构职工：三人，按姓名筛选，和李娜聊天
		detail.findViewById(R.id.mystuff_in_company).performClick();
		SkyEyeStuffPeople staff = AppRun.next();
		ListView people = staff.findViewById(R.id.project_progress);
		// Three staff are listed, matching the count of 3 on the detail page.
		assertEquals(3, people.getAdapter().getCount());
		assertEquals("本企业共有3人，请输入人员姓名进行查找.", ((TextView) staff.findViewById(R.id.search_people_in_stuff)).getHint().toString());
		View me = people.getAdapter().getView(0, null, people);
		assertEquals("项目经理、技术负责人", ((TextView) me.findViewById(R.id.stuff_detail_position)).getText().toString());
		// The first row's chat button is INVISIBLE rather than GONE, so it keeps its space in the
		// row layout.
		assertEquals(View.INVISIBLE, me.findViewById(R.id.stuff_detail_chat).getVisibility());
		((TextView) staff.findViewById(R.id.search_people_in_stuff)).setText("李");
		// No wait is needed here: the name filter updates the adapter as soon as the text changes,
		// unlike the project search.
		assertEquals(1, people.getAdapter().getCount());
		people.getAdapter().getView(0, null, people).findViewById(R.id.stuff_detail_chat).performClick();
		Intent chat = AppRun.nextIntent();
		assertEquals(SessionTalkingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat target travels as a serialized ChatEntity under the "chat_MSG" extra. Its
		// username is the staff member's user id.
		ChatEntity entity = (ChatEntity) chat.getSerializableExtra("chat_MSG");
		assertEquals("100002", entity.getUsername());
		assertEquals("李娜", entity.getName());
		// Starting the captured intent also creates the chat screen from that extra.
		AppRun.start(chat);
	}

	@Test
	public void receivedMoneyListsEachReceiptAndMarksOneWithoutDate() {
		MainSkyeyeActivity eye = open(TILE_SKY_EYE);
		SkyeyeProjectListView projects = eye.findViewById(R.id.project_fragment_projectLV);
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getList() != null);
		clickCity(projects, 0, 0);
		AppRun.waitFor(() -> projects.isShowProjectDetail() && projects.getAdapter().getCount() == 4);
		projects.performItemClick(null, 1, 1);
		SkyEyeProjectDetail detail = AppRun.next();
		detail.findViewById(R.id.mymoney_in_company).performClick();
		SkyEyeReceiveMoney money = AppRun.next();
		// These figures are derived from the receipts: 11200 of 32000 is 0.35, shown as 35%.
		assertEquals("项目总额:32000万,共", text(money, R.id.project_total_money_all));
		assertEquals("已收11200万", text(money, R.id.project_total_money_get));
		assertEquals("35%", text(money, R.id.alreadey_get_percent));
		ListAdapter rows = ((ListView) money.findViewById(R.id.item_get_money)).getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("2023-04-10", ((Map<?, ?>) rows.getItem(0)).get("date"));
		// The third receipt has no date, and the list shows placeholder text in its date field.
		assertEquals("暂无日期", ((Map<?, ?>) rows.getItem(2)).get("date"));

		// 断网：页面顶部出现提示条，点它打开网络帮助
		TextView banner = money.findViewById(R.id.title_tv_network_change);
		assertEquals(View.GONE, banner.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) money.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the connectivity manager reports no network. Changing the
		// shadow alone does not notify receivers.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The broadcast is what tells the page's receiver that the network changed.
		money.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling lets the receiver run on the main looper before the banner is checked.
		AppRun.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(money.getString(R.string.network_link_unavailable), banner.getText().toString());
		banner.performClick();
		NetworkAssistanceActivity help = AppRun.next();
		assertTrue(((TextView) help.findViewById(R.id.terms_tv_content)).getText().toString().contains("当前网络不可用"));
	}


	@Test
	public void staffTabFindsAPersonAndShowsTheirProjectJobs() {
		MainSkyeyeActivity eye = open(TILE_SKY_EYE);
		SkyeyeProjectListView projects = eye.findViewById(R.id.project_fragment_projectLV);
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getList() != null); // 记下了天眼的企业
		// The title's right button switches the activity to the staff tab.
		eye.findViewById(R.id.head_center_rightButton).performClick();
		// Idling lets the fragment transaction commit, so getFragments() includes the staff
		// fragment.
		AppRun.idle();
		android.view.ViewGroup tab = null;
		// If no StaffFragment is attached, tab stays null and the next line throws
		// NullPointerException.
		for (android.support.v4.app.Fragment f : eye.getSupportFragmentManager().getFragments()) {
			if (f instanceof StaffFragment) {
				tab = (android.view.ViewGroup) f.getView();
			}
		}
		// The search box and result list are found by child order (0 and 1) in the fragment's root
		// view, so a layout reorder breaks these casts.
		TextView search = (TextView) tab.getChildAt(0);
		ListView found = (ListView) tab.getChildAt(1);
		search.setText("李");
		// This fires the editor-action listener as the keyboard's search key would. Setting the
		// text alone does not start the search.
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppRun.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		// Each result item is a plain string: the name, two spaces, then the title.
		assertEquals("李娜  质量工程师", found.getAdapter().getItem(0));
		found.performItemClick(null, 0, 0);
		SkyEyeStuffInfoActivity info = AppRun.next();
		assertEquals("李娜", text(info, R.id.userName));
		ListAdapter jobs = ((ListView) info.findViewById(R.id.no_scroll_list)).getAdapter();
		// The staff member holds a job on two projects, listed as maps keyed "projectname" and
		// "userprojectjob".
		assertEquals(2, jobs.getCount());
		assertEquals("滨江花园二期住宅工程", ((Map<?, ?>) jobs.getItem(0)).get("projectname"));
		assertEquals("质量员", ((Map<?, ?>) jobs.getItem(0)).get("userprojectjob"));
		assertEquals("质量负责人", ((Map<?, ?>) jobs.getItem(1)).get("userprojectjob"));
	}

	// ---- 扫一扫（摄像头替身读测试写下的二维码图片） ----

	@Test
	public void scanWebLoginCodeAndServerConfirmsTheLogin() throws Exception {
		// 固定的令牌：zxing 对少数随机内容的码图找不到定位图形（约 4%），扫码就一直没有结果
		String token = "0123456789abcdef0123456789abcdef";
		// A pending login record, state "wait", is stored under the token. The scan should move it
		// to confirmed.
		JSONObject wait = new JSONObject();
		wait.put("state", "wait");
		Store.map("webLogins").put(token, wait); // 网页版显示的二维码
		// The scanned text is the "#weblogin#" prefix followed by the token, and it routes to the
		// handling activity.
		scan("#weblogin#" + token);
		Intent go = scanned();
		assertEquals(ScanningDealwithActivity.class.getName(), go.getComponent().getClassName());
		ScanningDealwithActivity login = AppRun.start(go);
		AppRun.waitFor(() -> "登陆成功，请在网页版进行操作".equals(text(login, R.id.text)));
		// The test reads the same object it put in the store, so these asserts show the record was
		// changed in place with the scanner's user id.
		assertEquals("confirmed", wait.getString("state"));
		assertEquals("100001", wait.getString("username"));
	}

	@Test
	public void scanBusinessCardShowsThatPersonsCardAndCountsTheVisit() throws Exception {
		// The vCard's HEAD_URL field carries the user id 100002. The assertions below look up the
		// card record by that id.
		scan("BEGIN:VCARD\nVERSION:4.0\nN:李娜\nTITLE:质量工程师\nORG:华建集团第三工程有限公司\nADR;WORK:\nHEAD_URL:100002\n"
				+ "TEL;WORK:010-62881002\nTEL;CELL:13800138002\nTEL;WORK;FAX:\nEMAIL:lina@huajian3.example\nEND:VCARD");
		PersonalBusinessCardActivity card = AppRun.start(scanned());
		AppRun.waitFor(() -> text(card, R.id.activity_person_business_card_namePosition).startsWith("李娜"));
		// One scan counts as one visit: the page shows 1 and the stored visitCount is 1.
		assertEquals("1", text(card, R.id.activity_person_business_card_scanNum));
		assertEquals(1, Store.find("bcCards", "userName", "100002").getIntValue("visitCount"));
		// On someone else's card the add-contact button shows and the card's own QR image stays
		// hidden.
		assertEquals(View.VISIBLE, card.findViewById(R.id.activity_person_business_card_addContact).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.activity_person_business_card_qrCode).getVisibility());
	}

	/** 把扫到的名片存进手机通讯录：手机拒绝写入时说保存失败并留在名片上，再点一次就存进去 */
	@Test
	public void saveTheScannedCardToThePhonesContacts() throws Exception {
		// The provider is registered under ContactsContract.AUTHORITY, so the app's contact
		// queries and inserts reach this class.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contacts.refuse = true;
		scan("BEGIN:VCARD\nVERSION:4.0\nN:李娜\nTITLE:质量工程师\nORG:华建集团第三工程有限公司\nADR;WORK:\nHEAD_URL:100002\n"
				+ "TEL;WORK:010-62881002\nTEL;CELL:13800138002\nTEL;WORK;FAX:\nEMAIL:lina@huajian3.example\nEND:VCARD");
		PersonalBusinessCardActivity card = AppRun.start(scanned());
		AppRun.waitFor(() -> text(card, R.id.activity_person_business_card_namePosition).startsWith("李娜"));
		card.findViewById(R.id.activity_person_business_card_addContact).performClick();
		// The refused insert ends in the "save failed" toast, and the card page stays open.
		AppRun.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(card.isFinishing());
		contacts.refuse = false;
		card.findViewById(R.id.activity_person_business_card_addContact).performClick();
		// A successful save finishes the card page, so the wait ends on isFinishing.
		AppRun.waitFor(card::isFinishing);
		assertEquals("已保存到手机通讯录", ShadowToast.getTextOfLatestToast());
		// The stored ContentValues include the scanned mobile number.
		assertTrue(contacts.rows.toString().contains("13800138002"));
	}

	/** 手机通讯录：查不到任何人；refuse 时像没有通讯录权限那样拒绝写入 */
	public static class Contacts extends ContentProvider {
		/**
		 * volatile makes the test's change visible to an insert running on another thread.
		 */
		volatile boolean refuse;
		/**
		 * A copy-on-write list allows inserts and reads from different threads without locking.
		 */
		final List<ContentValues> rows = new java.util.concurrent.CopyOnWriteArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An empty cursor with the requested columns, so every lookup finds no one.
			return new MatrixCursor(projection);
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			// The SecurityException matches what a missing WRITE_CONTACTS permission produces.
			if (refuse) {
				throw new SecurityException("WRITE_CONTACTS");
			}
			rows.add(values);
			// The returned id is the row count, so the first insert gets id 1 and the second gets
			// id 2.
			return ContentUris.withAppendedId(uri, rows.size());
		}
		/**
		 * Delete and update change nothing and report zero rows.
		 */
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void scanCompanyCodeOpensTheCompanyPage() throws Exception {
		// The company name is URL-encoded into the query, and companyId=1003 is the value expected
		// in the intent extra.
		scan("http://qy.buildcloud.example/compCardApp/fanWenTemplet?comName=" + StubServer.encode("华东建筑设计研究院") + "&companyId=1003");
		EnterCompanyWebViewActivity page = AppRun.start(scanned());
		assertEquals("1003", page.getIntent().getStringExtra("EXTRA_COMPANY_ID"));
		String html = browse(page.findViewById(R.id.webview_Webview));
		// The visit count in the HTML comes from the company record the server serves.
		assertTrue(html.contains("访问量 121"));
		assertEquals("华东建筑设计研究院", text(page, R.id.title_center_name_id));
	}

	@Test
	public void scanGroupCodeJoinsTheGroup() throws Exception {
		// The group record starts with one member (100002). After the scan the members list should
		// also hold the scanning user 100001.
		JSONObject g = new JSONObject();
		g.put("id", "2099");
		g.put("name", "二期钢筋班组群");
		g.put("type", 1);
		g.put("creator", "100002");
		g.put("members", new com.alibaba.fastjson.JSONArray(new java.util.ArrayList<Object>(java.util.Arrays.asList("100002"))));
		g.put("parentId", "");
		g.put("hidden", false);
		Store.list("groups").add(g);
		// 李娜手机上的群二维码（GroupInfoActivity 的格式：participator 留给扫码人填）
		String imei = "860000000000002";
		// The code field is the md5 of the imei, username and that user's stored password in this
		// exact string form, so the server can check it.
		String code = StubServer.md5("imei=" + imei + "&username=100002&key=" + Store.user("100002").getString("pwd"));
		// participator=%s stays literal in the scanned text, to be filled in on the scanner's
		// side.
		scan(com.garratia.mytools.Agreement.URL_ADD_CHAT_GROUP_USER_HTTP + "imei=" + imei + "&username=100002&id=2099&participator=%s&code="
				+ code + "&version=1.10.2&gtype=1");
		// Joining opens no screen, so the wait is on the success toast rather than a started
		// activity.
		scanned(() -> "加群成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The assertion reads the same JSONObject added to the store, showing the join updated it
		// in place.
		assertTrue(g.getJSONArray("members").contains("100001"));
	}

	@Test
	public void cloudCheckCodeFromHomeScannerAsksForTheCloudCheckScanner() throws Exception {
		ScanningActivity s = scan("http://cxapp.buildcloud.example/creditApp/getProjectAndPersons?projectId=CP01&associationId=A01");
		// The home scanner rejects a cloud-check link by finishing itself and showing a toast
		// instead of opening a page.
		scanned(s::isFinishing);
		assertEquals("请使用云检内部的扫一扫", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureWithoutCodeKeepsScanning() throws Exception {
		// picture(null) is a plain white image, so every frame fails to decode.
		ScanningActivity s = scanPicture(picture(null));
		// Four frames are 2400 ms of looper time with no result.
		for (int i = 0; i < 4; i++) {
			frames(); // 每隔一会儿取一帧，都识别不出
		}
		assertFalse(s.isFinishing());
		// No activity was started and no toast was shown, so a failed frame is silently retried.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// 镜头移到一张写着普通文字的码上：提示无法识别，过一会儿接着扫
		System.setProperty(CameraManager.PICTURE_PROPERTY, picture("滨江花园").getPath());
		CameraManager.get().openDriver(null);
		// This stops as soon as any toast appears, after at most 20 frames, which is 12 s of
		// looper time.
		for (int i = 0; i < 20 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
			frames();
		}
		// Text that matches no known code format is reported with its decoded text, and scanning
		// continues.
		assertEquals("无法识别的二维码：滨江花园", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
	}


	// ---- 我的二维码名片 ----

	@Test
	public void showMyQrCardChangeItsWallpaperAndEditIt() throws Exception {
		// The same user and password as open(), reached through the tab bar instead of the home
		// grid.
		Activity main = AppRun.login("100001", "123456");
		main.findViewById(R.id.main_vg_tab_email).performClick(); // "我"
		AppRun.idle();
		Activity me = AppRun.currentTab(main);
		me.findViewById(R.id.activity_set_headIcon).performClick();
		PersonalBusinessCardActivity card = AppRun.next();
		AppRun.waitFor(() -> text(card, R.id.activity_person_business_card_namePosition).startsWith("张伟"));
		// The name_position string resource formats the name and position together, so the
		// assertion builds the expected text the same way.
		assertEquals(card.getString(R.string.name_position, "张伟", "项目经理"), text(card, R.id.activity_person_business_card_namePosition));
		// 12 is the visit count already stored for this user's card.
		assertEquals("12", text(card, R.id.activity_person_business_card_scanNum));
		ImageView qr = card.findViewById(R.id.activity_person_business_card_qrCode);
		// The QR drawable is set after the page shows, so the test waits before decoding it.
		AppRun.waitFor(() -> qr.getDrawable() != null);
		String vcard = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
		// The decoded text is passed as the failure message, so a mismatch prints the whole vCard.
		assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("\nN:张伟\n") && vcard.contains("\nHEAD_URL:100001\n"));

		// 修改：先换壁纸，再改职位与签名，保存
		card.findViewById(R.id.base_title_rightBtnId).performClick();
		PersonalInfoEditActivity edit = AppRun.next();
		// The edit page opens showing the currently stored wallpaper name.
		assertEquals("蔚蓝天空", text(edit, R.id.activity_personal_info_edit_wallpaperName));
		((View) edit.findViewById(R.id.activity_personal_info_edit_wallpaperName).getParent()).performClick();
		WallpaperActivity wallpapers = AppRun.next();
		WallpaperGV grid = wallpapers.findViewById(R.id.activity_personal_wallpaper_wallpaperGV);
		// The grid holds 4 entries, and entry 0 is the "custom" option ahead of the stored
		// wallpapers.
		AppRun.waitFor(() -> grid.getList() != null && grid.getList().size() == 4);
		assertEquals("自定义", grid.getItem(0).getName());
		grid.getAdapter().getView(2, null, grid).performClick(); // 城市夜景
		// Selecting a wallpaper saves it right away: the store already holds W02 before the edit
		// page is saved.
		AppRun.waitFor(() -> "W02".equals(grid.getSelectWallpaperId()));
		assertEquals("W02", Store.find("bcCards", "userName", "100001").getString("wallPaperId"));
		wallpapers.findViewById(R.id.base_title_leftBtnId).performClick();
		// The wallpaper page's result updates the name shown on the edit page.
		returnTo(edit, wallpapers);
		assertEquals("城市夜景", text(edit, R.id.activity_personal_info_edit_wallpaperName));
		((TextView) edit.findViewById(R.id.activity_personal_info_edit_position)).setText("项目总工");
		((TextView) edit.findViewById(R.id.activity_personal_info_edit_signature)).setText("质量第一");
		// 电话列表：已有两个号码，点加号再添一个
		ViewGroup phones = edit.findViewById(R.id.activity_personal_info_edit_phoneLayout);
		// The two existing phone numbers each take one row.
		assertEquals(2, phones.getChildCount());
		// The control button on row 0 adds a row, so the new, empty row is child 2.
		phones.getChildAt(0).findViewById(R.id.item_personal_info_phone_controllBtn).performClick();
		((TextView) phones.getChildAt(2).findViewById(R.id.item_personal_info_phone_phoneET)).setText("13900139001");
		edit.findViewById(R.id.activity_personal_info_edit_save).performClick();
		AppRun.waitFor(edit::isFinishing);
		returnTo(card, edit);
		assertEquals(card.getString(R.string.name_position, "张伟", "项目总工"), text(card, R.id.activity_person_business_card_namePosition));
		assertEquals("质量第一", text(card, R.id.activity_person_business_card_Des));
		ListAdapter info = ((ListView) card.findViewById(R.id.activity_person_business_card_infoList)).getAdapter();
		// Item 2 of the card's info list is the phone added above.
		assertEquals("13900139001", ((PersonInfoListBean) info.getItem(2)).getInfo());
		JSONObject saved = Store.find("bcCards", "userName", "100001");
		assertEquals("项目总工", saved.getString("position"));
		assertEquals("质量第一", saved.getString("description"));
		// The existing mobile stays in telePhone2 and the new one goes to telePhone3, following
		// row order.
		assertEquals("13800138001", saved.getString("telePhone2"));
		assertEquals("13900139001", saved.getString("telePhone3"));
	}

	@Test
	public void cardEditRefusesAnEmptyNameAndBadEmail() {
		Activity main = AppRun.login("100001", "123456");
		main.findViewById(R.id.main_vg_tab_email).performClick();
		AppRun.idle();
		AppRun.currentTab(main).findViewById(R.id.activity_set_headIcon).performClick();
		PersonalBusinessCardActivity card = AppRun.next();
		AppRun.waitFor(() -> text(card, R.id.activity_person_business_card_namePosition).startsWith("张伟"));
		card.findViewById(R.id.base_title_rightBtnId).performClick();
		PersonalInfoEditActivity edit = AppRun.next();
		((TextView) edit.findViewById(R.id.activity_personal_info_edit_userName)).setText("");
		edit.findViewById(R.id.activity_personal_info_edit_save).performClick();
		// The empty-name check shows its toast at once, without a wait.
		assertEquals(edit.getString(R.string.userName_cannot_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((TextView) edit.findViewById(R.id.activity_personal_info_edit_userName)).setText("张伟");
		((TextView) edit.findViewById(R.id.activity_personal_info_edit_email)).setText("zhangwei.example");
		edit.findViewById(R.id.activity_personal_info_edit_save).performClick();
		// The email check runs once the name is filled in. Text without an @ is rejected.
		assertEquals(edit.getString(R.string.email_malformed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		AppRun.idle();
		// After idling the edit page is still open: neither rejected save finished it.
		assertFalse(edit.isFinishing());
		// The stored email is unchanged, so neither rejected save reached the server.
		assertEquals("zhangwei@huajian3.example", Store.find("bcCards", "userName", "100001").getString("email"));
	}

	// ---- 企业名片 ----

	@Test
	public void searchACompanyAndOpenItsCardPages() throws Exception {
		CompanyMainActivity main = open(TILE_COMPANY);
		CompanyMainListView cards = main.findViewById(R.id.activity_company_main_listView);
		// Three company cards load, and the user's own company comes first.
		AppRun.waitFor(() -> cards.getList() != null && cards.getList().size() == 3);
		assertEquals("华建集团第三工程有限公司", cards.getList().get(0).getName());

		// 查"华建"：两家，打开第一工程公司的名片页（不是管理员，没有"更多"）
		main.findViewById(R.id.title_search_id).performClick();
		CompanySearchActivity search = AppRun.next();
		((TextView) search.findViewById(R.id.activity_search_base_headSearchET)).setText("华建");
		search.findViewById(R.id.activity_search_base_searchButton).performClick();
		// The search results are the view of the first fragment, cast straight to
		// CompanySearchListView.
		CompanySearchListView found = (CompanySearchListView) search.getSupportFragmentManager().getFragments().get(0).getView();
		// total count is 2 because the query matches two companies.
		AppRun.waitFor(() -> found.getTotalCount() == 2);
		assertEquals("华建集团第一工程有限公司", found.getItem(1).getName());
		// Click positions here run one ahead of getItem: position 2 opens the company checked as
		// item 1.
		found.performItemClick(null, 2, 2);
		EnterCompanyWebViewActivity other = AppRun.next();
		AppRun.idle();
		assertTrue(browse(other.findViewById(R.id.webview_Webview)).contains("访问量 52"));
		// findViewById returns null, so for a non-admin the "more" button is absent from the view
		// tree, not just hidden.
		assertEquals(null, other.findViewById(R.id.base_title_rightBtnId));

		// 自己企业的名片页：管理员可进"更多"，换首页模板、打开"联系我们"，回来后页面按新设置显示
		cards.performItemClick(null, 1, 1);
		EnterCompanyWebViewActivity own = AppRun.next();
		WebView web = own.findViewById(R.id.webview_Webview);
		// The "more" button appears only after the page learns the user is an admin, so the test
		// waits until findViewById finds it.
		AppRun.waitFor(() -> own.findViewById(R.id.base_title_rightBtnId) != null);
		// Before any change the page has no contact entry, so the later assertion shows the
		// setting took effect.
		assertFalse(browse(web).contains("联系我们"));
		own.findViewById(R.id.base_title_rightBtnId).performClick();
		CompanyMoreActivity more = AppRun.next();
		AppRun.waitFor(() -> "经典模板".equals(text(more, R.id.activity_company_business_card_homeTemplate)));
		((View) more.findViewById(R.id.activity_company_business_card_homeTemplate).getParent()).performClick();
		HomeTemplateActivity templates = AppRun.next();
		WallpaperGV grid = templates.findViewById(R.id.activity_personal_wallpaper_wallpaperGV);
		// Two templates are offered, and index 1 is the one with images and text.
		AppRun.waitFor(() -> grid.getList() != null && grid.getList().size() == 2);
		grid.getAdapter().getView(1, null, grid).performClick(); // 图文模板
		AppRun.waitFor(() -> "T02".equals(grid.getSelectWallpaperId()));
		templates.findViewById(R.id.base_title_leftBtnId).performClick();
		returnTo(more, templates);
		assertEquals("图文模板", text(more, R.id.activity_company_business_card_homeTemplate));
		View homeRow = (View) more.findViewById(R.id.activity_company_business_card_homeTemplate).getParent();
		android.view.ViewGroup rows = (android.view.ViewGroup) homeRow.getParent();
		// The function-navigation row is found as the next sibling after the template row, so it
		// depends on the rows' layout order.
		rows.getChildAt(rows.indexOfChild(homeRow) + 1).performClick(); // 功能导航
		HomeFunctionModelActivity models = AppRun.next();
		HomeFuntionModelListView list = models.findViewById(R.id.activity_home_function_model_listView);
		AppRun.waitFor(() -> list.getList() != null && list.getList().size() == 4);
		// Four items but view index 4: the last item sits one position past its list index, the
		// same one-ahead offset seen in the search list.
		list.getAdapter().getView(4, null, list).findViewById(R.id.item_company_business_card_set_switchIV).performClick(); // 联系我们：打开
		models.findViewById(R.id.base_title_rightBtnId).performClick();
		// The save button finishes the page once the settings are stored, so the wait ends on
		// isFinishing.
		AppRun.waitFor(models::isFinishing);
		returnTo(more, models);
		more.findViewById(R.id.base_title_leftBtnId).performClick();
		returnTo(own, more);
		// browse() fetches the last loaded URL again, so the HTML reflects the template and
		// navigation changes.
		String page = browse(web);
		assertTrue(page.contains("<div class=\"T02\">"));
		assertTrue(page.contains("<li>联系我们</li>"));
	}

	// ---- 移动考勤 ----

	@Test
	public void attendancePageGetsThePhonesPosition() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The fix is set up before the page opens: the permission is granted and the GPS provider
		// enabled, so the page's location request can be answered.
		here.setLatitude(30.2084);
		here.setLongitude(120.2125);
		here.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		org.robolectric.shadows.ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The simulated fix uses latitude 30.2084 and longitude 120.2125. These come back below in
		// longitude, latitude order.
		gps.simulateLocation(here);
		WorkAttendanceWebView attendance = open(TILE_ATTENDANCE);
		WebView web = attendance.findViewById(R.id.webview_Webview);
		String page = browse(web);
		assertTrue(page.contains("滨江花园二期住宅工程"));
		assertEquals("移动考勤", text(attendance, R.id.title_center_name_id));
		// 页面脚本调 positionInter.getPosition()，客户端定位后把位置交回页面
		Object bridge = shadowOf(web).getJavascriptInterface("positionInter");
		// getMethod finds only public methods, so getPosition must be public on the bridge's
		// class.
		java.lang.reflect.Method getPosition = bridge.getClass().getMethod("getPosition");
		// Without this, invoking a public method of a non-public class from this package throws
		// IllegalAccessException.
		getPosition.setAccessible(true); // WebView 经反射调 @JavascriptInterface 方法
		getPosition.invoke(bridge);
		// The result is delivered by loading a javascript: URL, so the wait is on the last loaded
		// URL.
		AppRun.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// The page receives longitude then latitude, each followed by a comma: 120.2125,30.2084,
		// with a trailing comma.
		assertEquals("javascript:setAndroidAdd('120.2125,30.2084,')", shadowOf(web).getLastLoadedUrl());
	}

	// ---- 公用 ----

	/** 用 zxing 读出图片里的码 */
	static String decode(Bitmap b) throws Exception {
		// One int per pixel in ARGB form. For the 300×300 images made by picture() that is 90000
		// values.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
		// MultiFormatReader throws NotFoundException when no code is found. For a blank image this
		// propagates as an exception, not as null.
		return new MultiFormatReader().decode(bits).getText();
	}

	/** 把 text 编成二维码（text 为 null 时是一张没有码的白图），存成 PNG */
	static File picture(String text) throws Exception {
		// The bitmap and the QR matrix are both 300 pixels square, so each pixel maps to exactly
		// one matrix cell.
		int size = 300;
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitMatrix m = null;
		if (text != null) {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			// Without the UTF-8 hint zxing encodes with ISO-8859-1, and the Chinese test texts
			// would not decode back unchanged.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		}
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// When there is no matrix (text is null) every pixel is white.
				b.setPixel(x, y, m != null && m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File f = File.createTempFile("scan", ".png");
		// The temp file is removed when the JVM exits, not when the test ends.
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument has no effect and the scanner reads the
			// exact pixels.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** 让时间走过一个取帧间隔（解码线程按 SystemClock 延时取下一帧），等这一帧解码完 */
	static void frames() {
		// 600 ms of looper time covers one frame interval, so each call lets the decoder take one
		// new frame.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		// The frame's decode result is finished here before the caller checks for a started
		// activity or a toast.
		AppRun.settle();
	}

	/** 扫到后打开的界面：解码失败的帧按 SystemClock 延时重取，所以边走时间边等 */
	static Intent scanned() {
		// It checks before advancing, so an activity that has already started returns at once.
		// Otherwise it tries up to 50 frames, 30 s of looper time.
		for (int i = 0; i < 50; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			frames();
		}
		// Reaching this line means no frame in 50 produced a started activity.
		throw new AssertionError("扫码后没有打开界面");
	}

	/** 扫到后的结果：同上，边走时间边等条件成立 */
	static void scanned(java.util.function.BooleanSupplier done) {
		// The loop stops as soon as the condition holds. It is bounded at 50 frames like the
		// intent version.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			frames();
		}
		// The final waitFor fails the test if the condition never became true.
		AppRun.waitFor(done);
	}

	static ScanningActivity scan(String text) throws Exception {
		return scanPicture(picture(text));
	}

	/** 首页"扫一扫"，取景面建好后摄像头替身开始读图 */
	static ScanningActivity scanPicture(File f) {
		System.setProperty(CameraManager.PICTURE_PROPERTY, f.getPath());
		// 手机静音：扫到时只振动，不放提示音（Robolectric 的 MediaPlayer 放不了资源里的声音）
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ScanningActivity s = open(TILE_SCAN);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) s.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The callbacks are copied first, so a callback that adds or removes callbacks while
		// handling this does not cause a ConcurrentModificationException.
		for (SurfaceHolder.Callback c : new java.util.ArrayList<>(holder.getCallbacks())) {
			// Robolectric never creates a real surface, so surfaceCreated is called by hand to
			// start the preview and decoding.
			c.surfaceCreated(holder);
		}
		return s;
	}

	/** 网页视图：取它要打开的页面（stubs/server 给出），交回标题与加载完成，返回页面 HTML */
	static String browse(WebView web) throws Exception {
		// The WebView only records the URL it was asked to load, and the page is fetched
		// separately here.
		String url = shadowOf(web).getLastLoadedUrl();
		assertNotNull(url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// For status 400 and above the body is read from the error stream, because getInputStream
		// throws IOException there.
		String html = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
		// The callbacks are replayed in the real order: page started, title received, page
		// finished.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		// The non-greedy group takes the first title. A page without one skips the title callback.
		java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>").matcher(html);
		// Not every page sets a chrome client, so the title is delivered only when one exists.
		if (title.find() && shadowOf(web).getWebChromeClient() != null) {
			shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
		}
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Idling runs anything the finish callback posted before the HTML is returned.
		AppRun.idle();
		return html;
	}

	static <T extends Activity> T open(int tile) {
		// Each call logs in again and uses the home tab's activity.
		Activity home = AppRun.currentTab(AppRun.login("100001", "123456"));
		GridView tiles = home.findViewById(R.id.index_gridview);
		// The tile number is passed as both position and id.
		tiles.performItemClick(null, tile, tile);
		return AppRun.next();
	}

	/** 省份行里的城市格 */
	static void clickCity(SkyeyeProjectListView projects, int province, int city) {
		// Province rows start at adapter row 1, so province 0 is row 1.
		View row = projects.getAdapter().getView(province + 1, null, projects);
		GridView cities = row.findViewById(R.id.project_fragment_list_gridView);
		// The click goes to the city cell's view, which runs the listener that loads that city's
		// projects.
		cities.getAdapter().getView(city, null, cities).performClick();
	}

	static String rowText(ListView list, int position) {
		// Project rows are plain TextViews, so the whole row view is cast.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	static String rowTitle(ListView list, int position) {
		// Progress, news and staff rows keep their title in a child view with this id.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.news_title_or_project_progress_title)).getText().toString();
	}

	static String text(Activity a, int id) {
		// The view with this id must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 子页面结束：把结果交回父页面 */
	static void returnTo(Activity parent, Activity child) {
		// This fails fast if the child has not finished, because a result would never be
		// delivered.
		assertTrue(child.isFinishing());
		// The child's starting intent matches the result to the parent's pending request. The
		// result code and data are the ones the child set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling runs the parent's result handling before the caller checks the parent's screen.
		AppRun.idle();
	}
}
