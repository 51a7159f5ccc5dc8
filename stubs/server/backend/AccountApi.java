// Part of the stand-in of the app's backend server (stubs/server): the account endpoints (code, register, login, own profile).
package backend;

import java.util.Collections;

/**
 * 账号接口. 注册分三步: findregistercode 发码, registerverifycode 核对, register 建号 (不再带码, 用掉已核对的码).
 */
public class AccountApi {

	public static void register(Router router, final Store store) {
		// mobile -> "1"
		router.add("/api/user/findregistercode/", call -> {
			String mobile = call.need("mobile");
			if (store.userByMobile(mobile) != null) {
				throw new Fail(400, "该手机号已注册");
			}
			store.sendCode(mobile);
			return "1";
		});
		// mobile, code -> "1"
		router.add("/api/user/registerverifycode/", call -> {
			store.checkCode(call.need("mobile"), call.need("code"));
			return "1";
		});
		// mobile, password (MD5) -> 新用户的 uid
		router.add("/api/user/register/", call -> store.register(call.need("mobile"), call.need("password")).uid);
		// mobile, password (MD5) -> {"sso": ...} (app 用 Gson 读成 Asynchroniztion)
		router.add("/api/user/login/",
				call -> Collections.singletonMap("sso", store.login(call.need("mobile"), call.need("password"))));
		// sso -> 自己的资料 (app 用 Gson 读成 UserInfo)
		router.add("/api/my/getinfo/", Call::user);
	}
}
