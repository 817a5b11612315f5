/*
 * Keeps one process-wide location-handling state that survives restarts through Java serialization
 * to a file named after the class in the app's files folder. getInstance builds the state and
 * copies in whatever a readable stored state holds. Callers then change fields through chained
 * setters and must call saveState to persist them. The read-write lock is handed out for callers
 * to guard their own access; this class uses only its monitor, for restore and save.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.IoUtil;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * What the location handling remembers between updates (and runs): the last user location and
 * speed, the last stores batch and its boundary, and the failure counters.
 */
public class LocationManagerState implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Created once per process in getInstance and never replaced afterwards.
     */
    private static LocationManagerState instance;

    /**
     * Transient, so a deserialized copy has no file; only the instance built in getInstance has
     * one, and saveState writes nothing without it.
     */
    private transient File file;
    /**
     * Transient because locks are not written out; readObject makes a new one, since
     * deserialization skips field initializers.
     */
    private transient ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private UserLocation lastUserLocation;
    private Double lastUserSpeed;
    private StoreLocation lastBoundaryRegion;
    private List<StoreLocation> lastNetworkRequestedBatch = new ArrayList<>();
    private UserLocation lastSuccessfulLocationsRequestedAt;
    private long lastSuccessfulLocationsRequestTime;
    /**
     * Starts at -1 in a fresh state; a restored state keeps its stored count.
     */
    private int locationRefreshRetryCount = -1;
    private int locationUpdatesFailingToTriggerFetch;

    /**
     * Synchronized so that concurrent first calls build and restore only one instance; the context
     * is used only on that first call.
     */
    public static synchronized LocationManagerState getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerState();
            instance.file = new File(context.getApplicationContext().getFilesDir(), LocationManagerState.class.getCanonicalName());
            instance.restoreState();
        }
        return instance;
    }

    public synchronized void restoreState() {
        Object stored = file != null && file.exists() ? IoUtil.readObjectFromFile(file) : null;
        // Fields are copied into this object rather than replacing the instance, so references
        // that callers already hold stay valid; a missing file or a result of another type leaves
        // the current values.
        if (stored instanceof LocationManagerState) {
            LocationManagerState s = (LocationManagerState) stored;
            lastUserLocation = s.lastUserLocation;
            lastUserSpeed = s.lastUserSpeed;
            lastBoundaryRegion = s.lastBoundaryRegion;
            // A stored null batch becomes an empty list, as in the setter, so the getter does not
            // return null.
            lastNetworkRequestedBatch = s.lastNetworkRequestedBatch != null ? s.lastNetworkRequestedBatch : new ArrayList<>();
            lastSuccessfulLocationsRequestedAt = s.lastSuccessfulLocationsRequestedAt;
            lastSuccessfulLocationsRequestTime = s.lastSuccessfulLocationsRequestTime;
            locationRefreshRetryCount = s.locationRefreshRetryCount;
            locationUpdatesFailingToTriggerFetch = s.locationUpdatesFailingToTriggerFetch;
        }
    }

    /**
     * Serializes the whole object except the transient file and lock, and returns this so it can
     * end a setter chain.
     */
    public synchronized LocationManagerState saveState() {
        if (file != null) {
            IoUtil.writeObjectToFile(file, this);
        }
        return this;
    }

    /**
     * The same lock object for the life of the instance; restoreState and saveState do not take
     * it.
     */
    public ReentrantReadWriteLock getReadWriteLock() {
        return readWriteLock;
    }

    public UserLocation getLastUserLocation() {
        return lastUserLocation;
    }

    /**
     * Setters change memory only and return this for chaining, as in
     * setLastUserLocation(loc).setLastUserSpeed(speed).saveState().
     */
    public LocationManagerState setLastUserLocation(UserLocation location) {
        lastUserLocation = location;
        return this;
    }

    public Double getLastUserSpeed() {
        return lastUserSpeed;
    }

    public LocationManagerState setLastUserSpeed(Double speed) {
        lastUserSpeed = speed;
        return this;
    }

    public StoreLocation getLastBoundaryRegion() {
        return lastBoundaryRegion;
    }

    public LocationManagerState setLastBoundaryRegion(StoreLocation region) {
        lastBoundaryRegion = region;
        return this;
    }

    public List<StoreLocation> getLastNetworkRequestedBatch() {
        return lastNetworkRequestedBatch;
    }

    public LocationManagerState setLastNetworkRequestedBatch(List<StoreLocation> batch) {
        lastNetworkRequestedBatch = batch != null ? batch : new ArrayList<>();
        return this;
    }

    public UserLocation getLastSuccessfulLocationsRequestedAt() {
        return lastSuccessfulLocationsRequestedAt;
    }

    public LocationManagerState setLastSuccessfulLocationsRequestedAt(UserLocation location) {
        lastSuccessfulLocationsRequestedAt = location;
        return this;
    }

    public LocationManagerState setLastSuccessfulLocationsRequestTime(long time) {
        lastSuccessfulLocationsRequestTime = time;
        return this;
    }

    public long getLastSuccessfulLocationsRequestTime() {
        return lastSuccessfulLocationsRequestTime;
    }

    public int getLocationRefreshRetryCount() {
        return locationRefreshRetryCount;
    }

    public LocationManagerState setLocationRefreshRetryCount(int count) {
        locationRefreshRetryCount = count;
        return this;
    }

    public int getLocationUpdatesFailingToTriggerFetch() {
        return locationUpdatesFailingToTriggerFetch;
    }

    public LocationManagerState setLocationUpdatesFailingToTriggerFetch(int count) {
        locationUpdatesFailingToTriggerFetch = count;
        return this;
    }

    /**
     * Java serialization calls this hook; it reads the stored fields, then gives the copy its own
     * lock, because the transient field would otherwise be null.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        readWriteLock = new ReentrantReadWriteLock();
    }
}
