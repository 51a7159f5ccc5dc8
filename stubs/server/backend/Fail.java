// Part of the stand-in of the app's backend server (stubs/server): a refused request.
package backend;

/**
 * 抛出即拒绝请求: 以 status (非 2xx) 回复, 正文为简短的 message.
 */
public class Fail extends RuntimeException {
	public final int status;

	public Fail(int status, String message) {
		super(message);
		this.status = status;
	}
}
