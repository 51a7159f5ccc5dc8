/*
 * Opens the subscription list, the big-spenders ranking with its sent-packet record, and the
 * WeChat entry screen against the test backend, and checks what they show. List checks use the
 * count, rowText and header helpers. Each check waits with waitFor until the asynchronous loads
 * fill the views. Expected money figures are read from the server's summary endpoint instead of
 * being fixed. One test adds a backend row with addRow, then posts a MainCosmeticsEvent so the
 * open page reloads.
 */
package com.jalsaria.cosmetics.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetics.LocalTyrantsListActivity;
import com.jalsaria.cosmetics.MyOrderUserActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.SendRedRecordActivity;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的订阅、土豪榜与我送出的红包、微信的入口界面 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsRankTest extends TestBackend {

	@Test
	public void mySubscriptionsListsTeachers() throws Exception {
		login("13800000003");
		MyOrderUserActivity activity = Robolectric.buildActivity(MyOrderUserActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.myorder_list);
		// At least two rows must load, and the teacher is expected in the last one.
		TestBackend.waitFor(() -> count(list) >= 2);
		assertEquals("林老师", rowText(list, count(list) - 1, R.id.user_name));
	}

	@Test
	public void noSubscriptionsShowsTheWayToTheRankingThenReloadsAfterASubscribe() throws Exception {
		// This user starts with no subscriptions, so the blank view shows in place of rows.
		login("13800000001");
		MyOrderUserActivity activity = Robolectric.buildActivity(MyOrderUserActivity.class).setup().get();
		final View blank = activity.findViewById(R.id.blank_view_main);
		TestBackend.waitFor(() -> blank.getVisibility() == View.VISIBLE);
		assertEquals("你还没有订阅的微明星", ((TextView) activity.findViewById(R.id.blank_text)).getText().toString());
		// Tapping the blank view starts VstarRankActivity.
		touch(blank);
		assertEquals(VstarRankActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// 别处订阅了周老师 (后端替身里加一行订阅), 随后发出 MainCosmeticsEvent(7)
		addRow("subscriptions", "{\"uid\":\"1\",\"teacher_uid\":\"2\",\"add_time\":\"" + System.currentTimeMillis() / 1000 + "\"}");
		// The page is expected to answer event code 7 by reloading; the wait below then sees
		// exactly the one added row.
		EventBus.getDefault().post(new MainCosmeticsEvent(7, "main_order_sucess"));
		final ListView list = (ListView) activity.findViewById(R.id.myorder_list);
		TestBackend.waitFor(() -> count(list) == 1);
		assertEquals("周老师", rowText(list, 0, R.id.user_name));
	}

	@Test
	public void aClosedSubscriptionsPageTakesNoMoreEvents() throws Exception {
		// No login is needed; only the EventBus registration after pause, stop and destroy is
		// checked.
		ActivityController<MyOrderUserActivity> page = Robolectric.buildActivity(MyOrderUserActivity.class).setup();
		page.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(page.get()));
	}

	@Test
	public void bigSpendersRankingShowsMyTotalAndLeadsToMySentPackets() throws Exception {
		// The sso returned by login is reused for the summary request below.
		String sso = login("13800000003");
		LocalTyrantsListActivity activity = Robolectric.buildActivity(LocalTyrantsListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.vstar_list);
		final TextView rank = header(list, R.id.add_person_num);
		// Both the rows and the header rank text must be filled before comparing.
		TestBackend.waitFor(() -> count(list) >= 2 && rank.getText().length() > 0);
		// Summary fields supply the expected strings, so the checks follow whatever amounts the
		// server holds.
		JSONObject summary = new JSONObject(http("/api/wallet/getsummaryinfo/sso/" + sso, null));
		assertEquals("小美", rowText(list, 0, R.id.user_name));
		assertEquals("送出红包" + summary.getString("total_money") + "元", rowText(list, 0, R.id.user_money));
		assertEquals(summary.getString("total_money") + "元", header(list, R.id.order_person_num).getText().toString());
		// The logged-in user ranks first and is also row 0.
		assertEquals("1", rank.getText().toString());
		// The cancle_person_num header view starts the sent-record screen. Its intent is built
		// into a real SendRedRecordActivity to check the record list.
		TestBackend.touch(header(list, R.id.cancle_person_num));
		Intent record = shadowOf(activity).getNextStartedActivity();
		SendRedRecordActivity records = Robolectric.buildActivity(SendRedRecordActivity.class, record).setup().get();
		final ListView sent = (ListView) records.findViewById(R.id.vstar_list);
		TestBackend.waitFor(() -> count(sent) >= 2);
		assertEquals(summary.getString("total_money"), header(sent, R.id.red_money).getText().toString());
		// Assembled from send_user_num and send_num, for example 2 users and 3 sends give
		// 赠送给2人/3次.
		assertEquals("赠送给" + summary.getString("send_user_num") + "人/" + summary.getString("send_num") + "次",
				header(sent, R.id.send_number).getText().toString());
	}

	@Test
	public void wechatEntryOpensTheAppOrShowsTheMessage() throws Exception {
		// COMMAND_GET_MESSAGE makes the entry start the app's launcher activity.
		Intent get = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WechatHandlerActivity.EXTRA_COMMAND, WechatHandlerActivity.COMMAND_GET_MESSAGE);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
		Intent launch = shadowOf(entry).getNextStartedActivity();
		assertNotNull(launch);
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// COMMAND_SHOW_MESSAGE shows its EXTRA_EXT_INFO text as a toast.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WechatHandlerActivity.EXTRA_COMMAND, WechatHandlerActivity.COMMAND_SHOW_MESSAGE)
				.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "来自微信的消息");
		Robolectric.buildActivity(WXEntryActivity.class, show).setup();
		assertEquals("来自微信的消息", toast());
	}
}
