/*
 * Stand-in for SafeDK's logger (AppLovin's quality service injects these calls into bytecode; it is served
 * by no registry). Its calls log and go on.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
	private Logger() {}

	public static void d(String message) {
		Log.d("SafeDK", message);
	}
}
