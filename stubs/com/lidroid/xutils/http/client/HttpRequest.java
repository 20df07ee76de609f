// Replacement for xUtils 2.x HttpRequest (not served by any registry): only its method enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public static enum HttpMethod {
		GET, POST
	}
}
