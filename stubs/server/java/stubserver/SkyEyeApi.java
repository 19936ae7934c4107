// Part of the replacement of the app's backend (stubs/server): sky eye, business cards, web pages, web login (issue 11).
package stubserver;

final class SkyEyeApi {
	private SkyEyeApi() {
	}

	static void register() {
	}
}
