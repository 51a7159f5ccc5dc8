/*
 * Drives the account-binding page against the test backend. One test binds QQ on a phone account
 * and then unbinds it. The other starts from an account that has only a WeChat identity and
 * follows the set-password entry into the phone-binding page. Each test starts the backend and
 * logs in, either with login or by handing a quick-login sso to useSso, before it builds
 * BindCountActivity, so the page loads the right binding state when it is set up.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalsaria.cosmetics.BindCountActivity;
import com.jalsaria.cosmetics.BindPhoneActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static com.jalsaria.cosmetics.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 绑定第三方账号和手机 */
@RunWith(RobolectricTestRunner.class)
public class BindTest extends TestBackend {

	/**
	 * Clears the QQ test user after every test, so a user injected here cannot answer a later
	 * test's QQ sign-in.
	 */
	@After
	public void tearDown() {
		ShareSDK.setTestUser(QQ.NAME, null, null, null);
	}

	@Test
	public void qqIsBoundThenUnboundAfterConfirm() throws Exception {
		TestBackend.start();
		login("13800000503");
		final Activity activity = Robolectric.buildActivity(BindCountActivity.class).setup().get();
		// The phone number appearing shows that the account data has arrived; only then does the
		// QQ row's unbound label mean anything.
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.phone_number)).equals("13800000503"));
		assertEquals("未绑定", text(activity.findViewById(R.id.qq_bind)));
		// The QQ user has to be set before the tap, because the tap starts the QQ authorisation
		// that reads it.
		ShareSDK.setTestUser(QQ.NAME, "qq-user-503", "QQ小李", "http://qq.example/503.png");
		touch(activity.findViewById(R.id.qq_bind));
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.qq_bind)).equals("已绑定"));
		assertEquals("绑定成功", toast());
		// Tapping a bound row does not unbind it; it opens a confirmation dialog, and only the
		// dialog's confirm button sends the unbind.
		touch(activity.findViewById(R.id.qq_bind));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定解除QQ绑定?", ((TextView) confirm.findViewById(R.id.dialog_tips)).getText().toString());
		touch(confirm.findViewById(R.id.sure_ripple));
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.qq_bind)).equals("未绑定"));
		assertEquals("解绑成功", toast());
	}

	@Test
	public void aSocialOnlyAccountBindsAPhoneWithAPassword() throws Exception {
		TestBackend.start();
		// Creates an account with only a WeChat identity and no phone or password, and makes its
		// sso the app's session.
		useSso(new JSONObject(http("/api/appopenuser/quicklogin/",
				"type=weixin&userinfo=" + URLEncoder.encode("{\"unionid\":\"wx-user-513\",\"nickname\":\"微信小赵\"}", "UTF-8"))).getString("sso"));
		final Activity bind = Robolectric.buildActivity(BindCountActivity.class).setup().get();
		// The set-password entry shows only for such an account, and the WeChat row must also read
		// bound before the tap.
		TestBackend.waitFor(() -> bind.findViewById(R.id.set_password_layout).getVisibility() == View.VISIBLE
				&& text(bind.findViewById(R.id.weixin_bind)).equals("已绑定"));
		touch(bind.findViewById(R.id.set_password_layout));
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
		// Ten digits is one short of a mobile number, so the page refuses it itself and the toast
		// can be checked without waiting.
		type(activity, R.id.find_input_name, "1390000051");
		touch(activity.findViewById(R.id.find_getyanzheng));
		assertEquals("请输入正确的手机号", toast());
		type(activity, R.id.find_input_name, "13900000513");
		touch(activity.findViewById(R.id.find_getyanzheng));
		TestBackend.waitFor(() -> TestBackend.codeFor("13900000513") != null);
		type(activity, R.id.find_input_yanzheng, TestBackend.codeFor("13900000513"));
		type(activity, R.id.find_input_password, "phone513");
		touch(activity.findViewById(R.id.find_sure));
		TestBackend.waitFor(() -> activity.isFinishing());
		assertEquals("绑定成功", toast());
		// The binding page stays alive underneath and must refresh its phone row once the phone
		// page closes.
		TestBackend.waitFor(() -> text(bind.findViewById(R.id.phone_number)).equals("已绑定"));
	}
}
