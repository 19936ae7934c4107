// Part of the replacement of the app's backend (stubs/server): message inbox and notices (issue 8).
package stubserver;

final class MessageApi {
	private MessageApi() {
	}

	static void register() {
	}
}
