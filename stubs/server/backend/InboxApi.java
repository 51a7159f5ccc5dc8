// Part of the stand-in of the app's backend server (stubs/server): the inbox, feedback, push registration, update config and catalogue endpoints.
package backend;

public class InboxApi {

	public static void register(Router router, final Store store) {
	}
}
