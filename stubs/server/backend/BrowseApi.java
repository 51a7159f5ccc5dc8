// Part of the stand-in of the app's backend server (stubs/server): the browsing endpoints (search, categories, favourites list, V-star ranking).
package backend;

public class BrowseApi {

	public static void register(Router router, final Store store) {
	}
}
