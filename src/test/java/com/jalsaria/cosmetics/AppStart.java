/*
 * Launches the app the way the launcher would, walks through the screens it opens in order, and
 * prints and saves a PNG of each. follow builds each activity and lets the main clock run 5
 * seconds, then takes the next started intent. When a screen other than MainActivity started none,
 * it presses back. StartTest reuses follow without screenshots.
 */
package com.jalsaria.cosmetics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动: 先起后端替身, 再在 Robolectric 里打开清单的启动页, 让时钟走, 跟着每个被打开的页面,
 * 打印页面名并把截图存到 target/screens/. README 的启动命令运行它 (平时的 mvn test 不运行).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestBackend.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// 第一次打开 (有引导页), 再打开一次 (直接到主页)
		follow(launcher, new File("target/screens/run1"));
		// Both runs share one application, so whatever the first run leaves behind applies to the
		// second.
		follow(launcher, new File("target/screens/run2"));
	}

	/** 打开 intent 的页面, 每页让时钟走 5 秒; 页面停着不动时按返回键; 返回打开过的页面名 */
	static List<String> follow(Intent intent, File screens) throws Exception {
		List<String> shown = new ArrayList<String>();
		// At most six screens, so a loop of pages cannot keep the test running forever.
		for (int i = 0; intent != null && i < 6; i++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			String name = activity.getClass().getSimpleName();
			shown.add(name);
			System.out.println("[start] screen " + (i + 1) + ": " + name);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			if (screens != null) {
				screenshot(activity, new File(screens, (i + 1) + "-" + name + ".png"));
			}
			intent = shadowOf(activity).getNextStartedActivity();
			// A screen that opened nothing on its own may open the next page on back; MainActivity
			// is where the walk ends.
			if (intent == null && !name.equals("MainActivity")) {
				activity.onBackPressed();
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		return shown;
	}

	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects zero sizes, so a view not yet laid out still gets a 1 by 1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
