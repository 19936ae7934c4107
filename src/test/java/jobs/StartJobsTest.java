/*
 * Drives the app's start-up journeys end to end under Robolectric against the stub server: the
 * first-run guide, auto login from saved credentials, password login with the captcha that appears
 * after repeated failures, registration, password recovery, the main screen's tabs and home tiles,
 * and the request to open company functions. Every test starts after AppRun.reset and ends with
 * AppRun.finish. Store is used both to set up server data and to check what the server recorded.
 * The static helpers type into fields, click a view or a button in the latest dialog and then call
 * AppRun.idle, and capture a toast raised by an action.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garratia.Assistant.IndexBean;
import com.garratia.sun.AppMainActivity;
import com.garratia.sun.R;
import com.garratia.sun.module.index.MyIndexActivity;
import com.garratia.sun.module.index.user.FunctionAuthApplyActivity;
import com.garratia.sun.module.session.MySessionActivity;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import reconstruction.controller.guide.GuideActivity;
import reconstruction.controller.login.InputMobileNumActivity;
import reconstruction.controller.login.LoginActivity;
import reconstruction.controller.login.RegisterActivity;
import reconstruction.controller.login.ResetPasswordActivity;
import reconstruction.controller.login.WelcomeActivity;
import reconstruction.controller.main.index.worklog.WorkLogMainActivity;
import reconstruction.controller.main.set.SetActivity;
import reconstruction.controller.shared.SecurityCodeActivity;
import reconstruction.utils.SPAgreement;
import stubserver.StartApi;
import stubserver.Store;
import stubserver.StubServer;

/** 引导、自动登录、登录、注册、找回密码、主界面标签、申请开通企业功能 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@After
	public void tearDown() {
		// Pairs with the reset in setUp. JUnit runs it even when the test fails.
		AppRun.finish();
	}

	/**
	 * Sets the text directly instead of simulating key presses. The cast requires the id to name a
	 * TextView or a subclass such as EditText.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// AppRun.idle follows the click so the caller checks state only after the work posted by
		// the click has run.
		a.findViewById(id).performClick();
		AppRun.idle();
	}

	/** 点最近弹出的对话框里的某个按钮 */
	static void clickDialog(int id) {
		// Only the most recently shown dialog is reached. An older dialog that is still open
		// cannot be clicked through this helper.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("没有弹出对话框", d);
		d.findViewById(id).performClick();
		AppRun.idle();
	}

	static String toastAfter(Runnable action) {
		// Recorded toasts are cleared first, so a toast from an earlier step cannot end the wait.
		// The wait ends at the first toast shown after action, and that toast's text is returned.
		ShadowToast.reset();
		action.run();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 首次启动显示 5 张引导图，点最后一张进欢迎页；再启动直接进欢迎页 */
	@Test
	public void firstRunGuide() {
		GuideActivity guide = AppRun.launch();
		ViewPager pager = guide.findViewById(R.id.activity_guide_viewPager);
		// The guide pager must hold exactly five pages.
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(AppRun.pastGuide(pager) instanceof WelcomeActivity);
		// After a restart the app is launched again. This time the welcome screen must come next,
		// which shows the guide is skipped.
		AppRun.restart();
		AppRun.launch();
		assertTrue(AppRun.next() instanceof WelcomeActivity);
	}

	/** 保存了账号和密码时，欢迎页自动登录；登录结果（服务器上改过的姓名）存进本地 */
	@Test
	public void autoLogin() {
		AppRun.login("13800138002", "123456");
		// The name is changed on the server after the first login. The later assertion therefore
		// proves that auto login stored the server's fresh answer and not the name saved earlier.
		Store.user("100002").put("name", "李娜娜");
		AppRun.restart();
		AppRun.launch();
		assertTrue(AppRun.next() instanceof WelcomeActivity);
		assertTrue(AppRun.next() instanceof AppMainActivity);
		assertEquals("100002", SPAgreement.getInstance(RuntimeEnvironment.getApplication()).getMembershipNum());
		assertEquals("李娜娜", SPAgreement.getInstance(RuntimeEnvironment.getApplication()).getUserName());
	}

	/** 自动登录的错误路径：保存的密码已在服务器上改掉，自动登录被拒，转登录页并填好账号 */
	@Test
	public void savedPasswordNoLongerValid() {
		AppRun.login("13800138002", "123456");
		// Replacing the stored password hash makes the password saved on the phone fail on the
		// next start.
		Store.user("100002").put("pwd", StubServer.md5("654321abc"));
		AppRun.restart();
		AppRun.launch();
		// The welcome screen is passed over. The activity after it must be the login page with the
		// account field already filled.
		AppRun.next();
		LoginActivity login = AppRun.next();
		assertEquals("13800138002", ((TextView) login.findViewById(R.id.login_account_editText)).getText().toString());
	}

	/** 密码错误被拒；连错三次后要图形验证码，输错验证码不发请求，输对（服务器发的）才登录 */
	@Test
	public void loginWrongPasswordThenCaptcha() {
		LoginActivity login = AppRun.toLogin();
		type(login, R.id.login_account_editText, "100003");
		type(login, R.id.login_password_editText, "111111");
		// The same wrong password is sent three times, and each attempt must show the
		// wrong-credentials toast. After the third attempt the captcha row must be visible.
		for (int i = 0; i < 3; i++) {
			assertEquals("用户名或密码错误", toastAfter(() -> click(login, R.id.login_btn_confirm)));
		}
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_activity_securityCodeLayout).getVisibility());
		// Reads the captcha the server issued for this account straight from Store.
		String captcha = Store.map("captcha").getString("100003");
		type(login, R.id.login_password_editText, "123456");
		// Picks a value that always differs from the real captcha: 1111 when the captcha is 0000,
		// otherwise 0000. The app must refuse it before any request is sent.
		type(login, R.id.login_activity_securityCode, captcha.equals("0000") ? "1111" : "0000");
		assertEquals("验证码输入错误", toastAfter(() -> click(login, R.id.login_btn_confirm)));
		type(login, R.id.login_activity_securityCode, captcha);
		click(login, R.id.login_btn_confirm);
		assertTrue(AppRun.next() instanceof AppMainActivity);
		// A successful login must clear this account's failure counter on the server.
		assertNull(Store.map("loginFailures").get("100003"));
	}

	/** 通讯录另带的人员（seed/address.json 的 usersMore）重置后不经通讯录请求就能登录 */
	@Test
	public void addressBookStaffLogin() {
		// This account comes from the address-book seed, and it logs in right after reset.
		assertTrue(AppRun.login("100005", "123456") instanceof AppMainActivity);
		assertEquals("赵敏", SPAgreement.getInstance(RuntimeEnvironment.getApplication()).getUserName());
	}

	/** 注册：填写 → 确认发验证码 → 输入服务器发的短信验证码 → 注册成功后回登录页自动登录 */
	@Test
	public void register() {
		LoginActivity login = AppRun.toLogin();
		click(login, R.id.login_register);
		RegisterActivity reg = AppRun.next();
		type(reg, R.id.register_activity_mobileET, "13700137005");
		type(reg, R.id.register_activity_nameET, "赵敏");
		type(reg, R.id.register_activity_passwordET, "abc12345");
		type(reg, R.id.register_activity_passwordAgainET, "abc12345");
		click(reg, R.id.register_activity_checkBox);
		click(reg, R.id.register_activity_next);
		// Confirming this dialog asks the server to send the SMS code.
		clickDialog(R.id.double_button_dialog_right_btn);
		SecurityCodeActivity code = AppRun.next();
		// The code is read from the stub server's store, standing in for the text message.
		type(code, R.id.security_code_securityCode, Store.authCode("13700137005"));
		click(code, R.id.security_code_next);
		// Results are handed back from child to parent in order: from the code page to the
		// register page, then from the register page to the login page, which then signs in.
		AppRun.result(reg, code);
		AppRun.result(login, reg);
		assertTrue(AppRun.next() instanceof AppMainActivity);
		JSONObject u = Store.user("13700137005");
		assertEquals("赵敏", u.getString("name"));
		// The membership number saved on the phone must be the one the server assigned to the new
		// account.
		assertEquals("100008", SPAgreement.getInstance(RuntimeEnvironment.getApplication()).getMembershipNum());
	}

	/** 注册的错误路径：已注册的手机号拿不到验证码，停在注册页 */
	@Test
	public void registeredMobileRefused() {
		LoginActivity login = AppRun.toLogin();
		click(login, R.id.login_register);
		RegisterActivity reg = AppRun.next();
		type(reg, R.id.register_activity_mobileET, "13800138001");
		type(reg, R.id.register_activity_nameET, "张伟");
		type(reg, R.id.register_activity_passwordET, "abc12345");
		type(reg, R.id.register_activity_passwordAgainET, "abc12345");
		click(reg, R.id.register_activity_checkBox);
		click(reg, R.id.register_activity_next);
		// The refusal toast follows the dialog confirmation. After it no activity may be started,
		// so the user stays on the register page.
		assertEquals("该手机号已注册", toastAfter(() -> clickDialog(R.id.double_button_dialog_right_btn)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** 忘记密码：手机号 → 短信验证码 → 新密码；服务器改了密码，回登录页用新密码登录 */
	@Test
	public void resetForgottenPassword() throws Exception {
		LoginActivity login = AppRun.toLogin();
		click(login, R.id.login_forget_password);
		InputMobileNumActivity input = AppRun.next();
		type(input, R.id.input_mobile_num_editText, "13800138002");
		click(input, R.id.input_mobile_num_next);
		SecurityCodeActivity code = AppRun.next();
		// 两分钟倒计时走完（同一地址 GET 的两分钟缓存也过期）后重发：仍按找回密码要验证码，服务器发来新的一条
		String first = Store.authCode("13800138002");
		// Advances the main looper's clock by 120 seconds so the resend countdown runs out.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		// Reflection reaches the HTTP library's static CACHE map. Without clearing it, the resend
		// request could be answered from cache, and the server would never issue a new code.
		Field cache = HttpUtils.class.getDeclaredField("CACHE");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		click(code, R.id.security_code_resend);
		// Waits until the store holds a code different from the first one, which proves the resend
		// reached the server.
		AppRun.waitFor(() -> !first.equals(Store.authCode("13800138002")));
		type(code, R.id.security_code_securityCode, Store.authCode("13800138002"));
		click(code, R.id.security_code_next);
		ResetPasswordActivity reset = AppRun.next();
		type(reset, R.id.reset_password_newPassword, "newpass88");
		type(reset, R.id.reset_password_confirmPassword, "newpass88");
		click(reset, R.id.reset_password_complete);
		// Three pages unwind in order: the reset page returns to the code page, the code page to
		// the mobile-number page, and that page to the login page, which then signs in with the
		// new password.
		AppRun.result(code, reset);
		AppRun.result(input, code);
		AppRun.result(login, input);
		// The server must hold the MD5 of the new password for the account behind the mobile
		// number entered above.
		assertEquals(StubServer.md5("newpass88"), Store.user("100002").getString("pwd"));
		assertTrue(AppRun.next() instanceof AppMainActivity);
	}

	/** 主界面四个标签：首页、消息、通讯录、我；“我”显示登录时服务器给的姓名 */
	@Test
	public void mainTabs() {
		AppMainActivity main = AppRun.login("100001", "123456");
		// The home tab is in front right after login. Each tab click below must switch the
		// activity that currentTab returns.
		assertTrue(AppRun.currentTab(main) instanceof MyIndexActivity);
		click(main, R.id.main_vg_tab_session);
		assertTrue(AppRun.currentTab(main) instanceof MySessionActivity);
		click(main, R.id.main_vg_tab_email);
		SetActivity me = AppRun.currentTab(main);
		assertEquals("张伟", ((TextView) me.findViewById(R.id.activity_set_userName)).getText().toString());
	}

	/** 在首页时点了聊天通知，跳到消息页；再点首页标签回到首页 */
	@Test
	public void chatNotificationThenHomeTab() {
		AppMainActivity main = AppRun.login("100001", "123456");
		// Sending the IM service's activity broadcast while the home tab shows must switch the
		// main screen to the messages tab. AppRun.settle lets that switch complete before the
		// check.
		main.sendBroadcast(new android.content.Intent(com.garratia.easyncim.IMService.IM_Activity));
		AppRun.settle();
		assertTrue(AppRun.currentTab(main) instanceof MySessionActivity);
		click(main, R.id.main_vg_tab_index);
		assertTrue(AppRun.currentTab(main) instanceof MyIndexActivity);
	}

	/** 首页功能格：点“工作日记”格打开工作日记；云检格只给云检用户（登录结果 isCreditUser） */
	@Test
	public void homeTiles() {
		AppMainActivity main = AppRun.login("100001", "123456");
		MyIndexActivity home = AppRun.currentTab(main);
		GridView grid = home.findViewById(R.id.index_gridview);
		// This account's login result makes it a cloud-check user, so the cloud-check tile must be
		// present.
		assertTrue(hasTile(grid, R.drawable.index_cloud_check_btn));
		// Clicks grid position 2 with id 2, the work-diary tile. The activity is not run; its
		// class is read from the next started intent.
		grid.performItemClick(null, 2, 2);
		assertEquals(WorkLogMainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
	}

	/** 首页功能格的另一面：刘洋不是云检用户，没有云检格；他也不是客服人员，点客服台格只得到提示 */
	@Test
	public void noCloudCheckTileForOtherUsers() {
		AppMainActivity main = AppRun.login("100004", "123456");
		MyIndexActivity home = AppRun.currentTab(main);
		GridView grid = home.findViewById(R.id.index_gridview);
		assertFalse(hasTile(grid, R.drawable.index_cloud_check_btn));
		// Clicks the last tile. For this account the app shows only a toast, and the application's
		// SERVERNO stays empty.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		AppRun.waitFor(() -> "您不是客服人员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((com.garratia.sun.common.WeizhanApplication) home.getApplication()).SERVERNO);
	}

	static boolean hasTile(GridView grid, int drawable) {
		// Checks every adapter item as an IndexBean and stops at the first tile using the given
		// drawable. An empty adapter gives false.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((IndexBean) grid.getAdapter().getItem(i)).getDrawable() == drawable) {
				return true;
			}
		}
		return false;
	}

	/** 企业未开通时点“消息”弹出开通提示，填写申请提交，服务器记下申请 */
	@Test
	public void applyToOpenCompanyFunctions() {
		AppMainActivity main = AppRun.login("100004", "123456");
		click(main, R.id.main_vg_tab_session);
		// While the company is not yet opened, tapping messages keeps the home tab in front and
		// shows the authorization dialog.
		assertTrue(AppRun.currentTab(main) instanceof MyIndexActivity);
		clickDialog(R.id.dialog_function_auth_tv_check);
		FunctionAuthApplyActivity apply = AppRun.next();
		// Waits until the apply page has filled in the account's mobile number before typing, so
		// that load cannot overwrite the fields typed next.
		AppRun.waitFor(() -> ((TextView) apply.findViewById(R.id.func_auth_apply_tv_mobile)).length() > 0);
		type(apply, R.id.func_apply_et_company, "宏远装饰设计有限公司");
		type(apply, R.id.func_apply_et_real_name, "刘洋");
		type(apply, R.id.func_apply_et_tel, "02158761004");
		click(apply, R.id.title_btn_send);
		// Waits until exactly one application has reached the server.
		AppRun.waitFor(() -> Store.list("applications").size() == 1);
		JSONObject a = Store.list("applications").getJSONObject(0);
		assertEquals("100004", a.getString("username"));
		assertEquals("13900139004", a.getString("mobile"));
		assertEquals("宏远装饰设计有限公司", a.getString("company"));
		// Approving through StartApi must set the company record's isOpenCompany flag to "1".
		StartApi.approveOpen("100004");
		assertEquals("1", Store.company("1002").getString("isOpenCompany"));
	}
}
