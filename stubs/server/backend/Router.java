// Part of the stand-in of the app's backend server (stubs/server): endpoints by path prefix.
package backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 按路径前缀登记接口, 最长的前缀命中. 各区域在自己的文件里登记 (如 AccountApi.register(router, store)).
 */
public class Router {

	public interface Handler {
		/** 返回 String 原样回复, byte[] 为文件, 其余对象转成 JSON; 拒绝时抛 Fail. */
		Object handle(Call call) throws Exception;
	}

	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** 这些前缀的请求体是原始字节, 不当表单解析 */
	final Set<String> rawBody = new HashSet<String>();

	/** prefix 以 "/" 结尾, 如 "/api/user/login/"; POST 表单并入参数 */
	public void add(String prefix, Handler handler) {
		handlers.put(prefix, handler);
	}

	/** 同 add, 但请求体留作 call.body (上传) */
	public void addRaw(String prefix, Handler handler) {
		add(prefix, handler);
		rawBody.add(prefix);
	}

	/** 命中的最长前缀, 没有则 null */
	String match(String path) {
		String best = null;
		for (String prefix : handlers.keySet()) {
			if ((path + "/").startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best;
	}
}
