/*
 * Sends every GET through one shared static AsyncHttpClient, so all callers reuse the same client,
 * and replies arrive asynchronously on the given handler.
 */
package com.zalvavex.scooter.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
}
