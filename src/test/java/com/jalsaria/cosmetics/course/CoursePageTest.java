/*
 * Robolectric tests for the course play screen, run against the TestBackend server. Every test
 * goes through open(), which starts the backend, launches CosmeticPlayActivity with an
 * intent_course_id extra, and waits until either the description text is filled or the blank view
 * is showing. The tests then tap views with touch, advance the main looper, and check several
 * things: visible text and icons, the intents the activity started, toasts, EventBus events and
 * how many rows the server tables hold. The static helpers open, shareItem, blankShown, video and
 * icon are also imported by the other course tests.
 */
package com.jalsaria.cosmetics.course;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.baidu.cyberplayer.core.BVideoView;
import com.jalsaria.cosmetcs.fragment.BaiduPlayerFragment;
import com.jalsaria.cosmetcs.fragment.PlayProductFragment;
import com.jalsaria.cosmetics.CosmeticImagesActivity;
import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.RedSendDialogActivity;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.event.ActionEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import de.greenrobot.event.EventBus;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CosmeticProduct;
import com.jalsaria.cosmetics.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursePageTest extends TestBackend {

	@Test
	public void openCourseFillsHeaderAddsTabsAndPlaysVideo() throws Exception {
		ActivityController<CosmeticPlayActivity> controller = open("1");
		CosmeticPlayActivity play = controller.get();
		// Course 1 fills the header with its author, title and subscribe state; the grade layout
		// holds four children and ten comments are listed.
		assertEquals("林老师", text(play.findViewById(R.id.cosmetic_user_name_tv)));
		assertEquals("五分钟日常妆", text(play.findViewById(R.id.cosmetic_desc_tv)));
		assertEquals("订阅", text(play.findViewById(R.id.sub_action_tv)));
		assertEquals(4, ((ViewGroup) play.findViewById(R.id.grade_layout)).getChildCount());
		assertEquals(View.VISIBLE, play.findViewById(R.id.image_layout).getVisibility());
		assertTrue(text(play.findViewById(R.id.copy_num)).endsWith("人参与"));
		assertEquals(10, ((ListView) play.findViewById(R.id.comment_listview)).getAdapter().getCount());
		// Playback does not begin at once; 400 ms of main-looper time must pass before the video
		// reports playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(video(play).isPlaying());
		// 新的 intent 换成新的课程
		Intent other = new Intent(play, CosmeticPlayActivity.class).putExtra("intent_course_id", "2");
		// newIntent reuses the same activity instance, so the page must reload itself for course 2
		// rather than being rebuilt.
		controller.newIntent(other);
		TestBackend.waitFor(() -> text(play.findViewById(R.id.cosmetic_desc_tv)).equals("新娘眼妆"));
		// Course 2 has no picture set, so the image layout that was visible for course 1 has to be
		// hidden again on reload.
		assertEquals(View.GONE, play.findViewById(R.id.image_layout).getVisibility());
	}

	@Test
	public void failedLoadShowsBlankViewThatReloadsOnTap() throws Exception {
		// Id 999 has no course on the server, so open() returns once the blank view is up instead
		// of once the description fills.
		CosmeticPlayActivity play = open("999").get();
		assertTrue(blankShown(play));
		assertEquals("没有这条数据", text(play.findViewById(R.id.blank_text)));
		// 替身的回复等到看过页面之后
		synchronized (store()) {
			TestBackend.touch(play.findViewById(R.id.blank_view_main));
			// Tapping the blank view starts a reload, and the pull view shows while the reply is
			// outstanding.
			assertEquals(View.VISIBLE, play.findViewById(R.id.play_pull).getVisibility());
		}
		// The repeated request fails for the same id, so the blank view has to come back.
		TestBackend.waitFor(() -> blankShown(play));
	}

	@Test
	public void playerControlsFollowTheStateAndLeavingReportsWatchTime() throws Exception {
		ActivityController<CosmeticPlayActivity> controller = open("1");
		CosmeticPlayActivity play = controller.get();
		BaiduPlayerFragment player = (BaiduPlayerFragment) play.getSupportFragmentManager().findFragmentByTag("vedioUrl");
		ImageView playPause = (ImageView) play.findViewById(R.id.mediacontroller_play_pause);
		// After three seconds of looper time the video is playing, so the play/pause button must
		// show the pause drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.mediacontroller_pause01, icon(playPause));
		TestBackend.touch(playPause);
		assertFalse(video(play).isPlaying());
		assertEquals(R.drawable.mediacontroller_play01, icon(playPause));
		TestBackend.touch(playPause);
		assertTrue(video(play).isPlaying());
		// 拖动进度条
		SeekBar seekBar = (SeekBar) play.findViewById(R.id.mediacontroller_seekbar);
		seekBar.setProgress(60);
		// setProgress from code does not go through the touch callbacks, so the fragment's
		// onStopTrackingTouch is called by hand to seek; progress 60 must become position 60.
		player.onStopTrackingTouch(seekBar);
		assertEquals(60, video(play).getCurrentPosition());
		// 滚走时暂停: 图标是 "播放"
		player.pauseIfPlaying();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.mediacontroller_play01, icon(playPause));
		player.resumeOnScroll();
		// 全屏, 返回键退出全屏
		TestBackend.touch(play.findViewById(R.id.imageView_zoom));
		// The zoom button switches to screen mode 1; back must return to mode 2 and be consumed,
		// leaving the activity running.
		assertEquals(1, player.getScreenMode());
		play.onBackPressed();
		assertEquals(2, player.getScreenMode());
		assertFalse(play.isFinishing());
		// 控制条 5 秒后隐藏
		player.toggleControls();
		player.toggleControls();
		assertEquals(View.VISIBLE, play.findViewById(R.id.media_controller).getVisibility());
		TestBackend.waitFor(() -> play.findViewById(R.id.media_controller).getVisibility() == View.GONE);
		// 离开时上报观看时长
		int reported = tableSize("watch_times");
		controller.pause().stop().destroy();
		TestBackend.waitFor(() -> tableSize("watch_times") == reported + 1);
	}

	@Test
	public void leavingAfterPausingWithTheButtonReportsWatchTime() throws Exception {
		// Pausing with the button first must not use up the report, because leaving still adds one
		// watch_times row.
		ActivityController<CosmeticPlayActivity> controller = open("1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestBackend.touch(controller.get().findViewById(R.id.mediacontroller_play_pause));
		int reported = tableSize("watch_times");
		controller.pause().stop().destroy();
		TestBackend.waitFor(() -> tableSize("watch_times") == reported + 1);
	}

	@Test
	public void scrollingPastThePlayerPausesItWhenItIsOffScreen() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		BaiduPlayerFragment player = (BaiduPlayerFragment) play.getSupportFragmentManager().findFragmentByTag("vedioUrl");
		// Scrolling by the video's own height moves the player wholly out of view, which
		// getGlobalVisibleRect confirms by returning false.
		play.findViewById(R.id.play_scrollview).scrollTo(0, player.getVideoHeight());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(video(play).isPlaying());
		assertFalse(video(play).getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void noNetworkToastsAndDoesNotPlay() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the screen sees no connectivity: it must toast and never
		// start the video.
		shadowOf(cm).setActiveNetworkInfo(null);
		CosmeticPlayActivity play = open("1").get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("网络不给力", toast());
		assertFalse(video(play).isPlaying());
	}

	@Test
	public void pullToRefreshUpdatesCountsWithoutRestartingTheVideo() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		// Ten seconds of playback make the position greater than 5, which the last assertion needs
		// so that "not rewound" means something.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String seen = text(play.findViewById(R.id.cosmetic_scan_tv));
		int position = video(play).getCurrentPosition();
		// onHeaderRefresh reloads the counts only; the video must keep playing from a position at
		// or past the one noted before.
		play.onHeaderRefresh(null);
		TestBackend.waitFor(() -> !text(play.findViewById(R.id.cosmetic_scan_tv)).equals(seen));
		assertTrue(video(play).isPlaying());
		assertTrue(video(play).getCurrentPosition() >= position && position > 5);
	}

	@Test
	public void subscribeAndUnsubscribeTheAuthor() throws Exception {
		newUser();
		CosmeticPlayActivity play = open("1").get();
		// The subscriber count is parsed by stripping its suffix, so the text must keep a bare
		// integer in front of it.
		int before = Integer.parseInt(text(play.findViewById(R.id.subscribe_num)).replace("人已订阅", ""));
		Catcher catcher = new Catcher();
		// The catcher is registered before the tap so it sees the MainCosmeticsEvent that
		// subscribing posts; type 7 is expected.
		EventBus.getDefault().register(catcher);
		TestBackend.touch(play.findViewById(R.id.subscribe_layout));
		TestBackend.waitFor(() -> text(play.findViewById(R.id.sub_action_tv)).equals("已订阅"));
		// Subscribing raises the count by one, e.g. 12 to 13, and unsubscribing at 195 must bring
		// it back to 12.
		assertEquals((before + 1) + "人已订阅", text(play.findViewById(R.id.subscribe_num)));
		assertEquals("订阅成功", toast());
		assertEquals(7, catcher.type);
		TestBackend.touch(play.findViewById(R.id.subscribe_layout));
		TestBackend.waitFor(() -> text(play.findViewById(R.id.sub_action_tv)).equals("订阅"));
		assertEquals(before + "人已订阅", text(play.findViewById(R.id.subscribe_num)));
		// The catcher is unregistered so it does not keep receiving events in later tests.
		EventBus.getDefault().unregister(catcher);
	}

	@Test
	public void praiseTheCourseOnce() throws Exception {
		CosmeticPlayActivity guest = open("1").get();
		TestBackend.touch(guest.findViewById(R.id.praise_layout));
		// With no user logged in, praising sends the guest to LoginActivity instead of counting
		// the praise.
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		newUser();
		CosmeticPlayActivity play = open("1").get();
		int before = Integer.parseInt(text(play.findViewById(R.id.cosmetic_praise_tv)).replace("人点赞", ""));
		int rows = tableSize("praises");
		TestBackend.touch(play.findViewById(R.id.praise_layout));
		// The count goes up right away, before the server request finishes; the praises table then
		// gains exactly one row.
		assertEquals((before + 1) + "人点赞", text(play.findViewById(R.id.cosmetic_praise_tv)));
		TestBackend.waitFor(() -> tableSize("praises") == rows + 1);
		TestBackend.touch(play.findViewById(R.id.praise_layout));
		// A second tap must leave the count at before + 1, and a freshly opened page shows the
		// pressed like icon, so the praise is remembered by the server.
		assertEquals((before + 1) + "人点赞", text(play.findViewById(R.id.cosmetic_praise_tv)));
		CosmeticPlayActivity again = open("1").get();
		assertEquals(R.drawable.icon_like_p, icon((ImageView) again.findViewById(R.id.cosmetic_praise_img)));
	}

	@Test
	// 真的量字和绘制: 默认的假绘制下, 关上又打开的分享菜单不接点按
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareFavoriteAndCopyLink() throws Exception {
		newUser();
		CosmeticPlayActivity play = open("1").get();
		// shareItem reopens the menu each time, because choosing an item closes it; item 0 shares,
		// 4 adds a favorite and 5 copies the link.
		TestBackend.touch(shareItem(play, 0));
		assertEquals("五分钟日常妆", OnekeyShare.getLastShare().get("title"));
		assertEquals("http://www.beauty-tutor.example/jc/1", OnekeyShare.getLastShare().get("url"));
		int favorites = tableSize("favorites");
		TestBackend.touch(shareItem(play, 4));
		// The favorite toast is a custom one, so it is matched by its text and text view id rather
		// than through toast().
		TestBackend.waitFor(() -> ShadowToast.showedCustomToast("收藏成功", R.id.toast_textview));
		assertEquals(favorites + 1, tableSize("favorites"));
		TestBackend.touch(shareItem(play, 5));
		ClipboardManager clipboard = (ClipboardManager) play.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.beauty-tutor.example/jc/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void redPacketOpensTheDialogAndAChargeRaisesTheMoney() throws Exception {
		newUser();
		CosmeticPlayActivity play = open("1").get();
		// Every character other than digits and dots is stripped so the shown amount parses as a
		// BigDecimal.
		java.math.BigDecimal money = new java.math.BigDecimal(text(play.findViewById(R.id.cosmetic_money_tv)).replaceAll("[^0-9.]", ""));
		TestBackend.touch(play.findViewById(R.id.red_bag_linearlayout));
		Intent red = shadowOf(play).getNextStartedActivity();
		assertEquals(RedSendDialogActivity.class.getName(), red.getComponent().getClassName());
		// The red packet dialog receives the course id, the author's uid and the author's name as
		// extras.
		assertEquals("1", red.getStringExtra("intent_pay_id"));
		assertEquals("1", red.getStringExtra("intent_wmx_uid"));
		assertEquals("林老师", red.getStringExtra("intent_wmx_name"));
		ActionEvent charge = new ActionEvent(ActionEvent.ACTION_CHARGE);
		charge.setMoney("5");
		EventBus.getDefault().post(charge);
		shadowOf(Looper.getMainLooper()).idle();
		// The money label must grow by the charged 5: for example 12.5 becomes 17.5 and 15 becomes
		// 20. stripTrailingZeros drops trailing zeros, and toPlainString keeps a result like 20
		// from printing as 2E+1.
		assertEquals("已获得" + money.add(new java.math.BigDecimal(5)).stripTrailingZeros().toPlainString() + "元",
				text(play.findViewById(R.id.cosmetic_money_tv)));
	}

	@Test
	public void authorPageAndPictureSet() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		TestBackend.touch(play.findViewById(R.id.cosmetic_user_header_img));
		Intent author = shadowOf(play).getNextStartedActivity();
		assertEquals(UserInfoActivityForPull.class.getName(), author.getComponent().getClassName());
		assertEquals("1", author.getStringExtra("uid"));
		TestBackend.touch(play.findViewById(R.id.image_down_layout));
		Intent images = shadowOf(play).getNextStartedActivity();
		// The picture-set intent is used to build CosmeticImagesActivity, which must list the
		// course's two pictures.
		CosmeticImagesActivity pictures = Robolectric.buildActivity(CosmeticImagesActivity.class, images).setup().get();
		assertEquals(2, ((ListView) pictures.findViewById(R.id.images_listview)).getAdapter().getCount());
	}

	@Test
	public void productsUsedInTheCourse() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		ListView products = (ListView) play.findViewById(R.id.product_listview);
		assertEquals(1, products.getAdapter().getCount());
		// getView with a null convertView inflates a new row, so the check does not depend on
		// which rows the list has laid out.
		View row = products.getAdapter().getView(0, null, products);
		assertEquals("底妆", ((TextView) row.findViewById(R.id.brand_textview)).getText().toString());
		assertEquals("兰芝 雪纱隔离霜 绿色", ((TextView) row.findViewById(R.id.product_textview)).getText().toString());
	}

	@Test
	public void productsHandedOverLaterAreListed() throws Exception {
		CosmeticPlayActivity play = open("1").get();
		ListView products = (ListView) play.findViewById(R.id.product_listview);
		CosmeticProduct product = new CosmeticProduct();
		product.setProduct_name("唇膏");
		((PlayProductFragment) play.getSupportFragmentManager().findFragmentByTag("initProduct"))
				.setProducts(Arrays.asList(product, product));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, products.getChildCount());
	}

	// ---------------------------------------------------------------- helpers

	/** 打开课程页并等详情到达 */
	static ActivityController<CosmeticPlayActivity> open(String courseId) throws Exception {
		// The backend is started on every call, because some tests open the page more than once.
		TestBackend.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CosmeticPlayActivity.class);
		intent.putExtra("intent_course_id", courseId);
		ActivityController<CosmeticPlayActivity> controller = Robolectric.buildActivity(CosmeticPlayActivity.class, intent).setup();
		CosmeticPlayActivity play = controller.get();
		// The wait ends when either the description is filled or the blank view is showing, so a
		// failed load returns as well.
		TestBackend.waitFor(() -> !text(play.findViewById(R.id.cosmetic_desc_tv)).isEmpty() || blankShown(play));
		return controller;
	}

	/** 点分享打开菜单 (选一项后它就关上), 返回第 item 项 */
	static View shareItem(CosmeticPlayActivity play, int item) {
		// Each call taps the share button and takes the newest popup, so it never returns a view
		// from an earlier, closed menu.
		TestBackend.touch(play.findViewById(R.id.head_right));
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_grid);
		return grid.getChildAt(item);
	}

	/**
	 * Returns false when no view with the blank id exists, so it can be polled before the layout
	 * holds one.
	 */
	static boolean blankShown(CosmeticPlayActivity play) {
		View blank = play.findViewById(R.id.blank_view_main);
		return blank != null && blank.getVisibility() == View.VISIBLE;
	}

	static BVideoView video(CosmeticPlayActivity play) {
		return (BVideoView) play.findViewById(R.id.video_view);
	}

	/**
	 * EventBus calls onEventMainThread on the main thread for every posted MainCosmeticsEvent;
	 * type holds the last type seen and stays 0 until then.
	 */
	public static class Catcher {
		int type;

		public void onEventMainThread(MainCosmeticsEvent event) {
			type = event.getType();
		}
	}

	/**
	 * Returns the resource id the shown drawable was created from, so icons can be compared with
	 * R.drawable constants.
	 */
	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
