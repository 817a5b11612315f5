/*
 * Stand-in for the Radius Networks iBeacon library (its copy under this package is not in the
 * first commit, and no registry serves it): a beacon as a scan reports it.
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

public class IBeacon {
	private final String proximityUuid;
	private final int major;
	private final int minor;
	private final int rssi;
	private final int txPower;
	private final String bluetoothAddress;

	public IBeacon(String proximityUuid, int major, int minor, int rssi, int txPower, String bluetoothAddress) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
		this.txPower = txPower;
		this.bluetoothAddress = bluetoothAddress;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	public int getTxPower() {
		return txPower;
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	@Override
	public String toString() {
		return "proximityUuid: " + proximityUuid + " major: " + major + " minor: " + minor;
	}
}
