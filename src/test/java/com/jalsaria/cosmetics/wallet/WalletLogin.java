package com.jalsaria.cosmetics.wallet;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.Md5Util;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 钱包测试共用: 经后端替身登录 (sso 与资料存入 app), 直接请求替身.
 */
class WalletLogin {

	/** 以 mobile / "123456" 登录, 返回 sso */
	static String login(String mobile) throws Exception {
		TestBackend.start();
		String sso = new JSONObject(http("/api/user/login/", "mobile=" + mobile + "&password=" + Md5Util.getStringMd5("123456")))
				.getString("sso");
		UIApplication.helper.putString("sso", sso);
		UIApplication.getInstance().setUserInfo(new Gson().fromJson(http("/api/my/getinfo/sso/" + sso, null), UserInfo.class));
		return sso;
	}

	/** GET (form 为 null) 或 POST 表单, 返回正文 */
	static String http(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getResponseCode() < 300 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	/** 在后端替身的表 table 末尾加一行 (代替 app 以外的操作), 经反射: 替身由系统类加载器载入 */
	static void addRow(String table, String json) throws Exception {
		Object server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getMethod("start", int.class).invoke(null, 18080);
		Object store = server.getClass().getField("store").get(server);
		Object tables = store.getClass().getField("tables").get(store);
		ClassLoader gson = tables.getClass().getClassLoader();
		Object row = gson.loadClass("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, json);
		Object rows = tables.getClass().getMethod("getAsJsonArray", String.class).invoke(tables, table);
		synchronized (store) {
			rows.getClass().getMethod("add", gson.loadClass("com.google.gson.JsonElement")).invoke(rows, row);
		}
	}

	/** 最近一个提示的字: Toaster 用自己的视图, 其余为 Toast.makeText; 没有则 null */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		TextView text = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_textview);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}

	/** 列表里数据行的个数 (ListView 已知的, 不含头尾) */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
