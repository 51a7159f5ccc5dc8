/*
 * Checks that a request addressed to the example host goes through RequestManager's queue to the
 * running test backend with its path unchanged. A logged-out profile request should fail, and the
 * backend's refusal reason should become the Volley error message.
 */
package com.jalsaria.cosmetics.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.cosmetics.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends TestBackend {

	@Test
	public void anExampleHostIsSentToTheServerSettingWithItsPath() throws Exception {
		TestBackend.start();
		// This is a one-element holder because the anonymous listener can only capture effectively
		// final locals. The listener fills it, and waitFor polls until it is non-null.
		final VolleyError[] error = new VolleyError[1];
		// 没登录时替身对 /api/my/getinfo/ 回 401 和理由：请求到了 server_url 且路径没变, 理由成了错误的消息
		RequestManager.getRequestQueue().add(new StringRequest("https://user.app.example/api/my/getinfo/", null,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						error[0] = e;
					}
				}));
		TestBackend.waitFor(() -> error[0] != null);
		assertEquals("请先登录", error[0].getMessage());
	}
}
