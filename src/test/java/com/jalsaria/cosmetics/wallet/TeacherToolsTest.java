/*
 * Runs the teacher's screens against the test backend, logged in as the uid 1 teacher. These are
 * the subscriber and red-packet tabs of OrderManagerActivity, the invite share menu, withdrawals
 * and the withdrawal history. Tab lists are reached through the fragments of the pager's adapter.
 * toastAfter drives the withdrawal form: it fills an amount, taps, and returns the toast. Expected
 * figures come from the teacher info endpoint rather than being fixed. Private fields are read by
 * reflection where no view shows the state.
 */
package com.jalsaria.cosmetics.wallet;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.OrderManagerRedFragment;
import com.jalsaria.cosmetics.OrderManagerActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.RedDetailActivity;
import com.jalsaria.cosmetics.RedMoneyTakeActivity;
import com.jalsaria.cosmetics.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 老师 (林老师, uid 1) 的订阅管理、收到的红包、邀请、提现与提现记录 */
@RunWith(RobolectricTestRunner.class)
// 真的量字和绘制: 默认的假绘制下, 关上又打开的分享菜单不接点按
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherToolsTest extends TestBackend {

	/**
	 * Page 0 is the subscriber tab and page 1 the red-packet tab. The fragment's view must already
	 * exist, so call this only after setup().
	 */
	private static ListView list(OrderManagerActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.down);
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.vstar_list);
	}

	private static String toastAfter(RedMoneyTakeActivity activity, String amount) throws Exception {
		((EditText) activity.findViewById(R.id.take_money)).setText(amount);
		// The reset ensures that waitFor only ends on the toast from this tap.
		ShadowToast.reset();
		touch(activity.findViewById(R.id.take_pay));
		TestBackend.waitFor(() -> toast() != null);
		return toast();
	}

	@Test
	public void subscriberTabShowsTotalsAndSubscribers() throws Exception {
		login("13800000001");
		OrderManagerActivity activity = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
		final ListView list = list(activity, 0);
		final TextView total = header(list, R.id.order_person_num);
		// The rows and the total header load separately, so the test waits for both before
		// comparing.
		TestBackend.waitFor(() -> count(list) > 0 && total.getText().length() > 0);
		// The total shown equals the number of subscriber rows loaded.
		assertEquals(String.valueOf(count(list)), total.getText().toString());
		// The added and cancelled counts are only checked to be plain digit strings.
		assertTrue(header(list, R.id.add_person_num).getText().toString().matches("\\d+"));
		assertTrue(header(list, R.id.cancle_person_num).getText().toString().matches("\\d+"));
	}

	@Test
	public void redPacketTabOpenedByRedirectShowsMoneyAndListAndLeadsToWithdrawal() throws Exception {
		String sso = login("13800000001");
		// The extra redirct_position with value 1 opens the pager on page 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagerActivity.class).putExtra("redirct_position", 1);
		OrderManagerActivity activity = Robolectric.buildActivity(OrderManagerActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.down)).getCurrentItem());
		// 下划线在第二个标签下
		View indicator = activity.findViewById(R.id.main_tab);
		// indicatorOffset is private, so it is read by reflection.
		Field offset = indicator.getClass().getDeclaredField("indicatorOffset");
		offset.setAccessible(true);
		TestBackend.waitFor(() -> indicator.getWidth() > 0);
		// The underline under the second of two tabs sits at half the width, within 1 pixel. For
		// example, a width of 720 gives an offset of 360.
		assertEquals(indicator.getWidth() / 2, (float) offset.get(indicator), 1);
		final ListView list = list(activity, 1);
		final TextView balance = header(list, R.id.add_person_num);
		// The three seeded packets must load, and the balance header fills separately.
		TestBackend.waitFor(() -> count(list) >= 3 && balance.getText().length() > 0);
		// The money_count and balance from getmyinfo are compared with the header text as strings.
		JSONObject info = new JSONObject(http("/api/teacher/getmyinfo/sso/" + sso, null));
		assertEquals(info.getString("money_count"), header(list, R.id.order_person_num).getText().toString());
		assertEquals(info.getString("balance"), balance.getText().toString());
		TestBackend.touch(header(list, R.id.cancle_person_num));
		assertEquals(RedMoneyTakeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** 再收到 17 个红包, 和种子里的 3 个共两整页 */
	private static void addReds() throws Exception {
		// 17 added rows plus the 3 seeded ones make 20, which is two pages of 10, as the waits
		// below show.
		for (int i = 0; i < 17; i++) {
			addRow("red_packets", "{\"uid\":\"3\",\"to_uid\":\"1\",\"money\":\"1\",\"paid\":\"1\",\"add_time\":\"1430000000\"}");
		}
	}

	@Test
	public void aFailedRefreshKeepsThePagesLoaded() throws Exception {
		login("13800000001");
		addReds();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagerActivity.class).putExtra("redirct_position", 1);
		OrderManagerActivity activity = Robolectric.buildActivity(OrderManagerActivity.class, intent).setup().get();
		final ListView list = list(activity, 1);
		// The first page holds 10 rows.
		TestBackend.waitFor(() -> count(list) == 10);
		OrderManagerRedFragment reds = (OrderManagerRedFragment) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.down)).getAdapter()).getItem(1);
		// onLoadMore fetches page 2, bringing the list to 20.
		reds.onLoadMore();
		TestBackend.waitFor(() -> count(list) == 20);
		// 服务器连不上时下拉刷新; 回来后加载更多接在第 2 页之后
		TestBackend.stop();
		reds.onRefresh();
		TestBackend.waitForRequests();
		// The login and the 17 extra rows are set up again before loading more.
		login("13800000001");
		addReds();
		reds.onLoadMore();
		TestBackend.waitForRequests();
		// Twenty rows remain. If the failed refresh had reset paging, load-more would fetch page 2
		// again and the count would reach 30.
		assertEquals(20, count(list));
		TestBackend.stop();
	}

	@Test
	public void inviteSharesTheTeacherPageWithServerTextsOrCopiesItsLink() throws Exception {
		login("13800000001");
		final OrderManagerActivity activity = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
		// shareConfig is private; it turning non-null marks the share texts as loaded from the
		// server.
		final Field shareConfig = OrderManagerActivity.class.getDeclaredField("shareConfig");
		shareConfig.setAccessible(true);
		TestBackend.waitFor(() -> shareConfig.get(activity) != null);
		touch(activity.findViewById(R.id.head_right));
		// Tapping head_right opens the share popup, and the grid is taken from the latest popup
		// window.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_grid);
		// Cell 0 shares. OnekeyShare.getLastShare records the title and URL passed to it.
		touch(grid.getChildAt(0));
		assertEquals("林老师的美妆主页", OnekeyShare.getLastShare().get("title"));
		assertEquals("http://www.beauty-app.example/mx/1", OnekeyShare.getLastShare().get("url"));
		// 选了一项菜单就关上, 再点分享打开
		touch(activity.findViewById(R.id.head_right));
		touch(grid.getChildAt(4));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.beauty-app.example/mx/1", clipboard.getText().toString());
	}

	@Test
	public void withdrawalLowersTheBalanceAndTheNextOneIsCheckedAgainstIt() throws Exception {
		String sso = login("13800000001");
		RedMoneyTakeActivity activity = Robolectric.buildActivity(RedMoneyTakeActivity.class).setup().get();
		final TextView money = (TextView) activity.findViewById(R.id.red_money);
		TestBackend.waitFor(() -> money.getText().length() > 0);
		// BigDecimal keeps the balance exact, so 250.5 minus 100 gives 150.5 with no float
		// rounding.
		BigDecimal balance = new BigDecimal(money.getText().toString());
		assertEquals("申请提现成功", toastAfter(activity, "100"));
		// stripTrailingZeros with toPlainString turns 150.00 into "150" to match the shown text.
		String left = balance.subtract(new BigDecimal(100)).stripTrailingZeros().toPlainString();
		assertEquals(left, money.getText().toString());
		assertEquals(left, new JSONObject(http("/api/teacher/getmyinfo/sso/" + sso, null)).getString("balance"));
		// 不超过原余额、但超过新余额的 50 的倍数
		String second = balance.divideToIntegralValue(new BigDecimal(50)).multiply(new BigDecimal(50)).toPlainString();
		assertEquals("您的余额没有这么多", toastAfter(activity, second));
		// A refused withdrawal leaves the shown balance unchanged.
		assertEquals(left, money.getText().toString());
	}

	@Test
	public void withdrawalRefusesEmptyZeroAndOtherThanMultiplesOf50() throws Exception {
		login("13800000001");
		RedMoneyTakeActivity activity = Robolectric.buildActivity(RedMoneyTakeActivity.class).setup().get();
		final TextView money = (TextView) activity.findViewById(R.id.red_money);
		TestBackend.waitFor(() -> money.getText().length() > 0);
		// Empty input and 0 get the same message. 30 fails the multiple-of-50 rule, and 100000
		// passes it but exceeds the balance.
		assertEquals("请输入提现金额", toastAfter(activity, ""));
		assertEquals("请输入提现金额", toastAfter(activity, "0"));
		assertEquals("请输入50的倍数金额", toastAfter(activity, "30"));
		assertEquals("您的余额没有这么多", toastAfter(activity, "100000"));
	}

	@Test
	public void withdrawalHistoryListsPastWithdrawals() throws Exception {
		login("13800000001");
		RedDetailActivity activity = Robolectric.buildActivity(RedDetailActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.detail_listview);
		TestBackend.waitFor(() -> count(list) > 0);
		// Adapter positions include header views, so the last data row is at the header count plus
		// count minus 1.
		View oldest = list.getAdapter().getView(list.getHeaderViewsCount() + count(list) - 1, null, list);
		// The oldest withdrawal shows as a negative amount followed by 元.
		assertEquals("-50元", ((TextView) oldest.findViewById(R.id.detail_money)).getText().toString());
		assertFalse(((TextView) oldest.findViewById(R.id.detail_time)).getText().toString().isEmpty());
	}
}
