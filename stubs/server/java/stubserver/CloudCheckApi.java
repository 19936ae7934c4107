// Part of the replacement of the app's backend (stubs/server): cloud check (issue 12).
package stubserver;

final class CloudCheckApi {
	private CloudCheckApi() {
	}

	static void register() {
	}
}
