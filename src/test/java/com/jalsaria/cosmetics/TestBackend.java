package com.jalsaria.cosmetics;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.jalsaria.cosmetics.net.RequestManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用: 启动后端替身 (每个 JVM 一次), 等待主线程上的回调.
 */
public class TestBackend {

	/** 在 18080 端口启动后端替身 (即 server_url). 经系统类加载器启动, 普通测试和 Robolectric 沙箱用的是同一个 */
	public static void start() throws Exception {
		server().getMethod("start", int.class).invoke(null, 18080);
	}

	/** 停掉后端替身, 之后的请求连不上; 下次 start() 起一个新的, 数据回到种子 */
	public static void stop() throws Exception {
		server().getMethod("stop").invoke(null);
	}

	/** 最近一次发给 mobile 的验证码 (替身不发短信) */
	public static String codeFor(String mobile) throws Exception {
		Object server = server().getMethod("start", int.class).invoke(null, 18080);
		Object store = server.getClass().getField("store").get(server);
		return (String) store.getClass().getMethod("codeFor", String.class).invoke(store, mobile);
	}

	/** 反复让主线程 looper 跑完已到的消息, 直到 condition 成立; 10 秒不成立则测试失败 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met within 10 s");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * 像手指一样点在 view 的屏幕中心 (需要时先滚进屏幕): 按下和抬起交给它窗口的根视图, 由那一点上真正接住的视图处理;
	 * 再让波纹动画走完. view 不在屏幕上或量得 0 宽高则测试失败
	 */
	public static void touch(View view) {
		assertTrue("not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		// 像人一样先把它滚进屏幕
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** 等到 app 发出的请求都已回来并交到主线程 (Volley 交付时才把请求移出 mCurrentRequests) */
	public static void waitForRequests() throws Exception {
		final Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		waitFor(() -> ((Set<?>) current.get(RequestManager.getRequestQueue())).isEmpty());
	}

	/**
	 * 继承它的测试每个都用新的 EventBus: 旧测试的页面不再收事件, 旧测试结束时清掉的主线程消息
	 * 也不会让 EventBus 的主线程投递一直停着
	 */
	@Before
	public void freshEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** 继承它的测试每个结束时都等请求交付完, 免得迟到的回复落进下一个测试的主线程 */
	@After
	public void finishRequests() throws Exception {
		waitForRequests();
	}

	private static Class<?> server() throws ClassNotFoundException {
		return ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
	}
}
