// Part of the replacement of the app's backend (stubs/server): address book, groups, notices, public accounts (issue 6).
package stubserver;

final class AddressApi {
	private AddressApi() {
	}

	static void register() {
	}
}
