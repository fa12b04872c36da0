/*
 * Wraps an in-memory java.net.CookieManager that accepts every cookie. setCookies adds the stored
 * cookies that match a request's URL to that request, and storeCookies records the cookies from
 * the response. Any failure is logged, and the request goes on without cookies.
 */
package com.minelor.engine.utils.network;

import com.minelor.engine.utils.system.DebugUtil;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies the game servers set and sends them back with later requests.
 */
public class MyCookieManager {
	private static final String TAG = "MyCookieManager";
	/**
	 * A null store means the default in-memory store, so cookies live only as long as this object.
	 */
	private final CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * Must run before the connection connects.
	 */
	public void setCookies(HttpURLConnection conn) {
		try {
			// Returns header lists keyed by name, usually "Cookie", for the cookies matching this
			// URI.
			Map<String, List<String>> headers = mCookieManager.get(conn.getURL().toURI(), conn.getRequestProperties());
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (!header.getValue().isEmpty()) {
					// Joins the values into one header, for example "a=1; b=2". Empty lists are
					// skipped.
					conn.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
				}
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	public void storeCookies(HttpURLConnection conn) {
		try {
			mCookieManager.put(conn.getURL().toURI(), conn.getHeaderFields());
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
}
