/*
 * Stand-in for the barcode scanner SDK's picker view (the SDK is served by no registry). No camera is
 * driven: a code handed to scan(...) in place of the camera reaches the overlay's listeners while scanning.
 */
package scanner.sdk.picker;

import android.content.Context;
import android.widget.FrameLayout;

import scanner.sdk.picker.overlay.ScanOverlay;

public class ScannerView extends FrameLayout {
	private static ScannerView current;
	private final ScanOverlay overlay = new ScanOverlay();
	private boolean scanning;

	public ScannerView(Context context, Class<?> cameraBackend, String appKey) {
		super(context);
	}

	public ScanOverlay getOverlayView() {
		return overlay;
	}

	public void startScanning() {
		scanning = true;
		current = this;
	}

	public void stopScanning() {
		scanning = false;
	}

	public boolean isScanning() {
		return scanning;
	}

	/** Hands a code to the scanner that is scanning now, as the camera would; false when none is. */
	public static boolean scan(String code, String symbology) {
		ScannerView view = current;
		if (view == null || !view.scanning) return false;
		view.overlay.deliver(code, symbology);
		return true;
	}
}
