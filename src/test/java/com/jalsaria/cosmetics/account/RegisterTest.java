/*
 * Covers registration on RegisterActivity. A good code and password register the number, close the
 * page and copy the phone into the login page that opened it. A wrong code leaves the page open
 * with an expiry message. An empty password is refused before anything is sent. Codes are read
 * from the backend with codeFor, never guessed.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.jalsaria.cosmetics.LoginAndRegisterActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.RegisterActivity;
import com.jalsaria.cosmetics.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.jalsaria.cosmetics.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 注册 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestBackend {

	@Test
	public void registerWithTheSentCodeFillsThePhoneOnLogin() throws Exception {
		TestBackend.start();
		Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		touch(login.findViewById(R.id.head_right));
		// The header's right button only starts RegisterActivity, so the test builds that page
		// itself while the login page stays alive to receive the new number.
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.find_input_name, "13900000511");
		touch(activity.findViewById(R.id.getyanzheng_ripple));
		TestBackend.waitFor(() -> "验证码已发送，请查收".equals(toast()));
		// Once the code is sent, the code button counts down, and its label ends with the resend
		// suffix.
		assertTrue(((Button) activity.findViewById(R.id.find_getyanzheng)).getText().toString().endsWith("s后重发"));
		type(activity, R.id.find_input_yanzheng, TestBackend.codeFor("13900000511"));
		type(activity, R.id.find_input_pwd, "abcdef");
		touch(activity.findViewById(R.id.find_sure_ripple));
		TestBackend.waitFor(() -> activity.isFinishing());
		assertEquals("注册成功", toast());
		// Registering copies the new number into the phone field of the login page, which is still
		// open.
		assertEquals("13900000511", ((EditText) login.findViewById(R.id.login_input_name)).getText().toString());
	}

	@Test
	public void aWrongCodeDoesNotRegister() throws Exception {
		TestBackend.start();
		final Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.find_input_name, "13900000512");
		touch(activity.findViewById(R.id.getyanzheng_ripple));
		TestBackend.waitFor(() -> "验证码已发送，请查收".equals(toast()));
		String code = TestBackend.codeFor("13900000512");
		// Always enters a code that differs from the real one: "111111" when the issued code is
		// "000000", and "000000" otherwise.
		type(activity, R.id.find_input_yanzheng, code.equals("000000") ? "111111" : "000000");
		type(activity, R.id.find_input_pwd, "abcdef");
		touch(activity.findViewById(R.id.find_sure_ripple));
		TestBackend.waitFor(() -> !"验证码已发送，请查收".equals(toast()));
		assertTrue(!activity.isFinishing() && "验证码错误或已过期".equals(toast()));
	}

	@Test
	public void anEmptyPasswordDoesNotRegister() throws Exception {
		TestBackend.start();
		final Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(activity, R.id.find_input_name, "13900000513");
		// No code is requested and no password typed; the empty password is refused before any
		// server call, so the toast is checked at once.
		type(activity, R.id.find_input_yanzheng, "123456");
		touch(activity.findViewById(R.id.find_sure_ripple));
		assertTrue(!activity.isFinishing() && "请输入密码".equals(toast()));
	}
}
