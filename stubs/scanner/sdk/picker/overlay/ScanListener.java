/*
 * Stand-in for the barcode scanner SDK's scan listener (the SDK is served by no registry).
 */
package scanner.sdk.picker.overlay;

public interface ScanListener {
	void onBarcodeScanned(String barcode, String symbology);
}
