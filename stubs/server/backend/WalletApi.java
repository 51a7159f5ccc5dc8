// Part of the stand-in of the app's backend server (stubs/server): the teacher tools, wallet, red packet and payment endpoints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 订阅与钱包接口. 表 (值都是字符串, 时间为秒):
 * subscriptions {uid, teacher_uid, add_time} 订阅 (由 /api/user/subscribe/ 增删), unsubscriptions 同形, 取消订阅的记录;
 * red_packets {order_id, uid 发出者, to_uid, money, comment, pay_id, paid, first, source_type, source_id, add_time};
 * cash_logs {uid, title, money, add_time} 提现; wallet_accounts {uid, alipay_account, alipay_name, auth_text};
 * wallet_first [{money, desc}] 首次红包; subscribe_share_config [{weibo, weixin_friend, weixin_friends, qq_space}], 文案里的 %s 为老师昵称;
 * pay_config [{partner, seller_id, weixin_appid, weixin_partnerid}].
 * 红包只在付款后 (paid 为 "1") 计入收到、余额和排行; 支付宝由 notify 回调确认, 微信由微信的服务器 (替身) 通知确认, 首次红包免付.
 */
public class WalletApi {
	static final long WEEK = 7 * 24 * 3600;

	public static void register(Router router, final Store store) {
		// -> {total, week_incr_total, week_decr_total}: 我的订阅者数, 近 7 天新增与取消
		router.add("/api/teacher/subscribecount/", call -> {
			String me = call.user().uid;
			long since = now() - WEEK;
			synchronized (store) {
				Map<String, String> reply = new LinkedHashMap<String, String>();
				reply.put("total", String.valueOf(store.rows("subscriptions", "teacher_uid", me).size()));
				reply.put("week_incr_total", String.valueOf(since(store.rows("subscriptions", "teacher_uid", me), since)));
				reply.put("week_decr_total", String.valueOf(since(store.rows("unsubscriptions", "teacher_uid", me), since)));
				return reply;
			}
		});
		// page, count -> 我的订阅者, 新的在前 (ManagerUserInfo)
		router.add("/api/teacher/subscribelist/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (JsonObject row : Store.newestFirst(store.rows("subscriptions", "teacher_uid", me))) {
					Store.User user = store.user(Store.str(row, "uid"));
					Map<String, String> item = person(user);
					item.put("skin_type", user.skin_type);
					item.put("add_time", Store.str(row, "add_time"));
					list.add(item);
				}
				return Store.page(list, call);
			}
		});
		// -> 我的资料与钱包 (VstarInfo / VuserInfo): 收到的红包总额 money_count, 余额 balance, 支付宝账号
		router.add("/api/teacher/getmyinfo/", call -> {
			Store.User me = call.user();
			synchronized (store) {
				Map<String, String> reply = person(me);
				JsonObject account = Store.first(store.rows("wallet_accounts", "uid", me.uid));
				reply.put("signature", me.signature);
				reply.put("auth_text", Store.str(account, "auth_text"));
				reply.put("alipay_account", Store.str(account, "alipay_account"));
				reply.put("alipay_name", Store.str(account, "alipay_name"));
				reply.put("money_count", text(sum(paid(store, "to_uid", me.uid))));
				reply.put("balance", text(balance(store, me.uid)));
				return reply;
			}
		});
		// page, count -> 我收到的已付红包, 新的在前, 带发出者 (ManagerRedInfo)
		router.add("/api/wallet/receiveloglist/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				return Store.page(packets(store, paid(store, "to_uid", me), "uid"), call);
			}
		});
		// -> {share_config: {weibo, weixin_friend, weixin_friends, qq_space}}, 文案填入我的昵称
		router.add("/api/teacher/subscribeshareconfig/", call -> {
			String nickname = call.user().nickname;
			synchronized (store) {
				String config = store.table("subscribe_share_config").get(0).toString();
				return "{\"share_config\":" + config.replace("%s", nickname.replace("\"", "")) + "}";
			}
		});
		// money -> "1": 提现到绑定的支付宝, 须为 50 的正整数倍且不超过余额
		router.add("/api/wallet/applycash/", call -> {
			Store.User me = call.user();
			BigDecimal money = amount(call.need("money"));
			synchronized (store) {
				if (Store.str(Store.first(store.rows("wallet_accounts", "uid", me.uid)), "alipay_account").isEmpty()) {
					throw new Fail(400, "请先绑定支付宝账号");
				}
				if (money.remainder(new BigDecimal(50)).signum() != 0) {
					throw new Fail(400, "请输入50的倍数金额");
				}
				if (money.compareTo(balance(store, me.uid)) > 0) {
					throw new Fail(400, "您的余额没有这么多");
				}
				JsonObject log = new JsonObject();
				log.addProperty("uid", me.uid);
				log.addProperty("title", "提现到支付宝");
				log.addProperty("money", text(money));
				log.addProperty("add_time", String.valueOf(now()));
				store.table("cash_logs").add(log);
				return "1";
			}
		});
		// page, count -> 我的提现记录, 新的在前 (RedDetailEntity)
		router.add("/api/wallet/cashloglist/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				List<JsonObject> list = Store.newestFirst(store.rows("cash_logs", "uid", me));
				return Store.page(list, call);
			}
		});
		// -> {use_first_time: 1 还没发过首次红包 / 0, money, desc}
		router.add("/api/wallet/getfirsttimeinfo/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				JsonObject config = store.table("wallet_first").get(0).getAsJsonObject().deepCopy();
				config.addProperty("use_first_time", firstUsed(store, me) ? 0 : 1);
				return config;
			}
		});
		// uid (收红包的老师), comment, source_type, source_id -> "1": 免费的首次红包, 每人一次
		router.add("/api/wallet/mushuadd/", call -> {
			Store.User me = call.user();
			synchronized (store) {
				if (firstUsed(store, me.uid)) {
					throw new Fail(400, "首次红包已经发过了");
				}
				JsonObject packet = packet(store, me, call, store.table("wallet_first").get(0)
						.getAsJsonObject().get("money").getAsString(), "0");
				packet.addProperty("first", "1");
				received(store, packet);
				return "1";
			}
		});
		// uid, money, pay_id (1 支付宝 / 2 微信), comment, source_type, source_id -> 订单号 (裸文本), 待付款
		router.add("/api/wallet/add/", call -> {
			Store.User me = call.user();
			String money = text(amount(call.need("money")));
			synchronized (store) {
				return Store.str(packet(store, me, call, money, call.need("pay_id")), "order_id");
			}
		});
		// out_trade_no -> 支付宝订单参数与签名 (AlipayEntity)
		router.add("/payment/alipay/pay/", call -> {
			synchronized (store) {
				JsonObject order = unpaid(store, call.need("out_trade_no"));
				JsonObject config = store.table("pay_config").get(0).getAsJsonObject();
				Map<String, String> reply = new LinkedHashMap<String, String>();
				reply.put("partner", Store.str(config, "partner"));
				reply.put("out_trade_no", Store.str(order, "order_id"));
				reply.put("subject", "红包");
				reply.put("body", Store.str(order, "comment"));
				reply.put("total_fee", Store.str(order, "money"));
				reply.put("notify_url", call.base + "/payment/alipay/notify/");
				reply.put("service", "mobile.securitypay.pay");
				reply.put("_input_charset", "utf-8");
				reply.put("return_url", "m.alipay.com");
				reply.put("payment_type", "1");
				reply.put("seller_id", Store.str(config, "seller_id"));
				reply.put("it_b_pay", "30m");
				StringBuilder signed = new StringBuilder();
				for (Map.Entry<String, String> field : reply.entrySet()) {
					signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append("=\"").append(field.getValue()).append("\"");
				}
				reply.put("sign", sign(signed.toString()));
				return reply;
			}
		});
		// payment_result (支付宝回给 app 的 result: 签过名的订单串 + success="true") -> "1": 验签后订单记为已付
		router.add("/payment/alipay/notify/", call -> {
			String result = call.need("payment_result");
			int at = result.indexOf("&sign=\"");
			if (at < 0 || !result.startsWith(sign(result.substring(0, at)), at + 7) || !result.contains("success=\"true\"")) {
				throw new Fail(400, "签名不对或未付款");
			}
			synchronized (store) {
				JsonObject order = unpaid(store, field(result, "out_trade_no"));
				if (new BigDecimal(field(result, "total_fee")).compareTo(new BigDecimal(Store.str(order, "money"))) != 0) {
					throw new Fail(400, "金额不符");
				}
				received(store, order);
				return "1";
			}
		});
		// out_trade_no, traceid (uid), spbill_create_ip, ... -> 微信预付单 (WeixinEntity); 付款由 /payment/weixin/notify/ 确认
		router.add("/payment/weixin/pay/", call -> {
			synchronized (store) {
				JsonObject order = unpaid(store, call.need("out_trade_no"));
				if (!Store.str(order, "uid").equals(call.need("traceid"))) {
					throw new Fail(400, "订单不属于该用户");
				}
				JsonObject config = store.table("pay_config").get(0).getAsJsonObject();
				Map<String, String> reply = new LinkedHashMap<String, String>();
				reply.put("appid", Store.str(config, "weixin_appid"));
				reply.put("traceid", call.need("traceid"));
				reply.put("noncestr", Store.digest("MD5", Store.str(order, "order_id") + System.nanoTime()));
				reply.put("package", "WXPay");
				reply.put("timestamp", String.valueOf(now()));
				// The prepay id is built here from the order id, with no request to anyone. In
				// WeChat Pay, prepay ids are issued by WeChat's own server in reply to the
				// merchant's order request. That id is what this stub stores on the order, and
				// /payment/weixin/notify/ looks the order up by it.
				reply.put("prepayid", "wx" + Store.str(order, "order_id"));
				reply.put("partnerid", Store.str(config, "weixin_partnerid"));
				reply.put("sign_method", "sha1");
				reply.put("app_signature", sign(reply.toString()));
				reply.put("pba_sign", reply.get("app_signature"));
				order.addProperty("prepayid", reply.get("prepayid"));
				order.addProperty("pba_sign", reply.get("pba_sign"));
				return reply;
			}
		});
		// prepayid, sign (微信替身付款成功时代微信的服务器通知) -> "1": 签名是这张预付单发出的, 订单记为已付
		router.add("/payment/weixin/notify/", call -> {
			synchronized (store) {
				JsonObject order = Store.first(store.rows("red_packets", "prepayid", call.need("prepayid")));
				if (!Store.str(order, "paid").equals("0") || !Store.str(order, "pba_sign").equals(call.need("sign"))) {
					throw new Fail(400, "预付单不存在、已付款或签名不对");
				}
				received(store, order);
				return "1";
			}
		});
		// page, count -> 我订阅的老师, 新订阅的在前 (SearchTeacherInfo)
		router.add("/api/user/subscribelist/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (JsonObject row : Store.newestFirst(store.rows("subscriptions", "uid", me))) {
					Store.User teacher = store.user(Store.str(row, "teacher_uid"));
					Map<String, String> item = person(teacher);
					item.put("signature", teacher.signature);
					item.put("auth_text", Store.str(Store.first(store.rows("wallet_accounts", "uid", teacher.uid)), "auth_text"));
					item.put("is_subscribe", "1");
					list.add(item);
				}
				return Store.page(list, call);
			}
		});
		// count, page -> 送出红包总额的排行 (LocalTyrantsInfo)
		router.add("/api/wallet/userranklist/", call -> {
			synchronized (store) {
				return Store.page(ranking(store), call);
			}
		});
		// -> 我送出的 {total_money, rank_num, send_user_num, send_num} (SendRedSumInfo), 没送过时名次为 "0"
		router.add("/api/wallet/getsummaryinfo/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				List<JsonObject> sent = paid(store, "uid", me);
				List<Map<String, String>> ranking = ranking(store);
				int rank = 0;
				for (int i = 0; i < ranking.size(); i++) {
					rank = ranking.get(i).get("uid").equals(me) ? i + 1 : rank;
				}
				java.util.Set<String> people = new java.util.HashSet<String>();
				for (JsonObject row : sent) {
					people.add(Store.str(row, "to_uid"));
				}
				Map<String, String> reply = new LinkedHashMap<String, String>();
				reply.put("total_money", text(sum(sent)));
				reply.put("rank_num", String.valueOf(rank));
				reply.put("send_user_num", String.valueOf(people.size()));
				reply.put("send_num", String.valueOf(sent.size()));
				return reply;
			}
		});
		// count, page -> 我送出的已付红包, 新的在前, 带收到的人 (ManagerRedInfo)
		router.add("/api/wallet/sendloglist/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				return Store.page(packets(store, paid(store, "uid", me), "to_uid"), call);
			}
		});
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static int since(List<JsonObject> rows, long time) {
		int count = 0;
		for (JsonObject row : rows) {
			count += Long.parseLong(Store.str(row, "add_time")) >= time ? 1 : 0;
		}
		return count;
	}

	static Map<String, String> person(Store.User user) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("uid", user.uid);
		item.put("nickname", user.nickname);
		item.put("avatar", user.avatar);
		return item;
	}

	/** 正的金额, 至多两位小数 */
	static BigDecimal amount(String money) {
		try {
			BigDecimal value = new BigDecimal(money);
			if (value.signum() > 0 && value.scale() <= 2) {
				return value;
			}
		} catch (NumberFormatException e) {
			// 下面拒绝
		}
		throw new Fail(400, "金额不正确");
	}

	static String text(BigDecimal money) {
		return money.signum() == 0 ? "0" : money.stripTrailingZeros().toPlainString();
	}

	static BigDecimal sum(List<JsonObject> rows) {
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject row : rows) {
			total = total.add(new BigDecimal(Store.str(row, "money")));
		}
		return total;
	}

	/** 已付的红包中 key 列为 uid 的 */
	static List<JsonObject> paid(Store store, String key, String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject row : store.rows("red_packets", key, uid)) {
			if (Store.str(row, "paid").equals("1")) {
				list.add(row);
			}
		}
		return list;
	}

	static BigDecimal balance(Store store, String uid) {
		return sum(paid(store, "to_uid", uid)).subtract(sum(store.rows("cash_logs", "uid", uid)));
	}

	static boolean firstUsed(Store store, String uid) {
		for (JsonObject row : store.rows("red_packets", "uid", uid)) {
			if (Store.str(row, "first").equals("1")) {
				return true;
			}
		}
		return false;
	}

	/** 红包行, 新的在前, 带 who 列那个人的 uid/nickname/avatar */
	static List<Map<String, String>> packets(Store store, List<JsonObject> rows, String who) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (JsonObject row : Store.newestFirst(rows)) {
			Map<String, String> item = person(store.user(Store.str(row, who)));
			item.put("add_time", Store.str(row, "add_time"));
			item.put("money", Store.str(row, "money"));
			list.add(item);
		}
		return list;
	}

	/** 新红包 (未付), 发给参数 uid 的老师 */
	static JsonObject packet(Store store, Store.User me, Call call, String money, String payId) {
		String to = store.user(call.need("uid")).uid;
		if (to.equals(me.uid)) {
			throw new Fail(400, "不能给自己发红包");
		}
		JsonObject packet = new JsonObject();
		packet.addProperty("order_id", String.valueOf(now() * 1000 + store.table("red_packets").size()));
		packet.addProperty("uid", me.uid);
		packet.addProperty("to_uid", to);
		packet.addProperty("money", money);
		packet.addProperty("comment", call.opt("comment"));
		packet.addProperty("pay_id", payId);
		packet.addProperty("paid", "0");
		packet.addProperty("first", "0");
		packet.addProperty("source_type", call.opt("source_type"));
		packet.addProperty("source_id", call.opt("source_id"));
		packet.addProperty("add_time", String.valueOf(now()));
		store.table("red_packets").add(packet);
		return packet;
	}

	/** 红包付了: 记为已付 (付款时间为此刻), 收到的老师得一条系统通知 wallet_receive */
	static void received(Store store, JsonObject packet) {
		packet.addProperty("paid", "1");
		packet.addProperty("add_time", String.valueOf(now()));
		store.addSystemNotice(Store.str(packet, "to_uid"), "wallet_receive", "收到红包",
				store.user(Store.str(packet, "uid")).nickname + "送了你" + Store.str(packet, "money") + "元红包");
	}

	static JsonObject unpaid(Store store, String orderId) {
		JsonObject order = Store.first(store.rows("red_packets", "order_id", orderId));
		if (!Store.str(order, "paid").equals("0")) {
			throw new Fail(400, "订单不存在或已付款");
		}
		return order;
	}

	/** 送出已付红包的人按总额从多到少 */
	static List<Map<String, String>> ranking(Store store) {
		Map<String, BigDecimal> totals = new LinkedHashMap<String, BigDecimal>();
		for (JsonElement row : store.table("red_packets")) {
			if (Store.str(row.getAsJsonObject(), "paid").equals("1")) {
				String uid = Store.str(row.getAsJsonObject(), "uid");
				BigDecimal total = totals.containsKey(uid) ? totals.get(uid) : BigDecimal.ZERO;
				totals.put(uid, total.add(new BigDecimal(Store.str(row.getAsJsonObject(), "money"))));
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, BigDecimal> total : totals.entrySet()) {
			Map<String, String> item = person(store.user(total.getKey()));
			item.put("total_money", text(total.getValue()));
			list.add(item);
		}
		list.sort(Comparator.comparing((Map<String, String> item) -> new BigDecimal(item.get("total_money"))).reversed());
		return list;
	}

	/** 本服务的签名 (代替支付方的 RSA): 带密钥的 SHA-256 */
	static String sign(String text) {
		return Store.digest("SHA-256", "wallet-stand-in-key&" + text);
	}

	/** 订单串里 key="value" 的值 */
	static String field(String result, String key) {
		Matcher matcher = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(result);
		if (!matcher.find()) {
			throw new Fail(400, "缺少 " + key);
		}
		return matcher.group(1);
	}
}
