// Part of the replacement of the app's backend (stubs/server): work diary (issue 9).
package stubserver;

final class WorkLogApi {
	private WorkLogApi() {
	}

	static void register() {
	}
}
