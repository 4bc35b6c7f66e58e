/*
 * Thin wrappers over android.util.Log that prefix each message with a method label and a colon.
 */
package com.zalvavex.scooter.util;

import android.util.Log;

public class LogUtil {
	public static void i(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public static void d(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}
}
