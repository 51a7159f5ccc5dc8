/*
 * Checks daily sign-in and spending diamonds on a level. The account starts at 95 diamonds;
 * signing in adds 10 to make 105, marks today's cell, and turns the button to signed. Upgrading to
 * LV2 then leaves 5, so the upgrade cost 100, and the cost label moves on to 200.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsaria.cosmetics.DailyDaySignActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** 账号区域: 每日签到, 用钻石升级 */
@RunWith(RobolectricTestRunner.class)
public class SignTest extends TestBackend {

	@Test
	public void signInAddsDiamondsOnceAndTheyBuyALevel() throws Exception {
		TestBackend.start();
		login("13800000504");
		final Activity activity = Robolectric.buildActivity(DailyDaySignActivity.class).setup().get();
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.sign_btn)).equals("签到+10"));
		assertEquals("95", text(activity.findViewById(R.id.sign_masonry_number)));
		touch(activity.findViewById(R.id.sign_btn));
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.sign_btn)).equals("已签到"));
		assertEquals("105", text(activity.findViewById(R.id.sign_masonry_number)));
		// 七格标作一到日: 今天的 +10 在今天的星期下
		GridView week = (GridView) activity.findViewById(R.id.sign_date);
		// The week grid starts on Monday: getDayOfWeek().getValue() runs from 1 for Monday to 7
		// for Sunday, so a Wednesday gives position 2. getView builds that cell directly instead
		// of relying on laid-out children.
		View today = week.getAdapter().getView(LocalDate.now().getDayOfWeek().getValue() - 1, null, week);
		assertEquals("+10", text(today, R.id.sign_cricle));
		touch(activity.findViewById(R.id.update_level_btn));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要升级到LV2会员吗？", ((TextView) confirm.findViewById(R.id.dialog_tips)).getText().toString());
		touch(confirm.findViewById(R.id.sure_ripple));
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.update_level_up_use)).equals("消耗200钻石"));
		assertEquals("5", text(activity.findViewById(R.id.sign_masonry_number)));
	}
}
