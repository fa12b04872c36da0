package com.minelor.engine.utils.network;

/**
 * The engine passes the position of a format in this list as its code.
 */
public enum RequestFormat {
	EXT_HTTP_UNKNOWN,
	EXT_HTTP_TEXT,
	EXT_HTTP_JSON,
	EXT_HTTP_BINARY;

	public static RequestFormat valueOf(int code) {
		return values()[code];
	}
}
