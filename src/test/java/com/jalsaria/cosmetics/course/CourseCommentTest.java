/*
 * Covers posting and reading comments on the course player and on the more-comments page: emoji
 * and photo input, replies, paging and the empty state. takePhoto writes a small JPEG, registers
 * Gallery as the MediaStore provider that answers with that file's path, and feeds a pick result
 * back to the activity. rows unwraps a header-wrapped adapter so that counts and positions refer
 * to comments only. Expected counts are read from the backend's http endpoints first, so the tests
 * hold for whatever comments the seed data contains.
 */
package com.jalsaria.cosmetics.course;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.PlayCommentFragment;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.ImageScanActivity;
import com.jalsaria.cosmetics.MoreCommentActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.entity.CosmeticInfoData;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.jalsaria.cosmetics.course.CoursePageTest.icon;
import static com.jalsaria.cosmetics.course.CoursePageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseCommentTest extends TestBackend {

	@Test
	public void commentWithEmojiAndPhotoShowsOnACourseThatHadNone() throws Exception {
		newUser();
		// The existing comment count for course 2 is read first, so the checks below hold for any
		// starting number.
		int before = Integer.parseInt(http("/api/comment/number/type/1/source_id/2", null));
		CosmeticPlayActivity play = open("2").get();
		View emojiLayout = play.findViewById(R.id.emoji_layout);
		// The emoji button toggles the panel: the first touch shows it, the second hides it.
		TestBackend.touch(play.findViewById(R.id.emoji_imagebutton));
		assertEquals(View.VISIBLE, emojiLayout.getVisibility());
		TestBackend.touch(play.findViewById(R.id.emoji_imagebutton));
		assertEquals(View.GONE, emojiLayout.getVisibility());
		// 没有文字不发
		TestBackend.touch(play.findViewById(R.id.emoji_send_btn));
		assertEquals("请输入讨论内容", toast());
		// 拍一张照片, 预览里删掉, 再拍一张
		ImageView photoButton = (ImageView) play.findViewById(R.id.emoji_photo_imagebutton);
		// The first photo is opened in ImageScanActivity; head_right there removes it, and once
		// the looper has run the button is back to its default icon.
		takePhoto(play);
		TestBackend.touch(photoButton);
		Intent scan = shadowOf(play).getNextStartedActivity();
		assertTrue(scan.getStringExtra("scan_url").startsWith("file://"));
		TestBackend.touch(Robolectric.buildActivity(ImageScanActivity.class, scan).setup().get().findViewById(R.id.head_right));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_photo_discuss, icon(photoButton));
		takePhoto(play);

		EditText input = (EditText) play.findViewById(R.id.emoji_input_edittext);
		input.setText("学会了");
		// The cursor moves to the end, so the emoji is inserted after the typed text.
		input.setSelection(input.length());
		play.onEmojiconClicked(Emojicon.fromCodePoint(0x1f604));
		TestBackend.touch(play.findViewById(R.id.emoji_send_btn));
		ListView list = (ListView) play.findViewById(R.id.comment_listview);
		// The participant label changes once the post completes; for example, 3 earlier comments
		// give before + 1 = 4.
		TestBackend.waitFor(() -> text(play.findViewById(R.id.disscuss_num)).equals((before + 1) + "人参与"));
		// The player shows at most 11 comment rows, so the expected count is before + 1, capped at
		// 11.
		assertEquals(Math.min(before + 1, 11), rows(list).getCount());
		assertEquals("学会了" + new String(Character.toChars(0x1f604)), rowText(list, 0, R.id.user_comment_content));
		// The new comment sits on row 0 with its photo visible, and the backend's list must now
		// contain an uploaded file path.
		assertEquals(View.VISIBLE, rows(list).getView(0, null, list).findViewById(R.id.big_comment_image).getVisibility());
		assertTrue(http("/api/comment/list/source_id/2/type/1/page/1/count/10", null).contains("/files/"));
	}

	@Test
	public void replyToACommentShowsAtTheTop() throws Exception {
		newUser();
		CosmeticPlayActivity play = open("1").get();
		ListView list = (ListView) play.findViewById(R.id.comment_listview);
		// The top comment's author and text are captured before replying, so the reply can be
		// checked against them.
		String name = rowText(list, 0, R.id.user_name), content = rowText(list, 0, R.id.user_comment_content);
		// Scrolls the page to the comment section so that list.getChildAt(0) is a laid-out row
		// that can be touched.
		play.findViewById(R.id.play_scrollview).scrollTo(0, play.findViewById(R.id.play_comment).getTop());
		// Touching a comment turns the input into a reply, as its hint shows.
		TestBackend.touch(list.getChildAt(0).findViewById(R.id.comment_course));
		EditText input = (EditText) play.findViewById(R.id.emoji_input_edittext);
		assertEquals("回复" + name + ":", input.getHint().toString());
		input.setText("同意");
		TestBackend.touch(play.findViewById(R.id.emoji_send_btn));
		TestBackend.waitFor(() -> "同意".equals(rowText(list, 0, R.id.user_comment_content)));
		// The reply quotes its parent's text, and the backend's newest comment must contain that
		// text too.
		assertEquals(content, rowText(list, 0, R.id.parent_comment_content));
		assertTrue(http("/api/comment/list/source_id/1/type/1/page/1/count/1", null).contains(content));
	}

	@Test
	public void moreCommentsFromPageTwoWithRefreshLoadMoreAndComment() throws Exception {
		newUser();
		// The page opens at the second page of comments, so it expects total - 10 rows, at most
		// 10; for example, total 25 gives 10 and total 14 gives 4.
		int total = Integer.parseInt(http("/api/comment/number/type/1/source_id/1", null));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class).putExtra("source_id", "1");
		MoreCommentActivity more = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
		ListView list = (ListView) more.findViewById(R.id.search_more_list);
		TestBackend.waitFor(() -> rows(list).getCount() == Math.min(10, total - 10));
		// Load-more and then refresh must leave only the one page again.
		more.onLoadMore();
		shadowOf(Looper.getMainLooper()).idle();
		more.onRefresh();
		// the page already had this many rows: wait for the refresh's own reply, which would else land after the new comment
		TestBackend.waitForRequests();
		TestBackend.waitFor(() -> rows(list).getCount() == Math.min(10, total - 10));
		// 回复第一条
		String name = rowText(list, 0, R.id.user_name);
		// Replying on this page works like the player: the reply lands on row 0 and shows the
		// parent's author.
		TestBackend.touch(row(list, 0).findViewById(R.id.comment_course));
		EditText input = (EditText) more.findViewById(R.id.emoji_input_edittext);
		assertEquals("回复" + name + ":", input.getHint().toString());
		input.setText("楼上说得对");
		TestBackend.touch(more.findViewById(R.id.emoji_send_btn));
		TestBackend.waitFor(() -> "楼上说得对".equals(rowText(list, 0, R.id.user_comment_content)));
		assertEquals(name, rowText(list, 0, R.id.parent_name));
	}

	@Test
	public void commentsReplacedByNoneShowTheEmptyText() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		CosmeticInfoData none = new CosmeticInfoData();
		none.setComment_number("0");
		((PlayCommentFragment) play.getSupportFragmentManager().findFragmentByTag("initComment")).updateInfo(none);
		assertEquals(View.VISIBLE, play.findViewById(R.id.default_text).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.comment_listview).getVisibility());
	}

	/** 点图片按钮, 从相册选一张 (相册的 MediaStore 由 Gallery 代替) */
	static void takePhoto(Activity activity) throws Exception {
		// A real 4x3 JPEG is written, so any code that decodes or uploads the picked file gets
		// valid image data.
		File file = File.createTempFile("gallery", ".jpg");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The field is static because Robolectric creates the provider instance itself; it has to
		// be set before the provider answers.
		Gallery.path = file.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		TestBackend.touch(activity.findViewById(R.id.emoji_photo_imagebutton));
		// The photo button opens a popup, and select_pic there starts the gallery pick for a
		// result.
		TestBackend.touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_pic));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result is RESULT_OK with a media URI, which Gallery answers with the temp file's
		// path.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** 相册: 任何查询都答一行, DATA 列是 path */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Returns one DATA column and one row holding path, whatever projection, selection or
			// sort was asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports successful creation; the remaining overrides return null or
			// 0.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with headers or footers wraps its adapter; unwrapping lets getCount and getView
		// index comments only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
