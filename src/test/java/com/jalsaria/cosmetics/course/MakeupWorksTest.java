/*
 * Robolectric tests for makeup works, the pictures users post for a course. They cover the works
 * strip on the course page, the paged list of all works or of ungraded ones, teacher grading,
 * praising a work, and the comment page of a single work. Counts are read through TestBackend.http
 * or tableSize before an action and checked after it. Works are often found by their content text,
 * because the strip on the course page is ordered by grade while the all-works list is ordered by
 * time.
 */
package com.jalsaria.cosmetics.course;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticAllPhotoActivity;
import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.CosmeticGradeActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.jalsaria.cosmetics.course.CourseCommentTest.rows;
import static com.jalsaria.cosmetics.course.CoursePageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MakeupWorksTest extends TestBackend {

	@Test
	// 真的量字: 默认的假绘制下长说明不会折行
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void makeupTabShowsTheWorksByGradeAndOpensAllWorks() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		// The participant count comes straight from the server, so the label can be checked
		// against it.
		int number = Integer.parseInt(http("/api/makeup/number/course_id/1", null));
		assertEquals(number + "人参与", text(play.findViewById(R.id.copy_num)));
		AdapterView<?> works = (AdapterView<?>) play.findViewById(R.id.horizontalListView);
		// The strip shows at most ten works: with 14 works it shows 10, with 6 it shows 6.
		assertEquals(Math.min(10, number), works.getAdapter().getCount());
		// 评分最高的作品说明很长: 只占两行, 下面的星整个看得见
		ViewGroup stars = (ViewGroup) works.getChildAt(0).findViewById(R.id.star_layout);
		// The top-graded work has a long caption; the star row must still hold at least four stars
		// and be no shorter than one star.
		assertTrue(stars.getChildCount() >= 4 && stars.getHeight() >= stars.getChildAt(0).getHeight());
		TestBackend.touch(play.findViewById(R.id.copy_all));
		Intent all = shadowOf(play).getNextStartedActivity();
		assertEquals(CosmeticAllPhotoActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("intent_cosmetic_id"));
		TestBackend.touch(works.getChildAt(0));
		// Tapping a work opens its page with its makeup id as an extra.
		assertNotNull(shadowOf(play).getNextStartedActivity().getStringExtra("intent_makeup_id"));
	}

	@Test
	public void allWorksOfACourseLoadMoreAndRefresh() throws Exception {
		TestBackend.start();
		int number = Integer.parseInt(http("/api/makeup/number/course_id/1", null));
		// Paging can only be tested if there are more than ten works.
		assertTrue(number > 10);
		CosmeticAllPhotoActivity all = Robolectric.buildActivity(CosmeticAllPhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CosmeticAllPhotoActivity.class).putExtra("intent_cosmetic_id", "1"))
				.setup().get();
		ListView list = (ListView) all.findViewById(R.id.photo_listview);
		assertEquals("全部作品", text(all.findViewById(R.id.head_title)));
		TestBackend.waitFor(() -> rows(list).getCount() == 10);
		all.onLoadMore();
		// The second page brings the list to min(20, number), so 14 works give 14 rows.
		TestBackend.waitFor(() -> rows(list).getCount() == Math.min(20, number));
		// 新的在前: 第二页末尾是最早的那个作品
		assertEquals("第1次跟着画", rowText(list, rows(list).getCount() - 1, R.id.photo_content));
		all.onRefresh();
		// A refresh drops back to the first page of ten.
		TestBackend.waitFor(() -> rows(list).getCount() == 10);
	}

	@Test
	public void teacherGradesAWorkOfHerCourseFromHerUngradedWorks() throws Exception {
		login("13800000001");
		// The ungraded list is fetched with the sso value stored after login, and with a count of
		// 50 so one page holds them all.
		String ungradedList = "/api/makeup/notgradelist/page/1/count/50/sso/" + UIApplication.helper.getString("sso");
		// Splitting on the quoted makeup_id key gives one more piece than there are keys, so three
		// works give four pieces, minus one is three.
		int ungraded = http(ungradedList, null).split("\"makeup_id\"").length - 1;
		CosmeticAllPhotoActivity all = Robolectric.buildActivity(CosmeticAllPhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CosmeticAllPhotoActivity.class).putExtra("is_nocomments", true))
				.setup().get();
		assertEquals("未点评作品", text(all.findViewById(R.id.head_title)));
		ListView list = (ListView) all.findViewById(R.id.photo_listview);
		// The extra check ungraded > 0 makes the test fail if the teacher has nothing to grade.
		TestBackend.waitFor(() -> rows(list).getCount() == Math.min(10, ungraded) && ungraded > 0);
		// 作品都是学员的: 点评按钮给课程的老师; 滚到它露出来再点
		View grade = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.grade_textview);
		int[] at = new int[2];
		grade.getLocationInWindow(at);
		// Scrolls by the button's window y minus half the list height, so the button sits near the
		// middle of the list before it is tapped.
		list.scrollListBy(at[1] - list.getHeight() / 2);
		TestBackend.touch(grade);
		CosmeticGradeActivity page = Robolectric.buildActivity(CosmeticGradeActivity.class,
				shadowOf(all).getNextStartedActivity()).setup().get();
		((RatingBar) page.findViewById(R.id.grade_ratingbar)).setRating(5);
		TestBackend.touch(page.findViewById(R.id.grade_submit));
		// Submitting a five-star grade must shorten the ungraded list by exactly one.
		TestBackend.waitFor(() -> http(ungradedList, null).split("\"makeup_id\"").length - 1 == ungraded - 1);
	}

	@Test
	public void praiseAWorkOnce() throws Exception {
		newUser();
		ListView list = allWorks();
		int before = Integer.parseInt(rowText(list, 0, R.id.praise_count_tv));
		int praises = tableSize("praises");
		View row = row(list, 0);
		TestBackend.touch(row.findViewById(R.id.praise_image));
		// The row's count goes up as soon as it is tapped; a second tap on a freshly fetched row
		// must leave it at before + 1.
		assertEquals(String.valueOf(before + 1), ((TextView) row.findViewById(R.id.praise_count_tv)).getText().toString());
		TestBackend.waitFor(() -> tableSize("praises") == praises + 1);
		TestBackend.touch(row(list, 0).findViewById(R.id.praise_image));
		assertEquals(String.valueOf(before + 1), rowText(list, 0, R.id.praise_count_tv));
	}

	// 在全部作品 (按时间) 里赞 第9次跟着画: 开着的教程页作品栏 (按评分) 里只有它多一个赞, 再赞教程也不再变
	@Test
	@Config(qualifiers = "h2000dp")
	public void praiseInAllWorksShowsOnceOnTheOpenCoursePage() throws Exception {
		newUser();
		CosmeticPlayActivity play = open("1").get();
		AdapterView<?> works = (AdapterView<?>) play.findViewById(R.id.horizontalListView);
		int nine = praises(works, "第9次跟着画");
		int ten = praises(works, "第10次跟着画");
		ListView list = allWorks();
		// The all-works list is newest first, so its third row is the ninth work.
		assertEquals("第9次跟着画", rowText(list, 2, R.id.photo_content));
		TestBackend.touch(row(list, 2).findViewById(R.id.praise_image));
		// Praising in the all-works list must reach the strip on the course page that is still
		// open.
		TestBackend.waitFor(() -> praises(works, "第9次跟着画") == nine + 1);
		TestBackend.touch(play.findViewById(R.id.praise_layout));
		TestBackend.waitForRequests();
		// A praise of the course itself must not add another praise to the ninth work, nor change
		// the tenth.
		assertEquals(nine + 1, praises(works, "第9次跟着画"));
		assertEquals(ten, praises(works, "第10次跟着画"));
	}

	// 服务器连不上时在全部作品里赞 第9次跟着画 没成; 服务器回来后赞教程, 教程页上它的赞数不变
	@Test
	@Config(qualifiers = "h2000dp")
	public void failedWorkPraiseStaysAfterACoursePraise() throws Exception {
		newUser();
		CosmeticPlayActivity play = open("1").get();
		AdapterView<?> works = (AdapterView<?>) play.findViewById(R.id.horizontalListView);
		int nine = praises(works, "第9次跟着画");
		ListView list = allWorks();
		// With the backend stopped, the work praise cannot reach the server.
		TestBackend.stop();
		TestBackend.touch(row(list, 2).findViewById(R.id.praise_image));
		TestBackend.waitForRequests();
		newUser();
		TestBackend.touch(play.findViewById(R.id.praise_layout));
		TestBackend.waitForRequests();
		// The failed praise must not appear on the course page, even after a later course praise
		// refreshes it.
		assertEquals(nine, praises(works, "第9次跟着画"));
	}

	@Test
	public void teacherGradesAWorkInTheMakeupTab() throws Exception {
		login("13800000001");
		CosmeticPlayActivity play = open("1").get();
		AdapterView<?> works = (AdapterView<?>) play.findViewById(R.id.horizontalListView);
		// The page is scrolled to the makeup tab so that its work items are laid out.
		play.findViewById(R.id.play_scrollview).scrollTo(0, play.findViewById(R.id.play_copy).getTop());
		int i = 0;
		// Stops at the first work whose grade button is shown, which only happens for a logged-in
		// teacher of the course.
		while (works.getChildAt(i).findViewById(R.id.grade_textview).getVisibility() != View.VISIBLE) {
			i++;
		}
		View row = works.getChildAt(i);
		// 作品 140dp 宽, 后面的要横着滑过来
		works.scrollTo(row.getLeft(), 0);
		// The caption is kept so the work can be found again after grading, because the strip is
		// ordered by grade and may reorder.
		String content = ((TextView) row.findViewById(R.id.copy_content)).getText().toString();
		TestBackend.touch(row.findViewById(R.id.grade_textview));
		CosmeticGradeActivity grade = Robolectric.buildActivity(CosmeticGradeActivity.class,
				shadowOf(play).getNextStartedActivity()).setup().get();
		// The grade tap must start exactly one activity.
		assertNull(shadowOf(play).getNextStartedActivity());
		TestBackend.touch(grade.findViewById(R.id.grade_submit));
		// Submitting without a rating must only toast and keep the page open.
		assertEquals("请选择星级", toast());
		((RatingBar) grade.findViewById(R.id.grade_ratingbar)).setRating(5);
		TestBackend.touch(grade.findViewById(R.id.grade_submit));
		TestBackend.waitFor(() -> grade.isFinishing());
		TestBackend.waitFor(() -> {
			for (int j = 0; j < works.getAdapter().getCount(); j++) {
				View w = works.getAdapter().getView(j, null, works);
				if (((TextView) w.findViewById(R.id.copy_content)).getText().toString().equals(content)) {
					// After grading the work must show five stars, matching the rating of 5; each
					// item is rebuilt from the adapter so stale views are not read.
					return ((ViewGroup) w.findViewById(R.id.star_layout)).getChildCount() == 5;
				}
			}
			return false;
		});
	}

	@Test
	public void workCommentPageShowsPraisesAndCommentsAndTakesAReply() throws Exception {
		newUser();
		CosmeticCommentActivity page = Robolectric.buildActivity(CosmeticCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CosmeticCommentActivity.class).putExtra("intent_makeup_id", "1"))
				.setup().get();
		// The praise label ends in its suffix only once the page data has arrived, so the count is
		// parsed after that.
		TestBackend.waitFor(() -> text(page.findViewById(R.id.praise_count)).endsWith("人点赞"));
		int praised = Integer.parseInt(text(page.findViewById(R.id.praise_count)).replace("人点赞", ""));
		ListView list = (ListView) page.findViewById(R.id.comment_listview);
		int comments = rows(list).getCount();
		assertTrue(comments > 0);
		TestBackend.touch(page.findViewById(R.id.praise_image));
		TestBackend.waitFor(() -> text(page.findViewById(R.id.praise_count)).equals((praised + 1) + "人点赞"));
		// The praise grid holds one entry per praise, so it must grow together with the count.
		assertEquals(praised + 1, ((GridView) page.findViewById(R.id.praise_gridview)).getAdapter().getCount());
		String name = rowText(list, 0, R.id.comment_user_name);
		TestBackend.touch(row(list, 0));
		EditText input = (EditText) page.findViewById(R.id.emoji_input_edittext);
		// Tapping a comment turns the input into a reply to that comment's author, shown in the
		// hint.
		assertEquals("回复" + name + ":", input.getHint().toString());
		input.setText("画得真好");
		TestBackend.touch(page.findViewById(R.id.emoji_send_btn));
		TestBackend.waitFor(() -> rows(list).getCount() == comments + 1);
		// The new reply is listed first, with the reply prefix and the author's name in front of
		// the typed text.
		assertEquals("回复" + name + "画得真好", rowText(list, 0, R.id.comment_user_content));
	}

	/** 教程页作品栏里内容为 content 的作品显示的赞数 */
	/** 打开教程 1 的全部作品 (按时间), 等到列出 3 件以上 */
	private static ListView allWorks() throws Exception {
		// The list is ordered by time, and waiting for more than two rows makes row index 2 safe
		// to read.
		CosmeticAllPhotoActivity all = Robolectric.buildActivity(CosmeticAllPhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CosmeticAllPhotoActivity.class).putExtra("intent_cosmetic_id", "1"))
				.setup().get();
		ListView list = (ListView) all.findViewById(R.id.photo_listview);
		TestBackend.waitFor(() -> rows(list).getCount() > 2);
		return list;
	}

	/**
	 * Each work is rebuilt with a null convertView, so works scrolled out of the horizontal strip
	 * are found as well. The count shown in copy_num is parsed, and an AssertionError is thrown
	 * when no work has that caption.
	 */
	private static int praises(AdapterView<?> works, String content) {
		for (int i = 0; i < works.getAdapter().getCount(); i++) {
			View work = works.getAdapter().getView(i, null, works);
			if (((TextView) work.findViewById(R.id.copy_content)).getText().toString().equals(content)) {
				return Integer.parseInt(((TextView) work.findViewById(R.id.copy_num)).getText().toString());
			}
		}
		throw new AssertionError(content + " not shown");
	}
}
