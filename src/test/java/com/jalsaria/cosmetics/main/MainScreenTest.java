package com.jalsaria.cosmetics.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.BannerFragment;
import com.jalsaria.cosmetcs.fragment.OrderFragment;
import com.jalsaria.cosmetcs.fragment.RecommendFragment;
import com.jalsaria.cosmetcs.fragment.RecommendStudyProcessFragment;
import com.jalsaria.cosmetcs.fragment.SquareCosmetcsFragment;
import com.jalsaria.cosmetcs.fragment.SquareFragment;
import com.jalsaria.cosmetics.AboutActivity;
import com.jalsaria.cosmetics.BindCountActivity;
import com.jalsaria.cosmetics.CosmeticAllPhotoActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.CosmeticsLibraryActivity;
import com.jalsaria.cosmetics.DailyDaySignActivity;
import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.LoginAndRegisterActivity;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.MyFavoriteActivity;
import com.jalsaria.cosmetics.MyOrderUserActivity;
import com.jalsaria.cosmetics.OrderManagerActivity;
import com.jalsaria.cosmetics.PerfectInformationActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.ReceiveMainActivity;
import com.jalsaria.cosmetics.SearchActivity;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.TutorialCategoryActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UpFeekbackActivity;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.view.WaterFallListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主页: 抽屉 (MenuFragment) 和三个标签页 (推荐、广场、订阅), 对着后端替身.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestBackend {
	/**
	 * Every controller that startMain builds, in creation order. tearDown closes each one so no
	 * activity outlives its test. closingMainCancelsItsQuickLogin removes and closes its
	 * controller itself, so tearDown does not close it a second time.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	/**
	 * Runs before each test. Several tests stop the backend partway and start it again, so each
	 * test begins with it running. appTag is reset because the logout test sets it and then
	 * expects logout to clear it.
	 */
	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		UIApplication.appTag = null;
	}

	@After
	public void tearDown() {
		// Closes in creation order, which also covers screens that were started again after a
		// login.
		for (ActivityController<MainActivity> controller : started) {
			controller.close();
		}
		// Clears the Weibo test user that the quick-login tests install, so a later test cannot
		// log in through it.
		ShareSDK.setTestUser(SinaWeibo.NAME, null, null, null);
	}

	// 1. 主页: 三个标签, 点头像开抽屉, 点消息图标未登录去登录、登录后开消息中心
	@Test
	public void mainScreenHasThreeTabsDrawerAndMessageIcon() throws Exception {
		MainActivity main = startMain();
		ViewGroup tabs = main.findViewById(R.id.main_tab);
		// The three labels are joined and compared in one check, which also fixes their order at
		// positions 0, 1 and 2.
		assertEquals("推荐广场订阅", text(tabs.getChildAt(0)) + text(tabs.getChildAt(1)) + text(tabs.getChildAt(2)));
		assertEquals(3, ((ViewPager) main.findViewById(R.id.down)).getAdapter().getCount());
		TestBackend.touch(main.findViewById(R.id.iv_icon));
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// Nothing is drawn, so the drawer only moves when frames are pushed; without this it would
		// never report open.
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		drawer.closeDrawers();
		// The close animation must finish before the message icon is tapped, otherwise the drawer
		// still covers it.
		slide(drawer);
		TestBackend.touch(main.findViewById(R.id.tab_message_));
		// When logged out, the tap must start LoginActivity.
		assertStarted(main, LoginActivity.class);
		login("13800000003");
		// The same activity, not restarted, now opens the message centre, so the login check
		// happens at tap time.
		TestBackend.touch(main.findViewById(R.id.tab_message_));
		assertStarted(main, ReceiveMainActivity.class);
	}

	// 2. 当前用户: 头部显示资料, 绑定图标; 断网时显示缓存的用户
	@Test
	public void drawerHeaderShowsCurrentUserAndCachedUserOffline() throws Exception {
		login("13800000003");
		MainActivity main = startMain();
		// User info arrives asynchronously, so the test polls for the name before checking the
		// rest of the header.
		TestBackend.waitFor(() -> "小美".equals(text(main.findViewById(R.id.header_name))));
		assertEquals("化妆新手，努力升级中！", text(main.findViewById(R.id.header_desc)));
		View bindRow = menuRow(main, 0);
		assertEquals("绑定账号", text(bindRow.findViewById(R.id.item_name)));
		// The row is looked up again on each poll instead of reusing bindRow, so a row rebuilt
		// after the user loads is still the one checked. sameImage compares drawable state, not
		// the ImageView instance.
		TestBackend.waitFor(() -> sameImage(menuRow(main, 0).findViewById(R.id.lock_phone), R.drawable.icon_lock_phone_p));

		// With no active network the app sees no connection. Clearing the in-memory user forces
		// the next MainActivity to show the name from its cache.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UIApplication.getInstance().setUserInfo(null);
		MainActivity offlineMain = startMain();
		TestBackend.waitFor(() -> "小美".equals(text(offlineMain.findViewById(R.id.header_name))));
	}

	// 3. 抽屉各行 (微明星看到全部七行)、头部、底部各去其页面; 微明星头部显示认证
	@Test
	public void drawerRowsHeaderAndFooterOpenTheirScreens() throws Exception {
		String sso = login("13800000001");
		MainActivity main = startMain();
		// The expected header text is the auth_text that the teacher endpoint returns for this
		// account's sso.
		String tag = new JSONObject(http("/api/teacher/getmyinfo/sso/" + sso, null)).getString("auth_text");
		TestBackend.waitFor(() -> tag.equals(text(main.findViewById(R.id.header_desc))));
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_vstar).getVisibility());
		// Array index i matches drawer row i. This account sees seven rows, and row 6 is handled
		// separately below.
		Class<?>[] screens = { BindCountActivity.class, UserInfoActivityForPull.class, OrderManagerActivity.class,
				MyOrderUserActivity.class, MyFavoriteActivity.class, DailyDaySignActivity.class };
		for (int i = 0; i < screens.length; i++) {
			touch(menuRow(main, i).findViewById(R.id.item_main));
			Intent intent = assertStarted(main, screens[i]);
			// Row 1 opens the account's own profile page, and the test expects uid "1" in its
			// extras.
			if (i == 1) {
				assertEquals("1", intent.getStringExtra("uid"));
			}
		}
		touch(menuRow(main, 6).findViewById(R.id.item_main));
		// Row 6 starts no activity and only shows a toast; the text is read from
		// R.id.toast_textview inside the toast's custom view.
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null
				&& "当前已经是最新版本".equals(text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview))));
		// The header opens PerfectInformationActivity and the footer feed row opens
		// UpFeekbackActivity.
		touch(inDrawer(main, R.id.text_layout));
		assertStarted(main, PerfectInformationActivity.class);
		touch(inDrawer(main, R.id.feed_layout));
		assertStarted(main, UpFeekbackActivity.class);
	}

	// 4. 注销: 清掉登录, 注销推送, 头部回到快速登录
	@Test
	public void logoutClearsUserUnregistersPushAndShowsQuickLogin() throws Exception {
		String sso = login("13800000003");
		// Registers a push client id with the server so that its removal can be seen in the
		// push_clients table after logout.
		assertEquals("1", http("/api/getuipush/add/platform/a/app_version/1/client_id/main-c3/sso/" + sso, null));
		MainActivity main = startMain();
		TestBackend.waitFor(() -> "小美".equals(text(main.findViewById(R.id.header_name))));
		// Set to a non-null value so the test can check that logout clears it.
		UIApplication.appTag = "tag";
		touch(inDrawer(main, R.id.out_layout));
		// Logout must clear the sso, the in-memory user and appTag, and switch the header back to
		// the quick-login layout, all within the tap.
		assertTrue(TextUtils.isEmpty(UIApplication.helper.getString("sso")));
		assertEquals(null, UIApplication.getInstance().getUserInfo());
		assertEquals(null, UIApplication.appTag);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fast_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logined_layout).getVisibility());
		// Unregistering goes over the network, so the test polls the server's table until the
		// client id is gone.
		TestBackend.waitFor(() -> !table("push_clients").contains("main-c3"));
	}

	// 5. 抽屉头部的快速登录: 手机号去登录注册页, 微博经第三方登录后头部显示该用户; 服务器不通时提示并收起加载框
	@Test
	public void quickLoginFromDrawerHeader() throws Exception {
		MainActivity main = startMain();
		touch(inDrawer(main, R.id.tel_ripple));
		assertStarted(main, LoginAndRegisterActivity.class);
		// The Weibo login step returns this test user instead of contacting Weibo.
		ShareSDK.setTestUser(SinaWeibo.NAME, "main-weibo-1", "微博小友", "");
		// With the backend down, the app's call to the server after the Weibo step fails. The test
		// expects a toast and the loading dialog to be dismissed.
		TestBackend.stop();
		touch(inDrawer(main, R.id.weibo_ripple));
		TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络不给力", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestBackend.start();
		// The same tap succeeds once the backend is running again, and the header then shows the
		// Weibo nickname.
		touch(inDrawer(main, R.id.weibo_ripple));
		TestBackend.waitFor(() -> "微博小友".equals(text(main.findViewById(R.id.header_name))));
		assertFalse(TextUtils.isEmpty(UIApplication.helper.getString("sso")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.logined_layout).getVisibility());
	}

	// 6. 推荐教程: 失败时空白页可重试, 加载更多到最后一页, 下拉刷新回到第一页, 点卡片进教程
	@Test
	public void recommendedTutorialsRetryPageRefreshAndOpen() throws Exception {
		// Asking for up to 1000 items gives the full list, so the test knows the total and the
		// first course_id.
		JSONArray all = new JSONArray(http("/api/course/commendList/page/1/count/1000", null));
		// With the backend stopped, the first load fails and the blank layout appears with its
		// retry view.
		TestBackend.stop();
		MainActivity main = startMain();
		RecommendFragment recommend = fragment(main, RecommendFragment.class);
		View blank = recommend.getView().findViewById(R.id.blank_layout);
		TestBackend.waitFor(() -> blank.getVisibility() == View.VISIBLE);
		TestBackend.start();
		ListView list = recommend.getView().findViewById(R.id.recommend_list);
		touch(recommend.getView().findViewById(R.id.blank_intent));
		// The first page holds 10 items.
		TestBackend.waitFor(() -> items(list).getCount() == 10);
		// Each onLoadMore must add items; the loop ends when every course from the full list is
		// shown.
		while (items(list).getCount() < all.length()) {
			int before = items(list).getCount();
			recommend.onLoadMore();
			TestBackend.waitFor(() -> items(list).getCount() > before);
		}
		// When the total is a multiple of 10, the last page is full, so the test asks once more
		// for an empty page before it expects the end footer. For example, 30 items arrive as 10,
		// 10 and 10, and a fourth request returns none. With 25 items the third page holds 5, and
		// the test expects the footer without the extra call.
		if (all.length() % 10 == 0) {
			recommend.onLoadMore();
		}
		TestBackend.waitFor(() -> "没有更多了".equals(footer(list)));
		// Refresh drops back to the first page of 10.
		recommend.onRefresh();
		TestBackend.waitFor(() -> items(list).getCount() == 10);
		touch(row(list, 0).findViewById(R.id.tutorial_layout));
		// The first row opens the player with that row's course_id.
		assertEquals(all.getJSONObject(0).getString("course_id"),
				assertStarted(main, CosmeticPlayActivity.class).getStringExtra("intent_course_id"));
	}

	// 7. 轮播图: 自动翻页, 有圆点, 按类型打开页面
	@Test
	public void bannersScrollByThemselvesAndOpenByType() throws Exception {
		JSONArray banners = new JSONArray(http("/api/config/readfirstpagepic/", null));
		MainActivity main = startMain();
		// The banner is the child fragment with tag "0" under RecommendFragment.
		BannerFragment banner = (BannerFragment) fragment(main, RecommendFragment.class).getChildFragmentManager()
				.findFragmentByTag("0");
		ViewPager pager = banner.getView().findViewById(R.id.top);
		// The pager counts as loaded once its adapter holds one page per banner from the server.
		TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == banners.length());
		assertEquals(View.VISIBLE, banner.getView().findViewById(R.id.line_indicator).getVisibility());
		int first = pager.getCurrentItem();
		// Four seconds of virtual time on the main looper must move the pager by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(pager.getCurrentItem() != first);
		for (int i = 0; i < banners.length(); i++) {
			String type = banners.getJSONObject(i).getString("type");
			// Banner types "1001" to "1004" each map to one screen in the test; any other type
			// must start nothing.
			Class<?> screen = type.equals("1001") ? CosmeticPlayActivity.class : type.equals("1002")
					? UserInfoActivityForPull.class : type.equals("1003") ? CosmeticsLibraryActivity.class
					: type.equals("1004") ? TutorialCategoryActivity.class : null;
			// 翻到第 i 页, 点在轮播图上
			pager.setCurrentItem(i, false);
			// touch taps the pager at the page now showing.
			touch(pager);
			if (screen == null) {
				// The next-started queue is empty, so this banner opened nothing.
				assertEquals(null, shadowOf(main).getNextStartedActivity());
			} else {
				assertStarted(main, screen);
			}
		}
	}

	// 8. 首页快捷入口: 化妆包、微明星排行、每日签到
	@Test
	public void homeShortcutsOpenLibraryRankingAndSignIn() throws Exception {
		// The sign prompt must appear, so the account from newUser has to be logged in and not yet
		// signed today.
		newUser();
		MainActivity main = startMain();
		View head = fragment(main, RecommendFragment.class).getView();
		// 签到提示只给今天没签的登录用户
		TestBackend.waitFor(() -> head.findViewById(R.id.sign_layout).isShown());
		// These three header shortcuts are checked in order because each assertStarted takes the
		// next started activity.
		touch(head.findViewById(R.id.cosmetics_layout));
		assertStarted(main, CosmeticsLibraryActivity.class);
		touch(head.findViewById(R.id.star_layout));
		assertStarted(main, VstarRankActivity.class);
		touch(head.findViewById(R.id.sign_ripple_btn));
		assertStarted(main, DailyDaySignActivity.class);
	}

	// 9. 签到提示: 今天没签时显示, 签到后、注销后隐藏
	@Test
	public void signPromptShownOnlyUntilSignedIn() throws Exception {
		login("13800000032");
		MainActivity main = startMain();
		View sign = fragment(main, RecommendFragment.class).getView().findViewById(R.id.sign_layout);
		TestBackend.waitFor(() -> sign.getVisibility() == View.VISIBLE);
		// The prompt's title is read from R.id.sign_title on the activity.
		assertEquals("今天还没有签到, 签到领钻石", text(main.findViewById(R.id.sign_title)));
		// 用户载入后 (事件 4; 打开抽屉时也载入) 会再查一次签到状态: 等它回来再注销
		View out = inDrawer(main, R.id.out_layout);
		// Without this wait, the status reply could arrive after logout and show the prompt again.
		TestBackend.waitForRequests();
		touch(out);
		// Checked straight after the tap, so hiding has to happen within the logout click itself.
		assertEquals(View.GONE, sign.getVisibility());

		login("13800000032");
		MainActivity again = startMain();
		View sign2 = fragment(again, RecommendFragment.class).getView().findViewById(R.id.sign_layout);
		TestBackend.waitFor(() -> sign2.getVisibility() == View.VISIBLE);
		TestBackend.waitForRequests();
		// Signs in directly on the server with the sso as form data, so the app learns of it only
		// through the event below.
		assertEquals("1", http("/api/usersignin/signin/", "sso=" + UIApplication.helper.getString("sso")));
		// Posts event 9 with "sign" on the default bus; idling the main looper lets the subscriber
		// hide the prompt before the assertion.
		EventBus.getDefault().post(new MainCosmeticsEvent(9, "sign"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, sign2.getVisibility());
		// A fresh screen for a user already signed today must keep the prompt hidden. The test
		// waits for the header name and the requests first, so the status check has returned.
		MainActivity third = startMain();
		TestBackend.waitFor(() -> "小新".equals(text(third.findViewById(R.id.header_name))));
		TestBackend.waitForRequests();
		assertEquals(View.GONE, fragment(third, RecommendFragment.class).getView().findViewById(R.id.sign_layout)
				.getVisibility());
	}

	// 10. 学习卡片: 手机号登录后出现, 普通用户看星星进度, 点开星星说明; 微明星看待点评数, 点开未点评作品
	@Test
	public void studyCardShowsStarsOrWorksToGrade() throws Exception {
		MainActivity main = startMain();
		// When logged out, the study card exists but is hidden; studyCard returns the child
		// fragment's view.
		assertEquals(View.GONE, studyCard(main).getVisibility());
		// Phone login on a separately built LoginAndRegisterActivity; the already open main screen
		// must pick up the new user without a restart.
		Activity phone = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		((TextView) phone.findViewById(R.id.login_input_name)).setText("13800000003");
		((TextView) phone.findViewById(R.id.login_input_password)).setText("123456");
		TestBackend.touch(phone.findViewById(R.id.login_rippleview));
		TestBackend.waitFor(phone::isFinishing);
		// The expected star count and the stars still needed come from the upgrade-info endpoint
		// for the new sso.
		JSONObject stars = new JSONObject(http("/api/user/getupgradeinfo/sso/" + UIApplication.helper.getString("sso"), null));
		// 卡片随用户载入刷新: 每次都重新找它
		TestBackend.waitFor(() -> stars.getString("star").equals(text(studyCard(main).findViewById(R.id.stuty_star_num))));
		View card = studyCard(main);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("再获得" + stars.getString("upgrade_need_star") + "颗星即可升级", text(card.findViewById(R.id.study_up)));
		// Tapping the upgrade line opens a dialog whose text is the config_content of config
		// 20001.
		touch(card.findViewById(R.id.study_up));
		String rules = new JSONObject(http("/api/config/read/config_id/20001/", null)).getString("config_content");
		TestBackend.waitFor(() -> rules.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.star_content))));

		String teacher = login("13800000001");
		// makeup_num is the number of works waiting for this teacher, shown as "还有N篇" on the card.
		String works = new JSONObject(http("/api/teacher/gethomeinfo/sso/" + teacher, null)).getString("makeup_num");
		MainActivity vstar = startMain();
		TestBackend.waitFor(() -> studyCard(vstar).getVisibility() == View.VISIBLE
				&& text(studyCard(vstar).findViewById(R.id.vstar_view)).contains("还有" + works + "篇"));
		touch(studyCard(vstar).findViewById(R.id.vstar_latout));
		// The card opens the photo list with is_nocomments set to true, so it shows only works
		// without comments.
		assertTrue(assertStarted(vstar, CosmeticAllPhotoActivity.class).getBooleanExtra("is_nocomments", false));
	}

	// 11. 广场: 微明星格子, 更多去排行, 搜索栏去搜索, 下拉刷新重新加载两部分
	@Test
	public void squareShowsVstarsSearchAndRefreshesBothSections() throws Exception {
		// The grid is expected to hold one cell per entry on page 1 with count 4.
		JSONArray vstars = new JSONArray(http("/api/teacher/recommendlist/page/1/count/4", null));
		// The first load fails with the backend stopped: the blank layout shows and base_layout
		// stays gone.
		TestBackend.stop();
		MainActivity main = startMain();
		SquareFragment square = fragment(main, SquareFragment.class);
		View root = square.getView();
		TestBackend.waitFor(() -> root.findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE
				&& root.findViewById(R.id.base_layout).getVisibility() == View.GONE);
		TestBackend.start();
		// Calls the pull-to-refresh callback directly, so both sections reload.
		square.onHeaderRefresh(root.findViewById(R.id.square_pull));
		Adapter grid = ((GridView) root.findViewById(R.id.vstart_gridview)).getAdapter();
		TestBackend.waitFor(() -> grid.getCount() == vstars.length()
				&& root.findViewById(R.id.base_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, root.findViewById(R.id.vstar_view).getVisibility());
		// The square page must be on screen before its views can be tapped.
		tab(main, 1);
		touch(root.findViewById(R.id.vstar_more_layout));
		assertStarted(main, VstarRankActivity.class);
		touch(root.findViewById(R.id.search_layout_btn));
		assertStarted(main, SearchActivity.class);
	}

	// 12. 美妆入门: 两个分类的格子 (每日一妆不显示"正在加载"), 格子和"更多"进分类教程; 服务器没有分类时空着
	@Test
	public void squareBasicsShowTwoCategorySections() throws Exception {
		// Empties the categories table, starts a screen and lets it settle; only finishing without
		// an exception is required. finally restores the seeded table even if the app throws.
		Object seeded = setTable("categories", null);
		try {
			startMain();
			TestBackend.waitForRequests();
		} finally {
			setTable("categories", seeded);
		}
		JSONArray categories = new JSONArray(http("/api/course/category/", null));
		MainActivity main = startMain();
		View root = basics(main).getView();
		WaterFallListView day = root.findViewById(R.id.day_list);
		// Category 1 feeds the daily section and category 0 feeds the base section; each list
		// holds that category's sub_category entries.
		TestBackend.waitFor(() -> categories.getJSONObject(1).getString("name").equals(text(root.findViewById(R.id.day_title))));
		// footerView is private in WaterFallListView and read by reflection; the daily list must
		// hide it.
		assertEquals(View.GONE, ((View) ReflectionHelpers.getField(day, "footerView")).getVisibility());
		assertEquals(categories.getJSONObject(0).getString("name"), text(root.findViewById(R.id.base_title)));
		assertEquals(categories.getJSONObject(0).getJSONArray("sub_category").length(),
				((WaterFallListView) root.findViewById(R.id.base_list)).getAdapter().getCount());
		JSONObject tile = categories.getJSONObject(1).getJSONArray("sub_category").getJSONObject(0);
		tab(main, 1);
		// 第一个格子在左列顶上
		touch(day.findViewById(R.id.square_view));
		Intent intent = assertStarted(main, TutorialCategoryActivity.class);
		// A tile opens its own sub-category id, and "more" opens the parent category with its id
		// and name.
		assertEquals(tile.getString("category_id"), intent.getStringExtra("category_id"));
		touch(root.findViewById(R.id.base_more_layout));
		intent = assertStarted(main, TutorialCategoryActivity.class);
		assertEquals(categories.getJSONObject(0).getString("category_id"), intent.getStringExtra("category_id"));
		assertEquals(categories.getJSONObject(0).getString("name"), intent.getStringExtra("category_name"));
	}

	// 13. 订阅标签: 未登录去登录, 没订阅去看看排行, 有订阅列出其教程并可刷新、加载更多
	@Test
	public void subscribedTabByLoginAndSubscriptions() throws Exception {
		MainActivity main = startMain();
		View loggedOut = fragment(main, OrderFragment.class).getView();
		// Logged out, the subscription tab offers login through blank_intent.
		TestBackend.waitFor(() -> "点此登录".equals(text(loggedOut.findViewById(R.id.blank_intent))));
		// Tab 2 is brought on screen first so its views can be tapped.
		tab(main, 2);
		touch(loggedOut.findViewById(R.id.blank_intent));
		assertStarted(main, LoginActivity.class);

		// This account has no subscriptions; the blank view then points to the ranking.
		login("13800000032");
		MainActivity none = startMain();
		View empty = fragment(none, OrderFragment.class).getView();
		TestBackend.waitFor(() -> empty.findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE
				&& "去看看>>".equals(text(empty.findViewById(R.id.blank_intent))));
		tab(none, 2);
		touch(empty.findViewById(R.id.blank_intent));
		assertStarted(none, VstarRankActivity.class);

		String sso = login("13800000031");
		// Counts every subscription with a count of 1000. One onLoadMore below must reach the end,
		// so the test relies on a second page holding the rest.
		int total = new JSONArray(http("/api/course/mysubscribelist/page/1/count/1000/sso/" + sso, null)).length();
		MainActivity some = startMain();
		OrderFragment order = fragment(some, OrderFragment.class);
		ListView list = order.getView().findViewById(R.id.recommend_list);
		TestBackend.waitFor(() -> items(list).getCount() == 10);
		order.onLoadMore();
		TestBackend.waitFor(() -> "没有更多了".equals(footer(list)));
		assertEquals(total, items(list).getCount());
		order.onRefresh();
		// After refresh only the first page shows, and the footer offers more again.
		TestBackend.waitFor(() -> "上拉加载更多".equals(footer(list)));
		assertEquals(10, items(list).getCount());
		// 注销: 订阅标签重新加载, 回到未登录
		touch(inDrawer(some, R.id.out_layout));
		TestBackend.waitFor(() -> "点此登录".equals(text(order.getView().findViewById(R.id.blank_intent)))
				&& order.getView().findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE);
	}

	// 14. 抽屉底部的关于
	@Test
	public void aboutFromDrawerFooter() throws Exception {
		MainActivity main = startMain();
		touch(inDrawer(main, R.id.about_layout));
		Intent intent = assertStarted(main, AboutActivity.class);
		// Builds the About screen from the started intent to read the version line.
		Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertTrue(text(about.findViewById(R.id.about_version)).startsWith("美妆教程 V"));
	}

	// 规则: 加载更多之后的重试从第一页加载; 未登录点"我的订阅"去登录
	@Test
	public void retryLoadsFirstPageAndLoggedOutRowsAskForLogin() throws Exception {
		// Course id of the newest recommended item, which must head the list after the retry.
		String newest = new JSONArray(http("/api/course/commendList/page/1/count/1", null)).getJSONObject(0).getString("course_id");
		MainActivity main = startMain();
		RecommendFragment recommend = fragment(main, RecommendFragment.class);
		ListView list = recommend.getView().findViewById(R.id.recommend_list);
		TestBackend.waitFor(() -> items(list).getCount() == 10);
		recommend.onLoadMore();
		TestBackend.waitFor(() -> items(list).getCount() > 10);
		// 页面载入过后空白页就收起了, 手指点不到重试: 由代码按下
		recommend.getView().findViewById(R.id.blank_intent).performClick();
		TestBackend.waitFor(() -> items(list).getCount() == 10);
		// If the retry had loaded the next page, the first item would not be the newest.
		assertEquals(newest, ((TutorialListInfo) items(list).getItem(0)).getCourse_id());

		// When logged out, row 0 is "我的订阅" instead of the bind row, and it leads to login.
		assertEquals("我的订阅", text(menuRow(main, 0).findViewById(R.id.item_name)));
		touch(menuRow(main, 0).findViewById(R.id.item_main));
		assertStarted(main, LoginActivity.class);
	}

	// 规则: 两列的入门列表高度算上第一项 (奇数项时多加最后一项), 取一半
	@Test
	public void basicsListHeightCountsEveryItem() throws Exception {
		MainActivity main = startMain();
		SquareCosmetcsFragment basics = basics(main);
		WaterFallListView day = basics.getView().findViewById(R.id.day_list);
		// The test expects three items in the daily list.
		TestBackend.waitFor(() -> day.getAdapter().getCount() == 3);
		// The expected height starts with two divider heights.
		int total = day.getDividerHeight() * 2;
		for (int i = 0; i < 3; i++) {
			View item = day.getAdapter().getView(i, null, day);
			item.measure(0, 0);
			// The third and last item is added twice because the count is odd. For example,
			// heights 100, 120 and 110 with divider 10 give 20 + 100 + 120 + 220 = 460, and the
			// list height must be 230.
			total += item.getMeasuredHeight() * (i == 2 ? 2 : 1);
		}
		// Guards against every item measuring zero, which would make the check below trivial.
		assertTrue(total > day.getDividerHeight() * 2);
		assertEquals(total / 2, day.getLayoutParams().height);
	}

	// 规则: 关掉主页时取消它还在路上的请求 (快速登录的回复不再登录), 推荐页不再收事件
	@Test
	public void closingMainCancelsItsQuickLogin() throws Exception {
		MainActivity main = startMain();
		RecommendFragment recommend = fragment(main, RecommendFragment.class);
		ShareSDK.setTestUser(SinaWeibo.NAME, "main-weibo-2", "微博二号", "");
		View weibo = inDrawer(main, R.id.weibo_ripple);
		// 替身的回复等到页面关了之后
		synchronized (store()) {
			touch(weibo);
			// Takes this test's only controller out of started before closing it, so tearDown
			// skips it.
			started.remove(0).close();
		}
		TestBackend.waitForRequests();
		// An empty sso shows that the late reply did not log anyone in.
		assertTrue(TextUtils.isEmpty(UIApplication.helper.getString("sso")));
		assertFalse(EventBus.getDefault().isRegistered(recommend));
	}

	// 规则: 教程行换给没有头像的作者时显示默认头像, 不留这一行先前作者的头像
	@Test
	public void reusedTutorialRowShowsNoPreviousAvatar() throws Exception {
		MainActivity main = startMain();
		ListView list = fragment(main, RecommendFragment.class).getView().findViewById(R.id.recommend_list);
		TestBackend.waitFor(() -> items(list).getCount() == 10);
		View row = row(list, 0);
		ImageView head = row.findViewById(R.id.user_head);
		// Waits until the first row shows a loaded avatar, so the default image afterwards can
		// only come from rebinding.
		TestBackend.waitFor(() -> !noFace(head));
		((TutorialListInfo) items(list).getItem(1)).setAvatar("");
		// 列表复用这一行的视图给第二项
		items(list).getView(1, row, list);
		// Checked right after getView, so the default avatar must be set while binding and not
		// later.
		assertTrue(noFace(head));
	}

	// 规则: 从抽屉用手机号登录后回到主页, 点头像打开的抽屉等页面静下来还开着
	@Test
	public void drawerOpenedAfterPhoneLoginStaysOpen() throws Exception {
		MainActivity main = startMain();
		touch(inDrawer(main, R.id.tel_ripple));
		Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class,
				assertStarted(main, LoginAndRegisterActivity.class)).setup().get();
		((TextView) login.findViewById(R.id.login_input_name)).setText("13800000003");
		((TextView) login.findViewById(R.id.login_input_password)).setText("123456");
		touch(login.findViewById(R.id.login_rippleview));
		TestBackend.waitFor(() -> login.isFinishing());
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// Finishing the phone login loads the user, and that closes the drawer; quiet lets it
		// settle first.
		quiet(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		touch(main.findViewById(R.id.iv_icon));
		slide(drawer);
		// Settling again proves that no later user-loading task closes the drawer the tap opened.
		quiet(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
	}

	// ---- 帮助 ----

	private MainActivity startMain() {
		// setup() takes the activity through create, start and resume. Idling the main looper then
		// runs the work it posted before the test looks at views.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** 没有真的绘制, 由测试一帧帧推动抽屉 (或翻页) 的滑动 */
	private static void slide(View view) {
		// Sixty frames of 16 ms advance about 960 ms of virtual time, and computeScroll moves the
		// scroller one step per frame.
		for (int frame = 0; frame < 60; frame++) {
			view.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** 把服务器的一张表换成 rows (null 为空表), 返回原来的表 */
	private static Object setTable(String name, Object rows) throws Exception {
		Object store = store();
		Object tables = store.getClass().getField("tables").get(store);
		synchronized (store) {
			Object old = tables.getClass().getMethod("remove", String.class).invoke(tables, name);
			tables.getClass().getMethod("add", String.class, old.getClass().getSuperclass()).invoke(tables, name,
					rows == null ? old.getClass().newInstance() : rows);
			return old;
		}
	}

	private static Intent assertStarted(Activity activity, Class<?> screen) {
		// Robolectric removes the intent it returns, so consecutive calls must match the order in
		// which screens were started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		// Returns the first top-level fragment of that type, or null; callers dereference the
		// result directly.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	private static SquareCosmetcsFragment basics(MainActivity main) {
		// Assumes the first child fragment of SquareFragment is the basics fragment; any other
		// type fails the cast.
		return (SquareCosmetcsFragment) fragment(main, SquareFragment.class).getChildFragmentManager().getFragments().get(0);
	}

	private static View studyCard(MainActivity main) {
		// Returns null when RecommendFragment has no study child; test 10 relies on the child
		// existing even when logged out.
		for (Fragment child : fragment(main, RecommendFragment.class).getChildFragmentManager().getFragments()) {
			if (child instanceof RecommendStudyProcessFragment) {
				return child.getView();
			}
		}
		return null;
	}

	/** 抽屉菜单第 position 行 (抽屉打开时屏幕上的那行) */
	private static View menuRow(MainActivity main, int position) throws Exception {
		// Called only for its side effects: settle, open the drawer and scroll to the top, so
		// position matches the row on screen.
		inDrawer(main, R.id.listview);
		return row((ListView) main.findViewById(R.id.listview), position);
	}

	/**
	 * 像人一样等页面静下来 (app 的请求和后台任务都完了: 载入用户的任务完了会收起抽屉, 收起的滑动走完),
	 * 再打开抽屉 (不带动画), 菜单滚回顶上, 返回里面的视图 id
	 */
	private static View inDrawer(MainActivity main, int id) throws Exception {
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		quiet(drawer);
		// Opening without animation leaves the drawer fully open at once, so no sliding is needed
		// before the lookup.
		drawer.openDrawer(Gravity.LEFT, false);
		((ListView) main.findViewById(R.id.listview)).setSelection(0);
		// Lays out the list after setSelection, so findViewById finds rows that are actually
		// placed.
		shadowOf(Looper.getMainLooper()).idle();
		return main.findViewById(id);
	}

	/** 等页面静下来 (见 inDrawer), 推完抽屉的滑动. 刚交给新线程的任务还不算在跑: 等到 0.2 秒里再没有任务做完 */
	private static void quiet(DrawerLayout drawer) throws Exception {
		// Loops until a full pass, including the 200 ms sleep, ends with the same completed count
		// and nothing active. For example, a pass that starts at 5 completed tasks and ends at 6
		// runs again, and a pass that stays at 6 with no active task exits. done starts at -1 so
		// the first pass always runs.
		ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = -1;
		while (done != background.getCompletedTaskCount() || background.getActiveCount() != 0) {
			done = background.getCompletedTaskCount();
			TestBackend.waitForRequests();
			TestBackend.waitFor(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
			TestBackend.waitForRequests();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		slide(drawer);
	}

	/** 点第 i 个标签, 推着翻页走完 */
	private static void tab(MainActivity main, int i) {
		touch(((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(i));
		// Pushes the pager scroll to its end so the chosen page is fully shown.
		slide(main.findViewById(R.id.down));
	}

	private static Adapter items(ListView list) {
		// The list is wrapped in HeaderViewListAdapter, so its count would include the footer; the
		// inner adapter counts only items.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** 列表底部显示的文字 */
	private static String footer(ListView list) {
		Adapter adapter = list.getAdapter();
		// The footer sits at the last adapter position, and its first child carries the text; a
		// hidden footer reads as "".
		View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
		return footer.getVisibility() == View.VISIBLE ? text(footer) : "";
	}

	/** 显示的是默认头像 (按图片来自的资源比: 图片加载器留着第一个测试的 Resources) */
	private static boolean noFace(ImageView view) {
		// Compares by the bitmap's source resource id rather than by drawable instance.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() == R.drawable.no_face_circle;
	}

	private static boolean sameImage(ImageView view, int drawable) {
		// Two drawables from the same resource share one ConstantState; a null drawable never
		// matches.
		return view.getDrawable() != null && view.getDrawable().getConstantState() == RuntimeEnvironment.getApplication()
				.getDrawable(drawable).getConstantState();
	}
}
