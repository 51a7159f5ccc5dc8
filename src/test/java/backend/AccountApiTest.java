package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;

/** 后端替身的注册和登录规则, 经 HTTP */
public class AccountApiTest {
	private final BackendServer server = BackendServer.start(18080);
	private int status;

	private String post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void registerNeedsTheLatestUnexpiredCode() throws Exception {
		String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
		String password = Store.digest("MD5", "secret");
		post("/api/user/register/", "mobile=" + mobile + "&password=" + password);
		assertEquals(400, status);

		post("/api/user/findregistercode/", "mobile=" + mobile);
		String code = server.store.codeFor(mobile);
		post("/api/user/registerverifycode/", "mobile=" + mobile + "&code=" + (code.equals("000000") ? "111111" : "000000"));
		assertEquals(400, status);
		server.store.codes.get(mobile).expires = 0;
		post("/api/user/registerverifycode/", "mobile=" + mobile + "&code=" + code);
		assertEquals(400, status);

		post("/api/user/findregistercode/", "mobile=" + mobile);
		post("/api/user/registerverifycode/", "mobile=" + mobile + "&code=" + server.store.codeFor(mobile));
		assertEquals(200, status);
		post("/api/user/register/", "mobile=" + mobile + "&password=" + password);
		assertEquals(200, status);

		post("/api/user/findregistercode/", "mobile=" + mobile);
		assertEquals(400, status);
		post("/api/user/register/", "mobile=" + mobile + "&password=" + password);
		assertEquals(400, status);

		String sso = JsonParser.parseString(post("/api/user/login/", "mobile=" + mobile + "&password=" + password))
				.getAsJsonObject().get("sso").getAsString();
		JsonObject info = JsonParser.parseString(post("/api/my/getinfo/sso/" + sso, null)).getAsJsonObject();
		assertEquals(mobile, info.get("mobile").getAsString());
		assertEquals("", info.get("skin_symptom").getAsString());
	}

	@Test
	public void loginNeedsTheRightPasswordAndGetinfoTheSso() throws Exception {
		String reply = post("/api/user/login/", "mobile=13800000003&password=" + Store.digest("MD5", "123456"));
		assertEquals(200, status);
		String sso = JsonParser.parseString(reply).getAsJsonObject().get("sso").getAsString();
		JsonObject info = JsonParser.parseString(post("/api/my/getinfo/sso/" + sso, null)).getAsJsonObject();
		assertEquals("3", info.get("uid").getAsString());
		assertTrue(!info.has("hash") && !info.has("salt"));

		post("/api/user/login/", "mobile=13800000003&password=" + Store.digest("MD5", "654321"));
		assertEquals(400, status);
		post("/api/my/getinfo/", null);
		assertEquals(401, status);
		post("/api/my/getinfo/sso/nosuchtoken", null);
		assertEquals(401, status);
	}

	private String quickLogin(String type, String unionid) throws Exception {
		String reply = post("/api/appopenuser/quicklogin/", "type=" + type + "&userinfo="
				+ URLEncoder.encode("{\"unionid\":\"" + unionid + "\",\"nickname\":\"n\"}", "UTF-8"));
		return JsonParser.parseString(reply).getAsJsonObject().get("sso").getAsString();
	}

	@Test
	public void signInOnceADayAndUpgradeOnlyWithEnoughDiamonds() throws Exception {
		String sso = quickLogin("sina", "sina-" + Math.random());
		post("/api/usersignin/signin/sso/" + sso, null);
		assertEquals(200, status);
		post("/api/usersignin/signin/sso/" + sso, null);
		assertEquals(400, status);
		JsonObject info = JsonParser.parseString(post("/api/usersignin/getmyinfo/sso/" + sso, null)).getAsJsonObject();
		assertEquals("10 1 10", info.get("diamond").getAsString() + " " + info.get("sign_status").getAsString() + " "
				+ info.get("week_sign_log").getAsJsonArray().get(6).getAsString());
		post("/api/usersignin/upgrade/sso/" + sso, null);
		assertEquals(400, status);
	}

	@Test
	public void aSocialAccountBelongsToOneUserAndTheLastLoginCannotBeUnbound() throws Exception {
		String unionid = "wx-" + Math.random();
		String sso = quickLogin("weixin", unionid);
		String uid = JsonParser.parseString(post("/api/my/getinfo/sso/" + sso, null)).getAsJsonObject().get("uid").getAsString();
		String again = quickLogin("weixin", unionid);
		assertEquals(uid, JsonParser.parseString(post("/api/my/getinfo/sso/" + again, null)).getAsJsonObject().get("uid").getAsString());
		String other = JsonParser.parseString(post("/api/user/login/", "mobile=13800000003&password=" + Store.digest("MD5", "123456")))
				.getAsJsonObject().get("sso").getAsString();
		post("/api/appopenuser/bind/", "sso=" + other + "&type=weixin&userinfo=" + URLEncoder.encode("{\"unionid\":\"" + unionid + "\"}", "UTF-8"));
		assertEquals(400, status);
		post("/api/appopenuser/unbind/", "sso=" + sso + "&type=weixin&unionid=" + unionid);
		assertEquals(400, status);
	}

	@Test
	public void passwordChangesNeedTheOldPasswordOrAVerifiedCode() throws Exception {
		String md5 = Store.digest("MD5", "other1");
		post("/api/user/findpasswordmodifypassword/", "mobile=13800000001&password=" + md5);
		assertEquals(400, status);
		post("/api/user/findpasswordsendcode/", "mobile=13900009999");
		assertEquals(400, status);
		String sso = JsonParser.parseString(post("/api/user/login/", "mobile=13800000001&password=" + Store.digest("MD5", "123456")))
				.getAsJsonObject().get("sso").getAsString();
		post("/api/my/updatepassword/", "sso=" + sso + "&ori_password=" + md5 + "&password=" + md5);
		assertEquals(400, status);
	}
}
