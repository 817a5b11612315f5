package com.nortafen.listbliss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import scanner.sdk.picker.ScannerView;

/** Job 72: the scanner started for a result as the list screen starts it, and the result it hands back. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BarcodeScannerActivityTest {
	private static BackendServer backend;
	private static String apiHost;

	@BeforeClass
	public static void startBackend() {
		backend = BackendServer.start(0);
		apiHost = System.getProperty("listbliss.api.host");
		System.setProperty("listbliss.api.host", "localhost:" + backend.getPort());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.setProperty("listbliss.api.host", apiHost);
	}

	/** GroceryPantryList.openBarcodeScanner: the scanner for SCAN_REQUEST_CODE. */
	private static BarcodeScannerActivity openScanner() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		list.startActivityForResult(new Intent(list, BarcodeScannerActivity.class), BarcodeScannerActivity.SCAN_REQUEST_CODE);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BarcodeScannerActivity.class, started).setup().get();
	}

	private static void scanAndWait(BarcodeScannerActivity scanner, String code) throws InterruptedException {
		assertTrue(ScannerView.scan(code, "EAN13"));
		long end = System.currentTimeMillis() + 20000;
		while (!scanner.isFinishing()) {
			assertTrue("timed out waiting for the lookup", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void knownCodeHandsBackTheProductAsFound() throws Exception {
		BarcodeScannerActivity scanner = openScanner();
		scanAndWait(scanner, "100000000011");

		assertEquals(BarcodeScannerActivity.RESULT_ITEM_FOUND, shadowOf(scanner).getResultCode());
		JSONObject item = new JSONObject(shadowOf(scanner).getResultIntent().getStringExtra("item"));
		assertEquals("Whole Milk 1 gal", item.getString("name"));
		assertEquals("100000000011", item.getString("upc"));
	}

	@Test
	public void unknownCodeHandsBackTheCodeAsNotFound() throws Exception {
		BarcodeScannerActivity scanner = openScanner();
		scanAndWait(scanner, "999999999999");

		assertEquals(BarcodeScannerActivity.RESULT_UPC_NOT_FOUND, shadowOf(scanner).getResultCode());
		Intent data = shadowOf(scanner).getResultIntent();
		assertEquals("999999999999", data.getStringExtra("upc"));
		assertFalse(data.getBooleanExtra("timeout", true));
		// one lookup: scanning stopped at the first code
		assertFalse(ScannerView.scan("100000000011", "EAN13"));
	}

	@Test
	public void backWithoutAScanIsNoScan() {
		BarcodeScannerActivity scanner = openScanner();
		scanner.onBackPressed();

		assertTrue(scanner.isFinishing());
		assertEquals(BarcodeScannerActivity.RESULT_NO_SCAN, shadowOf(scanner).getResultCode());
	}
}
