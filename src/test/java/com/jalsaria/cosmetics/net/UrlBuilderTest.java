/*
 * Checks that the shared UrlBuilder appends parameters as key/value path segments after the base
 * URL, and that build() adds the stored sso value as a last pair.
 */
package com.jalsaria.cosmetics.net;

import com.jalsaria.cosmetics.TestBackend;
import com.jalsaria.cosmetics.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest extends TestBackend {

	@Test
	public void paramsArePathSegmentsOfTheNewBaseAndTheSsoFollowsOnceLoggedIn() {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("http://app.example/api/notice/categorylist/");
		builder.addParam("category_id", "3");
		// Setting a new base drops the category_id added for the earlier base, as the first
		// expected string shows.
		builder.setBaseUrl("http://app.example/api/course/commendList/");
		builder.addParam("page", "2");
		builder.addParam("count", "10");
		assertEquals("http://app.example/api/course/commendList/page/2/count/10", builder.build());

		// Storing an sso through UIApplication.helper is enough for the next build() to append
		// sso/s1 after page and count.
		UIApplication.helper.putString("sso", "s1");
		assertEquals("http://app.example/api/course/commendList/page/2/count/10/sso/s1", builder.build());
	}
}
