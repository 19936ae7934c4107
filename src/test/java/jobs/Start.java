/*
 * Launches the app from its home-screen entry under Robolectric with native graphics, prints the
 * first screen's activity class and every visible text, then logs in with a seeded account and
 * prints the main screen and its current tab. The first screen and the home tab are rendered to
 * PNG files under target. show prints and returns the window's decor view, and save draws that
 * view into a bitmap. AppRun.reset runs before each of the two phases.
 */
package jobs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README 的启动命令（mvn -o -q test -Dtest=Start）：起 stubs/server，像 Android 那样从桌面图标启动应用，
 * 打印第一屏的活动与可见文字，再用种子账号登录并打印登录后的主界面与首页标签；
 * 第一屏与首页标签用原生图形（@GraphicsMode(NATIVE)）截图存为 target/start-first.png、target/start-home.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		AppRun.reset();
		save(show(AppRun.launch()), "target/start-first.png");
		AppRun.reset();
		Activity main = AppRun.login("100001", "123456");
		show(main);
		Activity home = AppRun.currentTab(main);
		save(show(home), "target/start-home.png");
	}

	private static View show(Activity a) {
		System.out.println("== " + a.getClass().getName());
		texts(a.getWindow().getDecorView());
		return a.getWindow().getDecorView();
	}

	private static void save(View v, String file) throws Exception {
		// The bitmap takes the decor view's laid-out width and height, so the view must already be
		// measured and laid out when this runs.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped as a whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Text is preferred over hint. An empty field with hint "Account" prints "[Account]".
			// With neither text nor hint, s is empty and the line is not printed.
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
