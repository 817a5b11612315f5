/*
 * Stand-in for the Radius Networks iBeacon library (served by no registry): the events its
 * scanning service broadcasts about the Bluetooth adapter.
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon.service;

public class IBeaconService {
	public enum IBeaconServiceEvent {
		BLE_ADAPTER_AVAILABLE,
		BLE_ADAPTER_UNAVAILABLE,
		BLE_ADAPTER_DEADOBJECT,
		BLE_ADAPTER_STOPSCANLE_NPE
	}
}
