// Part of the stand-in of the app's backend server (stubs/server): the main screen endpoints (home lists, banners, sign-in prompt, square, subscriptions tab).
package backend;

public class MainApi {

	public static void register(Router router, final Store store) {
	}
}
