/*
 * Stand-in for SafeDK's touch hooks (injected by AppLovin's quality service, served by no registry).
 * Its calls log and go on.
 */
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class DetectTouchUtils {
	private DetectTouchUtils() {}

	public static void activityOnTouch(String sdk, MotionEvent event) {
		Log.v("SafeDK", sdk + " activity touch " + event.getAction());
	}

	public static void viewOnTouch(String sdk, View view, MotionEvent event) {
		Log.v("SafeDK", sdk + " view touch " + event.getAction());
	}
}
