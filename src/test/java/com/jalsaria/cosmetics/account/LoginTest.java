package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaria.cosmetics.LoginAndRegisterActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.Md5Util;
import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 手机登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestBackend {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** 点一个 RippleView, 让波纹放完 (监听在波纹结束时才调用) */
	static void ripple(Activity activity, int id) {
		TestBackend.touch(activity.findViewById(id));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** 经服务器登录 (密码 123456), sso 存入 prefs, 资料存入 UIApplication */
	static void login(String mobile) throws Exception {
		useSso(post("/api/user/login/", "mobile=" + mobile + "&password=" + Md5Util.getStringMd5("123456")));
	}

	/** POST 表单到服务器, 回复里的 sso */
	static String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("sso");
	}

	static void useSso(String sso) throws Exception {
		UIApplication.helper.putString("sso", sso);
		String info = new Scanner(new URL("http://127.0.0.1:18080/api/my/getinfo/sso/" + sso).openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		UIApplication.getInstance().setUserInfo(new Gson().fromJson(info, UserInfo.class));
	}

	/** 最近一个 Toaster 提示的字 (它用自己的视图) */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void phoneLoginFetchesTheUserAndCloses() throws Exception {
		final Activity activity = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		type(activity, R.id.login_input_name, "13800000003");
		type(activity, R.id.login_input_password, "123456");
		ripple(activity, R.id.login_rippleview);
		TestBackend.waitFor(() -> activity.isFinishing());
		assertEquals("小美", UIApplication.getInstance().getUserInfo().getNickname());
		assertTrue(UIApplication.helper.getString("sso").length() > 0);
		assertEquals("登录成功", toast());
	}

	@Test
	public void malformedPhoneAndWrongPasswordAreRefused() throws Exception {
		final Activity activity = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		type(activity, R.id.login_input_name, "1380000000");
		type(activity, R.id.login_input_password, "123456");
		ripple(activity, R.id.login_rippleview);
		assertEquals("请输入正确的手机号", toast());
		type(activity, R.id.login_input_name, "13800000003");
		type(activity, R.id.login_input_password, "654321");
		ripple(activity, R.id.login_rippleview);
		// 服务器拒绝 (400), 提示它的理由, 仍未登录
		TestBackend.waitFor(() -> !"请输入正确的手机号".equals(toast()));
		assertEquals("手机号或密码错误", toast());
		assertTrue(!activity.isFinishing() && UIApplication.getInstance().getUserInfo() == null);
		// 服务器连不上: 页面自己的 "网络不给力", 而不是异常的文字
		TestBackend.stop();
		ripple(activity, R.id.login_rippleview);
		TestBackend.waitFor(() -> !"手机号或密码错误".equals(toast()));
		assertEquals("您的网络不给力", toast());
	}
}
