/*
 * Stand-in for the Radius Networks iBeacon library (served by no registry): hears of the beacons
 * ranged in a region.
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

import java.util.Collection;

public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection beacons, Region region);
}
