/*
 * Runs the site-photo, archive-cabinet and data-centre screens end to end under Robolectric. Each
 * test logs in through AppRun, taps a tile on the home grid, and then moves from screen to screen
 * by clicking views; AppRun.next returns whatever activity that click started. When a child screen
 * finishes, returnTo hands its result code and intent to its parent by hand, and the parent then
 * updates. Asynchronous list loads are awaited with AppRun.waitFor. Server-side effects are
 * checked through Store, and uploaded files are fetched back by URL. Each test runs between
 * AppRun.reset and AppRun.finish.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.CabinetsArchiveActivity;
import com.garratia.sun.module.cabinets.CabinetsMainActivity;
import com.garratia.sun.module.cabinets.CabinetsPictureDetailActivity;
import com.garratia.sun.module.cabinets.ProjectPicActivity;
import com.garratia.sun.module.cabinets.SearchActivity;
import com.garratia.sun.module.cabinets.ViewPictureListActivity;
import com.garratia.sun.module.cabinets.ViewPicturePagerActivity;
import com.garratia.sun.module.idolcenter.IdolCenterListActivity;
import com.garratia.sun.module.idolcenter.IdolCenterUserSampleListActivity;
import com.garratia.sun.module.idolcenter.IdolCenterUserSampleSearchActivity;
import com.garratia.sun.module.idolcenter.IdolcenterMainActivity;
import com.garratia.sun.module.index.takePicure.ChoiceItemActivity;
import com.garratia.sun.module.index.takePicure.PictureDetailActivity;
import com.garratia.sun.module.index.takePicure.PictureFolderItemsActivity;
import com.garratia.sun.module.index.takePicure.PictureTakeActivity;
import com.garratia.sun.module.index.takePicure.UploadPictureActivity;
import com.garratia.util.CacheTool;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import reconstruction.controller.main.index.take_picture.CompetenceActivity;
import reconstruction.controller.shared.ViewLargeImageActivity;
import reconstruction.view.main.index.take_picture.MainListView;
import stubserver.Store;

/** 工地拍照、资料柜、资料中心：从桌面登录后经首页进入，结果由 stubs/server 按测试的输入算出 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	/**
	 * Read once when the class loads; the newest folder row after an upload must carry this day of
	 * month.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@After
	public void tearDown() {
		AppRun.finish();
	}

	// ---- 工地拍照 ----

	@Test
	public void pickTwoSitePicturesSetWhoMaySeeUploadAndSeeThemInTheFolder() throws Exception {
		// 博站相册里已有一张照片；另一张当场拍
		byte[] inGallery = jpeg(0x3366CC), taken = jpeg(0xFF8800);
		// Writing into the camera picture directory makes this file show up as a gallery cell in
		// the picker, next to the capture cell.
		Files.write(new File(CacheTool.getCameraPictureStringPath(), "site1.jpg").toPath(), inGallery);
		// Opens the first project, the first photo type, and the item at grid position 1 of that
		// type.
		PictureFolderItemsActivity folder = openFolder(0, 0, 1); // 滨江花园二期 / 基础施工 / 1号楼
		ListView days = folder.findViewById(R.id.pic_floder_items_gv_name);
		// 1号楼里李娜的“现场人员可见”照片（3月3日）张伟看不到
		AppRun.waitFor(() -> rows(days).getCount() == 2);
		// The two days are listed newest first, by day of month.
		assertEquals("5", dayOf(days, 0));
		assertEquals("4", dayOf(days, 1));

		folder.findViewById(R.id.title_btn_send).performClick();
		PictureTakeActivity take = AppRun.next();
		GridView grid = take.findViewById(R.id.constructionpicture_gridView);
		// 点相册里的照片打开大图，在大图页勾选它
		grid.performItemClick(null, 1, 1);
		PictureDetailActivity large = AppRun.next();
		large.findViewById(R.id.picture_big_img_cb_check).performClick();
		// Everything except digits and the slash is stripped from the button label, so only the
		// counter remains; after one pick it reads 1/9.
		assertEquals("1/9", ((TextView) large.findViewById(R.id.title_btn_send)).getText().toString().replaceAll("[^0-9/]", ""));
		large.findViewById(R.id.title_btn_send).performClick();
		// The picker learns of the pick only from the detail page's result, so its counter also
		// shows 1/9.
		returnTo(take, large);
		assertEquals("1/9", ((TextView) take.findViewById(R.id.title_btn_send)).getText().toString().replaceAll("[^0-9/]", ""));
		grid.performItemClick(null, 0, 0); // 拍照格
		// The capture cell starts an intent, not a test activity, so the intent is taken and
		// checked for the camera action.
		Intent camera = AppRun.nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera by writing the JPEG to the path the picker supplied in EXTRA_OUTPUT,
		// and then returns RESULT_OK with no data; the picker must therefore read the file at its
		// own Uri.
		Files.write(new File(out.getPath()).toPath(), taken);
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("2/9", ((TextView) take.findViewById(R.id.title_btn_send)).getText().toString().replaceAll("[^0-9/]", ""));

		take.findViewById(R.id.title_btn_send).performClick();
		UploadPictureActivity upload = AppRun.next();
		// Opens the visibility screen, picks the site-personnel option and confirms; returnTo
		// carries the choice back to the upload page.
		upload.findViewById(R.id.activity_upload_picture_competence).performClick();
		CompetenceActivity who = AppRun.next();
		who.findViewById(R.id.activity_competence_entersitePersonTV).performClick();
		who.findViewById(R.id.base_title_rightBtnId).performClick();
		returnTo(upload, who);
		assertEquals("现场人员可见", ((TextView) upload.findViewById(R.id.activity_upload_picture_competenceTV)).getText().toString());
		ListView pictures = upload.findViewById(R.id.activity_upload_picture_listView);
		// Two picture rows plus the trailing add row make three.
		assertEquals(3, pictures.getAdapter().getCount()); // 两张 + “+”
		((TextView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.item_upload_picture_des)).setText("1号楼基坑回填");
		upload.findViewById(R.id.base_title_rightBtnId).performClick();
		// The upload waits for the right button of the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.double_button_dialog_right_btn).performClick();
		// The upload finishes asynchronously, and the page closes when it is done.
		AppRun.waitFor(upload::isFinishing);
		// Results chain back from upload to picker to folder, and this is what makes the folder
		// reload.
		returnTo(take, upload);
		returnTo(folder, take);

		// 文件夹重新载入：今天一行两张，在最前
		AppRun.waitFor(() -> rows(days).getCount() == 3);
		assertEquals(String.valueOf(TODAY.getDayOfMonth()), dayOf(days, 0));
		View today = rows(days).getView(0, null, days);
		assertEquals(2, ((GridView) today.findViewById(R.id.adapter_pic_floder_item_gv_img)).getAdapter().getCount());
		// 点今天的第二张：大图页停在这一天两张里的第二张
		((GridView) today.findViewById(R.id.adapter_pic_floder_item_gv_img)).performItemClick(null, 1, 1);
		com.garratia.sun.module.index.takePicure.PictureFolderPicDetailActivity big = AppRun.next();
		assertEquals("2/2", ((TextView) big.findViewById(R.id.title_center_name_id)).getText().toString());
		assertEquals(1, ((android.support.v4.view.ViewPager) big.findViewById(R.id.picture_big_img_iv)).getCurrentItem());
		// 服务器存下了两张照片：文件夹、分项、权限与文件内容
		List<String> descs = new ArrayList<>();
		// Only rows for account 100001 that carry a file key are checked; the final assertion
		// requires exactly two of them.
		for (Object o : Store.list("photos")) {
			JSONObject p = (JSONObject) o;
			if ("100001".equals(p.getString("username")) && p.containsKey("key")) {
				assertEquals("T101", p.getString("typeId"));
				assertEquals("I101", p.getString("itemId"));
				assertEquals(2, p.getIntValue("state"));
				descs.add(p.getString("desc"));
				// Each key is downloaded and decoded, and width 32 matches jpeg(), which proves
				// the real image bytes reached the file service.
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(fetch("http://file.corp.example/files/" + p.getString("key"))));
				assertEquals(32, img.getWidth());
			}
		}
		// Sorting removes any dependence on the server's listing order.
		descs.sort(null);
		assertEquals("[1号楼基坑回填, 基础施工-]", descs.toString());
	}

	/** 没选照片就点上传：提示先选照片，不进上传页，服务器上没有新照片 */
	@Test
	public void uploadingWithNoPictureChosenIsRefused() throws Exception {
		// Goes straight to the picker and presses upload with nothing selected.
		PictureFolderItemsActivity folder = openFolder(0, 0, 1);
		folder.findViewById(R.id.title_btn_send).performClick();
		PictureTakeActivity take = AppRun.next();
		take.findViewById(R.id.title_btn_send).performClick();
		assertEquals(take.getString(R.string.picture_select_warn_no_image_selected), ShadowToast.getTextOfLatestToast());
		// No activity was started, so the upload page never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Six is the number of photos the store holds before the test, so no upload happened.
		assertEquals(6, Store.list("photos").size());
	}

	/** 上传页点照片看大图，在大图里删掉仅有的一张再回来：上传页没有照片了，点上传只提示无可上传 */
	@Test
	public void deletingEveryPictureInTheLargeViewLeavesNothingToUpload() throws Exception {
		Files.write(new File(CacheTool.getCameraPictureStringPath(), "site1.jpg").toPath(), jpeg(0x3366CC));
		PictureFolderItemsActivity folder = openFolder(0, 0, 1);
		folder.findViewById(R.id.title_btn_send).performClick();
		PictureTakeActivity take = AppRun.next();
		((GridView) take.findViewById(R.id.constructionpicture_gridView)).performItemClick(null, 1, 1);
		PictureDetailActivity picked = AppRun.next();
		picked.findViewById(R.id.picture_big_img_cb_check).performClick();
		picked.findViewById(R.id.title_btn_send).performClick();
		returnTo(take, picked);
		take.findViewById(R.id.title_btn_send).performClick();
		UploadPictureActivity upload = AppRun.next();
		ListView pictures = upload.findViewById(R.id.activity_upload_picture_listView);
		// Tapping a row's icon opens the large-image viewer for that picture.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.item_upload_picture_icon).performClick();
		ViewLargeImageActivity large = AppRun.next();
		large.findViewById(R.id.base_title_rightBtnId).performClick(); // 删除
		returnTo(upload, large);
		// Earlier the list held two pictures plus the add row; with no pictures left, not even the
		// add row remains, so the count is 0.
		assertEquals(0, pictures.getAdapter().getCount());
		upload.findViewById(R.id.base_title_rightBtnId).performClick();
		assertEquals("无可上传图片", ShadowToast.getTextOfLatestToast());
	}

	// ---- 资料柜 ----

	@Test
	public void archiveFolderUploadAFileOpenItAndSearchIt() throws Exception {
		// Tile 3 is the cabinet; account 100001 sees two projects.
		CabinetsMainActivity cabinet = openTile(3);
		ListView projects = cabinet.findViewById(R.id.listview);
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 2);
		View project = projects.getAdapter().getView(0, null, projects);
		assertEquals("滨江花园二期住宅工程", text(project, R.id.name));
		project.findViewById(R.id.file).performClick(); // 已存档文件
		CabinetsArchiveActivity archive = AppRun.next();
		ListView folders = archive.findViewById(R.id.fold_list);
		// Row text is the folder name followed by its file count in parentheses.
		assertEquals("施工技术资料(3)", rowText(folders, 0));
		// The first open drills into the top folder and the second into its first subfolder, which
		// lists two files; each level loads asynchronously.
		open(folders, 0);
		AppRun.waitFor(() -> "施工组织设计(2)".equals(rowText(folders, 0)));
		open(folders, 0);
		AppRun.waitFor(() -> folders.getAdapter().getCount() == 2 && "施工组织设计总册.pdf".equals(text(row(folders, 0), R.id.folder_name)));

		// 上传“其它文件”：选择器返回一个本地文件
		byte[] pdf = "%PDF-1.4 监理月报 2024-03".getBytes(StandardCharsets.UTF_8);
		// The ".." puts the picked file in a sibling "picked" directory, outside the cabinet save
		// path.
		File local = new File(CacheTool.getCabinetsSavePath(), "../picked/监理月报.pdf");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), pdf);
		archive.findViewById(R.id.base_title_rightBtnId).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position 2 of the popup menu is the "other files" entry, and it starts a chooser intent.
		menu.performItemClick(null, 2, 2); // 其它文件
		Intent pick = AppRun.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(archive).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
		// Lets the main looper run, so the picked Uri is handled and the upload begins.
		frame();
		AppRun.waitFor(() -> Store.find("archiveFiles", "name", "监理月报.pdf") != null);
		JSONObject stored = Store.find("archiveFiles", "name", "监理月报.pdf");
		// The server records the folder and organisation that were open when the upload was made.
		assertEquals("D11", stored.getString("dirId"));
		assertEquals("O1001", stored.getString("orgId"));
		assertArrayEquals(pdf, fetch("http://file.corp.example/files/" + stored.getString("key")));

		// 点路径中的“施工组织设计”重新载入：服务器列出新文件；点它下载后打开
		ViewGroup crumbs = (ViewGroup) ((ViewGroup) archive.findViewById(R.id.cabinets_processing_HScrollView)).getChildAt(0);
		// The old adapter is captured so that the wait ends only on a fresh listing, not on the
		// stale one.
		ListAdapter before = folders.getAdapter();
		crumbs.getChildAt(1).performClick();
		AppRun.waitFor(() -> folders.getAdapter() != before && folders.getAdapter().getCount() == 3);
		// The server's file order is not fixed, so the new file's row is found by name.
		int at = -1;
		for (int i = 0; i < 3; i++) {
			if ("监理月报.pdf".equals(text(row(folders, i), R.id.folder_name))) {
				at = i;
			}
		}
		assertTrue(at >= 0);
		row(folders, at).findViewById(R.id.linear).performClick();
		// In this dialog the negative button is the one that confirms the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定下载
		Intent view = AppRun.nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer intent points at the downloaded copy, and its bytes must equal the uploaded
		// bytes.
		assertArrayEquals(pdf, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

		// 按名查已存档文件
		archive.findViewById(R.id.cabinets_processing_searchET).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		SearchActivity search = AppRun.next();
		EditText box = search.findViewById(R.id.head_search);
		shadowOf(search).setCurrentFocus(box); // 点进输入框
		box.setText("设计");
		search.findViewById(R.id.search_button_image).performClick();
		ListView found = search.findViewById(R.id.listview);
		AppRun.waitFor(() -> found.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			names.add(text(found.getAdapter().getView(i, null, found), R.id.childChildTV));
		}
		// Only file names are listed; the uploaded report does not contain the search term, so a
		// single match remains.
		assertEquals("[施工组织设计总册.pdf]", names.toString());
	}

	@Test
	public void browseAProjectsPhotosByDate() throws Exception {
		CabinetsMainActivity cabinet = openTile(3);
		ListView projects = cabinet.findViewById(R.id.listview);
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 2);
		// The photos button on the first project row opens the unit and type tree.
		projects.getAdapter().getView(0, null, projects).findViewById(R.id.phone).performClick(); // 工程照片
		ProjectPicActivity units = AppRun.next();
		ExpandableListView types = units.findViewById(R.id.expand_project_pic);
		assertEquals("华建集团第三工程有限公司(施工单位)", text(types.getExpandableListAdapter().getGroupView(0, true, null, types), R.id.childChildTV));
		View type = types.getExpandableListAdapter().getChildView(0, 0, false, null, types);
		assertEquals("基础施工", text(type, R.id.child_text));
		// Clicking the type label shows its item grid, and item 0 opens the date list.
		type.findViewById(R.id.child_text).performClick();
		GridView items = type.findViewById(R.id.childGroupTV);
		assertEquals("整体", text(items.getAdapter().getView(0, null, items), R.id.noscroll_gridview_item_text));
		items.performItemClick(null, 0, 0);
		ViewPictureListActivity byDate = AppRun.next();
		ListView days = byDate.findViewById(R.id.picture_list);
		AppRun.waitFor(() -> rows(days).getCount() > 0);
		// 现场人员可见的 3 月 3 日照片不给张伟看
		assertEquals("2024-03-05(2)", text(rows(days).getView(0, null, days), R.id.view_picture_date));
		assertEquals("2024-03-04(1)", text(rows(days).getView(1, null, days), R.id.view_picture_date));
		assertEquals(2, rows(days).getCount());

		// 点 3 月 5 日的第二张：翻页看大图，再看它的详情
		ListView sameDay = rows(days).getView(0, null, days).findViewById(R.id.view_picture_image_list);
		// Clicks the second photo of the first day. The pager spans both days (2 + 1 = 3 photos),
		// so its title reads 2/3.
		sameDay.performItemClick(null, 1, 1);
		ViewPicturePagerActivity pager = AppRun.next();
		assertEquals("2/3", text(pager.getWindow().getDecorView(), R.id.title_tv_label));
		// Only the label prefix is fixed; the value after it is whatever the layout fills in.
		assertTrue(text(pager.getWindow().getDecorView(), R.id.picture_des).matches("描述：.+")); // 说明栏按版式的格式填值
		pager.findViewById(R.id.title_btn_send).performClick();
		CabinetsPictureDetailActivity detail = AppRun.next();
		assertEquals("基坑开挖.jpg", text(detail.getWindow().getDecorView(), R.id.picture_name));
		assertEquals("1号楼基坑开挖完成", text(detail.getWindow().getDecorView(), R.id.picture_des));
	}

	/** 没有上传权限的人进了末级文件夹，点上传只得到提示 */
	@Test
	public void uploadWithoutFilePowerIsRefused() throws Exception {
		// Account 100002 sees a single project and lacks the permission to upload files.
		CabinetsMainActivity cabinet = openTile(3, "100002");
		ListView projects = cabinet.findViewById(R.id.listview);
		AppRun.waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 1);
		projects.getAdapter().getView(0, null, projects).findViewById(R.id.file).performClick();
		CabinetsArchiveActivity archive = AppRun.next();
		ListView folders = archive.findViewById(R.id.fold_list);
		// Row 1 has no subfolders, so opening it lists files directly.
		open(folders, 1); // 质量验收资料：没有子目录
		AppRun.waitFor(() -> "地基验槽记录.xls".equals(text(row(folders, 0), R.id.folder_name)));
		archive.findViewById(R.id.base_title_rightBtnId).performClick();
		assertEquals("没有上传文件权限", ShadowToast.getTextOfLatestToast());
	}

	// ---- 资料中心 ----

	@Test
	public void dataCentreListAndSearchAUserSample() throws Exception {
		// Tile 4 is the data centre, which shows two lists loaded asynchronously.
		IdolcenterMainActivity centre = openTile(4);
		ListView firstTypes = centre.findViewById(R.id.listView1);
		ListView orgTypes = centre.findViewById(R.id.listView2);
		AppRun.waitFor(() -> firstTypes.getAdapter() != null && orgTypes.getAdapter() != null);
		assertEquals(3, firstTypes.getAdapter().getCount());
		assertEquals("施工单位", text(orgTypes.getAdapter().getView(0, null, orgTypes), R.id.idol_center_child_name));
		orgTypes.performItemClick(null, 0, 0);
		IdolCenterListActivity list = AppRun.next();
		ListView entries = list.findViewById(R.id.listview);
		AppRun.waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 2);
		assertEquals("国家标准", text(entries.getAdapter().getView(0, null, entries), R.id.content));

		// Position 1 of the first-level list opens the user-sample list.
		firstTypes.performItemClick(null, 1, 1); // 用户范本
		IdolCenterUserSampleListActivity samples = AppRun.next();
		ListView sampleList = samples.findViewById(R.id.listview);
		AppRun.waitFor(() -> sampleList.getAdapter() != null);
		assertEquals(3, sampleList.getAdapter().getCount()); // 本企业的三份
		ImageView searchButton = samples.findViewById(R.id.right_image);
		// A non-null drawable is the visible sign that the title-bar search button is there.
		assertTrue(searchButton.getDrawable() != null); // 标题栏右侧的“搜索”按钮看得见
		searchButton.performClick();
		IdolCenterUserSampleSearchActivity search = AppRun.next();
		assertTrue(((ImageView) search.findViewById(R.id.search_button_image)).getDrawable() != null);
		EditText box = search.findViewById(R.id.head_search);
		shadowOf(search).setCurrentFocus(box);
		box.setText("交底");
		search.findViewById(R.id.search_button_image).performClick();
		ListView found = search.findViewById(R.id.listview);
		AppRun.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			names.add(text(found.getAdapter().getView(i, null, found), R.id.name));
		}
		// Sorted because the server's match order is not fixed.
		names.sort(null);
		assertEquals("[安全交底范本, 技术交底范本]", names.toString());
	}

	// ---- 工具 ----

	private static <T extends Activity> T openTile(int position) {
		// Uses account 100001 unless a test needs another user.
		return openTile(position, "100001");
	}

	/**
	 * Logs in with the shared test password, takes the home tab and clicks the tile at the given
	 * position. The unchecked cast means the caller's variable type must match the started
	 * activity, or the assignment throws ClassCastException.
	 */
	private static <T extends Activity> T openTile(int position, String account) {
		Activity home = AppRun.currentTab(AppRun.login(account, "123456"));
		GridView tiles = home.findViewById(R.id.index_gridview);
		tiles.performItemClick(null, position, position);
		return AppRun.next();
	}

	/** 工地拍照：展开项目，点照片分类，在其分项格中点一项 */
	private static PictureFolderItemsActivity openFolder(int project, int type, int item) {
		// Tile 1 is the site-photo project list, and it loads asynchronously.
		ChoiceItemActivity choice = openTile(1);
		MainListView projects = choice.findViewById(R.id.choicelist);
		AppRun.waitFor(() -> projects.getExpandableListAdapter() != null);
		projects.expandGroup(project);
		// A child view is built fresh from the adapter, so clicks go to the listeners set in
		// getView.
		View folder = projects.getExpandableListAdapter().getChildView(project, type, false, null, projects);
		folder.findViewById(R.id.child_text).performClick();
		GridView items = folder.findViewById(R.id.childGroupTV);
		assertEquals(View.VISIBLE, items.getVisibility()); // 点一次就展开分项
		items.performItemClick(null, item, item);
		return AppRun.next();
	}

	/** 列表去掉页脚后的适配器 */
	private static ListAdapter rows(ListView list) {
		// A list with a footer wraps its adapter in HeaderViewListAdapter; unwrapping it leaves
		// only the data rows.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String dayOf(ListView days, int row) {
		// Reads the day-of-month label of one folder row.
		return ((TextView) rows(days).getView(row, null, days).findViewById(R.id.adapter_pic_floder_item_tv_day)).getText().toString();
	}

	private static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Builds a detached row view with a null convertView; it is not the on-screen child, but
		// it carries the same click listeners.
		return list.getAdapter().getView(position, null, list);
	}

	/** 资料柜文件夹一行：名称加文件数 */
	private static String rowText(ListView list, int position) {
		View v = row(list, position);
		return text(v, R.id.folder_name) + text(v, R.id.folder_sum);
	}

	/** 点资料柜的一行（进入文件夹或打开文件） */
	private static void open(ListView list, int position) {
		// The clickable area of a cabinet row is its inner linear layout.
		row(list, position).findViewById(R.id.linear).performClick();
	}

	/** 让界面画一帧（列表按新数据重画各行） */
	private static void frame() {
		// Advancing the main looper by 100 ms runs every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** 把已结束的子页面的结果交给打开它的页面 */
	private static void returnTo(Activity parent, Activity child) {
		// The child must already have called finish.
		assertTrue(child.isFinishing());
		// Passes the child's own starting intent as the request intent, so Robolectric can match
		// it to the request code the parent used.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Lets the parent's result handling run before the test continues.
		AppRun.idle();
	}

	private static byte[] jpeg(int rgb) throws Exception {
		// A black 32×24 image with one coloured pixel. JPEG is lossy, so later checks rely on
		// width and not on colour.
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		img.setRGB(5, 5, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response body into memory; the stream is closed even if reading fails.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
