/*
 * Stand-in for Urban Airship's UAirship (urbanairship-core is served by no registry). A plain stand-in:
 * takeOff makes the instance ready and runs the callbacks that wait for it; there is no push service. Its contact
 * and analytics keep the named user, attributes and custom events they are given.
 */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class UAirship {
	public interface OnReadyCallback {
		void onAirshipReady(UAirship airship);
	}

	private static UAirship instance;
	private static final List<OnReadyCallback> waiting = new ArrayList<>();

	private final Application application;
	private final AirshipChannel channel = new AirshipChannel();
	private final Contact contact = new Contact();
	private final Analytics analytics = new Analytics();

	private UAirship(Application application) {
		this.application = application;
	}

	public static void takeOff(Application application) {
		List<OnReadyCallback> ready;
		synchronized (waiting) {
			if (instance != null) return;
			instance = new UAirship(application);
			ready = new ArrayList<>(waiting);
			waiting.clear();
		}
		for (OnReadyCallback callback : ready) post(callback);
	}

	/** Runs the callback on the main thread once takeOff has run. */
	public static void shared(OnReadyCallback callback) {
		synchronized (waiting) {
			if (instance == null) {
				waiting.add(callback);
				return;
			}
		}
		post(callback);
	}

	public static void shipIt(OnReadyCallback callback) {
		shared(callback);
	}

	public static boolean isFlying() {
		return instance != null;
	}

	public Application getApplication() {
		return application;
	}

	public AirshipChannel getChannel() {
		return channel;
	}

	public Contact getContact() {
		return contact;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	private static void post(OnReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onAirshipReady(instance));
	}
}
