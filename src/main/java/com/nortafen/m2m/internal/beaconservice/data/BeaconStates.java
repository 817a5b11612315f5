/*
 * Tracks when each beacon in two separate groups was last touched, keyed by beacon key, and writes
 * both maps to beaconStates.ser in the app cache directory after every change. getInstance loads
 * the saved object once, or starts empty, and rebinds the transient context on every call. It must
 * run before any other method, because saving reads that context. The shouldNotify methods report
 * whether a sighting comes after the cooldown and then stamp it, while the trim methods remove and
 * return the entries whose cooldown has passed, each group using its own cooldown from
 * M2MSvcConfig.
 */
package com.nortafen.m2m.internal.beaconservice.data;

import android.content.Context;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.IoUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * BeaconStates tracks when our beacons and feral beacons were last seen and keeps that state in the cache directory.
 * A beacon counts as cool once it has not been seen within a configurable timeout.
 */

public class BeaconStates implements Serializable {
    // Singleton
    private static transient BeaconStates instance;

    public static final long serialVersionUID = 20170838161904L;
    private static final transient String logTag = "beaconsdk." + BeaconStates.class.getSimpleName();

    private HashMap<String, IBeacon> ourBeacons = new HashMap<String, IBeacon>();
    private HashMap<String, IBeacon> feralBeacons = new HashMap<String, IBeacon>();
    private transient Context context;

    private BeaconStates() {}

    /**
     * Context is transient, so a deserialized instance has none until the assignment below, and
     * each call replaces it with the latest caller's context.
     */
    public static synchronized BeaconStates getInstance(Context context) {
        if (instance == null) {
            instance = loadFromCache(context);

            if (instance == null)
                instance = new BeaconStates();
        }

        instance.context = context;
        return instance;
    }

    /**
     * Entries are removed through the iterator so they can be dropped during the walk without a
     * ConcurrentModificationException; the map is saved once afterwards even when nothing was
     * removed.
     */
    private synchronized List<IBeacon> trimBeacons(long timeoutSeconds, HashMap<String, IBeacon> beaconMap)
    {
        Log.debug(logTag, "entering trim with "+beaconMap.size() +" beacons and expire at "+timeoutSeconds);
        List<IBeacon> beaconsCool = new ArrayList<IBeacon>();

        Iterator<Map.Entry<String, IBeacon>> iter = beaconMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, IBeacon> entry = iter.next();
            Date timestamp = new Date(entry.getValue().getTimestamp());
            Log.debug(logTag, "beacon "+entry.getValue() + " last seen at "+timestamp);
            if( isCool(timeoutSeconds, beaconMap, entry.getValue()))
            {
                beaconsCool.add(entry.getValue());
                Log.debug(logTag, "beacon is now cool "+entry.getValue());
                iter.remove();
            }
        }
        saveToCache();

        Log.debug(logTag, "leaving trim with " + beaconMap.size() + " beacons, trimming " + beaconsCool.size() + " beacons, and expire at " + timeoutSeconds);
        return beaconsCool;
    }

    /**
     * Coolness is judged against the stored entry before the timestamp is refreshed, so a first
     * sighting (no entry) or one older than the timeout returns true, and a repeat inside the
     * timeout returns false. The passed beacon itself is stamped in epoch milliseconds and
     * replaces any entry under the same uuid-major-minor key, whatever its MAC.
     */
    private synchronized boolean touchBeacon(long timeoutSeconds, HashMap<String, IBeacon> beaconMap, IBeacon beacon)
    {
        boolean isCool = isCool(timeoutSeconds, beaconMap, beacon);

        beacon.setTimestamp(new Date().getTime());
        beaconMap.put(beacon.getBeaconKey(), beacon);
        saveToCache();
        return isCool;
    }

    private static synchronized BeaconStates loadFromCache(Context context) {
        File file = new File(context.getCacheDir(), "beaconStates.ser");
        return (BeaconStates) IoUtil.readObjectFromFile(file);
    }

    /**
     * Example: with timeout 300 and a stored timestamp 400 seconds before now, the cutoff is 300
     * seconds back, so the entry is older and cool; at 200 seconds back it is not cool. A missing
     * entry always counts as cool.
     */
    private synchronized boolean isCool(long timeoutSeconds, HashMap<String, IBeacon> beaconMap,IBeacon beacon)
    {
        Date now = new Date();
        Date beaconLastSeen = new Date();
        beaconLastSeen.setTime(now.getTime() - (timeoutSeconds * 1000));

        Log.debug(logTag, "entering isCool at " +now+", and cool if last seen before "+beaconLastSeen);
        IBeacon storedBeacon = beaconMap.get(beacon.getBeaconKey());
        boolean isCool = storedBeacon == null || storedBeacon.getTimestamp() < beaconLastSeen.getTime();
        Log.debug(logTag, "beacon "+beacon+" is "+((isCool) ? "cool" : "not cool"));
        return isCool;
    }

    private synchronized void saveToCache()
    {
        File file = new File(context.getCacheDir(), "beaconStates.ser");
        IoUtil.writeObjectToFile(file, this);
    }

    /**
     * Cooldown values are taken as seconds, since isCool multiplies them by 1000 before comparing
     * with millisecond timestamps.
     */
    public List<IBeacon> trimFeralBeacons()
    {
        return trimBeacons(M2MSvcConfig.loadInstance(instance.context).getFeralBeaconCooldown(), feralBeacons);
    }

    public boolean shouldNotifyFeral(IBeacon beacon)
    {
        return touchBeacon(M2MSvcConfig.loadInstance(instance.context).getFeralBeaconCooldown(), feralBeacons, beacon);
    }

    public List<IBeacon> trimOurBeacons()
    {
        return trimBeacons(M2MSvcConfig.loadInstance(instance.context).getIBeaconCooldown(), ourBeacons);
    }

    public boolean shouldNotifyOur(IBeacon beacon)
    {
        return touchBeacon(M2MSvcConfig.loadInstance(instance.context).getIBeaconCooldown(), ourBeacons, beacon);
    }
}
