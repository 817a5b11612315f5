/*
 * Serializable value that holds two positions: a target given by latitude, longitude, radius and
 * opaque data, and a device fix given by user latitude/longitude, accuracy, altitude and
 * timestamp. One constructor builds a target, one builds a fix from an Android Location, and one
 * copies another instance. Util's distance methods read these two kinds of position. Equality
 * looks only at the target coordinates, within a small tolerance.
 */
package com.nortafen.geofencing.locations;

import android.location.Location;

import java.io.Serializable;
import java.util.Date;

/**
 * IMLocation: Location container class using doubles for most things.
 * Used by geofencing algorithm implementations and some utilities.
 */
public class IMLocation implements Serializable {

    /**
     * A fixed serialVersionUID keeps objects written with Util.writeObjectToFile readable while
     * the class stays compatible.
     */
    private static final long serialVersionUID = 1721223074340225482L;

    public Double longitude = 0.0;
    public Double latitude = 0.0;
    public Double userLongitude = 0.0;
    public Double userLatitude = 0.0;
    /**
     * Accuracy, altitude and distance start at 100000.0 until set.
     */
    public Double accuracy = 100000.0;
    public Double altitude = 100000.0;
    public Double distance = 100000.0;
    public long timestamp = 0L;
    public int radius = 0;
    public IMLocationNotifier.Reaction reaction = IMLocationNotifier.Reaction.NONE;
    /**
     * Stored by reference; the copy constructor shares this same array.
     */
    public byte[] data;
    /**
     * Set to the time the object is created unless replaced.
     */
    public Date date = new Date();

    public IMLocation(double latitude, double longitude, int radius,
                      byte[] data) {
        this.data = data;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    /**
     * Fills only the device fields; target latitude and longitude stay 0.0, and the float accuracy
     * is widened to double.
     */
    public IMLocation(Location l) {
        this.userLongitude = (Double) l.getLongitude();
        this.userLatitude = (Double) l.getLatitude();
        this.accuracy = (double) l.getAccuracy();
        this.altitude = (Double) (l.getAltitude());
        this.timestamp = l.getTime();
    }

    /**
     * Shallow copy: the data array and Date object are shared with the source, so changes through
     * either are visible in both.
     */
    public IMLocation(IMLocation l) {
        this.longitude = (Double) l.getLongitude();
        this.latitude = (Double) l.getLatitude();
        this.altitude = (Double) l.getAltitude();
        this.userLongitude = (Double) l.getUserLongitude();
        this.userLatitude = (Double) l.getUserLatitude();
        this.accuracy = l.getAccuracy();
        this.distance = l.getDistance();
        this.reaction = l.getReaction();
        this.data = l.getData();
        this.date = l.getDate();
        this.timestamp = l.timestamp;
        this.radius = l.radius;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setReaction(IMLocationNotifier.Reaction reaction) {
        this.reaction = reaction;
    }

    public void setUserLongitude(Double userLongitude) {
        this.userLongitude = userLongitude;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setUserLatitude(Double userLatitude) {
        this.userLatitude = userLatitude;
    }

    public Double getUserLongitude() {
        return userLongitude;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public Double getUserLatitude() {
        return userLatitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    @Override
    public boolean equals(Object o) {
        boolean retVal = false;

        // Two locations are equal when target longitude and latitude each differ by less than
        // 1e-10 degrees; device position, radius and data are not compared.
        if (o != null && o instanceof IMLocation) {
            IMLocation other = (IMLocation) o;
            Double oLongitude = other.getLongitude();
            Double oLatitude = other.getLatitude();
            if (this.longitude != null && Math.abs(oLongitude - this.longitude) < 0.0000000001) {
                if (this.latitude != null && Math.abs(oLatitude - this.latitude) < 0.0000000001) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Double getDistance() {
        return distance;
    }

    public Date getDate() {
        return date;
    }

    public IMLocationNotifier.Reaction getReaction() {
        return reaction;
    }

    public byte[] getData() {
        return data;
    }
}
