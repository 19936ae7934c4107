/*
 * Holds one process-wide Apache CookieStore, null until some code assigns it.
 */
package reconstruction.utils.http;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
	public static CookieStore cookieStore = null;
}
