package com.jalsaria.cosmetics.course;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalsaria.cosmetics.TestBackend;

import org.junit.Test;

import static com.jalsaria.cosmetics.course.CoursePageTest.connect;
import static com.jalsaria.cosmetics.course.CoursePageTest.http;
import static com.jalsaria.cosmetics.course.CoursePageTest.md5;
import static org.junit.Assert.assertEquals;

/** 替身里课程页接口的规则 */
public class CourseRulesTest {

	@Test
	public void praiseOnceCommentsNeedLoginAndTextGradesOnlyByTheCoursesTeacher() throws Exception {
		TestBackend.start();
		String student = sso("13800000003"), teacher = sso("13800000001"), other = sso("13800000002");
		// 赞: 要登录, 每人一次
		assertEquals(401, status("/api/praise/add/type/2/source_id/3", null));
		int first = status("/api/praise/add/type/2/source_id/3/sso/" + other, null);
		assertEquals(400, status("/api/praise/add/type/2/source_id/3/sso/" + other, null));
		assertEquals(200, first);
		// 评论: 要登录, 要有字, 楼层依次加一
		assertEquals(401, status("/api/comment/add/bucket/ms/", "type=1&source_id=2&comment_content=hi"));
		assertEquals(400, status("/api/comment/add/bucket/ms/", "type=1&source_id=2&comment_content=+&sso=" + student));
		int floor = comment(student, "一楼").get("comment_level").getAsInt();
		assertEquals(floor + 1, comment(student, "二楼").get("comment_level").getAsInt());
		assertEquals(String.valueOf(floor + 1), http("/api/comment/number/type/2/source_id/5", null));
		// 点评: 只有课程的老师, 1 到 5 星, 一次
		assertEquals(403, status("/api/makeup/grade/", "makeup_id=4&grade=3&sso=" + other));
		assertEquals(400, status("/api/makeup/grade/", "makeup_id=4&grade=6&sso=" + teacher));
		assertEquals(400, status("/api/makeup/grade/", "makeup_id=2&grade=3&sso=" + teacher));
		// 没有的课程
		assertEquals(404, status("/api/course/detail/course_id/999", null));
	}

	static JsonObject comment(String sso, String text) throws Exception {
		return new Gson().fromJson(http("/api/comment/add/bucket/ms/", "type=2&source_id=5&comment_content=" + text + "&sso=" + sso),
				JsonObject.class);
	}

	static String sso(String mobile) throws Exception {
		return new Gson().fromJson(http("/api/user/login/", "mobile=" + mobile + "&password=" + md5("123456")), JsonObject.class)
				.get("sso").getAsString();
	}

	static int status(String path, String form) throws Exception {
		return connect(path, form).getResponseCode();
	}
}
