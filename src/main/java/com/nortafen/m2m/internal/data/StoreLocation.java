/*
 * Serializable value describing a store: its coordinates, radius, numeric id and chain name, built
 * through setters that return the instance so calls can be chained. Equality tolerates coordinate
 * differences below 0.000001 degrees, and a UserLocation counts as equal when its coordinates
 * alone match.
 */
package com.nortafen.m2m.internal.data;

import java.io.Serializable;

/**
 * Store Location Structure.
 */
public class StoreLocation implements Serializable {
	private static final long serialVersionUID = 20180330202700L;

	private Double longitude = 0d;
	private Double latitude = 0d;
	private String chainName = null;
	private Long locationId = -1l;
	private Integer radius = 0;

	public String getChainName() { return this.chainName; }
	public Double getLatitude() { return this.latitude; }
	/**
	 * Unboxes the stored Long, so a null passed to setLocationId makes this throw
	 * NullPointerException.
	 */
	public long getLocationId() { return this.locationId; }
	public Double getLongitude() { return this.longitude; }
	public int getRadius() { return this.radius; }

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof UserLocation) {
			UserLocation loc = (UserLocation) obj;
			double lon = loc.getLongitude();
			double lat = loc.getLatitude();
			// A user fix matches on coordinates alone; for example latitude 40.0000005 against
			// 40.0 differs by 0.0000005 and counts as equal.
			return this.longitude != null && Math.abs(lon - this.longitude) < 0.000001
					&& this.latitude != null && Math.abs(lat - this.latitude) < 0.000001;
		}
		if (obj instanceof StoreLocation) {
			StoreLocation loc = (StoreLocation) obj;
			// Another store must also share radius and locationId exactly, with the same
			// coordinate tolerance.
			return (this.longitude != null) && (Math.abs(loc.getLongitude() - this.longitude) < 0.000001)
					&& this.latitude != null && Math.abs(loc.getLatitude() - this.latitude) < 0.000001
					&& this.radius == loc.getRadius() && this.locationId == loc.getLocationId();
		}
		return false;
	}

	public StoreLocation setChainName(String s) {
		this.chainName = s;
		return this;
	}

	public StoreLocation setLatitude(Double d) {
		this.latitude = d;
		return this;
	}

	public StoreLocation setLocationId(Long i) {
		this.locationId = i;
		return this;
	}

	@Override
	public int hashCode() {
		// Uses only radius and locationId, which equal stores share, so coordinates that differ
		// within the tolerance still hash alike.
		return this.radius.hashCode() ^ this.locationId.hashCode();
	}

	public StoreLocation setLongitude(Double d) {
		this.longitude = d;
		return this;
	}

	public StoreLocation setRadius(int i) {
		this.radius = i;
		return this;
	}

	@Override
	public String toString() {
		return "storeLocation:{" +
				"locationId:" + this.locationId +
				",chainName:\"" + this.chainName + "\"" +
				",latLon:\"" + this.latitude + "," + this.longitude + "\"" +
				",radius:" + this.radius +
				'}';
	}
}
