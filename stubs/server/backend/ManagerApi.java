// Part of the stand-in of the app's backend server (stubs/server): the cosmetics sync endpoints.
package backend;

public class ManagerApi {

	public static void register(Router router, final Store store) {
	}
}
