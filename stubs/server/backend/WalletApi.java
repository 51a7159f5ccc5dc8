// Part of the stand-in of the app's backend server (stubs/server): the teacher tools, wallet, red packet and payment endpoints.
package backend;

public class WalletApi {

	public static void register(Router router, final Store store) {
	}
}
