// Part of the replacement of the app's backend (stubs/server): site photos, document cabinet, data centre (issue 10).
package stubserver;

final class PhotoApi {
	private PhotoApi() {
	}

	static void register() {
	}
}
