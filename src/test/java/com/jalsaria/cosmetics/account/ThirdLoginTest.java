/*
 * Covers LoginActivity, the "please log in first" chooser. A QQ sign-in with an injected test user
 * must create an account, log in, close the page and send the login-success broadcast. A sign-in
 * with no test user must leave things logged out, and the phone option must open
 * LoginAndRegisterActivity and close the chooser.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.content.Intent;

import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.LoginAndRegisterActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 第三方登录, "请先登录" 选择页 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest extends TestBackend {

	@After
	public void tearDown() {
		// Clears the injected QQ user so that later tests see no sign-in answer.
		ShareSDK.setTestUser(QQ.NAME, null, null, null);
	}

	@Test
	public void qqLoginMakesAnAccountAndLogsIn() throws Exception {
		TestBackend.start();
		ShareSDK.setTestUser(QQ.NAME, "qq-user-501", "QQ小王", "http://qq.example/icon.png");
		final Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		touch(activity.findViewById(R.id.qq_ripple));
		TestBackend.waitFor(() -> activity.isFinishing());
		assertEquals("QQ小王", UIApplication.getInstance().getUserInfo().getNickname());
		boolean broadcast = false;
		// The flag is ORed across all recorded broadcasts, so it stays true once any broadcast has
		// carried the login-success action.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "com.jalsaria.cosmetic.login.sucess".equals(intent.getAction());
		}
		assertTrue(broadcast);
	}

	@Test
	public void chooserOpensPhoneLoginAndCancelledSignInStaysLoggedOut() throws Exception {
		// The backend is never started here, and no Weibo test user is set, so the tap must leave
		// the app logged out with the chooser still open.
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		touch(activity.findViewById(R.id.weibo_ripple));
		assertTrue(UIApplication.getInstance().getUserInfo() == null && !activity.isFinishing());
		touch(activity.findViewById(R.id.tel_textview));
		assertEquals(LoginAndRegisterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
