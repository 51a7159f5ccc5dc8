// Part of the stand-in of the app's backend server (stubs/server): its in-memory store, loaded from seed.json beside it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的数据: 账号 (加盐散列的密码), 登录 sso, 验证码, 上传的文件, 以及种子里的其余各表.
 * 种子 seed.json 里账号的 password 是明文, 载入时按 app 的做法先取 MD5 再加盐散列.
 */
public class Store {
	static final long CODE_LIFETIME = 10 * 60 * 1000;

	/** 账号; 字段名即 /api/my/getinfo/ 回给 app 的键 (app 的 UserInfo 由 Gson 按名填), 新用户每个键也都有值 */
	public static class User {
		public String uid = "", nickname = "", avatar = "", role = "1", mobile = "", sex = "0", birthday = "", qq = "",
				province_id = "", city_id = "", province = "", city = "", signature = "", skin_type = "",
				skin_symptom = "";
		/** SHA-256(salt + 密码的 MD5) */
		transient String salt, hash;
	}

	static class Code {
		final String code;
		long expires;
		boolean verified;

		Code(String code, long expires) {
			this.code = code;
			this.expires = expires;
		}
	}

	public final List<User> users = new ArrayList<User>();
	/** 种子里的其余各表 (courses, categories, banners, configs, brands), 由各区域的接口读写 */
	public final JsonObject tables;
	final Map<String, User> sessions = new HashMap<String, User>();
	/** 按 sso, 同步接口最近回给这次登录的版本号 */
	final Map<String, String> pushTimes = new HashMap<String, String>();
	/** 按手机号, 最近一次发出的验证码 */
	final Map<String, Code> codes = new HashMap<String, Code>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	/** base: 本服务的地址, 种子里的 {server} 换成它 (种子图片 {server}/files/名字 由 /files/ 回出) */
	Store(String base) throws Exception {
		JsonObject seed = seed("seed.json", base);
		if (seed == null) {
			throw new IllegalStateException("backend/seed.json is not on the class path");
		}
		tables = seed;
		// 各区域的种子行 (seed-<区域>.json) 并入同名的表
		for (String area : new String[] { "main", "account", "course", "browse", "inbox", "manager", "wallet" }) {
			JsonObject more = seed("seed-" + area + ".json", base);
			if (more != null) {
				for (Map.Entry<String, JsonElement> table : more.entrySet()) {
					if (tables.has(table.getKey())) {
						tables.getAsJsonArray(table.getKey()).addAll(table.getValue().getAsJsonArray());
					} else {
						tables.add(table.getKey(), table.getValue());
					}
				}
			}
		}
		for (JsonElement row : tables.remove("users").getAsJsonArray()) {
			String password = row.getAsJsonObject().remove("password").getAsString();
			User user = new Gson().fromJson(row, User.class);
			setPassword(user, digest("MD5", password));
			users.add(user);
		}
	}

	/** 类路径上 backend/name 的 JSON, {server} 换成 base; 没有这个文件时 null */
	private static JsonObject seed(String name, String base) throws java.io.IOException {
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			return JsonParser.parseString(new String(BackendServer.read(in), StandardCharsets.UTF_8).replace("{server}", base)).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	public synchronized User userByMobile(String mobile) {
		for (User user : users) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User userBySso(String sso) {
		return sessions.get(sso);
	}

	/** 发验证码: 随机 6 位, 10 分钟内有效. 短信发不了, 打到日志里 */
	public synchronized void sendCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(400, "手机号格式不正确");
		}
		Code code = new Code(String.format("%06d", random.nextInt(1000000)), System.currentTimeMillis() + CODE_LIFETIME);
		codes.put(mobile, code);
		System.out.println("[backend] code for " + mobile + ": " + code.code);
	}

	/** 最近一次发给 mobile 的验证码 (测试用它代替读短信), 没有则 null */
	public synchronized String codeFor(String mobile) {
		Code code = codes.get(mobile);
		return code == null ? null : code.code;
	}

	/** 核对验证码: 须与最近一次发出的相同且未过期, 通过后记为已验证 */
	public synchronized void checkCode(String mobile, String code) {
		Code sent = codes.get(mobile);
		if (sent == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(code)) {
			throw new Fail(400, "验证码错误或已过期");
		}
		sent.verified = true;
	}

	/** 用掉 mobile 已验证且未过期的验证码, 没有则 400 */
	public synchronized void useVerifiedCode(String mobile) {
		Code sent = codes.get(mobile);
		if (sent == null || !sent.verified || sent.expires < System.currentTimeMillis()) {
			throw new Fail(400, "请先验证手机号");
		}
		codes.remove(mobile);
	}

	/** 注册: 手机号须未注册且刚验证过; md5 是 app 发来的密码 MD5 */
	public synchronized User register(String mobile, String md5) {
		if (userByMobile(mobile) != null) {
			throw new Fail(400, "该手机号已注册");
		}
		useVerifiedCode(mobile);
		User user = addUser();
		user.mobile = mobile;
		setPassword(user, md5);
		return user;
	}

	/** 登录: 密码对则发一个新的 sso */
	public synchronized String login(String mobile, String md5) {
		User user = userByMobile(mobile);
		if (user == null || !user.hash.equals(digest("SHA-256", user.salt + md5.toLowerCase()))) {
			throw new Fail(400, "手机号或密码错误");
		}
		return newSso(user);
	}

	public synchronized void setPassword(User user, String md5) {
		user.salt = hex(randomBytes());
		user.hash = digest("SHA-256", user.salt + md5.toLowerCase());
	}

	/** 存下上传的文件, 返回其名 "<序号>.<ext>" */
	public synchronized String saveFile(String ext, byte[] bytes) {
		String name = (files.size() + 1) + "." + ext;
		files.put(name, bytes);
		return name;
	}

	/** 上传的文件, 或种子图片 (backend/files/ 下), 都没有时 null */
	public synchronized byte[] file(String name) throws java.io.IOException {
		if (files.containsKey(name)) {
			return files.get(name);
		}
		InputStream in = Store.class.getResourceAsStream("files/" + name);
		if (in == null) {
			return null;
		}
		try {
			return BackendServer.read(in);
		} finally {
			in.close();
		}
	}

	private byte[] randomBytes() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return bytes;
	}

	static String digest(String algorithm, String text) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}

	/**
	 * 给 uid 发一条消息 (收件箱里读出): categoryId "1" 点评 {nickname, course_title, grade (数字), grade_time, comment_content},
	 * "2" 评论 {type_id, source {source_id, nickname, source_content}, comment {comment_id, nickname, avatar, add_time,
	 * comment_content, type, source_id}, parent_comment (同 comment, 可无)}, "3" 系统通知 {name, title, content, add_time,
	 * redirect}; 时间为秒. row 补上 notice_id, uid, category_id, is_read=0 后存入表 notices.
	 */
	public synchronized void addNotice(String uid, String categoryId, JsonObject row) {
		JsonArray notices = table("notices");
		row.addProperty("notice_id", String.valueOf(notices.size() + 1));
		row.addProperty("uid", uid);
		row.addProperty("category_id", categoryId);
		row.addProperty("is_read", 0);
		notices.add(row);
	}

	/** 给 uid 发一条不跳转的系统通知 (类 "3"), 时间为现在; name 定 app 点开它去哪 */
	public synchronized void addSystemNotice(String uid, String name, String title, String content) {
		JsonObject row = new JsonObject();
		row.addProperty("name", name);
		row.addProperty("title", title);
		row.addProperty("content", content);
		row.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		row.addProperty("redirect", "");
		addNotice(uid, "3", row);
	}

	/** 新建一个没有手机号和密码的账号 (第三方登录用), uid 取最大的加一 */
	public synchronized User addUser() {
		int uid = 0;
		for (User user : users) {
			uid = Math.max(uid, Integer.parseInt(user.uid));
		}
		User user = new User();
		user.uid = String.valueOf(uid + 1);
		users.add(user);
		return user;
	}

	/** 给 user 发一个新的 sso */
	public synchronized String newSso(User user) {
		String sso = hex(randomBytes());
		sessions.put(sso, user);
		return sso;
	}

	/** 种子或各区域的表 name, 没有时建一张空表 */
	public synchronized JsonArray table(String name) {
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		return tables.getAsJsonArray(name);
	}

	/** 表 name 中 key 列等于 value 的行 */
	public synchronized List<JsonObject> rows(String name, String key, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table(name)) {
			if (str(row.getAsJsonObject(), key).equals(value)) {
				list.add(row.getAsJsonObject());
			}
		}
		return list;
	}

	/** uid 的账号, 没有则 404 */
	public synchronized User user(String uid) {
		for (User user : users) {
			if (user.uid.equals(uid)) {
				return user;
			}
		}
		throw new Fail(404, "没有这个用户");
	}

	/** 行里 key 的值, 没有行、没有值或为 null 时为 "" */
	public static String str(JsonObject row, String key) {
		JsonElement value = row == null ? null : row.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	static JsonObject first(List<JsonObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 按 add_time (秒) 新的在前 */
	static List<JsonObject> newestFirst(List<JsonObject> rows) {
		rows.sort((a, b) -> Long.compare(Long.parseLong("0" + str(b, "add_time")), Long.parseLong("0" + str(a, "add_time"))));
		return rows;
	}

	/** 参数 page (从 1 起) 那一页, 每页参数 count 条 */
	static <T> List<T> page(List<T> list, Call call) {
		return page(list, number(call, "page"), number(call, "count"));
	}

	static <T> List<T> page(List<T> list, int page, int count) {
		int from = Math.min(list.size(), (page - 1) * count);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + count)));
	}

	/** 必填的正整数参数 */
	static int number(Call call, String key) {
		String value = call.need(key);
		if (!value.matches("[1-9]\\d{0,5}")) {
			throw new Fail(400, key + " 须为正整数");
		}
		return Integer.parseInt(value);
	}
}
