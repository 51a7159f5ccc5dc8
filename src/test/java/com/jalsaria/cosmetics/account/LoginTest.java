/*
 * Exercises phone login on LoginAndRegisterActivity. A good login must load the user, store an sso
 * and close the page. A malformed number, a wrong password and an unreachable server each leave
 * the user logged out and show their own toast. The backend is started before every test, and the
 * type helper is shared with the other account tests through a static import.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.widget.EditText;

import com.jalsaria.cosmetics.LoginAndRegisterActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 账号区域: 手机登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestBackend {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/**
	 * Writes the whole value into the EditText at once, and throws ClassCastException if the id
	 * names some other kind of view.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void phoneLoginFetchesTheUserAndCloses() throws Exception {
		final Activity activity = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		type(activity, R.id.login_input_name, "13800000003");
		type(activity, R.id.login_input_password, "123456");
		touch(activity.findViewById(R.id.login_rippleview));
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
		touch(activity.findViewById(R.id.login_rippleview));
		// Ten digits fails the page's own format check, so the toast is already there with no
		// server round trip.
		assertEquals("请输入正确的手机号", toast());
		type(activity, R.id.login_input_name, "13800000003");
		type(activity, R.id.login_input_password, "654321");
		touch(activity.findViewById(R.id.login_rippleview));
		// 服务器拒绝 (400), 提示它的理由, 仍未登录
		TestBackend.waitFor(() -> !"请输入正确的手机号".equals(toast()));
		assertEquals("手机号或密码错误", toast());
		assertTrue(!activity.isFinishing() && UIApplication.getInstance().getUserInfo() == null);
		// 服务器连不上: 页面自己的 "网络不给力", 而不是异常的文字
		TestBackend.stop();
		touch(activity.findViewById(R.id.login_rippleview));
		TestBackend.waitFor(() -> !"手机号或密码错误".equals(toast()));
		assertEquals("您的网络不给力", toast());
	}
}
