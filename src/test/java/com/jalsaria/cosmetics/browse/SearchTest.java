/*
 * Exercises the search screen and the more-teachers screen against the test backend: a mixed
 * result list of teachers then courses, paging through the list footer, retrying a failed page,
 * saved keywords, subscribing from either screen and opening a result. search() types a keyword,
 * presses the button and waits for the loading layout to hide, so tests can assert on the list as
 * soon as it returns. A subscription made on SearchMoreActivity, through an EventBus event or
 * through the "com.search.action" broadcast must reach rows of a list that is already open.
 * Several tests therefore keep one activity alive and poll its rows after each change.
 */
package com.jalsaria.cosmetics.browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.SearchActivity;
import com.jalsaria.cosmetics.SearchMoreActivity;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.Search;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 浏览区域: 搜索老师和教程、搜索记录、更多老师、在结果里订阅、从结果打开 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest extends TestBackend {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** 滚到最后一行, 点列表底部 (加载更多); 底部不可选, row 直接滚不到它 */
	static void tapFooter(ListView list) {
		// Scrolling to the last data row brings the footer on screen; the footer sits at position
		// count, one past the last row, and its first child takes the touch.
		row(list, count(list) - 1);
		touch(((ViewGroup) row(list, count(list))).getChildAt(0));
	}

	/** 已订阅的老师行右侧显示箭头 */
	static boolean arrowShown(View row) {
		ImageView arrow = (ImageView) row.findViewById(R.id.right_arraw);
		// isShown also checks every ancestor, so a row inside a hidden parent, or an arrow with no
		// drawable, counts as no arrow.
		return arrow.isShown() && arrow.getDrawable() != null;
	}

	private static ListView search(Activity activity, String keyword) throws Exception {
		((EditText) activity.findViewById(R.id.search_et)).setText(keyword);
		// With text in the field the button searches; with an empty field it acts as cancel, as
		// the first test shows.
		touch(activity.findViewById(R.id.search_btn));
		final ListView list = (ListView) activity.findViewById(R.id.search_list);
		// Only the loading layout hiding is awaited, so both a filled list and the blank page
		// count as finished.
		TestBackend.waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void searchListsTeachersThenCoursesAndLoadsMoreCourses() throws Exception {
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// With nothing typed yet, the button reads cancel.
		assertEquals("取消", text(activity.getWindow().getDecorView(), R.id.search_btn));
		final ListView list = search(activity, "妆");
		// 6 位老师 (最后一位有 "更多"), 然后 5 个教程
		assertEquals(11, count(list));
		assertEquals("彩妆师1号", text(row(list, 0), R.id.teach_user_name));
		assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.search_teacher_more).getVisibility());
		assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.course_search_layout).getVisibility());
		assertFalse(row(list, 6).findViewById(R.id.search_course_more).isShown());
		// The footer requests the next course page, so the count must grow past 11.
		tapFooter(list);
		TestBackend.waitFor(() -> count(list) > 11);
		// 没有结果
		search(activity, "没有这个词");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_layout).getVisibility());
		assertEquals("无搜索内容", text(activity.getWindow().getDecorView(), R.id.blank_text));
		// 空关键词按键盘的搜索键: 提示; 按钮变回 "取消" 关闭页面
		((EditText) activity.findViewById(R.id.search_et)).setText("");
		((EditText) activity.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's search key with empty text only toasts; the button, which reads cancel
		// for empty text, then finishes the activity.
		assertEquals("请输入搜索关键词", toast());
		touch(activity.findViewById(R.id.search_btn));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedLoadMoreLoadsTheSamePageAgain() throws Exception {
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = search(activity, "妆");
		// With the backend stopped the footer's request fails; waitForRequests lets that failure
		// settle before the backend comes back.
		TestBackend.stop();
		tapFooter(list);
		TestBackend.waitForRequests();
		TestBackend.start();
		// The retry must ask for page 2 again rather than skip ahead: row 11, the first row after
		// the initial 11, has to match the first course of page=2 with count=5.
		tapFooter(list);
		TestBackend.waitFor(() -> count(list) > 11);
		String second = http("/api/search/course/", "keyword=" + URLEncoder.encode("妆", "UTF-8") + "&page=2&count=5");
		assertEquals(new JSONArray(second).getJSONObject(0).getString("course_title"), rowText(list, 11, R.id.tutorial_title));
	}

	@Test
	public void aCourseWithoutACoverSizeIsListed() throws Exception {
		// The inserted course has only an id, a title and an add time, so the result row must bind
		// a course that has no cover size fields.
		addRow("courses", "{\"course_id\":\"799\",\"course_title\":\"无封面的教程\",\"add_time\":\"1430000000\"}");
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = search(activity, "无封面");
		// The backend stops before the row is read, so the title comes from the reply already
		// received.
		TestBackend.stop();
		assertEquals("无封面的教程", rowText(list, 0, R.id.tutorial_title));
	}

	@Test
	public void searchFindingNothingAfterResultsShowsTheBlankPage() throws Exception {
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A search with results and then one with none, so the adapter shrinks from a filled list
		// to zero rows.
		assertTrue(count(search(activity, "眼")) > 0);
		search(activity, "口红刷");
		// 画一帧: 旧的结果列表不能再按清空前的行数取行
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Drawing the decor view into a 1x1 bitmap forces a draw pass over the emptied list; the
		// test passes only if that pass completes and the blank layout is visible.
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_layout).getVisibility());
	}

	@Test
	public void keywordsAreKeptListedAndCleared() throws Exception {
		ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
		search(first.get(), "眼妆");
		// The first activity is torn down fully, and the saved keyword must still be there, so a
		// second, fresh activity lists exactly one record.
		first.pause().stop().destroy();
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView records = (ListView) activity.findViewById(R.id.record_listview);
		assertEquals(1, records.getAdapter().getCount());
		// 点记录再搜一次
		touch(row(records, 0));
		assertEquals("眼妆", text(activity.getWindow().getDecorView(), R.id.search_et));
		final ListView list = (ListView) activity.findViewById(R.id.search_list);
		TestBackend.waitFor(() -> count(list) > 0);
		// 清空输入框, 记录重新显示
		((EditText) activity.findViewById(R.id.search_et)).setText("");
		// 记录盖住整个结果列表: 点在下面一行的位置不打开它
		touch(row(list, 1));
		// No started activity shows that the touch reached the overlaid records and not the result
		// row underneath.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Clearing empties both the adapter and the stored "search_record" value.
		touch(activity.findViewById(R.id.clean_record));
		assertEquals(0, records.getAdapter().getCount());
		assertNull(UIApplication.helper.getString("search_record"));
	}

	@Test
	public void moreTeachersLoadMoreAndReloadAfterASubscribe() throws Exception {
		String sso = login("13900000710");
		Intent intent = new Intent().putExtra("keyword", "彩妆");
		// The more-teachers page needs only the keyword extra, and its first page holds 10
		// teachers.
		final Activity activity = Robolectric.buildActivity(SearchMoreActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.search_more_list);
		TestBackend.waitFor(() -> count(list) == 10);
		// The footer loads the next page; 11 rows in all means that page held a single teacher.
		tapFooter(list);
		TestBackend.waitFor(() -> count(list) == 11);
		// Row 3 still shows its subscribe button, so that teacher starts out unsubscribed for this
		// user.
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.order_btn).getVisibility());
		// 在别处 (如教程页) 订阅了 彩妆师4号, 那里发出 MainCosmeticsEvent(7)
		assertEquals("1", http("/api/user/subscribe/uid/704/sso/" + sso, null));
		// Posting MainCosmeticsEvent with code 7 makes the page reload from the first page, back
		// to 10 rows, with the arrow now on row 3.
		EventBus.getDefault().post(new MainCosmeticsEvent(7, "main_order_sucess"));
		TestBackend.waitFor(() -> count(list) == 10 && arrowShown(row(list, 3)));
	}

	@Test
	public void subscribeFromResultsAndFromTheMoreList() throws Exception {
		// A fresh login, so no teacher starts out subscribed.
		login("13900000711");
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = search(activity, "彩妆");
		// order_layout is the subscribe control, and the toast confirms the backend accepted the
		// subscription.
		touch(row(list, 0).findViewById(R.id.order_layout));
		TestBackend.waitFor(() -> "订阅成功".equals(toast()));
		// 订阅她 不在行的水波纹里: 留在列表上, 不打开老师主页
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Row 0 swaps its subscribe button for the arrow in place, without a reload.
		assertTrue(arrowShown(row(list, 0)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.order_btn).getVisibility());
		// "更多" 打开更多老师, 在那里订阅第 3 位, 搜索页的那一行跟着变
		TestBackend.touch(row(list, 5).findViewById(R.id.search_teacher_more));
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals("彩妆", more.getStringExtra("keyword"));
		final Activity moreActivity = Robolectric.buildActivity(SearchMoreActivity.class, more).setup().get();
		final ListView moreList = (ListView) moreActivity.findViewById(R.id.search_more_list);
		TestBackend.waitFor(() -> count(moreList) == 10);
		// Reset so that the wait below sees the toast from this subscribe and not the earlier one.
		ShadowToast.reset();
		touch(row(moreList, 2).findViewById(R.id.order_layout));
		TestBackend.waitFor(() -> "订阅成功".equals(toast()));
		assertNull(shadowOf(moreActivity).getNextStartedActivity());
		// Position 2 plus the header count is the third teacher in the search list; its
		// is_subscribe turning "1" shows the subscribe on the more page reached the open search
		// activity.
		TestBackend.waitFor(() -> "1".equals(((Search) list.getItemAtPosition(2 + list.getHeaderViewsCount())).getTeacher().getIs_subscribe()));
		assertTrue(arrowShown(row(list, 2)));
		// 另一个登记的动作也更新那一行
		activity.sendBroadcast(new Intent("com.search.action").putExtra("item", 1).putExtra("order", "1"));
		TestBackend.waitFor(() -> arrowShown(row(list, 1)));
	}

	@Test
	public void resultsOpenTheTeachersPageAndTheCourse() throws Exception {
		final Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView list = search(activity, "彩妆");
		// Opening a teacher passes uid "703" and search_position 2, the index of the touched row.
		touch(row(list, 2).findViewById(R.id.tearch_search_layout));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivityForPull.class.getName(), page.getComponent().getClassName());
		assertEquals("703", page.getStringExtra("uid"));
		assertEquals(2, page.getIntExtra("search_position", -1));
		// The second search reuses the same list view, so row 0 is now a course for the new
		// keyword, and touching it opens the player with that course's id.
		search(activity, "烟熏");
		touch(row(list, 0).findViewById(R.id.tutorial_layout));
		Intent course = shadowOf(activity).getNextStartedActivity();
		assertEquals(CosmeticPlayActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("702", course.getStringExtra("intent_course_id"));
	}
}
