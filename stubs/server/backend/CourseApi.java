// Part of the stand-in of the app's backend server (stubs/server): the course page endpoints (details, comments, praise, favourites, makeup works and grades).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 课程页的接口. 表: courses (种子), course_details (视频、图集、商品、星级), makeups (作品, uid 为作者, grade "0" 为未点评),
 * comments (type 1 课程 / 2 作品, source_id, parent_id), praises, favorites, watch_times; 读 subscriptions 和
 * red_packets (订阅和红包的接口在 AccountApi、WalletApi). 需要登录的接口按参数 sso 认人.
 */
public class CourseApi {

	public static void register(Router router, final Store store) {
		// course_id -> 课程详情 (CourseInfoParser 的各键)
		add(router, store, "/api/course/detail/", call -> {
			JsonObject course = find(store, "courses", "course_id", call.need("course_id"));
			String viewer = viewer(store, call);
			course.addProperty("see_count", String.valueOf(Integer.parseInt(Store.str(course, "see_count")) + 1));
			JsonObject detail = course.deepCopy();
			JsonObject extra = Store.first(store.rows("course_details", "course_id", Store.str(course, "course_id")));
			for (String key : new String[] { "format_type", "course_video", "course_num" }) {
				detail.addProperty(key, extra == null ? "" : Store.str(extra, key));
			}
			// 课程收到的已付红包 (red_packets, 钱包区的表) 之和
			List<JsonObject> paid = WalletApi.paid(store, "source_id", Store.str(course, "course_id"));
			paid.removeIf(packet -> !Store.str(packet, "source_type").equals("1"));
			detail.addProperty("wallet_number", WalletApi.text(WalletApi.sum(paid)));
			for (String key : new String[] { "grade", "course_video_width", "course_video_height" }) {
				detail.addProperty(key, extra == null || !extra.has(key) ? 0 : extra.get(key).getAsInt());
			}
			detail.add("course_pics", extra == null || !extra.has("course_pics") ? new JsonArray() : extra.get("course_pics"));
			detail.add("relation_goods_list", extra == null || !extra.has("relation_goods_list") ? new JsonArray() : extra.get("relation_goods_list"));
			Store.User teacher = store.user(Store.str(course, "uid"));
			detail.addProperty("nickname", teacher.nickname);
			detail.addProperty("avatar", teacher.avatar);
			String courseId = Store.str(course, "course_id");
			detail.addProperty("subscribe_count", String.valueOf(store.rows("subscriptions", "teacher_uid", teacher.uid).size()));
			detail.addProperty("is_subscribe", viewer != null && AccountApi.subscription(store, viewer, teacher.uid) != null ? 1 : 0);
			detail.addProperty("praise_count", String.valueOf(praises(store, "1", courseId).size()));
			detail.addProperty("is_praise", viewer != null && praises(store, "1", courseId).contains(viewer) ? 1 : 0);
			List<JsonObject> comments = comments(store, "1", courseId);
			detail.addProperty("comment_number", String.valueOf(comments.size()));
			detail.addProperty("comment_count", String.valueOf(comments.size()));
			detail.add("comment_list", page(comments, 1, 10, c -> comment(store, c)));
			List<JsonObject> makeups = makeups(store, courseId, true);
			detail.addProperty("makeup_number", String.valueOf(makeups.size()));
			detail.add("makeup_list", page(makeups, 1, 10, m -> makeup(store, m, viewer)));
			JsonObject share = new JsonObject();
			share.addProperty("share_pic", Store.str(course, "course_cover"));
			share.addProperty("share_title", Store.str(course, "course_title"));
			share.addProperty("share_content", teacher.nickname + ": " + Store.str(course, "course_content"));
			JsonObject shareConfig = new JsonObject();
			for (String key : new String[] { "weibo", "weixin_friend", "weixin_friends", "qq_space" }) {
				shareConfig.add(key, share);
			}
			detail.add("share_config", shareConfig);
			return detail;
		});
		// course_id, watch_time (秒) -> "1"
		add(router, store, "/api/course/detailstat/", call -> {
			JsonObject row = new JsonObject();
			row.addProperty("course_id", Store.str(find(store, "courses", "course_id", call.need("course_id")), "course_id"));
			row.addProperty("uid", viewer(store, call) == null ? "" : viewer(store, call));
			row.addProperty("watch_time", Integer.parseInt(call.need("watch_time")));
			store.table("watch_times").add(row);
			return "1";
		});
		// course_id -> 按星级排的作品
		add(router, store, "/api/makeup/courselistbygrade/",
				call -> page(makeups(store, call.need("course_id"), true), 1, 10, m -> makeup(store, m, viewer(store, call))));
		// course_id, page, count -> 按时间排的作品
		add(router, store, "/api/makeup/courselistbyaddtime/", call -> page(makeups(store, call.need("course_id"), false),
				Integer.parseInt(call.need("page")), Integer.parseInt(call.need("count")), m -> makeup(store, m, viewer(store, call))));
		// page, count -> 登录老师的课程下未点评的作品
		add(router, store, "/api/makeup/notgradelist/", call -> {
			Store.User teacher = call.user();
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : store.table("makeups")) {
				JsonObject course = Store.first(store.rows("courses", "course_id", Store.str(e.getAsJsonObject(), "course_id")));
				if (course != null && Store.str(course, "uid").equals(teacher.uid) && Store.str(e.getAsJsonObject(), "grade").equals("0")) {
					list.add(e.getAsJsonObject());
				}
			}
			list.sort(Comparator.comparing((JsonObject m) -> Long.parseLong(Store.str(m, "add_time"))).reversed());
			return page(list, Integer.parseInt(call.need("page")), Integer.parseInt(call.need("count")), m -> makeup(store, m, teacher.uid));
		});
		// course_id -> 作品数
		add(router, store, "/api/makeup/number/", call -> String.valueOf(makeups(store, call.need("course_id"), false).size()));
		// makeup_id -> 作品详情, 点赞头像和评论
		add(router, store, "/api/makeup/detail/", call -> {
			JsonObject m = find(store, "makeups", "makeup_id", call.need("makeup_id"));
			JsonObject detail = makeup(store, m, viewer(store, call));
			detail.addProperty("type", "2");
			detail.addProperty("source_id", Store.str(m, "makeup_id"));
			JsonArray praiseList = new JsonArray();
			for (String uid : praises(store, "2", Store.str(m, "makeup_id"))) {
				JsonObject avatar = new JsonObject();
				avatar.addProperty("avatar", store.user(uid).avatar);
				praiseList.add(avatar);
			}
			detail.add("praise_list", praiseList);
			detail.add("comment_list", page(comments(store, "2", Store.str(m, "makeup_id")), 1, Integer.MAX_VALUE, c -> comment(store, c)));
			return detail;
		});
		// makeup_id, grade 1-5, comment_content -> "1"; 只有作品所在课程的老师可评, 只评一次
		add(router, store, "/api/makeup/grade/", call -> {
			Store.User teacher = call.user();
			JsonObject m = find(store, "makeups", "makeup_id", call.need("makeup_id"));
			if (!Store.str(find(store, "courses", "course_id", Store.str(m, "course_id")), "uid").equals(teacher.uid)) {
				throw new Fail(403, "只有课程的老师可以点评");
			}
			if (!Store.str(m, "grade").equals("0")) {
				throw new Fail(400, "已经点评过了");
			}
			int grade = Integer.parseInt(call.need("grade"));
			if (grade < 1 || grade > 5) {
				throw new Fail(400, "星级为1到5");
			}
			m.addProperty("grade", String.valueOf(grade));
			m.addProperty("grade_content", call.opt("comment_content"));
			JsonObject notice = new JsonObject();
			notice.addProperty("nickname", teacher.nickname);
			notice.addProperty("course_title", Store.str(find(store, "courses", "course_id", Store.str(m, "course_id")), "course_title"));
			notice.addProperty("grade", grade);
			notice.addProperty("grade_time", String.valueOf(System.currentTimeMillis() / 1000));
			notice.addProperty("comment_content", call.opt("comment_content"));
			store.table("notices");
			store.addNotice(Store.str(m, "uid"), "1", notice);
			return "1";
		});
		// type, source_id -> 评论数
		add(router, store, "/api/comment/number/",
				call -> String.valueOf(comments(store, call.need("type"), call.need("source_id")).size()));
		// source_id, type, page, count -> 评论, 新的在前
		add(router, store, "/api/comment/list/", call -> page(comments(store, call.need("type"), call.need("source_id")),
				Integer.parseInt(call.need("page")), Integer.parseInt(call.need("count")), c -> comment(store, c)));
		// type, source_id, comment_content, parent_id?, comment_pic? -> {comment_id, comment_level}
		add(router, store, "/api/comment/add/bucket/ms/", call -> {
			Store.User user = call.user();
			String type = call.need("type"), sourceId = call.need("source_id");
			if (call.opt("comment_content").trim().isEmpty()) {
				throw new Fail(400, "请输入评论内容");
			}
			JsonObject source = find(store, type.equals("1") ? "courses" : "makeups", type.equals("1") ? "course_id" : "makeup_id", sourceId);
			JsonObject parent = call.opt("parent_id").isEmpty() ? null : find(store, "comments", "coment_id", call.opt("parent_id"));
			if (parent != null && !Store.str(parent, "source_id").equals(sourceId)) {
				throw new Fail(400, "回复的评论不在这里");
			}
			int id = 0;
			for (JsonElement e : store.table("comments")) {
				id = Math.max(id, Integer.parseInt(Store.str(e.getAsJsonObject(), "coment_id")));
			}
			JsonObject row = new JsonObject();
			row.addProperty("coment_id", String.valueOf(id + 1));
			row.addProperty("type", type);
			row.addProperty("source_id", sourceId);
			row.addProperty("uid", user.uid);
			row.addProperty("comment_content", call.opt("comment_content"));
			row.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			row.addProperty("parent_id", call.opt("parent_id"));
			row.add("comment_pics", call.opt("comment_pic").isEmpty() ? new JsonArray()
					: com.google.gson.JsonParser.parseString(call.opt("comment_pic")));
			store.table("comments").add(row);
			// 消息: 回复给被回复的人, 否则给课程的老师或作品的作者 (type_id 1 课程评论, 2 课程回复, 3 作品评论, 4 作品回复)
			String to = parent != null ? Store.str(parent, "uid") : Store.str(source, "uid");
			if (!to.equals(user.uid)) {
				JsonObject notice = new JsonObject();
				notice.addProperty("type_id", String.valueOf((type.equals("1") ? 1 : 3) + (parent == null ? 0 : 1)));
				JsonObject about = new JsonObject();
				about.addProperty("source_id", sourceId);
				about.addProperty("nickname", store.user(Store.str(source, "uid")).nickname);
				about.addProperty("source_content", Store.str(source, type.equals("1") ? "course_title" : "makeup_content"));
				notice.add("source", about);
				notice.add("comment", noticeComment(store, row));
				if (parent != null) {
					notice.add("parent_comment", noticeComment(store, parent));
				}
				store.table("notices");
				store.addNotice(to, "2", notice);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("comment_id", Store.str(row, "coment_id"));
			reply.addProperty("comment_level", String.valueOf(comments(store, type, sourceId).size()));
			return reply;
		});
		// type (1 课程, 2 作品), source_id -> "1"; 每人只能赞一次
		add(router, store, "/api/praise/add/", call -> {
			Store.User user = call.user();
			String type = call.need("type"), sourceId = call.need("source_id");
			find(store, type.equals("1") ? "courses" : "makeups", type.equals("1") ? "course_id" : "makeup_id", sourceId);
			if (praises(store, type, sourceId).contains(user.uid)) {
				throw new Fail(400, "已经赞过了");
			}
			JsonObject row = new JsonObject();
			row.addProperty("type", type);
			row.addProperty("source_id", sourceId);
			row.addProperty("uid", user.uid);
			store.table("praises").add(row);
			return "1";
		});
		// course_id -> "1"; 收藏过的不再重复
		add(router, store, "/api/favorite/add/", call -> {
			Store.User user = call.user();
			String courseId = Store.str(find(store, "courses", "course_id", call.need("course_id")), "course_id");
			for (JsonElement e : store.table("favorites")) {
				if (Store.str(e.getAsJsonObject(), "uid").equals(user.uid) && Store.str(e.getAsJsonObject(), "course_id").equals(courseId)) {
					return "1";
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("uid", user.uid);
			row.addProperty("course_id", courseId);
			row.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			store.table("favorites").add(row);
			return "1";
		});
	}

	interface Mapper {
		JsonObject map(JsonObject row);
	}

	/** 每个请求在 store 上串行 */
	private static void add(Router router, Store store, String path, Router.Handler handler) {
		router.add(path, call -> {
			synchronized (store) {
				return handler.handle(call);
			}
		});
	}



	static JsonObject find(Store store, String table, String key, String value) {
		JsonObject row = Store.first(store.rows(table, key, value));
		if (row == null) {
			throw new Fail(404, "没有这条数据");
		}
		return row;
	}

	/** 带了有效 sso 时的 uid, 否则 null */
	static String viewer(Store store, Call call) {
		Store.User user = store.userBySso(call.opt("sso"));
		return user == null ? null : user.uid;
	}

	/** table 里 key=value (且 uid=uid, 为 null 时不限) 的行数 */
	static List<String> praises(Store store, String type, String sourceId) {
		List<String> uids = new ArrayList<String>();
		for (JsonObject row : store.rows("praises", "source_id", sourceId)) {
			if (Store.str(row, "type").equals(type)) {
				uids.add(Store.str(row, "uid"));
			}
		}
		return uids;
	}

	/** 某个来源的评论, 新的在前 */
	static List<JsonObject> comments(Store store, String type, String sourceId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject row : store.rows("comments", "source_id", sourceId)) {
			if (Store.str(row, "type").equals(type)) {
				list.add(0, row);
			}
		}
		return list;
	}

	/** 课程的作品, 按星级 (高的在前) 或按时间 (新的在前) */
	static List<JsonObject> makeups(Store store, String courseId, boolean byGrade) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : store.table("makeups")) {
			if (Store.str(e.getAsJsonObject(), "course_id").equals(courseId)) {
				list.add(e.getAsJsonObject());
			}
		}
		Comparator<JsonObject> byTime = Comparator.comparing((JsonObject m) -> Long.parseLong(Store.str(m, "add_time"))).reversed();
		list.sort(byGrade ? Comparator.comparing((JsonObject m) -> Integer.parseInt(Store.str(m, "grade"))).reversed().thenComparing(byTime) : byTime);
		return list;
	}

	/** 第 page 页 (从 1 起), 每页 count 条 */
	static JsonArray page(List<JsonObject> list, int page, int count, Mapper mapper) {
		JsonArray out = new JsonArray();
		for (JsonObject row : Store.page(list, page, count)) {
			out.add(mapper.map(row));
		}
		return out;
	}

	/** 回给 app 的一条评论 (键名照 app 拼作 coment_) */
	static JsonObject comment(Store store, JsonObject row) {
		JsonObject c = new JsonObject();
		Store.User user = store.user(Store.str(row, "uid"));
		for (String key : new String[] { "coment_id", "comment_content", "add_time", "uid" }) {
			c.addProperty(key, Store.str(row, key));
		}
		c.addProperty("nickname", user.nickname);
		c.addProperty("figure", user.avatar);
		List<JsonObject> all = comments(store, Store.str(row, "type"), Store.str(row, "source_id"));
		c.addProperty("coment_level", String.valueOf(all.size() - all.indexOf(row)));
		int replies = 0;
		for (JsonObject other : all) {
			replies += Store.str(other, "parent_id").equals(Store.str(row, "coment_id")) ? 1 : 0;
		}
		c.addProperty("discussnum", String.valueOf(replies));
		c.add("comment_pics", row.has("comment_pics") ? row.get("comment_pics") : new JsonArray());
		if (!Store.str(row, "parent_id").isEmpty()) {
			c.add("parent_comment", comment(store, find(store, "comments", "coment_id", Store.str(row, "parent_id"))));
		}
		return c;
	}

	/** 消息里的一条评论 */
	static JsonObject noticeComment(Store store, JsonObject row) {
		JsonObject c = new JsonObject();
		Store.User user = store.user(Store.str(row, "uid"));
		c.addProperty("comment_id", Store.str(row, "coment_id"));
		c.addProperty("nickname", user.nickname);
		c.addProperty("avatar", user.avatar);
		for (String key : new String[] { "add_time", "comment_content", "type", "source_id" }) {
			c.addProperty(key, Store.str(row, key));
		}
		return c;
	}

	/** 回给 app 的一件作品: uid 为课程的老师 (app 拿它比登录的微明星, 定谁可点评), 作者在 nickname 和 avatar */
	static JsonObject makeup(Store store, JsonObject row, String viewer) {
		JsonObject m = new JsonObject();
		for (String key : new String[] { "makeup_id", "course_id", "makeup_content", "add_time", "grade" }) {
			m.addProperty(key, Store.str(row, key));
		}
		JsonObject course = find(store, "courses", "course_id", Store.str(row, "course_id"));
		m.addProperty("uid", Store.str(course, "uid"));
		m.addProperty("course_title", Store.str(course, "course_title"));
		Store.User user = store.user(Store.str(row, "uid"));
		m.addProperty("nickname", user.nickname);
		m.addProperty("avatar", user.avatar);
		List<String> praised = praises(store, "2", Store.str(row, "makeup_id"));
		m.addProperty("praise_count", String.valueOf(praised.size()));
		m.addProperty("is_praise", viewer != null && praised.contains(viewer) ? 1 : 0);
		m.addProperty("comment_count", String.valueOf(comments(store, "2", Store.str(row, "makeup_id")).size()));
		m.add("makeup_pics", row.get("makeup_pics"));
		return m;
	}
}
