/*
 * Serializable snapshot of a location fix, filled from an android Location, from a bare point with
 * accuracy and time, or by copying another snapshot, and turned back into a Location by
 * toLocation. Fields left unset keep their defaults: zero coordinates and time, 100000 for
 * accuracy and altitude, zero bearing and speed, the construction moment as date, and not mocked.
 * Two snapshots are equal when latitude and longitude each differ by under 0.000001 degrees.
 */
package com.nortafen.m2m.internal.data;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.location.LocationCompat;

import com.nortafen.m2m.internal.log.Log;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable copy of the fields of android.location.Location that are needed.
 */
public class UserLocation implements Serializable {

	private static final long serialVersionUID = 20170821180213L;
	private Double longitude = 0d;
	private Double latitude = 0d;
	private Double accuracy = 100000d;
	private Double altitude = 100000d;
	private Long timestamp = 0l;
	private Float bearing = 0f;
	private Float speed = 0f;
	private Date date = new Date();
	private Boolean isMock = false;

	@SuppressWarnings("WeakerAccess")
	public UserLocation() {
	}

	public UserLocation(Location location) {
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		// Location reports accuracy as a float; it is widened to double here and narrowed back in
		// toLocation.
		accuracy = (double)location.getAccuracy();
		altitude = location.getAltitude();
		timestamp = location.getTime();
		bearing = location.getBearing();
		speed = location.getSpeed();
		// The date mirrors the fix time rather than the moment the snapshot was taken.
		date = new Date(location.getTime());
		isMock = LocationCompat.isMock(location);
	}

	/**
	 * A fix the older geofencing engine hands on (m2m.geofence): its point, accuracy and time.
	 */
	public UserLocation(Double latitude, Double longitude, Double accuracy, long timestamp) {
		// Only point, accuracy and time are set; altitude, bearing, speed and isMock keep their
		// defaults, and date stays the construction moment rather than the given timestamp.
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.timestamp = timestamp;
	}

	/**
	 * Copy Constructor
	 */
	public UserLocation(UserLocation userLocation) {
		// A null source leaves every field at its default and only logs an error instead of
		// throwing.
		if (userLocation != null) {
			this.longitude = userLocation.longitude;
			this.latitude = userLocation.latitude;
			this.altitude = userLocation.altitude;
			this.accuracy = userLocation.accuracy;
			// Assigns the same Date instance, so both snapshots refer to one mutable object.
			this.date = userLocation.date;
			this.timestamp = userLocation.timestamp;
			this.speed = userLocation.speed;
			this.bearing = userLocation.bearing;
			this.isMock = userLocation.isMock;
		} else {
			Log.consoleLog.error("IMLOCATION",  "UserLocation is null");
		}
	}

	@SuppressWarnings("WeakerAccess")
	public Double getAccuracy() {
		return accuracy;
	}

	@SuppressWarnings("WeakerAccess")
	public Double getAltitude() {
		return altitude;
	}

	@SuppressWarnings("WeakerAccess")
	public Float getBearing() {
		return bearing;
	}

	public Date getDate() {
		return date;
	}

	public Boolean isMock() {
		return isMock;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null) {
			if (obj instanceof UserLocation) {
				UserLocation loc = (UserLocation) obj;
				// Unboxing throws NullPointerException if the other snapshot's coordinates are
				// null, while null coordinates on this side just make the result false.
				double lon = loc.getLongitude();
				double lat = loc.getLatitude();
				result = this.longitude != null && Math.abs(lon - this.longitude) < 0.000001
						&& this.latitude != null && Math.abs(lat - this.latitude) < 0.000001;
			}
		}
		return result;
	}

	@SuppressWarnings("WeakerAccess")
	public Double getLatitude() {
		return latitude;
	}

	public Location toLocation() {
		final Location location = new Location("exampleSdk GeoFencing");
		// Each setter unboxes a wrapper field, so any field set to null makes this method throw
		// NullPointerException.
		location.setLongitude(this.longitude);
		location.setLatitude(this.latitude);
		location.setAccuracy(this.accuracy.floatValue());
		location.setAltitude(this.altitude);
		location.setTime(this.timestamp);
		location.setBearing(this.bearing);
		location.setSpeed(this.speed);

		// setMock() is only available on API 31+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			location.setMock(this.isMock);
		} else {
			// Releases before API 31 lack setMock, so the flag travels in the extras bundle under
			// the key mockLocation.
			Bundle bundle = new Bundle();
			bundle.putBoolean("mockLocation", this.isMock);
			location.setExtras(bundle);
		}
		return location;
	}

	public Double getLongitude() {
		return longitude;
	}

	@SuppressWarnings("WeakerAccess")
	public Float getSpeed() {
		return speed;
	}

	@SuppressWarnings("WeakerAccess")
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return  "lat/lon:" + latitude + "," + longitude +
				";acc:" + accuracy +
				";time:" + timestamp +
				";datetime:" + date;
	}
}
