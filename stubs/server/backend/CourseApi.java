// Part of the stand-in of the app's backend server (stubs/server): the course page endpoints (details, comments, praise, favourites, makeup works and grades).
package backend;

public class CourseApi {

	public static void register(Router router, final Store store) {
	}
}
