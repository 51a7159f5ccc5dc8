/*
 * Drives the browse screens under Robolectric against the test backend: tutorials by category with
 * pull-to-refresh and the category dialog, the favourites list, the two Vstar ranking tabs, the
 * Vstar apply page and the shop page. Each test builds an activity with setup() and then blocks on
 * waitFor over view state, because lists fill asynchronously from backend replies. root,
 * pullToRefresh and header turn an activity or list into the parts the assertions read or touch.
 * The h2000dp qualifier gives a 2000dp-tall screen, so the lists have room to lay out many rows at
 * once.
 */
package com.jalsaria.cosmetics.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.ApplyVstarActivity;
import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.MushuShopActivity;
import com.jalsaria.cosmetics.MyFavoriteActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.TutorialCategoryActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.VstarRankActivity;
import com.jalsaria.cosmetics.dialog.CategoryDialog;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 浏览区域: 分类教程、我的收藏、微明星排行与申请、商城, 以及这些接口的规则 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseTest extends TestBackend {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because the activities' list requests and the direct http calls
		// all need the backend answering.
		TestBackend.start();
	}

	private static View root(Activity activity) {
		// The decor view covers the whole window, so text() can reach title views such as
		// head_title that sit outside the content list.
		return activity.getWindow().getDecorView();
	}

	@Test
	public void categoryTutorialsRefreshAndPickAnotherCategory() throws Exception {
		// The extras choose which category the page loads and the title it shows; category 701 is
		// expected to yield exactly six tutorial rows.
		Intent intent = new Intent().putExtra("category_id", "701").putExtra("category_name", "眼妆技巧");
		final Activity activity = Robolectric.buildActivity(TutorialCategoryActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.recommend_list);
		// Rows arrive asynchronously, so the test waits until all six are bound before asserting
		// on any of them.
		TestBackend.waitFor(() -> count(list) == 6);
		assertEquals("眼妆技巧", text(root(activity), R.id.head_title));
		// 新的在前
		assertEquals("微醺眼妆", text(row(list, 0), R.id.tutorial_title));
		// The header must already show the refreshing label at release; the next wait sees it
		// return to the idle label, and the count staying at 6 shows the reload replaced the rows
		// rather than appending to them.
		assertEquals("正在刷新...", pullToRefresh(list));
		TestBackend.waitFor(() -> "下拉刷新".equals(header(list)));
		assertEquals(6, count(list));
		// "分类" 打开分类框, 选 "修容技巧" (还没有教程)
		touch(activity.findViewById(R.id.head_right));
		// The dialog is shown from the click handler, so the test waits until the newest dialog is
		// a CategoryDialog before reading its grid.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CategoryDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Advancing the main looper 50 ms lets the grid lay out its children before getChildAt
		// reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		GridView grid = (GridView) dialog.findViewById(R.id.base_gridview);
		assertEquals("日常妆", text(grid.getChildAt(0), R.id.category_name));
		// Picking the second grid cell retitles the page at once and starts a reload for that
		// category.
		touch(grid.getChildAt(1).findViewById(R.id.category_view));
		assertEquals("新娘妆", text(root(activity), R.id.head_title));
		// Position 1 is the first tutorial, because position 0 is the pull-to-refresh header that
		// header() reads.
		TestBackend.waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE
				&& list.getVisibility() == View.VISIBLE && ((TutorialListInfo) list.getItemAtPosition(1)).getCourse_title().contains("新娘"));
		// 空的分类
		intent = new Intent().putExtra("category_id", "702").putExtra("category_name", "修容技巧");
		// A category with no tutorials must end on the blank layout with its message rather than
		// an empty list.
		final Activity empty = Robolectric.buildActivity(TutorialCategoryActivity.class, intent).setup().get();
		TestBackend.waitFor(() -> empty.findViewById(R.id.blank_layout).getVisibility() == View.VISIBLE);
		assertEquals("当前分类还没有化妆教程", text(root(empty), R.id.blank_text));
	}

	/** 下拉刷新: 按住列表顶部往下拖 (一步步移动) 再松开; 返回此时头部的字 */
	private static String pullToRefresh(ListView list) {
		// Every event shares down time t, and each event time is t plus the y offset, so the
		// gesture reads as one continuous drag lasting 1100 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Ten moves of 100 px each (y = 100, 200, ... 1000) give the list's drag tracking
		// intermediate positions to follow.
		for (int y = 100; y <= 1000; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
		// Read right after ACTION_UP, before the looper runs the reload, so it captures the label
		// shown while refreshing.
		return header(list);
	}

	private static String header(ListView list) {
		// Builds a fresh view for adapter position 0, the refresh header, and returns the text of
		// its first child; the casts throw if that header's layout stops starting with a TextView.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
	}

	@Test
	public void myFavouritesListTheCoursesFavouritedLatestFirst() throws Exception {
		// login returns the sso token that the favourite API embeds in its path.
		String sso = login("13900000709");
		// 在教程页收藏两个教程
		assertEquals("1", http("/api/favorite/add/course_id/703/sso/" + sso, null));
		assertEquals("1", http("/api/favorite/add/course_id/705/sso/" + sso, null));
		final Activity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.recommend_list);
		TestBackend.waitFor(() -> count(list) == 2);
		assertEquals("我的收藏", text(root(activity), R.id.head_title));
		assertEquals("欧美眼妆", text(row(list, 0), R.id.tutorial_title));
		assertEquals("桃花眼妆", text(row(list, 1), R.id.tutorial_title));
		// 没有收藏: 提示和去分类的按钮
		login("13900000708");
		final Activity empty = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		TestBackend.waitFor(() -> empty.findViewById(R.id.blank_view_main).getVisibility() == View.VISIBLE);
		assertEquals("你还没有收藏的教程", text(root(empty), R.id.blank_text));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.blank_intent).getVisibility());
		// Touching the blank view must start the category page, so an empty favourites screen
		// leads straight into browsing.
		touch(empty.findViewById(R.id.blank_view_main));
		assertEquals(TutorialCategoryActivity.class.getName(),
				shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void vstarRankingBySubscribersAndByRedPackets() throws Exception {
		final FragmentActivity activity = Robolectric.buildActivity(VstarRankActivity.class).setup().get();
		// Fragment 0 ranks by subscribers and fragment 1 by red packets received; each has its own
		// vstar_list.
		final ListView subscribe = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.vstar_list);
		final ListView wallet = (ListView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.vstar_list);
		// Both tabs load independently, so the wait needs more than one row in each before either
		// is checked.
		TestBackend.waitFor(() -> count(subscribe) > 1 && count(wallet) > 1);
		assertEquals("彩妆师2号", text(row(subscribe, 0), R.id.user_name));
		assertEquals("2篇教程  5人已订阅", text(row(subscribe, 0), R.id.user_content));
		assertEquals("林老师", text(row(wallet, 0), R.id.user_name));
		assertTrue(text(row(wallet, 0), R.id.user_content).startsWith("已收到红包"));
		// Touching a ranked row opens that user's page with uid "702" in the extras.
		touch(row(subscribe, 0).findViewById(R.id.vstar_rippleview));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivityForPull.class.getName(), page.getComponent().getClassName());
		assertEquals("702", page.getStringExtra("uid"));
		// 在第一页往右拖: 关闭
		ViewPager pager = (ViewPager) activity.findViewById(R.id.down);
		// A +300 px fake drag on the first page pulls past its start; once the looper has run, the
		// activity is expected to be finishing.
		pager.beginFakeDrag();
		pager.fakeDragBy(300);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void applyForVstarOpensTheApplyPageWithTheSso() throws Exception {
		// Built before any login, so the apply button must route to LoginActivity first.
		Activity rank = Robolectric.buildActivity(VstarRankActivity.class).setup().get();
		// 未登录先去登录
		touch(rank.findViewById(R.id.head_right));
		assertEquals(LoginActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
		String sso = login("13800000003");
		// After login the same button opens the apply page instead.
		touch(rank.findViewById(R.id.head_right));
		Intent apply = shadowOf(rank).getNextStartedActivity();
		assertEquals(ApplyVstarActivity.class.getName(), apply.getComponent().getClassName());
		// The recorded intent is replayed so the apply page starts as the rank page launched it;
		// the loaded URL must end with the same sso.
		Activity activity = Robolectric.buildActivity(ApplyVstarActivity.class, apply).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.help_webview_view);
		assertEquals("https://m.beautyapp.example/wmx/apply/?sso=" + sso, shadowOf(web).getLastLoadedUrl());
		// 没有网络: 提示轻触重试
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a newly built activity runs setup offline and shows the
		// tap-to-retry tip instead of loading the page.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(ApplyVstarActivity.class, apply).setup().get();
		assertEquals("网络异常，轻触屏幕刷新界面。", text(root(activity), R.id.tip_text));
		// 已是微明星 (role "2") 则不显示 "申请"
		UIApplication.getInstance().setUserInfo(new Gson().fromJson("{\"role\":\"2\"}", UserInfo.class));
		rank = Robolectric.buildActivity(VstarRankActivity.class).setup().get();
		assertEquals(View.GONE, rank.findViewById(R.id.head_right).getVisibility());
	}

	@Test
	public void shopPageGetsTheUsersSso() throws Exception {
		String sso = login("13800000003");
		// Like the apply page, the shop page loads a web view whose URL must carry the logged-in
		// user's sso.
		Activity activity = Robolectric.buildActivity(MushuShopActivity.class).setup().get();
		assertEquals("在线商城", text(root(activity), R.id.head_title));
		WebView web = (WebView) activity.findViewById(R.id.help_webview_view);
		assertEquals("https://m.beautyapp.example/index/app/?sso=" + sso, shadowOf(web).getLastLoadedUrl());
	}
}
