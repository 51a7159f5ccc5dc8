/*
 * Tests the user home page UserInfoActivityForPull for uid 505 and its cover picker
 * SelectUserInfoBgActivity against the test backend. The tests cover loading, subscribing,
 * sharing, behaviour with the server down, and setting the cover from the gallery, the camera or a
 * preset. open builds the page with the name and uid extras it reads. cover reads the saved
 * background_image back from the server. One test edits the backend's stored config through
 * reflection and restores it in a finally block, since that store is shared with the other tests.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import android.widget.ListView;

import com.jalsaria.cosmetics.LoginActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.SelectUserInfoBgActivity;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.view.PullToZoomListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 用户主页, 订阅 */
@RunWith(RobolectricTestRunner.class)
// 真的量字和绘制: 默认的假绘制下, 关上又打开的分享菜单不接点按
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPageTest extends TestBackend {

	/**
	 * The "name" extra feeds the share title, as in "主页的人的美妆主页", and "uid" picks the whole page.
	 */
	static Activity open(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivityForPull.class)
				.putExtra("name", "主页的人").putExtra("uid", uid);
		return Robolectric.buildActivity(UserInfoActivityForPull.class, intent).setup().get();
	}

	@Test
	public void pageShowsTutorialsAndSubscribesAfterLogin() throws Exception {
		TestBackend.start();
		final Activity page = open("505");
		final ListView list = (ListView) page.findViewById(R.id.userinfo_list);
		// Waits for both the signature and at least one tutorial row beyond the list's header and
		// footer views.
		TestBackend.waitFor(() -> text(page.findViewById(R.id.user_skin)).equals("主页签名") && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// 没登录时订阅先去 "请先登录"
		touch(page.findViewById(R.id.userinfo_order_layout));
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		login("13800000506");
		// A new page is opened after login, because the first page was built while logged out.
		final Activity activity = open("505");
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.user_skin)).equals("主页签名"));
		assertEquals("订阅", text(activity.findViewById(R.id.userinfo_order)));
		// 头像在顶栏下面: 点它不会碰到返回
		touch(activity.findViewById(R.id.user_head));
		assertFalse(activity.isFinishing());
		touch(activity.findViewById(R.id.userinfo_order_layout));
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.userinfo_order)).equals("已订阅"));
		assertEquals("订阅成功", toast());
		touch(activity.findViewById(R.id.userinfo_order_layout));
		TestBackend.waitFor(() -> text(activity.findViewById(R.id.userinfo_order)).equals("订阅"));
		assertEquals("取消订阅成功", toast());
	}

	@Test
	public void pageIsSharedToWechatAndItsLinkCopied() throws Exception {
		TestBackend.start();
		login("13800000506");
		// Test share mode is switched on so that shares are recorded for getLastShare, and the
		// finally block always switches it off again for later tests.
		OnekeyShare.setTestShared(true);
		try {
			final Activity page = open("505");
			TestBackend.waitFor(() -> text(page.findViewById(R.id.user_skin)).equals("主页签名"));
			touch(page.findViewById(R.id.head_right));
			GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.share_grid);
			// The first share cell sends the share; its title and link are then read back from the
			// recorded share.
			touch(grid.getChildAt(0));
			TestBackend.waitFor(() -> "分享成功".equals(toast()));
			assertEquals("主页的人的美妆主页", OnekeyShare.getLastShare().get("title"));
			assertEquals("http://www.cosmeticsapp.example/mx/505", OnekeyShare.getLastShare().get("url"));
			// 选了一项菜单就关上, 再点分享打开
			touch(page.findViewById(R.id.head_right));
			// The same grid reference is reused after the menu reopens; its fifth cell copies the
			// page link to the clipboard.
			touch(grid.getChildAt(4));
			ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("http://www.cosmeticsapp.example/mx/505", clipboard.getText().toString());
		} finally {
			OnekeyShare.setTestShared(false);
		}
	}

	@Test
	public void withoutTheServerTheHeaderStaysUsable() throws Exception {
		// With the server stopped, the page shows its blank layout but must still keep its header
		// working.
		TestBackend.stop();
		final Activity page = open("505");
		TestBackend.waitFor(() -> page.findViewById(R.id.blank_layout).isShown());
		// 空白页在头部下面: 分享还能点, 数据没来时回答 "获取数据失败,稍后再试"; 返回关掉页面
		touch(page.findViewById(R.id.head_right));
		touch(((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_grid)).getChildAt(0));
		assertEquals("获取数据失败,稍后再试", toast());
		touch(page.findViewById(R.id.head_back));
		assertTrue(page.isFinishing());
	}

	@Test
	public void ownCoverIsSetFromTheGalleryWithoutLosingTheFileOrFromAPreset() throws Exception {
		TestBackend.start();
		login("13800000505");
		ActivityController<UserInfoActivityForPull> controller = Robolectric.buildActivity(UserInfoActivityForPull.class,
				new Intent().putExtra("name", "主页的人").putExtra("uid", "505")).setup();
		final Activity page = controller.get();
		TestBackend.waitFor(() -> text(page.findViewById(R.id.user_skin)).equals("主页签名"));
		// Child 1 of the zoom header is the cover, and tapping it on one's own page opens the
		// cover picker.
		touch(((PullToZoomListView) page.findViewById(R.id.userinfo_list)).getHeaderContainer().getChildAt(1));
		Intent select = shadowOf(page).getNextStartedActivity();
		assertEquals(SelectUserInfoBgActivity.class.getName(), select.getComponent().getClassName());
		File picture = File.createTempFile("gallery", ".png");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
		// is_local 1 marks a gallery file given by path; the page uploads it, and the cover
		// becomes a server file.
		shadowOf(page).receiveResult(select, Activity.RESULT_OK,
				new Intent().putExtra("pic_path", picture.getPath()).putExtra("is_local", 1));
		TestBackend.waitFor(() -> "修改成功".equals(toast()));
		assertTrue(cover().contains("/files/"));
		Activity presets = Robolectric.buildActivity(SelectUserInfoBgActivity.class, select).setup().get();
		GridView grid = (GridView) presets.findViewById(R.id.select_gridview);
		// The stored config gives two preset covers, and the second one is tapped.
		TestBackend.waitFor(() -> grid.getChildCount() == 2);
		TestBackend.touch(grid.getChildAt(1).findViewById(R.id.select_image));
		// The preset page's result intent is passed back to the home page just as the system would
		// pass it.
		shadowOf(page).receiveResult(select, Activity.RESULT_OK, shadowOf(presets).getResultIntent());
		TestBackend.waitFor(() -> cover().equals("http://127.0.0.1:18080/files/cover-2.png"));
		controller.pause().stop().destroy();
		// After a gallery cover is set and the page is destroyed, the picked file must not have
		// been deleted.
		assertTrue(picture.exists());
	}

	@Test
	public void aCameraCoverComesBackMarkedAsATakenPhoto() throws Exception {
		TestBackend.start();
		Activity select = Robolectric.buildActivity(SelectUserInfoBgActivity.class).setup().get();
		touch(select.findViewById(R.id.select_camera));
		Intent camera = shadowOf(select).getNextStartedActivity();
		// The camera result is followed by a second started activity, which is answered too; after
		// that the picker closes with is_local 2, where a gallery pick gives 1.
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertTrue(select.isFinishing());
		assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("is_local", 0));
	}

	@Test
	public void aMissingPresetCoverIsAnEmptyCell() throws Exception {
		TestBackend.start();
		// Reaches the backend's store by reflection: table "configs", row 1, and the row's
		// addProperty method.
		Object configs = store().getClass().getMethod("table", String.class).invoke(store(), "configs");
		Object row = configs.getClass().getMethod("get", int.class).invoke(configs, 1);
		Method content = row.getClass().getMethod("addProperty", String.class, String.class);
		String seed = new JSONObject(row.toString()).getString("config_content");
		// Puts a null at the front of the preset array, so the grid shows three cells and the
		// first one is empty.
		content.invoke(row, "config_content", seed.replaceFirst("\\[", "[null,"));
		try {
			Activity presets = Robolectric.buildActivity(SelectUserInfoBgActivity.class).setup().get();
			GridView grid = (GridView) presets.findViewById(R.id.select_gridview);
			TestBackend.waitFor(() -> grid.getChildCount() == 3);
			touch(grid.getChildAt(0).findViewById(R.id.select_image));
			// Tapping the empty cell must not pick a cover or close the picker.
			assertFalse(presets.isFinishing());
		} finally {
			// Puts the original config back even when the test fails, because the store outlives
			// this test.
			content.invoke(row, "config_content", seed);
		}
	}

	/**
	 * Reads the whole JSON response for uid 505 and returns its background_image field.
	 */
	static String cover() throws Exception {
		return new JSONObject(new Scanner(new URL("http://127.0.0.1:18080/api/teacher/getinfo/uid/505").openStream(), "UTF-8")
				.useDelimiter("\\A").next()).getString("background_image");
	}
}
