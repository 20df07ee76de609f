// Replacement for xUtils 2.x HttpCache (not served by any registry): callers only switch it off; this replacement keeps no responses, so every request goes to the network and there is nothing to switch.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

public class HttpCache {

	public void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
	}
}
