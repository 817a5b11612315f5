/*
 * Holds one beacon sighting: uuid, major, minor, signal values, MAC, a timestamp, a sighting count
 * and an optional region. It is built from either scanning library's beacon or copied from another
 * one. The uuid is upper-cased in every constructor and in setProximityUuid, so keys and equality
 * compare it in one case. Identity takes two forms: equals and hashCode use uuid, major, minor and
 * MAC, but getBeaconKey leaves out the MAC, so beacons that differ only by MAC are unequal yet
 * share one key in BeaconStates.
 */
package com.nortafen.m2m.internal.data;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import java.io.Serializable;

public class IBeacon implements Serializable {
    private static final long serialVersionUID = 20170809162032L;
    private String proximityUuid;
    private int major;
    private int minor;
    private int rssi;
    private int txPower;
    private String macAddress;
    private long timestamp;
    private long count;
    private Region region;

    /**
     * Major and minor of -1 mark a beacon known only by uuid, in which case the exit notification
     * sends just the uuid; timestamp stays 0 here.
     */
    public IBeacon() {
        major = -1;
        minor = -1;
        count = 1;
    }

    public IBeacon(IBeacon other)
    {
        proximityUuid = other.getProximityUuid().toUpperCase();
        major = other.getMajor();
        minor = other.getMinor();
        txPower = other.getTxPower();
        rssi = other.getRssi();
        macAddress = other.getMacAddress();
        count = other.getCount();
        timestamp = other.getTimestamp();
        region = other.getRegion();
    }

    /**
     * Identifiers 0, 1 and 2 are read as uuid, major and minor; timestamp is left at 0 and region
     * stays unset.
     */
    public IBeacon(Beacon beacon)
    {
        proximityUuid = beacon.getIdentifier(0).toString().toUpperCase();
        major = beacon.getIdentifier(1).toInt();
        minor = beacon.getIdentifier(2).toInt();
        txPower = beacon.getTxPower();
        rssi = beacon.getRssi();
        macAddress = beacon.getBluetoothAddress();
        count = 1;
    }

    /** A beacon as the older iBeacon library's scan reports it. */
    public IBeacon(com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeacon beacon)
    {
        proximityUuid = beacon.getProximityUuid().toUpperCase();
        major = beacon.getMajor();
        minor = beacon.getMinor();
        txPower = beacon.getTxPower();
        rssi = beacon.getRssi();
        macAddress = beacon.getBluetoothAddress();
        count = 1;
    }

    public long getCount() {
        return count;
    }

    public void setMajor(int major)
    {
        this.major = major;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setRegion(Region region)
    {
        this.region = region;
    }

    public void setProximityUuid(String uuid)
    {
        proximityUuid = uuid.toUpperCase();
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMinor(int minor)
    {
        this.minor = minor;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String getProximityUuid()
    {
        return proximityUuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof  IBeacon)) return false;
        // Unequal hashes return early, but equal hashes still need the field check because the XOR
        // can collide, e.g. major 1 minor 2 and major 2 minor 1 hash the same.
        if (obj.hashCode() != this.hashCode()) return false;
        final IBeacon other = (IBeacon) obj;
        return other.getMajor() == getMajor() &&
                other.getMinor() == getMinor() &&
                other.getProximityUuid().equals(getProximityUuid()) &&
                other.getMacAddress().equals(getMacAddress());
    }

    public Region getRegion()
    {
        return region;
    }

    public int getRssi()
    {
        return rssi;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public int hashCode()
    {
        return proximityUuid.hashCode() ^ major ^ minor ^ macAddress.hashCode();
    }

    public int getTxPower() {
        return txPower;
    }

    /**
     * Example: uuid "ABCD", major 5, minor 7 gives "ABCD-5-7".
     */
    public String getBeaconKey() { return String.format("%s-%d-%d", proximityUuid, major, minor);}

    @Override
    public String toString() { return "i.b{" + proximityUuid + "-" + major + "-" + minor + "-" + macAddress + "}"; }

    public static enum Field {
        proximity_uuid, major, minor
    }
}
