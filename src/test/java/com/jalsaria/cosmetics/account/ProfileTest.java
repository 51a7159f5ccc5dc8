package com.jalsaria.cosmetics.account;

import android.app.Activity;

import com.jalsaria.cosmetics.PerfectInformationActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static com.jalsaria.cosmetics.account.LoginTest.toast;
import static com.jalsaria.cosmetics.account.LoginTest.type;
import static org.junit.Assert.assertEquals;

/** 账号区域: 完善资料 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestBackend {

	@Test
	public void aNewUsersEmptyProfileOpensAndIsSaved() throws Exception {
		TestBackend.start();
		LoginTest.useSso(LoginTest.post("/api/appopenuser/quicklogin/",
				"type=qq&userinfo=" + URLEncoder.encode("{\"unionid\":\"qq-user-514\",\"nickname\":\"\"}", "UTF-8")));
		final Activity activity = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get();
		type(activity, R.id.user_name, "新名字");
		type(activity, R.id.user_qq, "10086");
		activity.findViewById(R.id.user_gril).performClick();
		activity.findViewById(R.id.fuzhi_two).performClick();
		activity.findViewById(R.id.add_save).performClick();
		TestBackend.waitFor(() -> activity.isFinishing());
		assertEquals("更新成功", toast());
		JSONObject info = new JSONObject(new Scanner(new URL("http://127.0.0.1:18080/api/my/getinfo/sso/"
				+ UIApplication.helper.getString("sso")).openStream(), "UTF-8").useDelimiter("\\A").next());
		assertEquals("新名字 10086 2 油性", info.getString("nickname") + " " + info.getString("qq") + " "
				+ info.getString("sex") + " " + info.getString("skin_type"));
	}
}
