/*
 * Robolectric tests for the inbox, feedback, push messages, update checks and the product
 * catalogue sync. Each test starts TestBackend in setUp, then seeds server data either through
 * notice or by reflection on the server's store. It drives the screens and checks badges, list
 * rows, started intents, notifications, toasts and server tables. Objects handed to the store are
 * built with the system class loader through json, and the reflective call helper invokes store
 * and table methods by name.
 */
package com.jalsaria.cosmetics.inbox;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetics.GetDataService;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.ReceiveCommentActivity;
import com.jalsaria.cosmetics.ReceiveMainActivity;
import com.jalsaria.cosmetics.ReceiveOpnionActivity;
import com.jalsaria.cosmetics.ReceiveSystemActivity;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UpFeekbackActivity;
import com.jalsaria.cosmetics.UpdateDetailsActivity;
import com.jalsaria.cosmetcs.db.CosmeticDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收件箱、反馈、推送、更新与产品库同步 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest extends TestBackend {
	/**
	 * A lenient JSON row with single quotes, used as category 1 (review) notices; the tests rely
	 * on its nickname appearing in the review text.
	 */
	private static final String REVIEW = "{nickname:'林老师',course_title:'五分钟日常妆',grade:4,grade_time:'1430000000',comment_content:'底妆很干净'}";

	@Before
	public void setUp() throws Exception {
		// Every test starts the backend first, because notice and the store calls need it running.
		TestBackend.start();
	}

	@Test
	public void badgesShowUnreadNoticesAndOpeningTheCategoriesClearsThem() throws Exception {
		String uid = newUser();
		notice(uid, "1", REVIEW);
		notice(uid, "3", "{name:'subscribe_course_notice',title:'订阅',content:'林老师发布了新教程',add_time:'1430000000',redirect:'1'}");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View badge = main.findViewById(R.id.msg_badgeView), red = main.findViewById(R.id.indicator_red);
		idle(1000);
		// The looper is idled before the wait so the unread check can run; the badge must be
		// shown, laid out and paired with the red indicator.
		TestBackend.waitFor(() -> badge.isShown() && badge.getWidth() > 0 && red.getVisibility() == View.VISIBLE);
		ListView list = listOf(Robolectric.buildActivity(ReceiveMainActivity.class).setup().get());
		// Opening all three categories marks their notices read, after which the badge must be
		// hidden.
		for (int i = 0; i < 3; i++) {
			touch(row(list, i).findViewById(R.id.main));
		}
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void inboxListsCategoriesAndEachOpensItsPagedList() throws Exception {
		String uid = newUser();
		for (int i = 0; i < 12; i++) {
			notice(uid, "1", REVIEW);
		}
		final ReceiveMainActivity inbox = Robolectric.buildActivity(ReceiveMainActivity.class).setup().get();
		final ListView list = listOf(inbox);
		assertEquals("点评", ((TextView) row(list, 0).findViewById(R.id.receive_text)).getText().toString());
		// Twelve unread reviews show as 12 on the first category row.
		assertEquals("12", ((TextView) row(list, 0).findViewById(R.id.tip_view)).getText().toString());
		List<Class<?>> screens = Arrays.<Class<?>>asList(ReceiveOpnionActivity.class, ReceiveCommentActivity.class,
				ReceiveSystemActivity.class);
		Intent opened = null;
		// The rows are visited from the last to the first, so the intent kept at the end is row
		// 0's, which opens the reviews screen.
		for (int i = 2; i >= 0; i--) {
			touch(row(list, i).findViewById(R.id.main));
			opened = shadowOf(inbox).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), opened.getComponent().getClassName());
		}
		ReceiveOpnionActivity reviews = Robolectric.buildActivity(ReceiveOpnionActivity.class, opened).setup().get();
		ListView reviewList = listOf(reviews);
		// The reviews screen loads ten per page, so 10 of the 12 are listed first.
		assertEquals(10, count(reviewList));
		assertTrue(((TextView) row(reviewList, 0).findViewById(R.id.opnion_content)).getText().toString().contains("林老师"));
		// 读过的点评不再算未读
		inbox.onRefresh();
		// Reading the first page marks ten as read, so after a refresh the row shows 12 - 10 = 2.
		TestBackend.waitFor(() -> "2".equals(((TextView) row(list, 0).findViewById(R.id.tip_view)).getText().toString()));
		reviews.onLoadMore();
		// Loading the second page reads the last two, and the next refresh must hide the counter.
		TestBackend.waitFor(() -> count(reviewList) == 12);
		inbox.onRefresh();
		TestBackend.waitFor(() -> row(list, 0).findViewById(R.id.tip_view).getVisibility() == View.GONE);
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void systemNoticesLeadWhereTheirNameSays() throws Exception {
		String uid = newUser();
		String[][] notices = { { "course_release", "CosmeticPlayActivity" }, { "subscribe_notice", "OrderManagerActivity" },
				{ "wallet_receive", "OrderManagerActivity" }, { "grade_notice", "CosmeticCommentActivity" },
				{ "cash_apply", "RedMoneyTakeActivity" }, { "honor_fansmonth_award", "ReceiveOpnionActivity" } };
		for (String[] n : notices) {
			// One system notice is added for each name, each with redirect 1, in array order.
			notice(uid, "3", "{name:'" + n[0] + "',title:'" + n[0] + "',content:'',add_time:'1430000000',redirect:'1'}");
		}
		// The announcement is added last with an empty redirect, so it is the newest and sits in
		// row 0.
		notice(uid, "3", "{name:'system_announcement',title:'系统维护通知',content:'今晚维护',add_time:'1430000000',redirect:''}");
		Activity system = Robolectric.buildActivity(ReceiveSystemActivity.class,
				new Intent().putExtra("intent_category_id", "3")).setup().get();
		ListView list = listOf(system);
		// 新的在前; 公告只显示标题和内容
		assertTrue(row(list, 0).findViewById(R.id.system_title).isShown());
		// An announcement shows only its title and content, so its tappable layout is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.system_layout_).getVisibility());
		for (int i = 0; i < notices.length; i++) {
			TestBackend.touch(row(list, i + 1).findViewById(R.id.system_layout_));
			// Rows are newest first, so row i + 1 holds notices[length - 1 - i]: row 1 is the last
			// name in the array and must open the reviews screen.
			assertEquals("com.jalsaria.cosmetics." + notices[notices.length - 1 - i][1],
					shadowOf(system).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void replyToACommentNotice() throws Exception {
		String uid = newUser();
		notice(uid, "2", "{type_id:'1',source:{source_id:'1',nickname:'林老师',source_content:'五分钟日常妆'},"
				+ "comment:{comment_id:'2',nickname:'周老师',avatar:'',add_time:'1430302000',comment_content:'评论2',type:'1',source_id:'1'}}");
		ReceiveCommentActivity activity = Robolectric.buildActivity(ReceiveCommentActivity.class,
				new Intent().putExtra("intent_category_id", "2")).setup().get();
		ListView list = listOf(activity);
		TestBackend.touch(row(list, 0).findViewById(R.id.reply_layout));
		EditText input = (EditText) activity.findViewById(R.id.emoji_input_edittext);
		// Tapping reply puts the author of the comment into the hint.
		assertEquals("回复 周老师：", input.getHint().toString());
		touch(activity.findViewById(R.id.emoji_send_btn));
		// An empty send is refused with a toast and sends nothing.
		assertEquals("请输入讨论内容", toast());
		// The text ends in an emoji written as a surrogate pair, so the send path has to handle
		// characters outside the basic plane.
		input.setText("谢谢 \uD83D\uDE0A");
		touch(activity.findViewById(R.id.emoji_send_btn));
		// The hint falls back to the default prompt once the reply has been sent.
		TestBackend.waitFor(() -> "在这输入讨论内容".equals(input.getHint().toString()));
	}

	@Test
	public void tappingACommentWithoutItsSourceOpensNothing() throws Exception {
		// This comment notice has no source object, so tapping it must open no screen.
		notice(newUser(), "2", "{type_id:'1',comment:{comment_id:'2',nickname:'周老师',avatar:'',add_time:'1430302000',"
				+ "comment_content:'评论2',type:'1',source_id:'1'}}");
		Activity activity = Robolectric.buildActivity(ReceiveCommentActivity.class,
				new Intent().putExtra("intent_category_id", "2")).setup().get();
		touch(row(listOf(activity), 0).findViewById(R.id.comment_reply_content));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void feedbackWithAPictureIsUploadedAndSent() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
		touch(main.findViewById(R.id.feed_layout));
		Activity activity = Robolectric.buildActivity(UpFeekbackActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		touch(activity.findViewById(R.id.update_ripple));
		// Submitting with empty text is refused with a toast.
		assertEquals("请输入内容", toast());
		((EditText) activity.findViewById(R.id.up_input)).setText("希望多些新娘妆");
		File picture = File.createTempFile("feedback", ".png");
		// A real 4x3 PNG file is written so the chosen picture can be read and uploaded.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
		touch(activity.findViewById(R.id.up_pic));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		touch(activity.findViewById(R.id.update_ripple));
		TestBackend.waitFor(activity::isFinishing);
		assertEquals("提交成功", toast());
		JsonArray rows = JsonParser.parseString(table("feedback")).getAsJsonArray();
		String feedback = rows.get(rows.size() - 1).toString();
		// The last feedback row must hold both the text and a /files/ path, which shows the
		// picture was uploaded first.
		assertTrue(feedback.contains("希望多些新娘妆") && feedback.contains("/files/"));
	}

	@Test
	public void updateCheckOffersANewerVersionAndInstallsItsDownload() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		main.updateChecker.checkUpdate(true);
		// With the stored config unchanged, a manual check reports that this is already the newest
		// version.
		TestBackend.waitFor(() -> "当前已经是最新版本".equals(toast()));
		Object configs = call(store(), "table", "configs");
		Object old = call(configs, "get", 0);
		// Config row 0 is replaced with version_code 2 so the next check finds a newer version.
		call(configs, "set", 0, json("{config_id:'10010',config_content:{apk_url:'http://app.example/pba.apk',"
				+ "update_info:'修复了一些问题',update_time:'',upgrade:'0',version_code:'2',version_name:'1.1'}}"));
		try {
			main.updateChecker.checkUpdate(true);
			TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.sure_ripple) != null);
		} finally {
			// The original row is restored in finally, so later tests see the old config even if
			// the wait fails.
			call(configs, "set", 0, old);
		}
		assertEquals("修复了一些问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips)).getText().toString());
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure_ripple));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals("http://app.example/pba.apk", details.getStringExtra("url"));

		Activity update = Robolectric.buildActivity(UpdateDetailsActivity.class, details).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		// With only 100 available blocks the download is refused with a toast; raising them to
		// 10000 at 790 lets it start.
		ShadowStatFs.registerStats(card, 1000000, 999900, 100);
		touch(update.findViewById(R.id.update_ripple));
		assertEquals("SD卡容量不足\n下载失败", toast());
		ShadowStatFs.registerStats(card, 1000000, 10000, 10000);
		touch(update.findViewById(R.id.update_ripple));
		assertEquals("开始下载", toast());

		DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
		// The first queued download is marked successful, and a file is written where it is
		// expected to land.
		shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(card, "pba/pba.apk");
		apk.getParentFile().mkdirs();
		java.nio.file.Files.write(apk.toPath(), new byte[] { 1 });
		Signature signature = new Signature("0102");
		// The installed package and the downloaded archive get the same package name and
		// signature; the test then expects an install intent.
		shadowOf(update.getPackageManager()).getInternalMutablePackageInfo(update.getPackageName()).signatures =
				new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = update.getPackageName();
		archive.signatures = new Signature[] { signature };
		shadowOf(update.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		// The completion broadcast carries download id 0; after the looper is idled the installer
		// intent must have been started with the package-archive MIME type.
		update.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle(0);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aLaterStartShowsItsOwnUpdateDialog() throws Exception {
		Object configs = call(store(), "table", "configs");
		Object old = call(configs, "get", 0);
		try {
			// Each pass stores a different update text and starts a fresh MainActivity. The dialog
			// shown must carry that pass's text, so a second start is not held back by the first
			// dialog.
			for (String info : new String[] { "修复了一些问题", "新增新娘妆" }) {
				call(configs, "set", 0, json("{config_id:'10010',config_content:{apk_url:'http://app.example/pba.apk',"
						+ "update_info:'" + info + "',update_time:'',upgrade:'0',version_code:'2',version_name:'1.1'}}"));
				ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
				idle(1000);
				TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
				assertEquals(info, text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips)));
				touch(ShadowDialog.getLatestDialog().findViewById(R.id.cancle_ripple));
				// The dialog is cancelled and the activity torn down before the next pass, so the
				// latest dialog always belongs to the current start.
				main.pause().stop().destroy();
			}
		} finally {
			call(configs, "set", 0, old);
		}
	}

	@Test
	public void pushClientIdIsRegisteredForTheUser() throws Exception {
		final String uid = newUser();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle(1000);
		TestBackend.waitForRequests();
		String clientId = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Keeps the clientid of the last broadcast that carries one; it stays null if none
			// did.
			clientId = sent.hasExtra("clientid") ? sent.getStringExtra("clientid") : clientId;
		}
		String clients = table("push_clients");
		// The push_clients dump must hold a row with this client id, any app_version and the
		// user's uid in that order; (?s) lets the pattern span line breaks.
		assertTrue(clients, clients.matches("(?s).*\"client_id\":\"" + clientId + "\",\"app_version\":\"[^\"]*\",\"uid\":\"" + uid + "\".*"));
	}

	@Test
	public void pushMessageShowsANotificationAndRefreshesTheBadge() throws Exception {
		String uid = newUser();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View badge = main.findViewById(R.id.msg_badgeView);
		idle(1000);
		// There are no unread notices yet, so the badge starts hidden; the notice is added before
		// the push so the refresh the push causes finds it.
		assertEquals(View.GONE, badge.getVisibility());
		notice(uid, "1", REVIEW);
		push("{type:'300014',show_type:'1',source_id:'1',fold_id:'7',title:'新点评',content:'林老师点评了你的妆容'}");
		TestBackend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(7);
		assertEquals("新点评", shadowOf(notification).getContentTitle().toString());
		assertEquals(ReceiveOpnionActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// 新版本的推送按 version_code 比较, 打开更新页
		push("{type:'500011',show_type:'1',fold_id:'8',title:'新版本',content:'1.1',"
				+ "text:'{\\'apk_url\\':\\'http://app.example/pba.apk\\',\\'version_code\\':\\'2\\',\\'version_name\\':\\'1.1\\'}'}");
		// The version push with version_code 2 gets notification id 8 from its fold_id, and it
		// opens the update details screen.
		notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
		assertEquals(UpdateDetailsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void twoCoursePushesEachOpenTheirOwnCourse() throws Exception {
		push("{type:'100013',show_type:'1',source_id:'1',fold_id:'7',title:'新教程',content:'五分钟日常妆'}");
		push("{type:'100013',show_type:'1',source_id:'2',fold_id:'9',title:'新教程',content:'新娘妆'}");
		Notification first = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		// The second push has its own fold_id, so notification 7 must still open course 1.
		assertEquals("1", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("intent_course_id"));
	}

	@Test
	public void catalogueSyncPushPullsTheCatalogueKeepingEveryColour() throws Exception {
		push("{type:'200011',show_type:'0',text:'{\\'version\\':\\'2\\'}'}");
		// The sync push starts GetDataService with do_product_action, and the test then runs that
		// service by hand.
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("do_product_action", sync.getStringExtra("service_intent_type"));
		Robolectric.buildService(GetDataService.class, sync).create().startCommand(0, 1);
		// The stored catalogue version becomes 2 once the sync is done.
		TestBackend.waitFor(() -> "2".equals(UIApplication.helper.getString("version_for_brand")));
		CosmeticDatabase catalogue = new CosmeticDatabase(RuntimeEnvironment.getApplication());
		// Both bar codes must resolve to a colour, so colours that share a product are all kept.
		assertNotNull(catalogue.getColorByBarCode("6902395001010"));
		assertNotNull(catalogue.getColorByBarCode("6902395001027"));
	}

	// ---- helpers ----

	/** 服务器给 uid 发一条 category 类的消息 */
	private static void notice(String uid, String category, String row) throws Exception {
		// The row is parsed with the system-loader Gson, so the store receives the JSON type it is
		// compiled against.
		call(store(), "addNotice", uid, category, json(row));
	}

	/** 服务器一侧 (系统类加载器) 的 Gson 对象 */
	private static Object json(String text) throws Exception {
		// Robolectric runs the tests under its own class loader, so a JsonParser resolved here
		// could be a different class from the server's. Loading it from the system class loader
		// and calling the static parseString by reflection gives the server's type.
		return ClassLoader.getSystemClassLoader().loadClass("com.google.gson.JsonParser")
				.getMethod("parseString", String.class).invoke(null, text);
	}

	/** 按名字和参数个数调用 target 的公开方法 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length
					&& (args.length == 0 || method.getParameterTypes()[0] != String.class || args[0] instanceof String)) {
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static ListView listOf(Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.receive_listview);
		// Waits until at least one row has loaded, so callers can read row 0 at once.
		TestBackend.waitFor(() -> count(list) > 0);
		return list;
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs what falls due; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
