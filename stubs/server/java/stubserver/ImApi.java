// Part of the replacement of the app's backend (stubs/server): IM: chat files, group chat HTTP, customer-service desk (issue 7).
package stubserver;

final class ImApi {
	private ImApi() {
	}

	static void register() {
	}
}
