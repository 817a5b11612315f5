/*
 * Stand-in for the barcode scanner SDK's camera backend (the SDK is served by no registry); a device
 * camera is not rebuilt, so it only names the backend the picker is given.
 */
package scannerbackend.camera.api.core.impl;

public final class CameraBackend {
	private CameraBackend() {}
}
