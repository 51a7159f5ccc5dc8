/*
 * Drives the red-packet dialog against the test backend through three routes: the free first
 * packet, Alipay and WeChat. Each test logs in by mobile, opens RedSendDialogActivity with course
 * and receiver extras, and waits for the first-time answer. It then fills an amount and taps a pay
 * button. pay() waits for either a started activity or a toast. sent() reads the sender's packet
 * log from the server to see whether the order was confirmed. Pay outcomes are switched by the
 * static setTestPaid calls, which are always reset in finally so later tests start unpaid.
 */
package com.jalsaria.cosmetics.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.RedSendDialogActivity;
import com.jalsaria.cosmetics.RedSendSuccessActivity;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.entity.event.ActionEvent;
import com.jalsaria.cosmetics.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 在课程上给林老师 (uid 1) 发红包: 首次免费 (小美), 支付宝和微信付款 (周老师, 首次已用过) */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends TestBackend {

	/**
	 * Records the last ActionEvent posted on the default EventBus, which delivers it to the public
	 * onEvent method once registered.
	 */
	public static class Catcher {
		public ActionEvent event;

		public void onEvent(ActionEvent event) {
			this.event = event;
		}
	}

	/** 登录 mobile, 打开课程 1 上给林老师的红包框, 等首次信息回来 */
	private static RedSendDialogActivity dialog(String mobile) throws Exception {
		// Logs in first so the activity is built with that user logged in.
		login(mobile);
		// The extras name course type 1, id 1 and receiving teacher uid 1. The name given here
		// reappears in the success intent, as the WeChat test checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedSendDialogActivity.class)
				.putExtra("intent_pay_type", "1").putExtra("intent_pay_id", "1").putExtra("intent_wmx_uid", "1")
				.putExtra("intent_wmx_name", "林老师").putExtra("intent_wmx_header_image", "");
		final RedSendDialogActivity activity = Robolectric.buildActivity(RedSendDialogActivity.class, intent).setup().get();
		// data_layout turning visible is the sign that the first-time answer has been applied to
		// the views.
		TestBackend.waitFor(() -> activity.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** 填金额点 buttonId, 等到有界面打开或 toast 出现; 返回打开的 Intent (没有则 null) */
	private static Intent pay(RedSendDialogActivity activity, String money, int buttonId) throws Exception {
		((EditText) activity.findViewById(R.id.money_input)).setText(money);
		// Toasts are reset so that toast() below only sees one shown after this tap.
		ShadowToast.reset();
		touch(activity.findViewById(buttonId));
		final Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent. getNextStartedActivity pops the
		// queue, so later calls only see activities started after this one. The wait ends on
		// whichever comes first, so an unpaid route returns null with a toast set.
		TestBackend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				|| toast() != null);
		return started[0];
	}

	private static String sent(String mobile) throws Exception {
		// Logs in again to get the sso and fetches page 1, up to 50 entries, of the sender's log
		// as raw text. Tests search it for a quoted amount such as "6.6".
		return http("/api/wallet/sendloglist/count/50/page/1/sso/" + login(mobile), null);
	}

	@Test
	public void freeFirstPacketGoesStraightToSuccessOnlyOnce() throws Exception {
		RedSendDialogActivity activity = dialog("13800000003");
		assertNull(activity.findViewById(android.R.id.title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.first_pay).getVisibility());
		// The free first packet comes prefilled with 1 as the amount.
		assertEquals("1", ((TextView) activity.findViewById(R.id.money_input)).getText().toString());
		assertTrue(activity.findViewById(R.id.money_input).isShown() && activity.findViewById(R.id.desc_input).isShown());
		Intent success = pay(activity, "1", R.id.first_pay);
		assertEquals(RedSendSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("1", success.getStringExtra("intent_red_money"));
		assertTrue(success.getBooleanExtra("intent_red_first", false));
		// Starting the success screen also finishes the dialog.
		assertTrue(activity.isFinishing());
		// When the same user reopens the dialog after the first send, the paid layout shows in
		// place of first_pay, so the free packet is given only once.
		activity = dialog("13800000003");
		assertEquals(View.GONE, activity.findViewById(R.id.first_pay).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.n_pay_layout).getVisibility());
	}

	@Test
	public void alipayUnpaidStaysOnTheDialogPaidOpensSuccessAndConfirmsTheOrder() throws Exception {
		RedSendDialogActivity activity = dialog("13800000002");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.n_pay_layout).getVisibility());
		// With the result left unpaid, no activity starts: pay() returns null on the toast, and
		// the dialog stays open with no 6.6 order in the log.
		assertNull(pay(activity, "6.6", R.id.alipay_pay));
		assertEquals("支付宝支付未完成", toast());
		assertFalse(activity.isFinishing());
		assertFalse(sent("13800000002").contains("\"6.6\""));
		// Everything after setTestPaid(true) sits in the try block, so the finally resets it even
		// when an assertion fails.
		PayTask.setTestPaid(true);
		try {
			activity = dialog("13800000002");
			Intent success = pay(activity, "6.6", R.id.alipay_pay);
			assertEquals(RedSendSuccessActivity.class.getName(), success.getComponent().getClassName());
			assertEquals("6.6", success.getStringExtra("intent_red_money"));
			assertTrue(activity.isFinishing());
		} finally {
			PayTask.setTestPaid(false);
		}
		// The confirmed 6.6 order is polled for in the log rather than asserted once.
		TestBackend.waitFor(() -> sent("13800000002").contains("\"6.6\""));
	}

	@Test
	public void wechatUnpaidStaysOnTheDialogPaidOpensSuccessAndConfirmsTheOrder() throws Exception {
		RedSendDialogActivity activity = dialog("13800000002");
		// The intent the dialog starts is handed to a WXPayEntryActivity build, which reports the
		// pay result by toast.
		Intent wechat = pay(activity, "8", R.id.wechat_pay);
		Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
		assertEquals("你取消微信支付", toast());
		// A cancelled WeChat payment starts nothing further and leaves the dialog open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertFalse(sent("13800000002").contains("\"8\""));
		// The flag is reset right after the entry activity runs, since nothing after it pays.
		WXAPIFactory.setTestPaid(true);
		try {
			wechat = pay(activity, "8", R.id.wechat_pay);
			Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
		} finally {
			WXAPIFactory.setTestPaid(false);
		}
		assertEquals("微信支付成功", toast());
		// Both WeChat intents were popped by pay(), so the next started intent is the success
		// screen opened by the entry activity.
		Intent success = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RedSendSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("8", success.getStringExtra("intent_red_money"));
		assertEquals("林老师", success.getStringExtra("intent_red_to_name"));
		assertTrue(activity.isFinishing());
		// Unlike the Alipay case, 8 is already in the log when this is checked, with no wait.
		assertTrue(sent("13800000002").contains("\"8\""));
	}

	@Test
	public void successScreenShowsWhoGaveWhatAndClosingPostsTheCharge() throws Exception {
		// The success screen is built directly from its extras, so no payment runs. The logged-in
		// user is the giver named in the title.
		login("13800000003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedSendSuccessActivity.class)
				.putExtra("intent_red_to_name", "林老师").putExtra("intent_red_money", "5")
				.putExtra("intent_red_desc", "谢谢老师").putExtra("intent_red_first", true);
		ActivityController<RedSendSuccessActivity> controller = Robolectric.buildActivity(RedSendSuccessActivity.class, intent).setup();
		RedSendSuccessActivity activity = controller.get();
		// The title joins the logged-in user's name with intent_red_to_name.
		assertEquals("小美给林老师的红包", ((TextView) activity.findViewById(R.id.red_own_er)).getText().toString());
		assertEquals("5", ((TextView) activity.findViewById(R.id.red_money)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
		// The catcher is registered only around the close. The finally unregisters it even on
		// failure, because the default EventBus is shared by all tests.
		Catcher catcher = new Catcher();
		EventBus.getDefault().register(catcher);
		try {
			touch(activity.findViewById(R.id.main));
			assertTrue(activity.isFinishing());
			// Destroying the activity completes the close while the catcher is still registered.
			controller.destroy();
		} finally {
			EventBus.getDefault().unregister(catcher);
		}
		// The event carries action_charge and the amount taken from intent_red_money.
		assertEquals("action_charge", catcher.event.getActionName());
		assertEquals("5", catcher.event.getMoney());
	}
}
