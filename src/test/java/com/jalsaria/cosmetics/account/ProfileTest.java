/*
 * Fills in PerfectInformationActivity for fresh QQ quick-login accounts and checks what the
 * backend saved, reading the profile back over HTTP rather than trusting the page. One test sets
 * the name, QQ number, sex and skin type. The other picks a birthday on wheel dialogs, a province
 * and city from a list dialog, and an avatar through a gallery pick and a crop, with each activity
 * result fed back by hand. tapRow finds a list row by its visible name.
 */
package com.jalsaria.cosmetics.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetics.PerfectInformationActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import antistatic.spinnerwheel.AbstractWheel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static com.jalsaria.cosmetics.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 账号区域: 完善资料 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestBackend {

	@Test
	public void aNewUsersEmptyProfileOpensAndIsSaved() throws Exception {
		TestBackend.start();
		// An empty nickname makes a new account whose profile starts out blank.
		useSso(new JSONObject(http("/api/appopenuser/quicklogin/",
				"type=qq&userinfo=" + URLEncoder.encode("{\"unionid\":\"qq-user-514\",\"nickname\":\"\"}", "UTF-8"))).getString("sso"));
		final Activity activity = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get();
		type(activity, R.id.user_name, "新名字");
		type(activity, R.id.user_qq, "10086");
		touch(activity.findViewById(R.id.user_gril));
		// 第 4 个肤质按钮: 存下的就是它上面写的
		TextView skin = (TextView) activity.findViewById(R.id.fuzhi_four);
		TestBackend.touch(skin);
		touch(activity.findViewById(R.id.add_save));
		TestBackend.waitFor(() -> activity.isFinishing());
		assertEquals("更新成功", toast());
		// Reads the saved profile from the test server; the "\\A" delimiter makes next() return
		// the whole response body as one token.
		JSONObject info = new JSONObject(new Scanner(new URL("http://127.0.0.1:18080/api/my/getinfo/sso/"
				+ UIApplication.helper.getString("sso")).openStream(), "UTF-8").useDelimiter("\\A").next());
		// All four fields are joined into one string, so a failure shows every value at once; the
		// female button is saved as sex "2".
		assertEquals("新名字 10086 2 " + skin.getText(), info.getString("nickname") + " " + info.getString("qq") + " "
				+ info.getString("sex") + " " + info.getString("skin_type"));
	}

	@Test
	public void birthdayCityAndAGalleryAvatarArePickedAndSaved() throws Exception {
		TestBackend.start();
		useSso(new JSONObject(http("/api/appopenuser/quicklogin/",
				"type=qq&userinfo=" + URLEncoder.encode("{\"unionid\":\"qq-user-515\",\"nickname\":\"小圆\"}", "UTF-8"))).getString("sso"));
		ActivityController<PerfectInformationActivity> controller = Robolectric.buildActivity(PerfectInformationActivity.class).setup();
		final Activity activity = controller.get();
		touch(activity.findViewById(R.id.brithday_layout));
		// The year wheel counts from 1970, and month and day are zero-based: items 25, 5 and 14
		// give 1995, June and the 15th, shown as 1995-06-15.
		Dialog dates = ShadowDialog.getLatestDialog();
		((AbstractWheel) dates.findViewById(R.id.year)).setCurrentItem(1995 - 1970);
		((AbstractWheel) dates.findViewById(R.id.month)).setCurrentItem(5);
		((AbstractWheel) dates.findViewById(R.id.day)).setCurrentItem(14);
		touch(dates.findViewById(R.id.sure_ripple));
		assertEquals("1995-06-15", ((EditText) activity.findViewById(R.id.user_brithday)).getText().toString());
		// A province and then a city are chosen in the same list dialog, and user_city gets both
		// names run together.
		touch(activity.findViewById(R.id.city_layout));
		ListView regions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_locationList);
		tapRow(regions, "广东");
		tapRow(regions, "深圳");
		assertEquals("广东深圳", ((EditText) activity.findViewById(R.id.user_city)).getText().toString());
		touch(activity.findViewById(R.id.head_layout));
		// select_pic in the avatar popup starts a gallery pick, and the test answers it with a
		// file URI.
		touch(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_pic));
		File picture = File.createTempFile("avatar", ".png");
		// A real 4x4 PNG is written so that the picked file holds a readable image.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The gallery result makes the page ask for a crop, which is answered with RESULT_OK and
		// an empty intent.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		touch(activity.findViewById(R.id.add_save));
		TestBackend.waitFor(() -> activity.isFinishing());
		JSONObject info = new JSONObject(new Scanner(new URL("http://127.0.0.1:18080/api/my/getinfo/sso/"
				+ UIApplication.helper.getString("sso")).openStream(), "UTF-8").useDelimiter("\\A").next());
		// The saved birthday gets a midnight time, and the region is stored both as ids and as
		// names.
		assertEquals("1995-06-15 00:00:00 4 62 广东深圳", info.getString("birthday") + " " + info.getString("province_id") + " "
				+ info.getString("city_id") + " " + info.getString("province") + info.getString("city"));
		assertTrue(info.getString("avatar"), info.getString("avatar").startsWith("http://127.0.0.1:18080/files/"));
		// Runs the activity through its whole teardown; the gallery file the user picked must
		// still be on disk afterwards.
		controller.pause().stop().destroy();
		assertTrue(picture.exists());
	}

	/** 点地区列表里名为 name 的一行 */
	private static void tapRow(ListView list, String name) {
		// Runs pending main-looper work so the list has laid out its rows before they are scanned.
		shadowOf(Looper.getMainLooper()).idle();
		// Only rows laid out as children are searched, so a name further down the list is not
		// found and the test fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.accountAddressAdapter_tv_name)).getText().toString().equals(name)) {
				touch(list.getChildAt(i));
				return;
			}
		}
		throw new AssertionError("没有 " + name);
	}
}
