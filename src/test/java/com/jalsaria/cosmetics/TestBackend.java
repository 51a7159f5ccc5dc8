package com.jalsaria.cosmetics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.Md5Util;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用: 启动后端替身 (每个 JVM 一次), 直接请求它和读写它的表, 登录, 等待主线程上的回调, 点视图, 读提示和列表.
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
		return (String) store().getClass().getMethod("codeFor", String.class).invoke(store(), mobile);
	}

	/** 后端替身的 Store (系统类加载器里的对象, 经反射用) */
	public static Object store() throws Exception {
		// start doubles as the accessor: its return value is read as the running server, from
		// which the public store field is taken.
		Object server = server().getMethod("start", int.class).invoke(null, 18080);
		return server.getClass().getField("store").get(server);
	}

	/** 替身里表 name 此刻的 JSON 文本 */
	public static String table(String name) throws Exception {
		Object store = store();
		// Locked on the store while reading, as addRow does while editing, so a test's read and
		// write don't interleave.
		synchronized (store) {
			return String.valueOf(store.getClass().getMethod("table", String.class).invoke(store, name));
		}
	}

	/** 替身里表 name 的行数 */
	public static int tableSize(String name) throws Exception {
		Object store = store();
		synchronized (store) {
			Object rows = store.getClass().getMethod("table", String.class).invoke(store, name);
			return (Integer) rows.getClass().getMethod("size").invoke(rows);
		}
	}

	/** 在替身的表 table 末尾加一行 (代替 app 以外的操作) */
	public static void addRow(String table, String json) throws Exception {
		Object store = store();
		// Gson is loaded through the store's own class loader, because inside the Robolectric
		// sandbox this class's Gson is a different class, and the table's add would not accept its
		// JsonElement.
		ClassLoader gson = store.getClass().getClassLoader();
		Object row = gson.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, json);
		synchronized (store) {
			Object rows = store.getClass().getMethod("table", String.class).invoke(store, table);
			rows.getClass().getMethod("add", gson.loadClass("com.google.gson.JsonElement")).invoke(rows, row);
		}
	}

	/** 最近一次 http() 回复的状态码 */
	public static int status;

	/** 直接请求替身: form 为 null 时 GET, 否则 POST 表单; 返回正文 (非 2xx 时是拒绝的理由), 状态码记在 status */
	public static String http(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		status = connection.getResponseCode();
		// At 300 or above the body is on the error stream, which can be null; the loop then
		// returns an empty string.
		InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) != -1;) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	/** 以 mobile / "123456" 登录替身, 见 useSso; 返回 sso */
	public static String login(String mobile) throws Exception {
		start();
		// The password goes as Md5Util's hash of it, the same form AccountApiTest uses for seeded
		// accounts.
		String reply = http("/api/user/login/", "mobile=" + mobile + "&password=" + Md5Util.getStringMd5("123456"));
		return useSso(new JSONObject(reply).getString("sso"));
	}

	/** 像 app 登录后那样: sso 存入 prefs, /api/my/getinfo/ 的资料 (带 sso) 存入 UIApplication; 返回 sso */
	public static String useSso(String sso) throws Exception {
		UIApplication.helper.putString("sso", sso);
		UserInfo user = new Gson().fromJson(http("/api/my/getinfo/sso/" + sso, null), UserInfo.class);
		// Set by hand so the stored user carries the token used.
		user.setSso(sso);
		UIApplication.getInstance().setUserInfo(user);
		return sso;
	}

	/** 像推送 SDK 那样把一条透传消息广播给 app */
	public static void push(String payload) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside this app.
		app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
				.putExtra("payload", payload.getBytes("UTF-8")));
		// Idling the looper runs the receiver before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 用新手机号注册 (验证码从替身取) 并登录, 返回 uid */
	public static String newUser() throws Exception {
		start();
		// Microseconds modulo 10^8 give eight digits: 1234567890123 µs yields 13967890123.
		String mobile = String.format("139%08d", System.nanoTime() / 1000 % 100000000L);
		// These two send their parameters in the path of a GET, unlike the form posts in
		// AccountApiTest.
		http("/api/user/findregistercode/mobile/" + mobile, null);
		http("/api/user/registerverifycode/mobile/" + mobile + "/code/" + codeFor(mobile), null);
		http("/api/user/register/", "mobile=" + mobile + "&password=" + Md5Util.getStringMd5("123456"));
		login(mobile);
		return UIApplication.getInstance().getUserInfo().getUid();
	}

	/** 最近一个提示的字: Toaster 用自己的视图, 其余为 Toast.makeText; 没有则 null */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Toaster's toasts carry their own view with toast_textview; plain Toast.makeText ones are
		// read through ShadowToast.
		View view = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_textview);
		return view == null ? ShadowToast.getTextOfLatestToast() : text(view);
	}

	/** TextView 显示的字 */
	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** parent 里 id 那个 TextView 的字 */
	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** 列表第 position 个数据行 (不算头部) 屏幕上的视图, 不在屏幕上时先滚过去 */
	public static View row(ListView list, int position) {
		// The ListView's positions count header rows first, so data row 0 with two headers is
		// position 2.
		int at = position + list.getHeaderViewsCount();
		if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
			list.setSelection(at);
		}
		// 50 ms of clock lets the list lay out after setSelection before the child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// getChildAt counts only on-screen children, starting from the first visible position.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** 适配器为第 position 个数据行做的视图里 id 的字 (不必在屏幕上) */
	public static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list), id);
	}

	/** 列表里数据行的个数 (不含头尾); 还没有适配器时 0 */
	public static int count(ListView list) {
		// With headers or footers, the ListView's adapter wraps the real one and counts them too,
		// so they are subtracted: 10 items, 1 header and 1 footer give 12 - 2 = 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 代码加在列表上的头 (LoadMoreListView 自己的下拉头之后那个) 里 id 的 TextView */
	public static TextView header(ListView list, int id) {
		return (TextView) list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).findViewById(id);
	}

	/** 反复让主线程 looper 跑完已到的消息, 直到 condition 成立; 10 秒不成立则测试失败 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Only messages already due run; the clock isn't advanced, so delayed posts don't fire
			// here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met within 10 s");
			}
			// The short sleep gives background threads, such as network replies, time to post
			// back.
			Thread.sleep(10);
		}
	}

	/**
	 * 像手指一样点在 view 的屏幕中心 (先让已到的消息跑完, 如刚弹出的对话框的布局; 需要时先滚进屏幕): 按下和抬起交给它窗口的根视图, 由那一点上真正接住的视图处理;
	 * 再让波纹动画走完. view 不在屏幕上或量得 0 宽高则测试失败
	 */
	public static void touch(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		// 像人一样先把它滚进屏幕
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Sent to the root so normal dispatch chooses the target, including intercepts such as
		// RippleView's.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 600 ms covers Ripple's 250 ms animation, so an OnRippleCompleteListener has already run
		// when touch returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** 等到 app 发出的请求都已回来并交到主线程 (Volley 交付时才把请求移出 mCurrentRequests) */
	public static void waitForRequests() throws Exception {
		// mCurrentRequests is private, so it is read through reflection on each check.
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
		// Nulling the static default makes the next EventBus.getDefault() build a new bus with no
		// old subscribers.
		bus.set(null, null);
	}

	/** 继承它的测试每个结束时都等请求交付完, 免得迟到的回复落进下一个测试的主线程 */
	@After
	public void finishRequests() throws Exception {
		waitForRequests();
	}

	private static Class<?> server() throws ClassNotFoundException {
		// The system class loader, not this class's, so a Robolectric test and a plain JUnit test
		// find the same BackendServer class and so the same running server.
		return ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
	}
}
