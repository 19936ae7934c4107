/*
 * Shared harness for the job tests. reset starts the stub server, reloads the store and mimics a
 * process restart by clearing static fields through reflection and running Application.onCreate
 * again. Activities opened through start are parcelled, built with Robolectric, recorded and
 * finally closed by finish. Waiting combines poll, which idles the main Looper and retries a
 * condition for about 20 seconds, with settle, which requires three quiet checks in a row. The
 * expected order is reset before a test, then launch or login, next and nextIntent to follow new
 * screens, and finish after.
 */
package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.garratia.Assistant.Sendstatus;
import com.garratia.sun.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.Store;
import stubserver.StubServer;

/**
 * 任务测试的公用支持：启动 stubs/server、每个任务前重置存储与应用的保存状态，
 * 像 Android 那样从桌面图标启动应用并登录，等待后台 HTTP（空转主线程 Looper）。
 * 用法：@Before 调 AppRun.reset()，@After 调 AppRun.finish()；AppMainActivity main = AppRun.login("100001", "123456")。
 */
public final class AppRun {

	/** 进程内静态的登录状态（退出登录时清掉的那些）与缓存了上一个测试 Context 的单例：类名, 字段[=值]… */
	static final String[][] STATICS = {
			{"com.garratia.mytools.Agreement", "account=", "pass=", "IM_IP=", "IM_HOST=http://ofplugin.buildcloud.example/", "update=0"},
			{"reconstruction.utils.http.HttpAgreement", "IM_IP=", "IM_HOST=http://ofplugin.buildcloud.example/"},
			{"reconstruction.utils.SPAgreement", "mAgreement", "mSharedPreferences", "membershipNum"},
			{"reconstruction.utils.http.MyCookieStore", "cookieStore"},
			{"com.garratia.mytools.SetPersonInfo", "mPerferences", "con"},
			{"reconstruction.utils.database.DBOperate", "mDbHelper"},
			{"reconstruction.utils.database.DBAgreement", "mDatabaseDir"},
			{"reconstruction.utils.bitmap.BitmapUtil", "mBitmapUtil"},
			{"reconstruction.utils.user.UserUtils", "mUserUtils"},
			{"reconstruction.utils.user.HeadIconDownUtils", "downUtils"},
			{"reconstruction.utils.HeadIconCacheUtils", "headIconCacheUtils"},
			{"com.garratia.components.CommonDataManager", "_instance"},
			{"com.garratia.components.CreateMeetingManager", "_instance"},
			{"com.garratia.sun.AppMainActivity", "weizhanMainActivity"},
	};

	/**
	 * The device id given to the TelephonyManager shadow on every restart.
	 */
	public static final String IMEI = "860000000000001";

	/** 本任务打开的界面，任务结束时关掉 */
	private static final List<ActivityController<?>> OPENED = new ArrayList<>();

	/**
	 * Only static methods are used; the constructor is never called.
	 */
	private AppRun() {
	}

	/** 每个任务前：起服务器、重载 seed，再像新进程那样重启应用 */
	public static void reset() {
		StubServer.start();
		Store.reset();
		restart();
	}

	/** 像应用进程重启：清掉静态状态（保存的 SharedPreferences 与数据库留着），应用重新初始化 */
	public static void restart() {
		// Drains launches recorded before this restart so nextIntent cannot return a stale one.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// 丢掉上次进程里记下的启动
		}
		for (String[] s : STATICS) {
			try {
				Class<?> c = Class.forName(s[0]);
				for (int i = 1; i < s.length; i++) {
					// A bare name like "mDbHelper" gives one part and sets null. "update=0" gives
					// two parts and, since that field is int, sets Integer 0. Any other text after
					// '=' is set as a String, even when nothing follows the '='.
					String[] kv = s[i].split("=", 2);
					Field f = c.getDeclaredField(kv[0]);
					f.setAccessible(true);
					f.set(null, kv.length == 1 ? null : f.getType() == int.class ? (Object) Integer.valueOf(kv[1]) : kv[1]);
				}
			} catch (ReflectiveOperationException e) {
				// A missing class or field fails the restart, with the class name as the message.
				throw new IllegalStateException(s[0], e);
			}
		}
		// 手机的 IMEI（请求签名里要用）、已装的存储卡（应用的缓存目录在上面）与系统下载管理器（升级时检查它是否可用）
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		// Registers the downloads provider package so the app's check for it finds it.
		shadowOf(app.getPackageManager()).installPackage(downloads);
		// SharedPreferences 与数据库在 Robolectric 中每个测试都是新的；图片加载器带着旧的 Context，重建
		ImageLoader.getInstance().destroy();
		app.onCreate();
	}

	/** 像桌面那样启动：取清单里的 LAUNCHER 活动 */
	public static <T extends Activity> T launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * 按 Intent 建立并走完 onCreate/onStart/onResume 的活动。Intent 像跨进程那样打包再拆开：
	 * Robolectric 直接交出附加数据的引用，新页面改动的会是上一页自己的对象
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		// The round trip through a Parcel gives the new screen its own copies of the extras, such
		// as a Serializable ChatEntity.
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			intent = Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
		try {
			// Needs an explicit intent, because the class is taken from the component name.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> a = Robolectric.buildActivity(c, intent);
			// Recorded before setup, so the controller is closed by finish even if setup throws.
			OPENED.add(a);
			a.setup();
			settle(); // 像人那样等界面加载完
			return a.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 下一个被启动的 Intent（等它出现） */
	public static Intent nextIntent() {
		Intent[] i = new Intent[1];
		// Returns the oldest launch still queued; poll fails after about 20 seconds if none
		// appears.
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** 跟到下一个被启动的活动 */
	public static <T extends Activity> T next() {
		return start(nextIntent());
	}

	/** 主界面当前标签页的活动（Robolectric 的 TabHost 不启动标签页活动，这里按该标签的 Intent 建立） */
	public static <T extends Activity> T currentTab(Activity main) {
		TabHost host = ((TabActivity) main).getTabHost();
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getCurrentTabSpec());
		return start(spec.getContentAsIntent());
	}

	/** 从桌面启动，走过引导页（首次安装时）和欢迎页（没有保存的账号），返回登录页 */
	public static <T extends Activity> T toLogin() {
		Activity a = launch();
		ViewPager guide = a.findViewById(R.id.activity_guide_viewPager);
		// The guide is passed only when its pager has an adapter. Otherwise next builds the
		// welcome screen, and in both cases one more next reaches login.
		if (guide != null && guide.getAdapter() != null) {
			pastGuide(guide);
		} else {
			next();
		}
		return next();
	}

	/** 从桌面启动到登录页，输入账号密码并点登录，返回启动的 AppMainActivity */
	public static <T extends Activity> T login(String account, String password) {
		Activity a = toLogin();
		((TextView) a.findViewById(R.id.login_account_editText)).setText(account);
		((TextView) a.findViewById(R.id.login_password_editText)).setText(password);
		a.findViewById(R.id.login_btn_confirm).performClick();
		return next();
	}

	/** 翻到引导页最后一张并点它，返回欢迎页 */
	public static <T extends Activity> T pastGuide(ViewPager guide) {
		// Jumps straight to the last page without animation. The pager keeps neighbouring pages as
		// children, so the rightmost child is taken to be that page.
		int last = guide.getAdapter().getCount() - 1;
		guide.setCurrentItem(last, false);
		idle();
		// 最后一页在最右边
		View page = guide.getChildAt(0);
		for (int i = 1; i < guide.getChildCount(); i++) {
			if (guide.getChildAt(i).getLeft() > page.getLeft()) {
				page = guide.getChildAt(i);
			}
		}
		page.performClick();
		return next();
	}

	/** Robolectric 不回传结果：把已 finish 的 child 的结果交给用 startActivityForResult 启动它的 parent */
	public static void result(Activity parent, Activity child) {
		waitFor(child::isFinishing);
		ShadowActivity c = shadowOf(child);
		// The child's own intent is given as the request, which matches a launch made with
		// startActivityForResult.
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
		idle();
	}

	/** 空转主线程 Looper，让后台 HTTP 的回调执行 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 任务结束：像用户离开应用那样关掉本任务打开的界面（首页轮播的定时器等随之停下）、停掉后台循环，等后台工作都做完、
	 * 回调在主线程处理掉。否则迟到的回调会在 Robolectric 重置之后落进下一个任务
	 */
	public static void finish() {
		settle();
		// Closes screens in reverse order of opening, so the newest is closed first.
		for (int i = OPENED.size() - 1; i >= 0; i--) {
			OPENED.get(i).close();
		}
		OPENED.clear();
		Sendstatus.getIntance().setIsrun(false);
		// Threads in the endless loops are interrupted and given up to 5 seconds each to end; one
		// still running after that does not fail the test.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.stream(e.getValue()).anyMatch(AppRun::loop)) {
				e.getKey().interrupt();
				try {
					e.getKey().join(5000);
				} catch (InterruptedException x) {
					throw new IllegalStateException(x);
				}
			}
		}
		settle();
	}

	/**
	 * 应用进程里一直跑的后台循环：IM 的离线消息与在线状态、聊天窗口的已读状态。settle 不等它们；
	 * 任务结束时停掉，免得带着上一个任务的数据库进入下一个
	 */
	private static boolean loop(StackTraceElement f) {
		// A frame matches by either of the two method names or by any class whose name starts with
		// Sendstatus's name, inner classes included.
		return f.getMethodName().equals("doOfflineThread") || f.getMethodName().equals("sendPresence")
				|| f.getClassName().startsWith(Sendstatus.class.getName());
	}

	/**
	 * 等应用的后台线程（HTTP、图片加载、IM 回调等）都做完，它们交给主线程的回调也都执行完，像人等画面不再变。
	 * 连着几次看都是静的才算：刚交给线程池、还没开始跑的活，线程栈上一时看不出来
	 */
	public static void settle() {
		int[] quiet = {0};
		poll(() -> {
			// Any busy thread or pending main-thread work resets the count to 0. The check must
			// pass three polls in a row, roughly 20 ms apart.
			quiet[0] = busyThreads().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] >= 3;
		});
	}

	/** 正在做应用的事的其他线程：栈上有应用（及其 stubs）或图片加载器的帧，且不是在无限期地等活（如 ReceiptIm 的队列线程） */
	private static List<String> busyThreads() {
		List<String> busy = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Skips the test thread, threads in WAITING (TIMED_WAITING ones are still checked) and
			// the background loops.
			if (e.getKey() == Thread.currentThread() || e.getKey().getState() == Thread.State.WAITING
					|| Arrays.stream(e.getValue()).anyMatch(AppRun::loop)) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				// Caches the per-class decision, since each check scans every frame of every
				// thread.
				if (APP_CLASSES.computeIfAbsent(f.getClassName(), AppRun::isAppClass)) {
					busy.add(e.getKey().getName() + " @ " + f);
					break;
				}
			}
		}
		return busy;
	}

	private static final Map<String, Boolean> APP_CLASSES = new ConcurrentHashMap<>();

	private static boolean isAppClass(String name) {
		java.net.URL u = AppRun.class.getClassLoader().getResource(name.replace('.', '/') + ".class");
		// The image loader is matched by package. App classes are matched by being loaded from the
		// build's main output directory, so test classes, whose path differs, do not count.
		return name.startsWith("com.nostra13.") || u != null && u.toString().contains("/target/classes/");
	}

	/** 等到人看得到的结果：条件成立，且画面不再变（见 settle），再做下一步 */
	public static void waitFor(BooleanSupplier condition) {
		poll(condition);
		settle();
	}

	/** 空转并稍等，直到条件成立（条件出错当作还没成立，比如界面还没建好）；约 20 秒不成立则失败 */
	private static void poll(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		RuntimeException last = null;
		while (true) {
			idle();
			try {
				// A RuntimeException from the condition counts as not yet true. The last one
				// becomes the cause of the timeout error.
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				// The message lists the threads still busy when time ran out.
				throw new AssertionError("等待超时；后台：" + busyThreads(), last);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
