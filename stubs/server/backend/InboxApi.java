// Part of the stand-in of the app's backend server (stubs/server): the inbox, feedback, push registration, update config and catalogue endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息 (表 notices, 由 Store.addNotice 写入, 读过即为已读), 意见反馈 (feedback), 推送登记 (push_clients),
 * 配置 (configs, 含更新配置 10010), 产品库同步 (brands, 每行的 version 缺省为 1).
 */
public class InboxApi {

	public static void register(Router router, final Store store) {
		// sso -> 各分类 [{category_id, name, icon, no_read}], no_read 为本人该类未读数
		router.add("/api/NoticeCategory/noticecategorylist/", call -> {
			String uid = call.user().uid;
			JsonArray reply = new JsonArray();
			synchronized (store) {
				for (JsonElement element : store.table("notice_categories")) {
					JsonObject category = element.getAsJsonObject().deepCopy();
					int unread = 0;
					for (JsonObject notice : notices(store, uid, category.get("category_id").getAsString())) {
						unread += notice.get("is_read").getAsInt() == 0 ? 1 : 0;
					}
					category.addProperty("no_read", String.valueOf(unread));
					reply.add(category);
				}
			}
			return reply;
		});
		// sso -> 订阅的老师发了新教程的未读通知数 (纯数字)
		router.add("/api/course/unreadcount/", call -> {
			int unread = 0;
			synchronized (store) {
				for (JsonObject notice : notices(store, call.user().uid, "3")) {
					if (notice.get("is_read").getAsInt() == 0 && notice.get("name").getAsString().equals("subscribe_course_notice")) {
						unread++;
					}
				}
			}
			return String.valueOf(unread);
		});
		// sso, category_id, page, count -> 本人该类通知, 新的在前; 回出的这一页记为已读
		router.add("/api/notice/categorylist/", call -> {
			String uid = call.user().uid;
			String categoryId = call.need("category_id");
			int page = Integer.parseInt(call.need("page"));
			int count = Integer.parseInt(call.need("count"));
			if (!categoryId.matches("[123]") || page < 1 || count < 1) {
				throw new Fail(400, "参数不正确");
			}
			JsonArray reply = new JsonArray();
			synchronized (store) {
				List<JsonObject> all = notices(store, uid, categoryId);
				Collections.reverse(all);
				for (JsonObject notice : all.subList(Math.min(all.size(), (page - 1) * count), Math.min(all.size(), page * count))) {
					notice.addProperty("is_read", 1);
					reply.add(notice);
				}
			}
			return reply;
		});
		// [sso], type, content, [pics] -> "1"
		router.add("/api/feedback/add/bucket/ms/", call -> {
			JsonObject row = new JsonObject();
			Store.User user = store.userBySso(call.opt("sso"));
			row.addProperty("uid", user == null ? "" : user.uid);
			row.addProperty("type", call.need("type"));
			row.addProperty("content", call.need("content"));
			row.addProperty("pics", call.opt("pics"));
			row.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			synchronized (store) {
				store.table("feedback").add(row);
			}
			return "1";
		});
		// [sso], app_version, client_id -> "1"; 同一 client_id 只留最新一条
		router.add("/api/getuipush/add/platform/a/", call -> {
			JsonObject row = new JsonObject();
			Store.User user = store.userBySso(call.opt("sso"));
			row.addProperty("client_id", call.need("client_id"));
			row.addProperty("app_version", call.opt("app_version"));
			row.addProperty("uid", user == null ? "" : user.uid);
			row.addProperty("platform", "a");
			synchronized (store) {
				JsonArray clients = store.table("push_clients");
				for (int i = clients.size() - 1; i >= 0; i--) {
					if (clients.get(i).getAsJsonObject().get("client_id").getAsString().equals(row.get("client_id").getAsString())) {
						clients.remove(i);
					}
				}
				clients.add(row);
			}
			return "1";
		});
		// config_id -> {config_id, config_content}
		router.add("/api/config/read/", call -> {
			String id = call.need("config_id");
			synchronized (store) {
				for (JsonElement config : store.table("configs")) {
					if (config.getAsJsonObject().get("config_id").getAsString().equals(id)) {
						return config;
					}
				}
			}
			throw new Fail(404, "没有这个配置");
		});
		// version -> {version: 当前版本, listdata: 该版本之后改过的品牌 (含产品和颜色)}
		router.add("/api/syncdb/getproduct/", call -> {
			long since = Long.parseLong(call.need("version"));
			long latest = since;
			JsonArray changed = new JsonArray();
			synchronized (store) {
				for (JsonElement element : store.table("brands")) {
					JsonObject brand = element.getAsJsonObject();
					long version = brand.has("version") ? brand.get("version").getAsLong() : 1;
					if (version > since) {
						changed.add(brand);
						latest = Math.max(latest, version);
					}
				}
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("version", String.valueOf(latest));
			reply.add("listdata", changed);
			return reply;
		});
	}

	/** uid 在 categoryId 类的通知, 按加入的先后 */
	private static List<JsonObject> notices(Store store, String uid, String categoryId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement element : store.table("notices")) {
			JsonObject notice = element.getAsJsonObject();
			if (notice.get("uid").getAsString().equals(uid) && notice.get("category_id").getAsString().equals(categoryId)) {
				list.add(notice);
			}
		}
		return list;
	}
}
