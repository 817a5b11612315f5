package com.nortafen.listbliss.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.AppMeasurementService;
import com.nortafen.listbliss.app.ListBliss;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;

/** The events the served Firebase Analytics client logs, heard through its measurement listener. */
public class FirebaseEvents {

	/**
	 * The app with the install-time permissions the client checks when it starts (Robolectric
	 * grants none of the manifest's): a test that listens runs with @Config(application = App.class).
	 */
	public static class App extends ListBliss {
		@Override
		public void onCreate() {
			shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
			super.onCreate();
		}
	}

	/**
	 * Binds the client's local measurement service as Android would (Robolectric binds none by
	 * itself) and keeps the first parameters of each event name.
	 */
	public static Map<String, Bundle> listen(ListBliss app) {
		AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
				service.onBind(new Intent("com.google.android.gms.measurement.START")));
		Map<String, Bundle> events = new ConcurrentHashMap<>();
		AppMeasurement.getInstance(app).registerOnMeasurementEventListener((origin, name, params, timestamp) -> events.putIfAbsent(name, params));
		return events;
	}
}
