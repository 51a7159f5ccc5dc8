// Part of the stand-in of the app's backend server (stubs/server): the cosmetics sync endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人化妆品的同步. 表 cosmetics 每行是一件化妆品 (键即 app 的 LocalCosmeticsInfo 字段) 加上 push_time,
 * 即写入它的那次推送的版本号; 版本号是递增的整数. 删除的化妆品留作 product_status 0, 好让别的设备拉到删除.
 * 每次拉取和推送回给 app 的版本号按这次登录 (sso) 记下, 由 /api/my/getinfo/ 作 push_time 回给这个 sso, 作下次拉取的起点.
 */
public class ManagerApi {

	public static void register(Router router, final Store store) {
		final JsonArray cosmetics = store.table("cosmetics");
		// 当前版本号: 从种子里最大的 push_time 起
		final long[] clock = { 0 };
		for (JsonElement row : cosmetics) {
			clock[0] = Math.max(clock[0], row.getAsJsonObject().get("push_time").getAsLong());
		}
		// sso, version -> {"version": 当前版本, "listdata": [该用户 push_time 大于 version 的化妆品]}
		router.add("/api/syncdb/pullcosmetic/", call -> {
			String uid = call.user().uid;
			long version = Long.parseLong(call.opt("version").isEmpty() ? "0" : call.opt("version"));
			JsonObject reply = new JsonObject();
			JsonArray list = new JsonArray();
			synchronized (store) {
				for (JsonElement row : cosmetics) {
					JsonObject cosmetic = row.getAsJsonObject();
					if (uid.equals(cosmetic.get("uid").getAsString()) && cosmetic.get("push_time").getAsLong() > version) {
						list.add(cosmetic);
					}
				}
				reply.addProperty("version", String.valueOf(clock[0]));
				store.pushTimes.put(call.opt("sso"), String.valueOf(clock[0]));
			}
			reply.add("listdata", list);
			return reply;
		});
		// sso, cosmetic = [化妆品, cosmetic_id "0" 为新的] -> {"version": 新版本, "listdata": {发来的 client_id: cosmetic_id}}
		router.add("/api/syncdb/pushcosmetic/", call -> {
			String uid = call.user().uid;
			JsonArray pushed;
			try {
				pushed = JsonParser.parseString(call.need("cosmetic")).getAsJsonArray();
			} catch (RuntimeException e) {
				throw new Fail(400, "cosmetic 不是化妆品的 JSON 数组");
			}
			Map<String, String> ids = new HashMap<String, String>();
			JsonObject reply = new JsonObject();
			synchronized (store) {
				long version = ++clock[0];
				for (JsonElement element : pushed) {
					JsonObject cosmetic = element.getAsJsonObject().deepCopy();
					String id = cosmetic.get("cosmetic_id").getAsString();
					JsonObject stored = id.equals("0") ? null : find(cosmetics, uid, id);
					if (!id.equals("0") && stored == null) {
						throw new Fail(400, "没有这件化妆品: " + id);
					}
					if (stored == null) {
						id = String.valueOf(nextId(cosmetics));
						stored = new JsonObject();
						cosmetics.add(stored);
					}
					for (Map.Entry<String, JsonElement> field : cosmetic.entrySet()) {
						stored.add(field.getKey(), field.getValue());
					}
					stored.addProperty("cosmetic_id", id);
					stored.addProperty("uid", uid);
					stored.addProperty("push_time", version);
					ids.put(cosmetic.get("client_id").getAsString(), id);
				}
				reply.addProperty("version", String.valueOf(version));
				store.pushTimes.put(call.opt("sso"), String.valueOf(version));
			}
			JsonObject listdata = new JsonObject();
			for (Map.Entry<String, String> id : ids.entrySet()) {
				listdata.addProperty(id.getKey(), id.getValue());
			}
			reply.add("listdata", listdata);
			return reply;
		});
	}

	private static JsonObject find(JsonArray cosmetics, String uid, String id) {
		for (JsonElement row : cosmetics) {
			JsonObject cosmetic = row.getAsJsonObject();
			if (uid.equals(cosmetic.get("uid").getAsString()) && id.equals(cosmetic.get("cosmetic_id").getAsString())) {
				return cosmetic;
			}
		}
		return null;
	}

	private static long nextId(JsonArray cosmetics) {
		long max = 0;
		for (JsonElement row : cosmetics) {
			max = Math.max(max, row.getAsJsonObject().get("cosmetic_id").getAsLong());
		}
		return max + 1;
	}
}
