package backend;

import static com.jalsaria.cosmetics.TestBackend.http;
import static com.jalsaria.cosmetics.TestBackend.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** 后端替身的注册和登录规则, 经 HTTP */
public class AccountApiTest {
	private final BackendServer server = BackendServer.start(18080);

	@Test
	public void registerNeedsTheLatestUnexpiredCode() throws Exception {
		// An 11-digit number: the suffix runs from 10000000 to 99999998, so a random 0 gives
		// 13910000000.
		String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
		String password = Store.digest("MD5", "secret");
		// Registering before any code was verified is refused.
		http("/api/user/register/", "mobile=" + mobile + "&password=" + password);
		assertEquals(400, status);

		http("/api/user/findregistercode/", "mobile=" + mobile);
		String code = server.store.codeFor(mobile);
		// Picks a code sure to differ from the real one.
		http("/api/user/registerverifycode/", "mobile=" + mobile + "&code=" + (code.equals("000000") ? "111111" : "000000"));
		assertEquals(400, status);
		// The right code, once expired, is refused too.
		server.store.codes.get(mobile).expires = 0;
		http("/api/user/registerverifycode/", "mobile=" + mobile + "&code=" + code);
		assertEquals(400, status);

		http("/api/user/findregistercode/", "mobile=" + mobile);
		// A newly fetched code verifies, after which registration succeeds.
		http("/api/user/registerverifycode/", "mobile=" + mobile + "&code=" + server.store.codeFor(mobile));
		assertEquals(200, status);
		http("/api/user/register/", "mobile=" + mobile + "&password=" + password);
		assertEquals(200, status);

		// Once registered, the number can neither ask for a code nor register again.
		http("/api/user/findregistercode/", "mobile=" + mobile);
		assertEquals(400, status);
		http("/api/user/register/", "mobile=" + mobile + "&password=" + password);
		assertEquals(400, status);

		String sso = JsonParser.parseString(http("/api/user/login/", "mobile=" + mobile + "&password=" + password))
				.getAsJsonObject().get("sso").getAsString();
		JsonObject info = JsonParser.parseString(http("/api/my/getinfo/sso/" + sso, null)).getAsJsonObject();
		assertEquals(mobile, info.get("mobile").getAsString());
		// A fresh account's skin_symptom comes back as an empty string.
		assertEquals("", info.get("skin_symptom").getAsString());
	}

	@Test
	public void loginNeedsTheRightPasswordAndGetinfoTheSso() throws Exception {
		// Relies on a seeded account with uid 3 and the password 123456.
		String reply = http("/api/user/login/", "mobile=13800000003&password=" + Store.digest("MD5", "123456"));
		assertEquals(200, status);
		String sso = JsonParser.parseString(reply).getAsJsonObject().get("sso").getAsString();
		JsonObject info = JsonParser.parseString(http("/api/my/getinfo/sso/" + sso, null)).getAsJsonObject();
		assertEquals("3", info.get("uid").getAsString());
		// The profile reply must not expose the password's hash or salt.
		assertTrue(!info.has("hash") && !info.has("salt"));

		http("/api/user/login/", "mobile=13800000003&password=" + Store.digest("MD5", "654321"));
		assertEquals(400, status);
		// Without an sso, or with an unknown one, getinfo answers 401.
		http("/api/my/getinfo/", null);
		assertEquals(401, status);
		http("/api/my/getinfo/sso/nosuchtoken", null);
		assertEquals(401, status);
	}
}
