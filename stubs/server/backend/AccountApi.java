// Part of the stand-in of the app's backend server (stubs/server): the account endpoints (code, register, login, own profile).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号接口. 注册分三步: findregistercode 发码, registerverifycode 核对, register 建号 (不再带码, 用掉已核对的码).
 * 找回密码同样: findpasswordsendcode, findpasswordverifycode, findpasswordmodifypassword.
 * 表 (值都是字符串): bindings {uid, type (weixin/qq/sina), unionid} 第三方账号; signins {uid, date, diamond} 签到;
 * sign_accounts {uid, diamond, degree} 钻石和会员等级 (没有行时为 0 钻石、1 级); covers {uid, background_image} 主页封面.
 */
public class AccountApi {
	/** 每次签到得的钻石 */
	static final int SIGN_DIAMOND = 10;
	static final int TOP_DEGREE = 6;
	static final String[] TYPES = { "weixin", "qq", "sina" };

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
		// sso -> 自己的资料 (app 用 Gson 读成 UserInfo), push_time 为这个 sso 的同步版本
		router.add("/api/my/getinfo/", call -> {
			synchronized (store) {
				JsonObject info = new Gson().toJsonTree(call.user()).getAsJsonObject();
				info.addProperty("push_time", store.pushTimes.getOrDefault(call.opt("sso"), ""));
				return info;
			}
		});
		// type, userinfo (ThirdLoginEntity 的 JSON) -> {"sso"}: 已绑定的账号登录, 否则以第三方资料建号并绑定
		router.add("/api/appopenuser/quicklogin/", call -> {
			String type = type(call);
			JsonObject info = JsonParser.parseString(call.need("userinfo")).getAsJsonObject();
			String unionid = Store.str(info, "unionid");
			if (unionid.isEmpty()) {
				throw new Fail(400, "缺少 unionid");
			}
			synchronized (store) {
				JsonObject row = binding(store, type, unionid);
				Store.User user;
				if (row != null) {
					user = store.user(Store.str(row, "uid"));
				} else {
					user = store.addUser();
					user.nickname = Store.str(info, "nickname");
					user.avatar = Store.str(info, "headimgurl");
					user.sex = Store.str(info, "sex").equals("2") ? "2" : "1";
					bind(store, user, type, unionid);
				}
				return Collections.singletonMap("sso", store.newSso(user));
			}
		});
		// mobile -> "1": 给已注册的手机号发码
		router.add("/api/user/findpasswordsendcode/", call -> {
			String mobile = call.need("mobile");
			if (store.userByMobile(mobile) == null) {
				throw new Fail(400, "该手机号未注册");
			}
			store.sendCode(mobile);
			return "1";
		});
		// mobile, code -> "1"
		router.add("/api/user/findpasswordverifycode/", call -> {
			store.checkCode(call.need("mobile"), call.need("code"));
			return "1";
		});
		// mobile, password (MD5) -> "1": 用掉已核对的码, 改密码
		router.add("/api/user/findpasswordmodifypassword/", call -> {
			String mobile = call.need("mobile"), md5 = call.need("password");
			Store.User user = store.userByMobile(mobile);
			if (user == null) {
				throw new Fail(400, "该手机号未注册");
			}
			store.useVerifiedCode(mobile);
			store.setPassword(user, md5);
			return "1";
		});
		// ori_password, password (MD5) -> "1": 旧密码对才改
		router.add("/api/my/updatepassword/", call -> {
			Store.User user = call.user();
			String old = call.need("ori_password"), md5 = call.need("password");
			synchronized (store) {
				if (user.hash == null || !user.hash.equals(Store.digest("SHA-256", user.salt + old.toLowerCase()))) {
					throw new Fail(400, "原密码错误");
				}
				store.setPassword(user, md5);
			}
			return "1";
		});
		// -> {mobile, qq, sina, weixin}: 各第三方绑定的 unionid, 未绑定为 ""
		router.add("/api/appopenuser/getbindlist/", call -> {
			Store.User user = call.user();
			synchronized (store) {
				Map<String, String> reply = new LinkedHashMap<String, String>();
				reply.put("mobile", user.mobile);
				for (String type : TYPES) {
					JsonObject row = null;
					for (JsonObject each : store.rows("bindings", "uid", user.uid)) {
						row = Store.str(each, "type").equals(type) ? each : row;
					}
					reply.put(type, row == null ? "" : Store.str(row, "unionid"));
				}
				return reply;
			}
		});
		// type, userinfo -> "1": 该第三方账号未被别人绑定, 自己也未绑定过这一类
		router.add("/api/appopenuser/bind/", call -> {
			Store.User user = call.user();
			String type = type(call);
			String unionid = Store.str(JsonParser.parseString(call.need("userinfo")).getAsJsonObject(), "unionid");
			if (unionid.isEmpty()) {
				throw new Fail(400, "缺少 unionid");
			}
			synchronized (store) {
				if (binding(store, type, unionid) != null) {
					throw new Fail(400, "该账号已绑定过");
				}
				for (JsonObject row : store.rows("bindings", "uid", user.uid)) {
					if (Store.str(row, "type").equals(type)) {
						throw new Fail(400, "已绑定了一个该类账号");
					}
				}
				bind(store, user, type, unionid);
			}
			return "1";
		});
		// unionid, type -> "1": 解除自己的绑定; 没有手机号时不能解除最后一个
		router.add("/api/appopenuser/unbind/", call -> {
			Store.User user = call.user();
			String type = type(call);
			synchronized (store) {
				JsonObject row = binding(store, type, call.need("unionid"));
				if (row == null || !Store.str(row, "uid").equals(user.uid)) {
					throw new Fail(400, "没有这个绑定");
				}
				if (user.mobile.isEmpty() && store.rows("bindings", "uid", user.uid).size() == 1) {
					throw new Fail(400, "请先绑定手机号");
				}
				store.table("bindings").remove(row);
			}
			return "1";
		});
		// mobile -> "1": 给未注册的手机号发绑定码
		router.add("/api/appopenuser/bindgetcode/", call -> {
			call.user();
			String mobile = call.need("mobile");
			if (store.userByMobile(mobile) != null) {
				throw new Fail(400, "该手机号已注册");
			}
			store.sendCode(mobile);
			return "1";
		});
		// mobile, code, password (MD5) -> "1": 码对则手机号和密码归自己
		router.add("/api/appopenuser/bindverifycode/", call -> {
			Store.User user = call.user();
			String mobile = call.need("mobile"), md5 = call.need("password");
			synchronized (store) {
				if (store.userByMobile(mobile) != null) {
					throw new Fail(400, "该手机号已注册");
				}
				store.checkCode(mobile, call.need("code"));
				store.useVerifiedCode(mobile);
				user.mobile = mobile;
				store.setPassword(user, md5);
			}
			return "1";
		});
		// 资料各键 -> "1": 只改带来的键; 昵称不能为空
		router.add("/api/my/updateinfo/bucket/ms/", call -> {
			Store.User user = call.user();
			if (call.params.containsKey("nickname") && call.opt("nickname").trim().isEmpty()) {
				throw new Fail(400, "昵称不能为空");
			}
			synchronized (store) {
				JsonObject fields = new com.google.gson.Gson().toJsonTree(user).getAsJsonObject();
				for (Map.Entry<String, String> param : call.params.entrySet()) {
					if (fields.has(param.getKey()) && !param.getKey().equals("uid") && !param.getKey().equals("mobile")
							&& !param.getKey().equals("role")) {
						Store.User.class.getField(param.getKey()).set(user, param.getValue());
					}
				}
			}
			return "1";
		});
		// -> 签到信息 (DailySignInfo): 本周一到周日 (app 标作一到日) 每天得的钻石, 没签为 "0"
		router.add("/api/usersignin/getmyinfo/", call -> {
			Store.User user = call.user();
			synchronized (store) {
				JsonObject account = signAccount(store, user.uid);
				int degree = Integer.parseInt(Store.str(account, "degree"));
				List<String> week = new ArrayList<String>();
				LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
				for (int day = 0; day < 7; day++) {
					String date = monday.plusDays(day).toString();
					String diamond = "0";
					for (JsonObject row : store.rows("signins", "uid", user.uid)) {
						diamond = Store.str(row, "date").equals(date) ? Store.str(row, "diamond") : diamond;
					}
					week.add(diamond);
				}
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("uid", user.uid);
				reply.put("sign_diamond", String.valueOf(SIGN_DIAMOND));
				reply.put("sign_status", week.get(today.getDayOfWeek().getValue() - 1).equals("0") ? "0" : "1");
				reply.put("degree", String.valueOf(degree));
				int next = Math.min(degree + 1, TOP_DEGREE);
				reply.put("upgrade_title", "LV" + next);
				reply.put("upgrade_diamond", String.valueOf(upgradeCost(degree)));
				reply.put("diamond", Store.str(account, "diamond"));
				reply.put("upgrade_pic", "");
				reply.put("continue_award_text", "每天签到得" + SIGN_DIAMOND + "钻石");
				reply.put("week_sign_log", week);
				reply.put("avatar", user.avatar);
				reply.put("nickname", user.nickname);
				return reply;
			}
		});
		// -> "1": 一天一次, 加钻石
		router.add("/api/usersignin/signin/", call -> {
			Store.User user = call.user();
			synchronized (store) {
				for (JsonObject row : store.rows("signins", "uid", user.uid)) {
					if (Store.str(row, "date").equals(MainApi.today())) {
						throw new Fail(400, "今天已签到");
					}
				}
				JsonObject row = new JsonObject();
				row.addProperty("uid", user.uid);
				row.addProperty("date", MainApi.today());
				row.addProperty("diamond", String.valueOf(SIGN_DIAMOND));
				store.table("signins").add(row);
				JsonObject account = signAccount(store, user.uid);
				account.addProperty("diamond", String.valueOf(Integer.parseInt(Store.str(account, "diamond")) + SIGN_DIAMOND));
			}
			return "1";
		});
		// -> "1": 钻石够则升一级, 扣钻石
		router.add("/api/usersignin/upgrade/", call -> {
			Store.User user = call.user();
			synchronized (store) {
				JsonObject account = signAccount(store, user.uid);
				int degree = Integer.parseInt(Store.str(account, "degree"));
				int diamond = Integer.parseInt(Store.str(account, "diamond"));
				if (degree >= TOP_DEGREE) {
					throw new Fail(400, "已是最高等级");
				}
				if (diamond < upgradeCost(degree)) {
					throw new Fail(400, "钻石不足");
				}
				account.addProperty("degree", String.valueOf(degree + 1));
				account.addProperty("diamond", String.valueOf(diamond - upgradeCost(degree)));
			}
			return "1";
		});
		// uid -> 用户主页 (VuserInfo); 带 sso 时 is_subscribe 为是否已订阅
		router.add("/api/teacher/getinfo/", call -> {
			Store.User viewer = store.userBySso(call.opt("sso"));
			synchronized (store) {
				Store.User user = store.user(call.need("uid"));
				JsonObject account = Store.first(store.rows("wallet_accounts", "uid", user.uid));
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("uid", user.uid);
				reply.put("nickname", user.nickname);
				reply.put("avatar", user.avatar);
				reply.put("signature", user.signature);
				reply.put("auth_text", Store.str(account, "auth_text"));
				reply.put("alipay_account", Store.str(account, "alipay_account"));
				reply.put("alipay_name", Store.str(account, "alipay_name"));
				reply.put("balance", WalletApi.text(WalletApi.balance(store, user.uid)));
				reply.put("money_count", WalletApi.text(WalletApi.sum(WalletApi.paid(store, "to_uid", user.uid))));
				reply.put("course_count", String.valueOf(store.rows("courses", "uid", user.uid).size()));
				reply.put("subscribe_count", String.valueOf(store.rows("subscriptions", "teacher_uid", user.uid).size()));
				reply.put("grade", String.valueOf(Integer.parseInt(Store.str(signAccount(store, user.uid), "degree"))));
				reply.put("is_subscribe", viewer != null && subscription(store, viewer.uid, user.uid) != null ? "1" : "0");
				reply.put("background_image", Store.str(Store.first(store.rows("covers", "uid", user.uid)), "background_image"));
				String config = store.table("subscribe_share_config").get(0).toString();
				reply.put("share_config", JsonParser.parseString(config.replace("%s", user.nickname.replace("\"", ""))));
				return reply;
			}
		});
		// uid, page, count -> 该用户的教程, 新的在前 (TutorialListInfo)
		router.add("/api/course/personallist/", call -> {
			synchronized (store) {
				return Store.page(MainApi.tutorials(store, Collections.singletonList(call.need("uid"))), call);
			}
		});
		// uid -> "1": 订阅, 不能订阅自己, 不能重复; 老师收到系统通知 subscribe_notice
		router.add("/api/user/subscribe/", call -> {
			Store.User me = call.user();
			synchronized (store) {
				String teacher = store.user(call.need("uid")).uid;
				if (teacher.equals(me.uid) || subscription(store, me.uid, teacher) != null) {
					throw new Fail(400, teacher.equals(me.uid) ? "不能订阅自己" : "已订阅");
				}
				store.table("subscriptions").add(subscriptionRow(me.uid, teacher));
				store.addSystemNotice(teacher, "subscribe_notice", "新的订阅", me.nickname + "订阅了你");
			}
			return "1";
		});
		// uid -> "1": 取消订阅, 记入 unsubscriptions
		router.add("/api/user/unsubscribe/", call -> {
			Store.User me = call.user();
			synchronized (store) {
				JsonObject row = subscription(store, me.uid, call.need("uid"));
				if (row == null) {
					throw new Fail(400, "未订阅");
				}
				store.table("subscriptions").remove(row);
				store.table("unsubscriptions").add(subscriptionRow(me.uid, call.need("uid")));
			}
			return "1";
		});
		// background_image -> "1": 自己主页的封面
		router.add("/api/teacher/appupdate/", call -> {
			Store.User me = call.user();
			String image = call.need("background_image");
			synchronized (store) {
				JsonArray covers = store.table("covers");
				covers.remove(Store.first(store.rows("covers", "uid", me.uid)));
				JsonObject row = new JsonObject();
				row.addProperty("uid", me.uid);
				row.addProperty("background_image", image);
				covers.add(row);
			}
			return "1";
		});
	}

	/** 参数 type, 须为 weixin / qq / sina */
	static String type(Call call) {
		String type = call.need("type");
		for (String each : TYPES) {
			if (each.equals(type)) {
				return type;
			}
		}
		throw new Fail(400, "type 不对");
	}

	static JsonObject binding(Store store, String type, String unionid) {
		for (JsonObject row : store.rows("bindings", "unionid", unionid)) {
			if (Store.str(row, "type").equals(type)) {
				return row;
			}
		}
		return null;
	}

	static void bind(Store store, Store.User user, String type, String unionid) {
		JsonObject row = new JsonObject();
		row.addProperty("uid", user.uid);
		row.addProperty("type", type);
		row.addProperty("unionid", unionid);
		store.table("bindings").add(row);
	}

	/** 用户的钻石和等级行, 没有则建一行 (0 钻石, 1 级) */
	static JsonObject signAccount(Store store, String uid) {
		List<JsonObject> rows = store.rows("sign_accounts", "uid", uid);
		if (!rows.isEmpty()) {
			return rows.get(0);
		}
		JsonObject row = new JsonObject();
		row.addProperty("uid", uid);
		row.addProperty("diamond", "0");
		row.addProperty("degree", "1");
		store.table("sign_accounts").add(row);
		return row;
	}

	/** 从 degree 升一级要的钻石 */
	static int upgradeCost(int degree) {
		return degree * 100;
	}

	static JsonObject subscription(Store store, String uid, String teacher) {
		for (JsonObject row : store.rows("subscriptions", "uid", uid)) {
			if (Store.str(row, "teacher_uid").equals(teacher)) {
				return row;
			}
		}
		return null;
	}

	static JsonObject subscriptionRow(String uid, String teacher) {
		JsonObject row = new JsonObject();
		row.addProperty("uid", uid);
		row.addProperty("teacher_uid", teacher);
		row.addProperty("add_time", String.valueOf(WalletApi.now()));
		return row;
	}
}
