/*
 * Holds the in-memory beacon service state: the scan period, the foreground flag, maps of beacons
 * and cool-downs, and two notification queues keyed by beacon key. queueForNotify always queues
 * into notifyBeacons, while queueNotification first checks the beacon's expiry time in
 * coolDownTimes and then queues into notifiedBeacons. Both store a copy stamped in seconds the
 * first time a key appears and increment its count on each repeat. The coolDowns map is saved to
 * and loaded from the "feralBeaconCoolDown" file in the cache directory through IoUtil. The
 * getters return the live maps, so callers that synchronize on them share the same locks these
 * methods use.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.IoUtil;
import org.altbeacon.beacon.BeaconManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceState {
    private static final String logTag = "sdk."
            + ServiceState.class.getSimpleName();

    private List<IBeacon> pendingBeacons = new ArrayList<IBeacon>();

    private Map<String, IBeacon> notifyBeacons = new HashMap<String, IBeacon>();

    /**
     * Maps a beacon key to the time its cool-down ends; queueNotification reads this map and
     * removes expired entries.
     */
    private Map<String, Date> coolDownTimes = new HashMap<String, Date>();

    /**
     * Maps a beacon key to a Long value. Only this map is persisted, through saveCoolDowns and
     * loadCoolDowns.
     */
    private Map<String, Long> coolDowns = new HashMap<String, Long>();

    /**
     * Beacons queued for the notify endpoint, each carrying the time it was queued.
     */
    private final Map<String, IBeacon> notifiedBeacons = new HashMap<String, IBeacon>();

    private Map<String, IBeacon> beacons = new HashMap<String, IBeacon>();

    private boolean rangingActive = false;

    /**
     * The default stays in place until setScanPeriod is called; ScanSyncReceiver sends this value
     * as the current sleep interval.
     */
    private int scanPeriod = 30;

    /** True if the app is in the foreground */
    private boolean foreground = false;

    public int getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void queueForNotify(IBeacon beacon) {
        String beaconKey = beacon.getBeaconKey();
        // The lock is the map object itself, so it excludes any code that synchronizes on the map
        // returned by getNotifyBeacons.
        synchronized (this.getNotifyBeacons()) {
            if (!this.getNotifyBeacons().containsKey(beaconKey)) {
                Log.consoleLog.debug("sdk." + "RANGING", "beacon " + beaconKey + " will be sent to the /i-beacon/notify endpoint.");
                IBeacon beac = new IBeacon(beacon);
                // The copy is stamped in seconds since the epoch at the moment it is first queued,
                // and repeats keep that first stamp.
                beac.setTimestamp((new Date().getTime())/1000); // save notification timestamp
                this.getNotifyBeacons().put(beaconKey, beac);
            } else {
                IBeacon beac = this.getNotifyBeacons().get(beaconKey);
                // A repeat sighting updates the stored copy in place, so its timestamp stays the
                // same and only its count grows.
                beac.setCount(beac.getCount() + 1);
                this.getNotifyBeacons().put(beaconKey, beac);
                Log.consoleLog.debug("sdk." + "RANGING", "beacon " + beaconKey + " already to be sent to the /i-beacon/notify endpoint.");
            }
        }
    }

    public void setForeground(Boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Returns true when we have active beacon ranging.
     *
     * @return boolean if ranging active.
     */
    public boolean hasRangedBeacons(Context context) {
        // Returns true when any region is registered for ranging with the BeaconManager, whether
        // or not beacons were actually seen.
        return BeaconManager.getInstanceForApplication(context).getRangedRegions()
                .size() > 0;
    }

    /**
     * Returns the coolDowns currently set.
     */
    public Map<String, Long> getCoolDowns() {
        return coolDowns;
    }

    public void loadCoolDowns(Context context) {
        // The map is cleared first, so a null result from readObjectFromFile, such as when the
        // file is absent, leaves it empty.
        synchronized (coolDowns) {
            coolDowns.clear();
            Map<String, Long> loaded = (Map<String, Long>) IoUtil.readObjectFromFile(new File(context.getApplicationContext().getCacheDir(), "feralBeaconCoolDown"));
            if(loaded != null)
                coolDowns.putAll(loaded);
        }
    }

    /**
     * Queues the beacon for the notify endpoint unless it is still cooling down.
     *
     * @param beacon
     *            is the IBeacon that should get queued.
     */
    public void queueNotification(IBeacon beacon) {
        String beaconKey = beacon.getBeaconKey();
        // The locks are taken in a fixed order, notified beacons first and cool-down times second;
        // other code that takes both should use the same order.
        synchronized (getNotifiedBeacons()) {
            synchronized (this.getCoolDownTimes()) {
                if (getCoolDownTimes().containsKey(beaconKey)) {
                    Date date = getCoolDownTimes().get(beaconKey);
                    Date now = new Date();
                    // A cool-down that ends exactly now still blocks the beacon, because the
                    // current time must be strictly after the stored date.
                    if (!now.after(date)) {
                        Log.consoleLog.info("sdk." + "RANGING", "IBeacon "
                                + beaconKey + " has NOT cooled down yet, still "
                                + (date.getTime() - now.getTime())
                                + " milliseconds to go.");
                        return;
                    }
                    Log.consoleLog.info("sdk." + "RANGING", "IBeacon "
                            + beaconKey + " has been cool for "
                            + (now.getTime() - date.getTime())
                            + " milliseconds now.");
                    // Removing the expired entry means later calls for this key skip the cool-down
                    // check entirely.
                    getCoolDownTimes().remove(beaconKey);
                }
            }

            if (!getNotifiedBeacons().containsKey(beaconKey)) {
                Log.consoleLog.debug("sdk." + "RANGING", "beacon " + beaconKey + " will be sent to the /i-beacon/notify endpoint.");
                IBeacon beac = new IBeacon(beacon);
                beac.setTimestamp((new Date().getTime())/1000); // save notification timestamp
                getNotifiedBeacons().put(beaconKey, beac);
            } else {
                IBeacon beac = getNotifiedBeacons().get(beaconKey);
                beac.setCount(beac.getCount() + 1);
                getNotifiedBeacons().put(beaconKey, beac);
                Log.consoleLog.debug("sdk." + "RANGING", "beacon " + beaconKey + " already to be sent to the /i-beacon/notify endpoint.");
            }
        }
    }

    public Map<String, IBeacon> getBeacons() {
        return beacons;
    }

    public void saveCoolDowns(Context context) {
        synchronized (coolDowns) {
            // The live map is written while its lock is held, so loadCoolDowns cannot change it
            // during the write.
            IoUtil.writeObjectToFile(new File(context.getCacheDir(), "feralBeaconCoolDown"), (Serializable) coolDowns);
        }
    }

    public Map<String, Date> getCoolDownTimes() {
        return coolDownTimes;
    }

    public Map<String, IBeacon> getNotifiedBeacons() {
        return notifiedBeacons;
    }

    public Map<String, IBeacon> getNotifyBeacons() {
        return notifyBeacons;
    }

    public List<IBeacon> getPendingBeacons() {
        return pendingBeacons;
    }

    public Boolean getForeground() {
        return foreground;
    }
}
