/*
 * Robolectric tests of the scan flow across three screens: a list screen opened on a newly created
 * list, the scanner it starts for a result, and the item details screen it opens with that result.
 * Robolectric only records started activities, so openScanner builds the scanner from the recorded
 * intent, and detailsOpenedFor hands the scanner's result back to the list by hand. scanAndWait
 * feeds a code through ScannerView.scan and pumps the main looper until the scanner finishes.
 * TestBackend is started once for the class and stopped after it. The last test drives the camera
 * permission dialogs through repeated denials.
 */
package com.nortafen.listbliss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.nortafen.listbliss.app.ListBliss;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import scanner.sdk.picker.ScannerView;
import shopping.list.grocery.recipes.coupons.R;

/** The list screen's scan button, the scanner it starts for a result, what the list does with the result, and the feedback on a new item. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BarcodeScannerActivityTest {
	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	private GroceryPantryList list;
	private Intent scannerIntent;
	private Intent details;

	private GroceryPantryList openList() {
		// Gives every media source a 100 ms duration and no preparation delay, so any MediaPlayer
		// the screens create can play instead of failing on unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Creates a real list through the app's data manager so the screen has a uuid to load.
		String uuid = ListBliss.getLBApplication().getDataManager().createList("Party", "grocery").getUuid();
		// setup() runs create, start and resume, so the scan button is ready to be clicked.
		list = Robolectric.buildActivity(GroceryPantryList.class, new Intent().putExtra("list_uuid", uuid)).setup().get();
		return list;
	}

	/** The list screen's scan button with the camera allowed starts the scanner for SCAN_REQUEST_CODE. */
	private BarcodeScannerActivity openScanner() {
		openList();
		// With the camera granted, the click goes straight to the scanner instead of the rationale
		// dialog tested below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		list.findViewById(R.id.scan_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(BarcodeScannerActivity.SCAN_REQUEST_CODE, started.requestCode);
		// startActivityForResult is recorded in both the for-result queue and the plain queue, so
		// this takes the same Intent from the second queue.
		scannerIntent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(BarcodeScannerActivity.class, scannerIntent).setup().get();
	}

	/** The scanner's result handed back to the list screen: the item details it opens, if any. */
	private JSONObject detailsOpenedFor(BarcodeScannerActivity scanner) throws Exception {
		// Delivers the scanner's result code and intent to the list, as onActivityResult would.
		// The list then either starts item details or starts nothing.
		shadowOf(list).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		details = shadowOf(list).getNextStartedActivity();
		// Null means the list started nothing, as after a RESULT_NO_SCAN result.
		if (details == null) {
			return null;
		}
		assertEquals(ListItemDetails.class.getName(), details.getComponent().getClassName());
		// The default false makes a missing flag fail, so the details screen must be opened in add
		// mode.
		assertTrue(details.getBooleanExtra("addItem_flag", false));
		return new JSONObject(details.getStringExtra("listItemJsonString"));
	}

	private static void scanAndWait(BarcodeScannerActivity scanner, String code) throws InterruptedException {
		// True means the code was accepted; the not-found test depends on a later scan returning
		// false.
		assertTrue(ScannerView.scan(code, "EAN13"));
		long end = System.currentTimeMillis() + 20000;
		// The scanner finishes only once its lookup is done, so this loop waits for the whole
		// round trip. The 20 s limit fails the test instead of letting it hang.
		while (!scanner.isFinishing()) {
			assertTrue("timed out waiting for the lookup", System.currentTimeMillis() < end);
			// Runs the tasks posted to the main thread, and the sleep gives background work real
			// time to progress between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void knownCodeHandsBackTheProductAsFound() throws Exception {
		BarcodeScannerActivity scanner = openScanner();
		scanAndWait(scanner, "100000000011");

		assertEquals(BarcodeScannerActivity.RESULT_ITEM_FOUND, shadowOf(scanner).getResultCode());
		JSONObject item = detailsOpenedFor(scanner);
		assertEquals("Whole Milk 1 gal", item.getString("name"));
		assertEquals("100000000011", item.getString("upc"));
	}

	@Test
	public void unknownCodeHandsBackTheCodeAsNotFound() throws Exception {
		BarcodeScannerActivity scanner = openScanner();
		scanAndWait(scanner, "999999999999");

		assertEquals(BarcodeScannerActivity.RESULT_UPC_NOT_FOUND, shadowOf(scanner).getResultCode());
		// The default is true, so the extra must be present and false: a code that was not found,
		// not a timeout.
		assertFalse(shadowOf(scanner).getResultIntent().getBooleanExtra("timeout", true));
		JSONObject item = detailsOpenedFor(scanner);
		// For an unknown code the list sets a placeholder name and keeps the scanned code as the
		// upc.
		assertEquals("Scanned Item", item.getString("name"));
		assertEquals("999999999999", item.getString("upc"));
		// one lookup: scanning stopped at the first code
		assertFalse(ScannerView.scan("100000000011", "EAN13"));

		// the new item, named in its details, is saved and flagged to the server, which keeps the feedback
		ListItemDetails named = Robolectric.buildActivity(ListItemDetails.class, details).setup().get();
		// The name is changed before done to show that the saved item takes the typed name while
		// keeping the scanned upc.
		named.listItemNameText.setText("Oat Bars");
		named.doneButton.performClick();
		assertEquals("999999999999", named.listItem.getUpc());
		assertEquals("Oat Bars", named.listItem.getName());
		// The feedback request runs asynchronously, so the test polls the LISTBLISS log tag (the
		// tag AppLog.d writes under) until the server's response line appears.
		TestBackend.await(() -> ShadowLog.getLogsForTag("LISTBLISS").stream().anyMatch(l -> l.msg.startsWith("response is {\"feedback\"")));
	}

	@Test
	public void backWithoutAScanIsNoScan() throws Exception {
		BarcodeScannerActivity scanner = openScanner();
		// Going back before any scan must finish with RESULT_NO_SCAN, and the list must then start
		// no details screen.
		scanner.onBackPressed();

		assertTrue(scanner.isFinishing());
		assertEquals(BarcodeScannerActivity.RESULT_NO_SCAN, shadowOf(scanner).getResultCode());
		assertNull(detailsOpenedFor(scanner));
	}

	@Test
	public void aDeniedCameraShowsTheRationaleAndAfterRepeatedDenialsTheSettingsHint() {
		openList();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		// Makes the rationale check return true so the list explains the need for the camera
		// before asking.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		list.findViewById(R.id.scan_button).performClick();
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Camera access is required to scan the product barcode and identify the product",
				shadowOf(rationale).getMessage().toString());
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The permission request may be posted rather than made at once, so the looper is drained
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

		// the first two denials pass quietly, the third points at the system settings
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// Before each of the three denials the rationale is still the latest dialog, which shows
		// that the first two denials opened no new dialog.
		for (int i = 0; i < 3; i++) {
			assertEquals(rationale, ShadowDialog.getLatestDialog());
			list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
		}
		// Only the third denial brings up a different dialog, the one that points to the system
		// settings.
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please allow access to the camera in your system settings.", shadowOf(settings).getMessage().toString());
	}
}
