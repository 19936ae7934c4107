/*
 * Exercises the work-diary feature end to end. Most tests log in as a seeded user, open the
 * work-diary tile from the home tab and wait for the two diary types to load. They then write,
 * edit, delete or browse entries, and afterwards check the stub server's Store and the app's local
 * SQLite database. Child pages are driven by hand: each started activity is taken with AppRun.next
 * and clicked through, and once it is finishing, returnTo hands its result to the parent. Dialog
 * buttons, date picking and camera capture go through Robolectric shadows, and the test images are
 * small JPEGs built in memory.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.sun.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import reconstruction.controller.main.index.worklog.ConstructionContentActivity;
import reconstruction.controller.main.index.worklog.ConstructionContentListActivity;
import reconstruction.controller.main.index.worklog.DiaryListActivity;
import reconstruction.controller.main.index.worklog.WorkLogCreateOrEditActivity;
import reconstruction.controller.main.index.worklog.WorkLogInfoActivity;
import reconstruction.controller.main.index.worklog.WorkLogMainActivity;
import reconstruction.controller.main.index.worklog.WorkLogsFilterActivity;
import reconstruction.controller.shared.TakePictureActivity;
import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.model.main.index.worklog.CCCategoryBean;
import reconstruction.model.main.index.worklog.DiaryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;
import reconstruction.utils.ListSaveBean;
import reconstruction.utils.SerializableBean;
import reconstruction.view.main.index.worklog.ConstructionContentMainListView;
import reconstruction.view.main.index.worklog.DiaryListView;
import reconstruction.view.main.index.worklog.DiaryTypeListView;
import reconstruction.view.main.index.worklog.WorkLogImageListView;
import stubserver.Store;

/** 工作日记：从桌面登录后经首页“工作日记”进入，结果由 stubs/server 按测试的输入算出 */
@RunWith(RobolectricTestRunner.class)
public class WorkLogJobsTest {

	/**
	 * ISO yyyy-MM-dd form of the current day. It matches how the server's records store dates and
	 * how the local tables are keyed. It is computed once when the class loads.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@After
	public void tearDown() {
		AppRun.finish();
	}

	// ---- 写日记 ----

	@Test
	public void writeTodaysDiaryWithTextAndPhotoAndSeeItInTheList() throws Exception {
		WorkLogMainActivity main = openWorkLog();
		DiaryTypeListView types = categories(main);
		assertEquals("张伟/滨江花园二期项目部", text(main, R.id.worklog_main_orgUsersPicker));
		DiaryListActivity list = openCategory(types, 0, 1); // 施工日志 / 质量安全
		DiaryListView diaries = list.findViewById(R.id.activity_diary_listView);
		// A null list means the diaries have not loaded yet. An empty list means the server
		// returned none for this category and day.
		AppRun.waitFor(() -> diaries.getList() != null);
		assertTrue(diaries.getList().isEmpty());

		list.findViewById(R.id.base_title_rightBtnId).performClick(); // 新建：先查截止时间
		WorkLogCreateOrEditActivity edit = AppRun.next();
		EditText content = edit.findViewById(R.id.worklog_create_edit_diaryContent);
		// Waits until the content field shows the chosen category's hint, which means the edit
		// page has finished loading before the text is typed.
		AppRun.waitFor(() -> "记录当日质量、安全检查情况及整改要求".equals(String.valueOf(content.getHint())));
		content.setText("二层梁板浇筑前隐蔽验收通过");
		byte[] jpeg = jpeg();
		addPhotoByCamera(edit, jpeg);

		edit.findViewById(R.id.title_upload_id).performClick();
		// Confirms the upload. The edit page finishes only after the upload completes, so the wait
		// below covers the network round trip.
		rightButtonOfDialog();
		AppRun.waitFor(edit::isFinishing);
		// Hands the edit page's result to the list page, which adds the new diary to its list.
		returnTo(list, edit);

		// 列表里是刚写的日记；服务器存下了内容和图片
		assertEquals(1, diaries.getList().size());
		DiaryBean written = diaries.getItem(0);
		assertEquals("二层梁板浇筑前隐蔽验收通过", written.getDiaryContent());
		assertTrue(written.isUpload());
		// Looks up the server record by the diary id that the list shows.
		JSONObject d = Store.find("wlDiaries", "id", written.getDiaryId());
		assertEquals("100001", d.getString("userName"));
		assertEquals(TODAY, d.getString("date"));
		assertEquals("C12", d.getString("categoryId"));
		JSONObject photo = Store.find("wlPhotos", "itemId", d.getString("id"));
		assertEquals("质量安全1", photo.getString("name"));
		BufferedImage got = ImageIO.read(new java.io.ByteArrayInputStream(fetch(photo.getString("url")))); // 标清：压缩后上传
		// The source image built by jpeg() is 32 by 24, so these checks show the uploaded file
		// keeps those dimensions.
		assertEquals(32, got.getWidth());
		assertEquals(24, got.getHeight());

		// 下拉刷新：列表由服务器重新给出，带图片标记
		list.onRefresh();
		// The photo flag comes from the server's refreshed data, so the wait also proves the
		// refresh was applied.
		AppRun.waitFor(() -> diaries.getList().size() == 1 && diaries.getItem(0).isHasPhoto());

		// 回到首页：分类计数加一，本地表存下了分类与日记、项目与人员
		list.findViewById(R.id.base_title_leftBtnId).performClick();
		returnTo(main, list);
		// Group 0, child 1 is the category used above. Its count rises from 0 to 1.
		assertEquals(1, types.getChildItem(0, 1).getInterDiaryNum());
		// The local write can lag behind the screen, so this polls until exactly one row exists
		// for this account, project and day.
		AppRun.waitFor(() -> rows("select diaryCategoryList from tb_content_diary_categories where account='100001' and orgId='P01' and createDate='" + TODAY + "'").size() == 1);
		// The blob deserializes to the list of diary types. Type 0, category 1 holds the diary
		// written above.
		List<DiaryTypeBean> saved = list(rows("select diaryCategoryList from tb_content_diary_categories where account='100001' and orgId='P01' and createDate='" + TODAY + "'").get(0));
		List<DiaryBean> savedDiaries = saved.get(0).getDiaryCategoryList().get(1).getDiaryList();
		assertEquals(written.getDiaryId(), savedDiaries.get(0).getDiaryId());
		// The staff cache row for this account must list project P01 first, with three people.
		List<OrgUsersBean> orgs = list(rows("select orgList from tb_content_stafflist where account='100001'").get(0));
		assertEquals("P01", orgs.get(0).getId());
		assertEquals(3, orgs.get(0).getStaffList().size());
	}

	@Test
	public void editDiaryAndDeleteItsPhoto() throws Exception {
		// The diary is seeded on the server before the page opens, so the category count starts at
		// 1 and the list holds one entry.
		JSONObject d = seedDiary("上午钢筋验收", true);
		WorkLogMainActivity main = openWorkLog();
		DiaryTypeListView types = categories(main);
		assertEquals(1, types.getChildItem(0, 1).getInterDiaryNum());
		DiaryListActivity list = openCategory(types, 0, 1);
		DiaryListView diaries = list.findViewById(R.id.activity_diary_listView);
		AppRun.waitFor(() -> diaries.getList() != null && diaries.getList().size() == 1);
		// Clicks list position 1, where the single seeded diary is expected.
		diaries.performItemClick(null, 1, 0);
		WorkLogInfoActivity info = AppRun.next();
		WorkLogImageListView infoPhotos = info.findViewById(R.id.worklog_info_listView);
		AppRun.waitFor(() -> infoPhotos.getAdapter() != null && infoPhotos.getAdapter().getCount() == 1);

		info.findViewById(R.id.base_title_rightBtnId).performClick(); // 编辑：先查截止时间
		WorkLogCreateOrEditActivity edit = AppRun.next(); // 像 Android 那样拿到日记的拷贝：编辑页的“+”不进详情页的图片列表
		EditText content = edit.findViewById(R.id.worklog_create_edit_diaryContent);
		assertEquals("上午钢筋验收", content.getText().toString());
		content.setText("上午钢筋验收，下午模板验收");
		// 点图片看大图，在大图里删除
		WorkLogImageListView photos = edit.findViewById(R.id.worklog_create_edit_listView);
		// In the edit page's image adapter, index 0 is the seeded photo and the "+" cell follows
		// it. getView builds a fresh row so its icon can be clicked.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.worklog_image_icon).performClick();
		ViewLargeImageActivity large = AppRun.next();
		large.findViewById(R.id.base_title_rightBtnId).performClick();
		returnTo(edit, large);
		assertEquals(1, photos.getAdapter().getCount()); // 只剩“+”

		edit.findViewById(R.id.title_upload_id).performClick();
		rightButtonOfDialog();
		AppRun.waitFor(edit::isFinishing);
		returnTo(info, edit);
		assertEquals("上午钢筋验收，下午模板验收", text(info, R.id.worklog_info_diaryContent));
		// d itself was added to the Store list, so the server's update can be read from d
		// directly.
		assertEquals("上午钢筋验收，下午模板验收", d.getString("content"));
		// The photo deleted on the large-image page must be gone from the server as well.
		assertNull(Store.find("wlPhotos", "itemId", d.getString("id")));

		// 列表刷新后，日记不再带图片
		list.onRefresh();
		AppRun.waitFor(() -> diaries.getList().size() == 1 && !diaries.getItem(0).isHasPhoto());
	}

	@Test
	public void addEditAndDeleteConstructionContent() throws Exception {
		WorkLogMainActivity main = openWorkLog();
		ConstructionContentListActivity list = openCategory(categories(main), 0, 0); // 施工日志 / 施工内容
		ConstructionContentMainListView groups = list.findViewById(R.id.activity_contruction_content_list_listView);
		// This category starts empty for this user and day.
		AppRun.waitFor(() -> groups.getList() != null && groups.getList().isEmpty());

		// 新建：取空白模板，填写后上传
		list.findViewById(R.id.base_title_rightBtnId).performClick();
		ConstructionContentActivity add = AppRun.next();
		// The indices are positions in the content template's item list: item 0 gets the area, and
		// item 1 gets the staffing line.
		type(add, 0, "A区地下室");
		type(add, 1, "木工12人");
		add.findViewById(R.id.title_upload_id).performClick();
		rightButtonOfDialog();
		AppRun.waitFor(add::isFinishing);
		returnTo(list, add);
		AppRun.waitFor(() -> groups.getList() != null && groups.getList().size() == 1);
		JSONObject rec = Store.find("wlContents", "id", groups.getGroup(0).getId());
		assertEquals("100001", rec.getString("userName"));
		assertEquals(TODAY, rec.getString("date"));
		assertEquals("A区地下室", rec.getJSONArray("items").getJSONObject(0).getString("content"));
		assertEquals("木工12人", groups.getGroup(0).getCCItemList().get(1).getContent());
		// The local table is written separately from the screen, so this polls until its single
		// row shows item 1's text.
		AppRun.waitFor(() -> ccRows().size() == 1 && ccRows().get(0).getCCItemList().get(1).getContent().equals("木工12人"));

		// 修改：点开这一条，改一项后上传，服务器上改的是同一条记录
		ConstructionContentActivity change = openContent(groups);
		type(change, 1, "木工15人");
		change.findViewById(R.id.title_upload_id).performClick();
		rightButtonOfDialog();
		AppRun.waitFor(change::isFinishing);
		returnTo(list, change);
		AppRun.waitFor(() -> groups.getList() != null && groups.getList().size() == 1
				&& "木工15人".equals(groups.getGroup(0).getCCItemList().get(1).getContent()));
		// The same id after the edit means the server updated the record in place. The count below
		// confirms this user still has exactly one record.
		assertEquals(rec.getString("id"), groups.getGroup(0).getId());
		assertEquals(1, Store.list("wlContents").stream().filter(o -> "100001".equals(((JSONObject) o).getString("userName"))).count());

		// 删除
		ConstructionContentActivity del = openContent(groups);
		del.findViewById(R.id.activity_construction_content_deleteButton).performClick();
		rightButtonOfDialog();
		AppRun.waitFor(del::isFinishing);
		// Deleting finishes the page with result code 2. The list page uses it to drop the group,
		// as the check after returnTo shows.
		assertEquals(2, shadowOf(del).getResultCode());
		returnTo(list, del);
		assertTrue(groups.getList().isEmpty());
		assertNull(Store.find("wlContents", "id", rec.getString("id")));
		// The local row must also disappear. This polls because the local delete can lag behind
		// the screen.
		AppRun.waitFor(() -> ccRows().isEmpty());
	}

	@Test
	public void openingAContentAndBackingOutThenSavingANewOneKeepsBoth() throws Exception {
		ConstructionContentListActivity list = openCategory(categories(openWorkLog()), 0, 0);
		ConstructionContentMainListView groups = list.findViewById(R.id.activity_contruction_content_list_listView);
		AppRun.waitFor(() -> groups.getList() != null && groups.getList().isEmpty());
		saveNewContent(list, "A区地下室");
		ConstructionContentActivity look = openContent(groups); // 点开 A 区那条，不改就返回
		look.findViewById(R.id.base_title_leftBtnId).performClick();
		returnTo(list, look);
		saveNewContent(list, "B区地下室");
		// Opening an entry and backing out must not cause the next new entry to replace it. Both
		// entries remain, in the order they were created.
		assertEquals(2, groups.getList().size());
		assertEquals("A区地下室", groups.getGroup(0).getCCItemList().get(0).getContent());
		assertEquals("B区地下室", groups.getGroup(1).getCCItemList().get(0).getContent());
	}

	/** 新建一条施工内容，只保存在手机上 */
	private static void saveNewContent(ConstructionContentListActivity list, String area) {
		list.findViewById(R.id.base_title_rightBtnId).performClick();
		ConstructionContentActivity add = AppRun.next();
		type(add, 0, area);
		// Uses the save button instead of upload, and the dialog confirmation below completes the
		// save.
		add.findViewById(R.id.title_save_id).performClick();
		rightButtonOfDialog();
		AppRun.waitFor(add::isFinishing);
		returnTo(list, add);
	}

	// ---- 项目日志，按人、按日期看 ----

	@Test
	public void browseProjectLogFilteredByDate() throws Exception {
		WorkLogMainActivity main = openWorkLog();
		categories(main);
		// Switching to the project-log tab creates a WebView. The wait needs both the view to
		// exist and a URL to have been loaded.
		main.findViewById(R.id.rb_worklog).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.fragment_worklogs_webView) != null
				&& shadowOf((WebView) main.findViewById(R.id.fragment_worklogs_webView)).getLastLoadedUrl() != null);
		WebView web = main.findViewById(R.id.fragment_worklogs_webView);
		// The default query is project P01, daily type T1 and today's date.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("orgId=P01&dailyTypeId=T1&orgDailyRecordDate=" + TODAY));

		main.findViewById(R.id.base_title_rightBtnId).performClick(); // 筛选
		WorkLogsFilterActivity filter = AppRun.next();
		filter.findViewById(R.id.activity_worklogs_filter_date).performClick();
		// pickDate takes a 1-based month and converts it for the picker.
		pickDate(2024, 3, 5);
		filter.findViewById(R.id.base_title_rightBtnId).performClick(); // 确定
		returnTo(main, filter);
		String url = shadowOf(web).getLastLoadedUrl();
		// After the filter is confirmed, the same WebView must have loaded the chosen date.
		assertTrue(url, url.endsWith("orgId=P01&dailyTypeId=T1&orgDailyRecordDate=2024-03-05"));

		// 页面：当日所有人加入工作日志的内容；未加入的（李娜的备忘）不在其中
		String page = new String(fetch(url), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<b>李娜</b>：3号楼二层梁板钢筋隐蔽验收通过"));
		assertTrue(page, page.contains("<b>王强</b>：HRB400 直径16钢筋进场12吨"));
		assertTrue(page, page.contains("施工人数：钢筋工18人"));
		assertFalse(page, page.contains("个人备忘"));
	}

	@Test
	public void browseColleaguesDiariesByPersonAndDate() throws Exception {
		WorkLogMainActivity main = openWorkLog();
		DiaryTypeListView types = categories(main);
		main.findViewById(R.id.worklog_main_orgUsersPicker).performClick();
		// The people picker is the latest dialog. project_layout holds one child per project, each
		// with its own grid of people.
		Dialog people = ShadowDialog.getLatestDialog();
		ViewGroup projects = people.findViewById(R.id.project_layout);
		GridView p01 = projects.getChildAt(0).findViewById(R.id.worklog_project_gridview);
		// Position 1 in the first project's grid is that project's second person.
		p01.performItemClick(null, 1, 1); // 李娜
		AppRun.waitFor(() -> text(main, R.id.worklog_main_orgUsersPicker).equals("李娜/滨江花园二期项目部"));
		AppRun.settle(); // 她今天的各类篇数显示出来，再选日期
		main.findViewById(R.id.worklog_main_datePicker).performClick();
		pickDate(2024, 3, 5);
		// Waits for the date label to show the picked day and for group 0, child 2 to report one
		// diary. The other two counts are read after that.
		AppRun.waitFor(() -> "2024-03-05".equals(text(main, R.id.worklog_main_datePicker))
				&& types.getChildItem(0, 2) != null && types.getChildItem(0, 2).getInterDiaryNum() == 1);
		assertEquals(1, types.getChildItem(0, 0).getInterDiaryNum());
		assertEquals(1, types.getChildItem(0, 1).getInterDiaryNum());

		DiaryListActivity list = openCategory(types, 0, 2); // 材料进场
		DiaryListView diaries = list.findViewById(R.id.activity_diary_listView);
		AppRun.waitFor(() -> diaries.getList() != null && diaries.getList().size() == 1);
		assertEquals("个人备忘：联系商混站核对下周供货计划。", diaries.getItem(0).getDiaryContent());
		assertNull(list.findViewById(R.id.base_title_rightBtnId)); // 别人的日记不能新建
	}

	// ---- 检查的错误：过了截止时间不能补写（项目 P01 可补写 3 天内的） ----

	@Test
	public void diaryPastTheDeadlineCannotBeWritten() {
		WorkLogMainActivity main = openWorkLog();
		DiaryTypeListView types = categories(main);
		// P01 allows back-filling up to three days, so four days ago is just outside the window
		// and three days ago just inside it. For example, if today is the 10th, the 6th is refused
		// and the 7th is allowed.
		LocalDate late = LocalDate.now().minusDays(4), inTime = LocalDate.now().minusDays(3);

		main.findViewById(R.id.worklog_main_datePicker).performClick();
		pickDate(late.getYear(), late.getMonthValue(), late.getDayOfMonth());
		AppRun.waitFor(() -> late.toString().equals(text(main, R.id.worklog_main_datePicker)) && types.getChildItem(0, 1) != null);
		DiaryListActivity list = openCategory(types, 0, 1);
		list.findViewById(R.id.base_title_rightBtnId).performClick();
		// A refused back-fill shows this toast and starts no activity.
		AppRun.waitFor(() -> "不能补写过期的日记".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		list.findViewById(R.id.base_title_leftBtnId).performClick();
		returnTo(main, list);

		main.findViewById(R.id.worklog_main_datePicker).performClick();
		pickDate(inTime.getYear(), inTime.getMonthValue(), inTime.getDayOfMonth());
		AppRun.waitFor(() -> inTime.toString().equals(text(main, R.id.worklog_main_datePicker)) && types.getChildItem(0, 1) != null);
		list = openCategory(types, 0, 1);
		list.findViewById(R.id.base_title_rightBtnId).performClick();
		WorkLogCreateOrEditActivity edit = AppRun.next();
		// The edit page must open on the date picked on the main page, not on today's date.
		assertEquals(inTime.toString(), text(edit, R.id.worklog_create_edit_createDate));
	}

	// ---- 操作 ----

	/** 登录，在首页点“工作日记” */
	private WorkLogMainActivity openWorkLog() {
		Activity home = AppRun.currentTab(AppRun.login("100001", "123456"));
		GridView tiles = home.findViewById(R.id.index_gridview);
		// Position 2 with id 2 is the work-diary tile, the same click StartJobsTest.homeTiles
		// checks.
		tiles.performItemClick(null, 2, 2);
		return AppRun.next();
	}

	/** 等工作日记页加载完项目、人员和日记分类 */
	private static DiaryTypeListView categories(WorkLogMainActivity main) {
		DiaryTypeListView types = main.findViewById(R.id.worklog_main_listView);
		// The page is ready when exactly two diary types are listed. Any other count keeps the
		// wait going.
		AppRun.waitFor(() -> types.getList() != null && types.getList().size() == 2);
		return types;
	}

	/** 展开类型，点其中的分类 */
	private static <T extends Activity> T openCategory(DiaryTypeListView types, int group, int child) {
		// The group is expanded first so its children get flat positions.
		// getPackedPositionForChild and getFlatListPosition then turn the group and child indices
		// into the position that performItemClick expects.
		types.expandGroup(group);
		types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return AppRun.next();
	}

	private static ConstructionContentActivity openContent(ConstructionContentMainListView groups) {
		// Always opens the first entry of the first group.
		groups.expandGroup(0);
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		return AppRun.next();
	}

	/** 在施工内容第 i 项里输入 */
	private static void type(ConstructionContentActivity a, int i, String s) {
		AdapterView<?> items = a.findViewById(R.id.activity_construction_content_listView);
		// Idles first so the list can lay out its rows. A row that is not attached is built on its
		// own by the adapter instead.
		AppRun.idle();
		View row = items.getChildAt(i) != null ? items.getChildAt(i) : items.getAdapter().getView(i, null, items);
		EditText et = row.findViewById(R.id.list_construction_content_item_typeContent);
		et.requestFocus();
		et.setText(s);
	}

	/** 点“+”，在选图页用相机拍一张（相机写入给定的图片），确定 */
	private static void addPhotoByCamera(WorkLogCreateOrEditActivity edit, byte[] jpeg) throws Exception {
		WorkLogImageListView photos = edit.findViewById(R.id.worklog_create_edit_listView);
		// While no photo exists yet, index 0 is the "+" cell.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.worklog_image_icon).performClick();
		TakePictureActivity take = AppRun.next();
		GridView grid = take.findViewById(R.id.take_picture_gridView);
		AppRun.waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0); // 拍照格
		// The camera itself is never run. The test reads the capture intent, writes the given JPEG
		// to the EXTRA_OUTPUT file, and delivers RESULT_OK to the picker.
		Intent camera = AppRun.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), jpeg);
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		take.findViewById(R.id.base_title_rightBtnId).performClick();
		returnTo(edit, take);
		assertEquals(2, photos.getAdapter().getCount()); // 图片 + “+”
	}

	/** 把已结束的子页面的结果交给打开它的页面 */
	private static void returnTo(Activity parent, Activity child) {
		// The child must already be finishing. receiveResult finds the request code the parent
		// used to start the child's intent and passes on the child's result code and intent. The
		// looper then idles so the parent's handling runs.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRun.idle();
	}

	private static void rightButtonOfDialog() {
		// Does not idle after the click. Callers wait on their own condition afterwards.
		ShadowDialog.getLatestDialog().findViewById(R.id.double_button_dialog_right_btn).performClick();
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so month 3 is passed as 2.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- 数据 ----

	/** 服务器上已有张伟今天的一篇“质量安全”日记（可带一张图片） */
	private static JSONObject seedDiary(String content, boolean withPhoto) throws Exception {
		// JSONObject(true) keeps the keys in insertion order.
		JSONObject d = new JSONObject(true);
		d.put("id", "D900");
		d.put("orgId", "P01");
		d.put("userName", "100001");
		d.put("date", TODAY);
		d.put("categoryId", "C12");
		d.put("content", content);
		d.put("timeStamp", System.currentTimeMillis());
		d.put("isJoinDailyRecord", 1);
		// The record is added to the server's list directly, so the app finds it on its first
		// load.
		Store.list("wlDiaries").add(d);
		if (withPhoto) {
			byte[] b = jpeg();
			// The same relative path appears at the end of the url stored below, which is where
			// the app's download finds the file.
			Store.putFile("diary/P01/100001/seed.jpg", b, "image/jpeg");
			JSONObject p = new JSONObject(true);
			p.put("photoId", "P900");
			p.put("itemId", "D900");
			p.put("url", "http://file.worklog.example/files/diary/P01/100001/seed.jpg");
			p.put("name", "钢筋");
			p.put("type", "jpg");
			p.put("size", b.length);
			p.put("index", 0);
			Store.list("wlPhotos").add(p);
		}
		return d;
	}

	private static byte[] jpeg() throws Exception {
		// The 32 by 24 size matters: the upload test checks that the stored image still has these
		// dimensions.
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 5, 0xFF8800);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** 本地库 naonao.db 中查询的第一列（blob） */
	private static List<byte[]> rows(String sql) {
		File db = RuntimeEnvironment.getApplication().getDatabasePath("naonao.db");
		List<byte[]> out = new java.util.ArrayList<>();
		// A missing database file means the app has not written anything yet. An empty list is
		// returned so callers can keep polling.
		if (!db.exists()) {
			return out;
		}
		try (SQLiteDatabase sq = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		     Cursor c = sq.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				out.add(c.getBlob(0));
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(byte[] blob) {
		// Each blob is a serialized ListSaveBean. The element type is not checked here, so it must
		// match what the table stores.
		return ((ListSaveBean<T>) SerializableBean.getObject(blob)).getList();
	}

	private static List<CCCategoryBean> ccRows() {
		// Selects the construction-content row for this user, project P01, today and category C11.
		// When no such row exists, the result is an empty list.
		List<byte[]> r = rows("select list from table_contruction_content where userName='100001' and orgId='P01' and date='" + TODAY + "' and categoryId='C11'");
		return r.isEmpty() ? java.util.Collections.emptyList() : WorkLogJobsTest.<CCCategoryBean>list(r.get(0));
	}
}
