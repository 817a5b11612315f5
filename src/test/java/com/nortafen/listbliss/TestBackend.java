package com.nortafen.listbliss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in on a free local port with the app's API host pointed at it, for one test class. */
public final class TestBackend {
	private static BackendServer backend;
	private static String apiHost;

	public static void start() {
		backend = BackendServer.start(0);
		apiHost = System.getProperty("listbliss.api.host");
		System.setProperty("listbliss.api.host", "localhost:" + backend.getPort());
	}

	public static void stop() {
		backend.stop();
		System.setProperty("listbliss.api.host", apiHost);
	}

	public static int port() {
		return backend.getPort();
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
