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
				reply.put("teacher", page(searchTeachers(store, call, keyword), 1, number(call, "teacher_count")));
				reply.put("course", page(searchCourses(store, keyword), 1, number(call, "course_count")));
				return reply;
			}
		});
		// keyword, page, count -> 教程
		router.add("/api/search/course/", call -> {
			synchronized (store) {
				return page(searchCourses(store, call.need("keyword")), number(call, "page"), number(call, "count"));
			}
		});
		// keyword, page, count [, sso] -> 老师
		router.add("/api/search/teacher/", call -> {
			synchronized (store) {
				return page(searchTeachers(store, call, call.need("keyword")), number(call, "page"),
						number(call, "count"));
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
					boolean all = id.isEmpty() || text(top, "category_id").equals(id);
					for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("sub_category")) {
						if (all || text(sub, "category_id").equals(id)) {
							ids.add(text(sub, "category_id"));
						}
					}
				}
				List<JsonObject> cards = new ArrayList<JsonObject>();
				for (JsonElement course : store.table("courses")) {
					if (ids.contains(text(course, "category_id"))) {
						cards.add(card(store, course.getAsJsonObject()));
					}
				}
				Collections.sort(cards, newestFirst("add_time"));
				return page(cards, number(call, "page"), number(call, "count"));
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
					if (text(all.get(i), "uid").equals(uid)) {
						favorites.add(all.get(i).getAsJsonObject());
					}
				}
				Collections.sort(favorites, newestFirst("add_time"));
				List<JsonObject> cards = new ArrayList<JsonObject>();
				for (JsonObject favorite : favorites) {
					JsonObject course = find(store, "courses", "course_id", text(favorite, "course_id"));
					if (course != null) {
						cards.add(card(store, course));
					}
				}
				return page(cards, number(call, "page"), number(call, "count"));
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
						int courses = 0;
						for (JsonElement course : store.table("courses")) {
							courses += text(course, "uid").equals(user.uid) ? 1 : 0;
						}
						BigDecimal money = BigDecimal.ZERO;
						for (JsonElement red : store.table("red_packets")) {
							if (text(red, "to_uid").equals(user.uid) && text(red, "paid").equals("1")) {
								money = money.add(new BigDecimal(text(red, "money")));
							}
						}
						rank.put("course_count", String.valueOf(courses));
						rank.put("subscribe_count", String.valueOf(subscribers(store, user.uid)));
						rank.put("money_count", money.toPlainString());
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
				return page(ranks, number(call, "page"), number(call, "count"));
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
				boolean subscribed = false;
				for (JsonElement row : store.table("subscriptions")) {
					subscribed |= me != null && text(row, "uid").equals(me.uid)
							&& text(row, "teacher_uid").equals(user.uid);
				}
				teacher.put("is_subscribe", subscribed ? "1" : "0");
				teachers.add(teacher);
			}
		}
		return teachers;
	}

	/** 标题含 keyword 的教程卡片, 新的在前 */
	private static List<JsonObject> searchCourses(Store store, String keyword) {
		List<JsonObject> cards = new ArrayList<JsonObject>();
		for (JsonElement course : store.table("courses")) {
			if (text(course, "course_title").contains(keyword)) {
				cards.add(card(store, course.getAsJsonObject()));
			}
		}
		Collections.sort(cards, newestFirst("add_time"));
		return cards;
	}

	private static Map<String, String> teacher(Store store, Store.User user) {
		Map<String, String> teacher = new HashMap<String, String>();
		teacher.put("uid", user.uid);
		teacher.put("nickname", user.nickname);
		teacher.put("avatar", user.avatar);
		teacher.put("signature", user.signature);
		JsonObject auth = find(store, "wallet_accounts", "uid", user.uid);
		teacher.put("auth_text", auth == null ? "" : text(auth, "auth_text"));
		return teacher;
	}

	/** 教程卡片: 教程的字符串字段 (数组如 course_pics 不带, app 读成 String) 加作者昵称、头像和订阅人数 */
	private static JsonObject card(Store store, JsonObject course) {
		JsonObject card = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : course.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				card.add(entry.getKey(), entry.getValue());
			}
		}
		String uid = text(course, "uid");
		Store.User author = null;
		for (Store.User user : store.users) {
			author = user.uid.equals(uid) ? user : author;
		}
		card.addProperty("nickname", author == null ? "" : author.nickname);
		card.addProperty("avatar", author == null ? "" : author.avatar);
		card.addProperty("subscribe_count", String.valueOf(subscribers(store, uid)));
		return card;
	}

	private static int subscribers(Store store, String teacherUid) {
		int count = 0;
		for (JsonElement row : store.table("subscriptions")) {
			count += text(row, "teacher_uid").equals(teacherUid) ? 1 : 0;
		}
		return count;
	}

	private static Comparator<JsonObject> newestFirst(final String key) {
		return new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong("0" + text(b, key)), Long.parseLong("0" + text(a, key)));
			}
		};
	}

	/** 第 page 页 (从 1 起), 每页 count 条 */
	private static <T> List<T> page(List<T> all, int page, int count) {
		int from = Math.min(all.size(), Math.max(page - 1, 0) * count);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	/** 必填的正整数参数 */
	private static int number(Call call, String key) {
		String value = call.need(key);
		if (!value.matches("[1-9]\\d{0,5}")) {
			throw new Fail(400, key + " 须为正整数");
		}
		return Integer.parseInt(value);
	}


	private static JsonObject find(Store store, String table, String key, String value) {
		for (JsonElement row : store.table(table)) {
			if (text(row, key).equals(value)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonElement row, String key) {
		JsonElement value = row.getAsJsonObject().get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
