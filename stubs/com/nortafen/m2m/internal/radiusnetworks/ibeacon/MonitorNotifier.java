/*
 * Stand-in for the Radius Networks iBeacon library (served by no registry): hears of monitored
 * regions entered and left, and of beacons seen in no monitored region.
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

public interface MonitorNotifier {
	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);

	void didSeeFeralBeacon(IBeacon beacon);
}
