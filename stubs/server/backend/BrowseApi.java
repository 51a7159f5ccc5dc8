// Part of the stand-in of the app's backend server (stubs/server): the browsing endpoints (search, categories, favourites list, V-star ranking).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览接口: 搜索 (教程标题、老师昵称含关键词), 分类与分类下的教程, 我的收藏, 微明星排行 (按订阅人数、收到的红包金额).
 * 用到的表: courses, categories, favorites {uid, course_id, add_time}, subscriptions {uid, teacher_uid, add_time},
 * red_packets {uid, to_uid, money, paid, ...} (已付的计入收到), wallet_accounts {uid, auth_text, ...} (认证文字).
 * page 从 1 起, count 为每页条数.
 */
public class BrowseApi {

	public static void register(Router router, final Store store) {
		// keyword, teacher_count, course_count [, sso] -> {teacher: [...], course: [...]}
		router.add("/api/search/index/", call -> {
			synchronized (store) {
				String keyword = call.need("keyword");
				Map<String, Object> reply = new HashMap<String, Object>();
				reply.put("teacher", Store.page(searchTeachers(store, call, keyword), 1, Store.number(call, "teacher_count")));
				reply.put("course", Store.page(searchCourses(store, keyword), 1, Store.number(call, "course_count")));
				return reply;
			}
		});
		// keyword, page, count -> 教程
		router.add("/api/search/course/", call -> {
			synchronized (store) {
				return Store.page(searchCourses(store, call.need("keyword")), call);
			}
		});
		// keyword, page, count [, sso] -> 老师
		router.add("/api/search/teacher/", call -> {
			synchronized (store) {
				return Store.page(searchTeachers(store, call, call.need("keyword")), call);
			}
		});
		// -> 分类 (一级分类及其 sub_category)
		router.add("/api/course/category/", call -> {
			synchronized (store) {
				return store.table("categories");
			}
		});
		// page, count [, category_id] -> 该分类 (一级分类含其子分类) 的教程, 新的在前; 不带分类为全部
		router.add("/api/course/categoryList/", call -> {
			synchronized (store) {
				List<String> ids = new ArrayList<String>();
				String id = call.opt("category_id");
				for (JsonElement top : store.table("categories")) {
					boolean all = id.isEmpty() || Store.str(top.getAsJsonObject(), "category_id").equals(id);
					for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("sub_category")) {
						if (all || Store.str(sub.getAsJsonObject(), "category_id").equals(id)) {
							ids.add(Store.str(sub.getAsJsonObject(), "category_id"));
						}
					}
				}
				List<JsonObject> cards = new ArrayList<JsonObject>();
				for (JsonElement course : store.table("courses")) {
					if (ids.contains(Store.str(course.getAsJsonObject(), "category_id"))) {
						cards.add(MainApi.card(store, course.getAsJsonObject()));
					}
				}
				return Store.page(Store.newestFirst(cards), call);
			}
		});
		// page, count, sso -> 我收藏的教程, 最近收藏的在前
		router.add("/api/course/myfavoritelist/", call -> {
			synchronized (store) {
				String uid = call.user().uid;
				// 从后往前取, 同一秒收藏的也是后收藏的在前
				List<JsonObject> favorites = new ArrayList<JsonObject>();
				JsonArray all = store.table("favorites");
				for (int i = all.size() - 1; i >= 0; i--) {
					if (Store.str(all.get(i).getAsJsonObject(), "uid").equals(uid)) {
						favorites.add(all.get(i).getAsJsonObject());
					}
				}
				List<JsonObject> cards = new ArrayList<JsonObject>();
				for (JsonObject favorite : Store.newestFirst(favorites)) {
					JsonObject course = Store.first(store.rows("courses", "course_id", Store.str(favorite, "course_id")));
					if (course != null) {
						cards.add(MainApi.card(store, course));
					}
				}
				return Store.page(cards, call);
			}
		});
		// page, count, order (subscribe / wallet) -> 老师排行
		router.add("/api/teacher/getlist/", call -> {
			synchronized (store) {
				final String order = call.need("order");
				if (!order.equals("subscribe") && !order.equals("wallet")) {
					throw new Fail(400, "order 只能是 subscribe 或 wallet");
				}
				List<Map<String, String>> ranks = new ArrayList<Map<String, String>>();
				for (Store.User user : store.users) {
					if (user.role.equals("2")) {
						Map<String, String> rank = teacher(store, user);
						rank.put("course_count", String.valueOf(store.rows("courses", "uid", user.uid).size()));
						rank.put("subscribe_count", String.valueOf(store.rows("subscriptions", "teacher_uid", user.uid).size()));
						rank.put("money_count", WalletApi.sum(WalletApi.paid(store, "to_uid", user.uid)).toPlainString());
						ranks.add(rank);
					}
				}
				Collections.sort(ranks, new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> a, Map<String, String> b) {
						String key = order.equals("subscribe") ? "subscribe_count" : "money_count";
						return new BigDecimal(b.get(key)).compareTo(new BigDecimal(a.get(key)));
					}
				});
				return Store.page(ranks, call);
			}
		});
	}

	/** 昵称含 keyword 的老师 (role "2"), 按账号顺序; 带 sso 时 is_subscribe 为该用户是否已订阅 */
	private static List<Map<String, String>> searchTeachers(Store store, Call call, String keyword) {
		Store.User me = store.userBySso(call.opt("sso"));
		List<Map<String, String>> teachers = new ArrayList<Map<String, String>>();
		for (Store.User user : store.users) {
			if (user.role.equals("2") && user.nickname.contains(keyword)) {
				Map<String, String> teacher = teacher(store, user);
				teacher.put("is_subscribe", me != null && AccountApi.subscription(store, me.uid, user.uid) != null ? "1" : "0");
				teachers.add(teacher);
			}
		}
		return teachers;
	}

	/** 标题含 keyword 的教程卡片, 新的在前 */
	private static List<JsonObject> searchCourses(Store store, String keyword) {
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonElement course : store.table("courses")) {
			if (Store.str(course.getAsJsonObject(), "course_title").contains(keyword)) {
				cards.add(MainApi.card(store, course.getAsJsonObject()));
			}
		}
		return Store.newestFirst(cards);
	}

	private static Map<String, String> teacher(Store store, Store.User user) {
		Map<String, String> teacher = new HashMap<String, String>();
		teacher.put("uid", user.uid);
		teacher.put("nickname", user.nickname);
		teacher.put("avatar", user.avatar);
		teacher.put("signature", user.signature);
		teacher.put("auth_text", Store.str(Store.first(store.rows("wallet_accounts", "uid", user.uid)), "auth_text"));
		return teacher;
	}
}
