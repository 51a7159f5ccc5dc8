// Part of the stand-in of the app's backend server (stubs/server): one request as the endpoints see it.
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求: 前缀之后的路径段 k/v/k/v (app 用 StringUtils.encodeParams 拼的 GET 参数), 查询串和 POST 表单都并入 params.
 */
public class Call {
	/** 命中的前缀之后的路径, 如 "mobile/138.../sso/..." 或 "3.png" */
	public final String rest;
	public final Map<String, String> params = new HashMap<String, String>();
	/** 原始请求体 */
	public final byte[] body;
	/** 本服务的地址, 如 http://127.0.0.1:18080 */
	public final String base;
	private final Store store;

	Call(String rest, String query, byte[] body, boolean formBody, String base, Store store) throws UnsupportedEncodingException {
		this.rest = rest;
		this.body = body;
		this.base = base;
		this.store = store;
		String[] segments = rest.isEmpty() ? new String[0] : rest.split("/");
		for (int i = 0; i + 1 < segments.length; i += 2) {
			// 路径里的 "+" 就是加号
			params.put(URLDecoder.decode(segments[i].replace("+", "%2B"), "UTF-8"),
					URLDecoder.decode(segments[i + 1].replace("+", "%2B"), "UTF-8"));
		}
		putForm(query);
		if (formBody) {
			putForm(new String(body, "UTF-8"));
		}
	}

	private void putForm(String form) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** 参数值, 没有时为 "" */
	public String opt(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/** 必填参数, 空则 400 */
	public String need(String key) {
		String value = opt(key);
		if (value.isEmpty()) {
			throw new Fail(400, "缺少参数 " + key);
		}
		return value;
	}

	/** 参数 sso 登录的用户, 未知则 401 */
	public Store.User user() {
		Store.User user = store.userBySso(opt("sso"));
		if (user == null) {
			throw new Fail(401, "请先登录");
		}
		return user;
	}
}
