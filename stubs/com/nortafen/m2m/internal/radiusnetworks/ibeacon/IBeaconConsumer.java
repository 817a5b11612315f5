/*
 * Stand-in for the Radius Networks iBeacon library (served by no registry): what binds to the
 * beacon manager and hears when its scanning service is connected.
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

public interface IBeaconConsumer {
	void onIBeaconServiceConnect();
}
