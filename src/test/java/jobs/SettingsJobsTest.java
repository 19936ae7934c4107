/*
 * Runs the account and settings screens end to end: phone binding, profile edits, chat font size,
 * the upgrade prompt, logout, password change, message alerts, cache clearing, the about page and
 * network help. The shared helpers meItem and bindPhone reach a settings item or a bound profile
 * from a fresh login. The click, type, dialog and toast helpers come from StartJobsTest.
 * Server-side effects are read back through Store and StubServer.
 */
package jobs;

import static jobs.StartJobsTest.click;
import static jobs.StartJobsTest.clickDialog;
import static jobs.StartJobsTest.toastAfter;
import static jobs.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.image.ImageCutActivity;
import com.garratia.sun.module.index.setting.NetworkAssistanceActivity;
import com.garratia.sun.module.index.setting.PhoneActivity;
import com.garratia.sun.module.index.setting.VerificationCodeActivity;
import com.garratia.sun.module.index.user.FunctionAuthApplyActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import reconstruction.controller.login.LoginActivity;
import reconstruction.controller.main.index.set.AboutAppActivity;
import reconstruction.controller.main.index.set.ChangePasswordActivity;
import reconstruction.controller.main.index.set.DeleteAppCache;
import reconstruction.controller.main.index.set.EditInfoActivity;
import reconstruction.controller.main.index.set.MessageAlertsSetActivity;
import reconstruction.controller.main.index.set.PersonalInfoActivity;
import reconstruction.controller.main.set.SetActivity;
import reconstruction.controller.shared.InstructionActivity;
import reconstruction.utils.CacheTool;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.enumerate.ChatTextSizeType;
import stubserver.Store;
import stubserver.StubServer;

/** 绑定手机、个人资料、设置（字体、升级、退出）、改密码、消息提醒、清缓存、关于、网络帮助 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Each test runs between AppRun.reset and AppRun.finish.
	 */
	@Before
	public void setUp() {
		AppRun.reset();
	}

	@After
	public void tearDown() {
		AppRun.finish();
	}

	/** 登录后到“我”标签，点设置列表里文字为 label 的一项 */
	static SetActivity meItem(String account, int label) {
		// Every test account uses the same password.
		return meItem(AppRun.login(account, "123456"), label);
	}

	/**
	 * Switches to the "me" tab, then clicks the first row whose text matches the label string.
	 */
	static SetActivity meItem(AppMainActivity main, int label) {
		click(main, R.id.main_vg_tab_email);
		SetActivity me = AppRun.currentTab(main);
		ListView list = me.findViewById(R.id.activity_set_listView);
		// Two passes: the first scans the rows already laid out, and if no row matches, the list
		// scrolls by one screen height and the second pass scans again. After that the helper
		// fails.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only rows that exist as child views can be scanned, which is why the scroll is
				// needed.
				TextView tv = list.getChildAt(i).findViewById(R.id.activity_set_list_contentTV);
				if (tv != null && tv.getText().toString().equals(me.getString(label))) {
					list.getChildAt(i).performClick();
					// Lets the click's effects run before the caller inspects them.
					AppRun.idle();
					return me;
				}
			}
			// 屏幕放不下的项：滚到底再找
			list.scrollListBy(list.getHeight());
			// Gives the list time to lay out the rows it just scrolled in.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("设置列表里没有 " + me.getString(label));
	}

	/** 未绑定手机的 100003 登录：服务器说未绑定，弹出绑定提示，绑定新手机，进入个人资料 */
	static PersonalInfoActivity bindPhone(String mobile) {
		// Account 100003 has no bound phone, so the server's answer triggers the binding prompt.
		AppRun.login("100003", "123456");
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_info_check_confirm) != null);
		clickDialog(R.id.dialog_user_info_check_confirm);
		PhoneActivity phone = AppRun.next();
		type(phone, R.id.forgets_phone, mobile);
		click(phone, R.id.forgets_next);
		VerificationCodeActivity code = AppRun.next();
		// Store.authCode returns the code the stub server issued for that number.
		type(code, R.id.forgets_code, Store.authCode(mobile));
		click(code, R.id.forgetpass_next);
		// The last step opens the personal info screen, which is returned to the caller.
		return AppRun.next();
	}

	/** 绑定手机：验证码由服务器发到新手机，核对后服务器改手机号并标为已绑定 */
	@Test
	public void bindPhoneWithCodeFromServer() {
		bindPhone("13600136003");
		JSONObject u = Store.user("100003");
		assertEquals("13600136003", u.getString("mobile"));
		// Binding both replaces the number and sets the bound flag to 1.
		assertEquals(1, u.getIntValue("isBoundMobile"));
	}

	/** 绑定手机的错误路径：验证码输错，服务器不改手机号 */
	@Test
	public void wrongCodeRefused() {
		AppRun.login("100003", "123456");
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_info_check_confirm) != null);
		clickDialog(R.id.dialog_user_info_check_confirm);
		PhoneActivity phone = AppRun.next();
		type(phone, R.id.forgets_phone, "13600136003");
		click(phone, R.id.forgets_next);
		VerificationCodeActivity code = AppRun.next();
		// Chooses a code that is certain to differ from the issued one.
		String wrong = Store.authCode("13600136003").equals("000000") ? "111111" : "000000";
		type(code, R.id.forgets_code, wrong);
		assertEquals("code or vericode no match", toastAfter(() -> click(code, R.id.forgetpass_next)));
		// The original number stays, so the failed check changed nothing on the server.
		assertEquals("13800138003", Store.user("100003").getString("mobile"));
	}

	/** 个人资料：改职位（经 https 提交）并换头像（选图 → 裁剪 → 上传），服务器都记下 */
	@Test
	public void editProfile() throws Exception {
		PersonalInfoActivity info = bindPhone("13600136003");
		TextView position = info.findViewById(R.id.personal_info_postion);
		// The position field loads asynchronously from the server.
		AppRun.waitFor(() -> "行政主管".contentEquals(position.getText()));
		click(info, R.id.personal_info_postion);
		EditInfoActivity edit = AppRun.next();
		type(edit, R.id.edit_info_editText, "办公室主任");
		assertEquals("个人信息修改成功", toastAfter(() -> click(edit, R.id.base_title_rightBtnId)));
		assertEquals("办公室主任", Store.user("100003").getString("position"));

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A blank 640×480 PNG serves as the gallery pick.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		click(info, R.id.personal_info_headIcon);
		// The second entry of the bottom popup menu starts the picker intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_menu_second).performClick();
		Intent pick = AppRun.nextIntent();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ImageCutActivity cut = AppRun.next();
		click(cut, R.id.image_cut_ok);
		// Hands the crop screen's result back to the profile, which then uploads the head picture.
		AppRun.result(info, cut);
		// The upload is asynchronous, so the test waits for the file to reach the store.
		AppRun.waitFor(() -> Store.file("head/100003") != null);
		assertEquals("head/100003", Store.user("100003").getString("headPic"));
	}

	/** 设置：聊天字体改为大号 */
	@Test
	public void chatFontSize() {
		meItem("100001", R.string.font_size);
		clickDialog(R.id.chat_textsize_large);
		assertEquals(ChatTextSizeType.LARGE.getValue(), SPAgreement.getInstance(RuntimeEnvironment.getApplication()).getFontSize());
	}

	/** 版本更新：服务器有比客户端新的版本时，登录后提示更新并显示服务器给的更新说明；取消后“我”›版本更新再提示同一说明 */
	@Test
	public void upgradeCheck() {
		// The server reports version 1.10.3, which is newer than the 1.10.2 the about screen
		// shows, so the update prompt appears.
		Store.map("settings").put("latestVersion", "1.10.3.0.0");
		Store.map("settings").put("upgradeContent", "新增工作日记模板");
		AppMainActivity main = AppRun.login("100001", "123456");
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.right_btn) != null);
		assertEquals("新增工作日记模板", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// The client records that an update is available.
		assertEquals(1, Agreement.update);
		clickDialog(R.id.left_btn);
		meItem(main, R.string.version_update);
		// The later check uses a different dialog layout, but it shows the same server text.
		assertEquals("新增工作日记模板", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.double_button_dialog_message)).getText().toString());
	}

	/** 退出登录：回登录页，清掉保存的密码；再启动不自动登录 */
	@Test
	public void logout() {
		AppMainActivity main = AppRun.login("100001", "123456");
		click(main, R.id.main_vg_tab_email);
		SetActivity me = AppRun.currentTab(main);
		click(me, R.id.activity_set_exitBtn);
		clickDialog(R.id.double_button_dialog_right_btn);
		assertTrue(AppRun.next() instanceof LoginActivity);
		// Logout clears the saved account.
		assertEquals("", Agreement.account);
		AppRun.restart();
		AppRun.launch();
		// The first activity after launch is skipped. The next one must be the login screen, which
		// shows that no automatic login took place.
		AppRun.next();
		assertTrue(AppRun.next() instanceof LoginActivity);
	}

	/** 修改密码：输入原密码与新密码，服务器改密码后回登录页，新密码可登录 */
	@Test
	public void changePassword() {
		meItem("100001", R.string.change_password);
		ChangePasswordActivity change = AppRun.next();
		type(change, R.id.change_password_oldPasswordET, "123456");
		// The first press only checks the old password and reveals the new-password fields; the
		// second press submits.
		click(change, R.id.change_password_nextButton);
		type(change, R.id.change_password_newPasswordET, "newpass99");
		type(change, R.id.change_password_repeatNewPasswordET, "newpass99");
		click(change, R.id.change_password_nextButton);
		assertTrue(AppRun.next() instanceof LoginActivity);
		// The server stores the MD5 of the new password.
		assertEquals(StubServer.md5("newpass99"), Store.user("100001").getString("pwd"));
	}

	/** 修改密码的错误路径：原密码输错，不进入下一步，也不发请求 */
	@Test
	public void wrongCurrentPassword() {
		meItem("100001", R.string.change_password);
		ChangePasswordActivity change = AppRun.next();
		type(change, R.id.change_password_oldPasswordET, "654321");
		// The toast text is not checked here; the test only needs the toast to have been shown.
		toastAfter(() -> click(change, R.id.change_password_nextButton));
		assertEquals(View.GONE, change.findViewById(R.id.change_password_newPasswordLayout).getVisibility());
		assertEquals(StubServer.md5("123456"), Store.user("100001").getString("pwd"));
	}

	/** 消息提醒：关掉新消息提醒（声音、震动选项随之隐藏）和声音，设置保存，再进来仍是关 */
	@Test
	public void messageAlerts() {
		meItem("100001", R.string.message_alerts);
		MessageAlertsSetActivity alerts = AppRun.next();
		// Sound is turned off first, because switching off the reminder hides the layout that
		// holds the sound and vibration options.
		click(alerts, R.id.message_alerts_soundAlertsCB);
		click(alerts, R.id.message_alerts_newsReminderCB);
		assertEquals(View.GONE, alerts.findViewById(R.id.message_alerts_remindMethodLayout).getVisibility());
		assertFalse(SettingInfo.Getmysessionline(alerts));
		assertFalse(SettingInfo.Hasmyvoices(alerts));
		// A fresh instance reads the saved settings back.
		MessageAlertsSetActivity again = AppRun.start(new Intent(alerts, MessageAlertsSetActivity.class));
		assertFalse(((CheckBox) again.findViewById(R.id.message_alerts_newsReminderCB)).isChecked());
		// Vibration was never touched, so it stays on.
		assertTrue(((CheckBox) again.findViewById(R.id.message_alerts_vibrateAlertsCB)).isChecked());
	}

	/** 清除缓存：什么都没勾时提示；勾“缓存文件”一键清理，缓存目录被删 */
	@Test
	public void clearCache() throws Exception {
		// Puts a file under the cache root, so its removal can be observed.
		File cached = new File(CacheTool.getCacheRootPath() + "images" + File.separator + "a.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		meItem("100001", R.string.delete_cache);
		DeleteAppCache clean = AppRun.next();
		assertEquals("请先勾选要删除的选项。", toastAfter(() -> click(clean, R.id.delete_cache_oneKeyClean)));
		// This row ticks the "cache files" option.
		click(clean, R.id.relative2);
		click(clean, R.id.delete_cache_oneKeyClean);
		clickDialog(R.id.double_button_dialog_right_btn);
		assertFalse(cached.exists());
		// The screen closes on a delay, so the clock is advanced two seconds first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(clean.isFinishing());
	}

	/** 关于：版本号、下载二维码，点用户条款打开条款页 */
	@Test
	public void aboutApp() {
		meItem("100001", R.string.about_apps);
		AboutAppActivity about = AppRun.next();
		assertEquals("版本号：1.10.2", ((TextView) about.findViewById(R.id.instrucion_acitivty_version)).getText().toString());
		assertNotNull(((ImageView) about.findViewById(R.id.about_app_qrCode)).getDrawable());
		click(about, R.id.about_app_userTerms);
		InstructionActivity terms = AppRun.next();
		assertTrue(((TextView) terms.findViewById(R.id.instruction_activity_instruction)).getText().toString().contains("欢迎使用微站"));
	}

	/** 网络帮助：断网时页面顶部出现提示条，点它打开网络帮助 */
	@Test
	public void networkHelp() {
		AppMainActivity main = AppRun.login("100004", "123456");
		click(main, R.id.main_vg_tab_session);
		clickDialog(R.id.dialog_function_auth_tv_check);
		FunctionAuthApplyActivity apply = AppRun.next();
		ConnectivityManager cm = (ConnectivityManager) apply.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast below makes the screen show its offline banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		apply.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle();
		View banner = apply.findViewById(R.id.title_tv_network_change);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		NetworkAssistanceActivity help = AppRun.next();
		assertTrue(((TextView) help.findViewById(R.id.terms_tv_content)).getText().toString().contains("当前网络不可用"));
	}
}
