package com.rentavik.lib.util;

import android.util.Log;

/**
 * Writes the library's log lines to android.util.Log. A null message is
 * written as "null".
 */
public final class Logger {

	public void logDebug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public void logWarning(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
