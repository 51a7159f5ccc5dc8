/*
 * Covers the two password flows. In the first, a forgotten password is reset with an SMS code
 * across FindPasswordActivity and FindPasswordSetPw, and this also logs the user in. In the
 * second, a logged-in user changes the password first with the old one and then with a code, both
 * through ChangePasswordActivity. Codes are never typed by hand: they are read from the backend
 * with codeFor after the page has asked for them. Each next page is built from the intent the
 * previous page started, so the extras carry over.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import com.jalsaria.cosmetics.BindCountActivity;
import com.jalsaria.cosmetics.ChangePasswordActivity;
import com.jalsaria.cosmetics.FindPasswordActivity;
import com.jalsaria.cosmetics.FindPasswordSetPw;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jalsaria.cosmetics.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 找回密码, 改密码 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends TestBackend {

	@Test
	public void forgottenPasswordIsResetByCodeAndLogsIn() throws Exception {
		TestBackend.start();
		final Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.find_input_name, "13800000501");
		touch(find.findViewById(R.id.getyanzheng_ripple));
		// codeFor gives null until the backend has issued a code for the number, so this wait
		// covers the send request.
		TestBackend.waitFor(() -> TestBackend.codeFor("13800000501") != null);
		type(find, R.id.find_input_yanzheng, TestBackend.codeFor("13800000501"));
		touch(find.findViewById(R.id.find_sure_ripple));
		TestBackend.waitFor(() -> find.isFinishing());
		// The find page closes and passes the phone to the set-password page in the "phone" extra;
		// that same intent is used to build the next page.
		Intent next = shadowOf(find).getNextStartedActivity();
		assertEquals("13800000501", next.getStringExtra("phone"));
		Activity set = Robolectric.buildActivity(FindPasswordSetPw.class, next).setup().get();
		type(set, R.id.find_set_pw_one, "newpass1");
		type(set, R.id.find_set_pw_two, "newpass1");
		touch(set.findViewById(R.id.find_setpw_sure));
		TestBackend.waitFor(() -> "修改成功".equals(toast()));
		// Saving the new password also logs in, so the app's user info now holds this phone.
		assertEquals("13800000501", UIApplication.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void passwordIsChangedWithTheOldOneOrByCode() throws Exception {
		TestBackend.start();
		login("13800000502");
		final Activity bind = Robolectric.buildActivity(BindCountActivity.class).setup().get();
		TestBackend.waitFor(() -> bind.findViewById(R.id.change_password_layout).getVisibility() == View.VISIBLE);
		touch(bind.findViewById(R.id.change_password_layout));
		// The change-password entry opens a popup that offers the old-password way or the code
		// way.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		touch(popup.findViewById(R.id.old_pw_way));
		Intent oldWay = shadowOf(bind).getNextStartedActivity();
		final Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, oldWay).setup().get();
		type(change, R.id.old_password, "wrong1");
		type(change, R.id.new_pw_one, "second");
		type(change, R.id.new_pw_two, "second");
		touch(change.findViewById(R.id.find_setpw_sure));
		// The wrong old password is refused, and any toast ends the wait. The page stays open, so
		// the same fields can be filled again with the correct old password.
		TestBackend.waitFor(() -> toast() != null);
		type(change, R.id.old_password, "123456");
		touch(change.findViewById(R.id.find_setpw_sure));
		TestBackend.waitFor(() -> change.isFinishing());
		assertEquals("修改成功", toast());

		// Way 2 is the code route. No send button is pressed here: once code_title ends with the
		// account's phone, the code is taken straight from the backend.
		final Activity byCode = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent().putExtra("way", 2)).setup().get();
		TestBackend.waitFor(() -> ((TextView) byCode.findViewById(R.id.code_title)).getText().toString().endsWith("13800000502"));
		type(byCode, R.id.code_yanzheng, TestBackend.codeFor("13800000502"));
		type(byCode, R.id.code_password, "third3");
		touch(byCode.findViewById(R.id.find_setpw_sure));
		TestBackend.waitFor(() -> byCode.isFinishing());
		assertEquals("修改成功", toast());
	}
}
