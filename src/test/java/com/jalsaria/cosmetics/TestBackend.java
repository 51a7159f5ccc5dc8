package com.jalsaria.cosmetics;

import android.os.Looper;

import java.util.concurrent.Callable;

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

	private static Class<?> server() throws ClassNotFoundException {
		return ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
	}
}
