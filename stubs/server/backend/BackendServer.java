// Part of the stand-in of the app's backend server (stubs/server): the HTTP server and its dispatch.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * 后端替身: 127.0.0.1 上的 HTTP 服务. 路径按 Router 的最长前缀找接口, 其后的路径段 k/v/k/v、查询串和 POST 表单为参数,
 * 登录令牌为参数 sso. 拒绝时回非 2xx (400 参数或规则不对, 401 需登录, 404 无此路径).
 * 独立运行: main [端口, 默认 18080]; 测试里: start(端口).
 */
public class BackendServer {
	private static BackendServer running;

	public final int port;
	public final Store store;
	public final Router router = new Router();
	private final HttpServer http;

	private BackendServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = http.getAddress().getPort();
		store = new Store("http://127.0.0.1:" + this.port);
		// 各区域在此登记自己的接口
		AccountApi.register(router, store);
		FileApi.register(router, store);
		MainApi.register(router, store);
		CourseApi.register(router, store);
		BrowseApi.register(router, store);
		InboxApi.register(router, store);
		ManagerApi.register(router, store);
		WalletApi.register(router, store);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "backend");
			thread.setDaemon(true);
			return thread;
		}));
	}

	/** 启动一次 (再调用返回同一个), 线程都是守护线程 */
	public static synchronized BackendServer start(int port) {
		if (running == null) {
			try {
				final BackendServer server = new BackendServer(port);
				// 分发线程随启动它的线程成为守护线程
				Thread starter = new Thread(server.http::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				running = server;
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in failed to start on port " + port, e);
			}
		}
		return running;
	}

	/** 停下 (测试服务器连不上时的情形); 之后 start 重新起一个, 数据回到种子 */
	public static synchronized void stop() {
		running.http.stop(0);
		running = null;
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("[backend] listening on http://127.0.0.1:" + server.port);
		Thread.currentThread().join();
	}

	private void serve(HttpExchange exchange) {
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] out;
		try {
			String path = exchange.getRequestURI().getRawPath();
			String prefix = router.match(path);
			if (prefix == null) {
				throw new Fail(404, "没有这个接口");
			}
			Call call = new Call(path.substring(Math.min(prefix.length(), path.length())),
					exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()),
					!router.rawBody.contains(prefix), "http://127.0.0.1:" + port, store);
			Object reply = router.handlers.get(prefix).handle(call);
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = URLConnection.guessContentTypeFromName(path);
			} else if (reply instanceof String) {
				out = ((String) reply).getBytes(StandardCharsets.UTF_8);
			} else {
				out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=UTF-8";
			}
		} catch (Fail fail) {
			status = fail.status;
			out = fail.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			OutputStream body = exchange.getResponseBody();
			body.write(out);
			body.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		exchange.close();
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
