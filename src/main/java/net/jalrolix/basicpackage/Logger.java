/*
 * Writes messages at five Android log levels under one fixed tag; a single static switch, on by
 * default and set through enable, silences all of them at once.
 */
package net.jalrolix.basicpackage;

import android.util.Log;

public class Logger {
	private static final String TAG = "jalrolix.java";
	private static boolean mEnabled = true;

	public static void enable(boolean v) {
		mEnabled = v;
	}

	public static void d(String msg) {
		if (mEnabled) {
			Log.d(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (mEnabled) {
			Log.v(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (mEnabled) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (mEnabled) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (mEnabled) {
			Log.e(TAG, msg);
		}
	}
}
