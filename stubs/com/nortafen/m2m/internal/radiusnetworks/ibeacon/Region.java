/*
 * Stand-in for the Radius Networks iBeacon library (served by no registry): a region of beacons,
 * by proximity UUID and, where given, major and minor (null matches any).
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

public class Region {
	private final String uniqueId;
	private final String proximityUuid;
	private final Integer major;
	private final Integer minor;

	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.uniqueId = uniqueId;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	@Override
	public String toString() {
		return "proximityUuid: " + proximityUuid + " major: " + major + " minor: " + minor;
	}
}
