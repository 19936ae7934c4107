package jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README 的启动命令（mvn -o -q test -Dtest=Start）：起 stubs/server，像 Android 那样从桌面图标启动应用，
 * 打印第一屏的活动与可见文字，再用种子账号登录并打印登录后的主界面与首页标签。
 * （截图要 @GraphicsMode(NATIVE)，其原生库没有 linux-arm64 版，故不截图。）
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppRun.reset();
		show(AppRun.launch());
		AppRun.reset();
		Activity main = AppRun.login("100001", "123456");
		show(main);
		Activity home = AppRun.currentTab(main);
		show(home);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getName());
		texts(a.getWindow().getDecorView());
	}

	private static void texts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
			if (s.length() > 0) {
				System.out.println("  " + s);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
