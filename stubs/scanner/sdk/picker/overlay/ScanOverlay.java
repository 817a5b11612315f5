/*
 * Stand-in for the barcode scanner SDK's overlay (the SDK is served by no registry): holds the listeners
 * and the settings the app makes; there is no camera preview to draw on.
 */
package scanner.sdk.picker.overlay;

import java.util.ArrayList;
import java.util.List;

public class ScanOverlay {
	private final List<ScanListener> listeners = new ArrayList<>();

	public void addListener(ScanListener listener) {
		listeners.add(listener);
	}

	public void setTorchEnabled(boolean enabled) {}

	public void setBeepEnabled(boolean enabled) {}

	public void setVibrateEnabled(boolean enabled) {}

	public void setViewfinderColor(float red, float green, float blue) {}

	public void deliver(String code, String symbology) {
		for (ScanListener l : new ArrayList<>(listeners)) l.onBarcodeScanned(code, symbology);
	}
}
