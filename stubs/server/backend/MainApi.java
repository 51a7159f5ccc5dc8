// Part of the stand-in of the app's backend server (stubs/server): the main screen endpoints (home lists, banners, sign-in prompt, square, subscriptions tab).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页接口: 推荐教程, 首页轮播图, 签到状态, 星星进度, 老师的待点评数, 广场的微明星, 我订阅的老师的教程, 注销推送.
 * 用到的表: courses, banners, users (角色 "2" 为微明星), subscriptions {uid, teacher_uid, add_time},
 * signins {uid, date} (每天一行, 日期 yyyy-MM-dd), makeups {makeup_id, course_id, uid, grade} (grade "0" 为未点评),
 * push_clients {client_id, uid}. page 从 1 起, count 为每页条数.
 */
public class MainApi {
	/** 每升一级要的星星数 */
	static final int STARS_PER_LEVEL = 10;

	public static void register(Router router, final Store store) {
		// page, count -> 推荐教程, 新的在前, 带老师的昵称、头像和订阅数 (TutorialListInfo)
		router.add("/api/course/commendList/", call -> {
			synchronized (store) {
				return Store.page(tutorials(store, null), call);
			}
		});
		// page, count -> 我订阅的老师的教程, 新的在前
		router.add("/api/course/mysubscribelist/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				List<String> teachers = new ArrayList<String>();
				for (JsonObject row : store.rows("subscriptions", "uid", me)) {
					teachers.add(Store.str(row, "teacher_uid"));
				}
				return Store.page(tutorials(store, teachers), call);
			}
		});
		// -> 首页轮播图 (MainBannerInfo)
		router.add("/api/config/readfirstpagepic/", call -> {
			synchronized (store) {
				return store.table("banners");
			}
		});
		// -> {sign_status: 今天已签到 "1" / "0", sign_tips}
		router.add("/api/usersignin/getstatus/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				boolean signed = false;
				for (JsonObject row : store.rows("signins", "uid", me)) {
					signed |= Store.str(row, "date").equals(today());
				}
				Map<String, String> reply = new HashMap<String, String>();
				reply.put("sign_status", signed ? "1" : "0");
				reply.put("sign_tips", signed ? "今天已签到" : "今天还没有签到, 签到领钻石");
				return reply;
			}
		});
		// -> 星星进度 (UserStudyProcessInfo): 签到一天一颗, 作品被点评一次一颗; 每 10 颗升一级
		router.add("/api/user/getupgradeinfo/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				int login = store.rows("signins", "uid", me).size();
				int appraise = 0;
				for (JsonObject row : store.rows("makeups", "uid", me)) {
					appraise += Store.str(row, "grade").equals("0") ? 0 : 1;
				}
				int star = login + appraise;
				int next = (star / STARS_PER_LEVEL + 1) * STARS_PER_LEVEL;
				Map<String, String> reply = new HashMap<String, String>();
				reply.put("star", String.valueOf(star));
				reply.put("login_star", String.valueOf(login));
				reply.put("appraise_star", String.valueOf(appraise));
				reply.put("next_step_star", String.valueOf(next));
				reply.put("upgrade_need_star", String.valueOf(next - star));
				return reply;
			}
		});
		// -> {makeup_num}: 学员交到我的教程下、还没点评的作品数 (VstarHomeInfo)
		router.add("/api/teacher/gethomeinfo/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				int count = 0;
				for (JsonElement makeup : store.table("makeups")) {
					JsonObject course = Store.first(store.rows("courses", "course_id", Store.str(makeup.getAsJsonObject(), "course_id")));
					count += course != null && Store.str(course, "uid").equals(me) && Store.str(makeup.getAsJsonObject(), "grade").equals("0") ? 1 : 0;
				}
				return Collections.singletonMap("makeup_num", String.valueOf(count));
			}
		});
		// page, count -> 广场的微明星, 订阅多的在前 (SquareVstarInfo)
		router.add("/api/teacher/recommendlist/", call -> {
			synchronized (store) {
				List<Store.User> teachers = new ArrayList<Store.User>();
				for (Store.User user : store.users) {
					if (user.role.equals("2")) {
						teachers.add(user);
					}
				}
				teachers.sort((a, b) -> store.rows("subscriptions", "teacher_uid", b.uid).size()
						- store.rows("subscriptions", "teacher_uid", a.uid).size());
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (Store.User teacher : teachers) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("uid", teacher.uid);
					item.put("nickname", teacher.nickname);
					item.put("avatar", teacher.avatar);
					list.add(item);
				}
				return Store.page(list, call);
			}
		});
		// -> "1": 注销时去掉我这台设备的推送 client id
		router.add("/api/getuipush/delete/", call -> {
			String me = call.user().uid;
			synchronized (store) {
				JsonArray clients = store.table("push_clients");
				for (int i = clients.size() - 1; i >= 0; i--) {
					if (Store.str(clients.get(i).getAsJsonObject(), "uid").equals(me)) {
						clients.remove(i);
					}
				}
				return "1";
			}
		});
	}

	/** 教程卡片 (teachers 为 null 时全部, 否则只要这些老师的), 新的在前 */
	static List<JsonObject> tutorials(Store store, List<String> teachers) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement course : store.table("courses")) {
			if (teachers == null || teachers.contains(Store.str(course.getAsJsonObject(), "uid"))) {
				list.add(card(store, course.getAsJsonObject()));
			}
		}
		return Store.newestFirst(list);
	}

	/** 教程卡片: 教程的字符串字段 (数组如 course_pics 不带, app 读成 String) 加老师的昵称、头像和订阅人数 */
	static JsonObject card(Store store, JsonObject course) {
		JsonObject card = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : course.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				card.add(entry.getKey(), entry.getValue());
			}
		}
		String uid = Store.str(course, "uid");
		for (Store.User user : store.users) {
			if (user.uid.equals(uid)) {
				card.addProperty("nickname", user.nickname);
				card.addProperty("avatar", user.avatar);
			}
		}
		card.addProperty("subscribe_count", String.valueOf(store.rows("subscriptions", "teacher_uid", uid).size()));
		return card;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
