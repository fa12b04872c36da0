package com.minelor.engine.utils.network;

/**
 * The engine passes the position of a mode in this list as its code.
 */
public enum RequestMode {
	EXT_HTTP_MODE_NORMAL,
	EXT_HTTP_MODE_NOT_ENCRYPT,
	EXT_HTTP_MODE_DOWNLOAD;

	public static RequestMode valueOf(int code) {
		return values()[code];
	}
}
