/*
 * Decides, for each incoming location fix, which geofencing reaction to broadcast, using a shared
 * list of candidate locations ("the batch") that other packages' broadcasts fill and that is
 * mirrored to a cache file. Each fix is matched to the nearest batch entry, and the user's
 * coordinates are copied onto that entry. A two-level alert state machine (LOW_ALERT /
 * HIGH_ALERT), persisted through State between calls, then compares distances against Config
 * thresholds. The state machine picks a Reaction and writes the next polling interval and accuracy
 * mode into LocationFixService preferences. Every update ends with a signed, package-restricted
 * broadcast of the resulting location.
 */
package com.nortafen.geofencing.locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nortafen.geofencing.Config;
import com.nortafen.geofencing.Util;
import com.nortafen.m2m.internal.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This class holds logic for Location callback and notification
 */
public class IMLocationNotifier {
    static String TAG = IMLocationNotifier.class.getSimpleName();

    /**
     * Reaction carried by each broadcast location; the last meaningful one is kept in
     * State.lastSignificantReaction and steers later transitions.
     */
    public enum Reaction {
        NONE, STOPPED_MOVING, RESUMED_MOVING, DECREASE_ALERT, INCREASE_ALERT, NOTIFICATION, DISMISSED
    }

    /**
     * LOW_ALERT pairs with balanced polling at sleepSeconds; HIGH_ALERT pairs with high-accuracy
     * polling at highAccurSleepSeconds.
     */
    public enum Status {
        LOW_ALERT, HIGH_ALERT
    }

    /**
     * Static, so every notifier instance and the receiver share one batch; all access locks on
     * this list object. 300 is only the initial capacity, not a limit.
     */
    private static ArrayList<IMLocation> batch = new ArrayList<IMLocation>(300);
    private static String BATCH_FILE = "IMLocationNotifier.Batch.ser";
    static String STATE_FILE = "IMLocationNotifier.State.ser";
    private Context context;
    private State state;
    /**
     * Per instance rather than persisted, so the first update after construction is always
     * broadcast as a first round, even when saved State exists.
     */
    private boolean firstRoundPending = true;
    public static BroadcastReceiver RECEIVER = new LocationReceiver();

    /**
     * The constructor restores persisted State and resets the stored polling interval to
     * config.sleepSeconds. It then registers the shared receiver on the application context, so
     * the registration does not depend on the lifetime of the passed context.
     */
    public IMLocationNotifier(Context context) {
        this.context = context;
        this.config = Config.load(context);
        this.state = new State(context);
        state.load();
        LocationFixService.saveInterval(context, config.sleepSeconds);
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(RECEIVER, new IntentFilter(
                "LOCATIONS_REQUEST_ACTION_NEW"));
        appContext.registerReceiver(RECEIVER, new IntentFilter(
                "LOCATIONS_PURGE_ACTION"));
    }

    static final class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.consoleLog.info("BROADCASTS", String.format(
                    "IMLocationNotifier$BroadcastReceiver::onReceive() - receiving action %s, for package %s",
                    intent.getAction(), intent.getPackage()

                    ));
            // Intents not addressed to this package, or whose HMAC fails, are dropped before any
            // action is handled.
            if (!context.getPackageName().equals(intent.getPackage())) {
                Log.consoleLog.error(TAG, String.format(
                        "Intent received did not match %s",
                        context.getPackageName()));
                return;
            }
            if ( !Util.verifyIntentHmac(context, intent)) {
                Log.consoleLog.warn(TAG, "Unable to validate intent signature");
                return;
            }
            if (intent.getAction().equals("LOCATIONS_PURGE_ACTION")) {
                IMLocationNotifier.reloadBatch(context);
                return;
            }
            if (intent.getAction().equals(
                    "LOCATIONS_REQUEST_ACTION_NEW")) {
                String fromPkg = intent.getStringExtra("PACKAGE_NAME");
                Log.consoleLog.info("PKG_DIAG", String.format(
                        "IMLocationNotifier %s receiving from %s",
                        context.getPackageName(), fromPkg));
                // The flag defaults to true, so the batch is cleared before the new locations are
                // added unless the sender explicitly passes false.
                boolean calledFromGeofencing = intent.getBooleanExtra(
                        "LOCATIONS_PURGE_ACTION", true);
                if (calledFromGeofencing) {
                    IMLocationNotifier.reloadBatch(context);
                }
                // The payload is a Java-serialized list; a null result from deserialization leaves
                // the batch untouched.
                byte[] extra = intent.getByteArrayExtra("locations");
                List<IMLocation> locations = (List<IMLocation>) Util
                        .deserializeObject(extra);
                if (locations != null) {
                    IMLocationNotifier.addToBatch(context, locations);
                    Log.consoleLog.debug(TAG,
                            "LOCATIONS_REQUEST_ACTION RECEIVED with Extra"
                                    + Arrays.toString(extra));
                }
            }
        }
    }

    /**
     * Removes all locations from the batch and stores the empty batch
     * 
     * @param context
     *            application context
     */
    public static void reloadBatch(Context context) {
        // Clears the in-memory list and overwrites the cache file with the empty list, so a later
        // loadBatchIfEmpty restores nothing.
        synchronized (IMLocationNotifier.batch) {
            batch.clear();
            File batchSer = new File(context.getCacheDir(), BATCH_FILE);
            Util.writeObjectToFile(batchSer, batch);
        }
    }

    /**
     * Adds given locations to the batch
     * 
     * @param context
     *            application context
     * @param locations
     *            list of locations to add
     */
    public static void addToBatch(Context context, List<IMLocation> locations) {
        synchronized (IMLocationNotifier.batch) {
            // Loading first keeps entries that exist only on disk (for example after a process
            // restart) from being lost when the file is rewritten below.
            IMLocationNotifier.loadBatchIfEmpty(context);
            for (IMLocation reg : locations) {
                // An existing entry equal to the incoming one is replaced and the new one goes to
                // the end; e.g. batch [A, B] plus [A'] equal to A gives [B, A'].
                int idx = batch.indexOf(reg);
                if (idx != -1) { // remove older
                    batch.remove(idx);
                }
                batch.add(reg);
            }
            File batchSer = new File(context.getCacheDir(), BATCH_FILE);
            Util.writeObjectToFile(batchSer, batch);
        }
    }

    /**
     * Notifier state persisted in the cache directory
     */
    static class State implements Serializable {
        /**
		 * Generated serial UID
		 */
        private static final long serialVersionUID = -7324993863338548771L;

        /**
         * Fields are public so load() can copy them from a deserialized instance.
         */
        public IMLocation lastUserLocation;
        public IMLocation lastSignificantReaction;
        public Status currentState = Status.LOW_ALERT;
        public int currentHighAccPingCount = 0;
        public boolean timedOutLowAlert = false;
        /**
         * Transient because Context cannot be serialized; a deserialized State therefore has no
         * context and is used only as a data source in load().
         */
        private transient Context context = null;

        public State(Context context) {
            this.context = context;
        }

        public void save() {
            File stateSer = new File(context.getCacheDir(), STATE_FILE);
            Util.writeObjectToFile(stateSer, this);
        }

        /**
         * Copies fields into this instance instead of replacing it, because the notifier holds
         * this object and needs its context. A missing file or null read leaves current values
         * unchanged.
         */
        public void load() {
            File stateSer = new File(context.getCacheDir(), STATE_FILE);
            if (stateSer.exists()) {
                State state = (State) Util.readObjectFromFile(stateSer);
                if (state != null) {
                    lastUserLocation = state.lastUserLocation;
                    lastSignificantReaction = state.lastSignificantReaction;
                    currentState = state.currentState;
                    currentHighAccPingCount = state.currentHighAccPingCount;
                    timedOutLowAlert = state.timedOutLowAlert;
                }
            }
        }
    }

    private Config config;

    /**
     * Sends broadcast with the given location
     * 
     * @param location
     *            location to send
     * @param firstRound
     *            whether this is the first location of the session
     */
    private void sendNotification2(IMLocation location, boolean firstRound) {
        Log.debug(TAG, "Broadcasting Geofencing reaction: "
                + location.reaction.toString());
        // Mutates the passed location's date before serializing, which is why callers pass copies
        // when they keep the original.
        location.setDate(new Date());
        Intent intent = new Intent(
                "LOCATION_NOTIFY_ACTION_NEW");
        intent.setPackage(context.getApplicationContext().getPackageName());
        // serializeObject returns null on IOException, in which case the extra is null.
        intent.putExtra("location", serializeObject(location));
        intent.putExtra("LOCATION_FIRST_ROUND", firstRound);
        Util.signIntent(context, intent);
        
        Log.consoleLog.info("BROADCASTS", String.format("IMLocationNotifier::sendNotification() - sending action %s", "LOCATION_NOTIFY_ACTION_NEW"));
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Helper class to hold reference to the given location and sort it by
     * distance
     */
    static class DistanceComparator implements Comparator {
        final IMLocationNotifier notifier;
        private IMLocation reference;

        DistanceComparator(IMLocationNotifier notifier) {
            this.notifier = notifier;
        }

        /**
         * Writes the reference's accuracy and user coordinates onto both entries and stores each
         * one's distance from the reference. After sorting, every compared batch entry therefore
         * carries up-to-date user fields and distance.
         */
        public int compareByDistance(IMLocation location, IMLocation other) {
            location.accuracy = this.reference.accuracy;
            location.userLatitude = this.reference.userLatitude;
            location.userLongitude = this.reference.userLongitude;
            location.distance = Util.distanceBetween(this.reference, location);

            other.accuracy = this.reference.accuracy;
            other.userLatitude = this.reference.userLatitude;
            other.userLongitude = this.reference.userLongitude;
            other.distance = Util.distanceBetween(this.reference, other);
            // Distances are compared exactly, so entries less than one unit apart keep their order.
            // For example, 10.2 sorts before 10.7.
            return Double.compare(location.distance, other.distance);
        }

        public Comparator setReference(IMLocation ref) {
            // Copies the reference so the caller's location is not touched by the writes above.
            this.reference = new IMLocation(ref);
            return this;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return this.compareByDistance((IMLocation) lhs, (IMLocation) rhs);
        }
    }

    /**
     * Sorts batch by distance to the given location
     * 
     * @param batch
     *            locations to sort
     * @param location
     *            reference to sort by
     */
    private void sortByDistance(List<IMLocation> batch, IMLocation location) {
        // Sorts the list in place, so the shared batch itself ends up nearest-first.
        Collections.sort(batch, (new DistanceComparator(this))
                .setReference(location));
    }

    /**
     * Serializes given Serializable object into byte array
     * 
     * @param obj
     *            to serialize as byte array
     * @return byte array corresponding to the given Object
     */
    public static byte[] serializeObject(Serializable obj) {
        // Returns null when writing fails rather than throwing.
        byte[] arr = null;
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream ostream = new ObjectOutputStream(bstream);
            ostream.writeObject(obj);
            ostream.close();
            arr = bstream.toByteArray();
        } catch (IOException ex) {
            Log.consoleLog.verboseWithThrowable(TAG, "DatabaseManager.serializeObject", ex);
        }
        return arr;
    }

    /**
     * Finds IMLocation in the batch that's closest to the given IMLocation
     * 
     * @param location
     *            IMLocation instance to find the nearest partner for
     * @return Nearest neighbour
     */
    private IMLocation findClosest(IMLocation location) {
        // Returns the nearest batch entry, or null for an empty batch. With one entry the sort
        // makes no comparisons, so its distance is computed explicitly here.
        IMLocation result = null;
        synchronized (IMLocationNotifier.batch) {
            if (IMLocationNotifier.batch.size() > 0) {
                this.sortByDistance(IMLocationNotifier.batch, location);
                result = IMLocationNotifier.batch.get(0);
                if (IMLocationNotifier.batch.size() == 1) {
                    result.distance = Util
                            .distanceBetween(location, result);
                }
            }
        }
        return result;
    }

    /**
     * Loads IMLocations from storage into the batch if the batch is empty
     * 
     * @param context
     *            application context
     */
    public static void loadBatchIfEmpty(Context context) {
        synchronized (IMLocationNotifier.batch) {
            // Only an empty list is filled, so repeated calls cannot duplicate entries; a null
            // read is skipped.
            if (IMLocationNotifier.batch.size() == 0) {
                ArrayList<IMLocation> batchLoaded = (ArrayList<IMLocation>) Util
                        .readObjectFromFile(new File(context.getCacheDir(),
                                BATCH_FILE));
                if (batchLoaded != null) {
                    IMLocationNotifier.batch.addAll(batchLoaded);
                }
            }
        }
    }

    /**
     * Callback to be called on each location update
     * 
     * @param location
     *            received by the native location service
     */
    public synchronized void onLocationUpdate(IMLocation location) {
        // Synchronized per instance, and config and state are reloaded each call so values saved
        // elsewhere are picked up before deciding.
        if (location == null) {
            return;
        }
        this.config.readPreferences();
        this.state.load();
        IMLocation closestNeighbour = null;
        IMLocation neighbour;
        synchronized (IMLocationNotifier.batch) {
            if (IMLocationNotifier.batch.size() == 0) {
                IMLocationNotifier.loadBatchIfEmpty(context);
            }
            if (IMLocationNotifier.batch.size() != 0) {
                closestNeighbour = this.findClosest(location);
            }
            neighbour = closestNeighbour != null ? closestNeighbour : location;
        }

        // The result is a copy of the nearest batch entry (or of the fix itself when the batch is
        // empty) with the fix's position, accuracy and altitude, and with its reaction reset to
        // NONE.
        IMLocation newLocation = new IMLocation(neighbour);
        newLocation.setUserLatitude(location.getUserLatitude());
        newLocation.setUserLongitude(location.getUserLongitude());
        newLocation.setAccuracy(location.getAccuracy());
        newLocation.setAltitude(location.getAltitude());
        newLocation.setReaction(Reaction.NONE);

        // With no history, no neighbour, or a fresh instance, the fix becomes both last location
        // and last reaction, and is broadcast as a first round without any state transition.
        if (state.lastUserLocation == null || closestNeighbour == null
                || this.state.lastSignificantReaction == null
                || this.firstRoundPending) {
            this.state.lastUserLocation = this.state.lastSignificantReaction = newLocation;
            this.firstRoundPending = false;
            this.state.save();
            this.sendNotification2(newLocation, true);

            return;
        }

        // A neighbour without a computed distance is treated as 100000 away, far beyond any
        // threshold check below.
        double distanceFromClosest = 100000;
        if (closestNeighbour.distance != null) {
            distanceFromClosest = closestNeighbour.distance;
        }
        double distanceFromLast = Util.distanceBetweenUserLocations(
                newLocation, state.lastUserLocation);
        double distanceFromReaction = Util.distanceBetweenUserLocations(
                newLocation, state.lastSignificantReaction);

        // Mode and interval start from the stored values and are written back unchanged unless a
        // branch below alters them.
        LocationFixService.Mode currentModeByInit = LocationFixService
                .getMode(this.context);
        int currentIntervalByInit = LocationFixService.getInterval(this.context);
        LocationFixService.Mode currentMode = currentModeByInit;
        int currentInterval = currentIntervalByInit;
        // A non-positive geofence radius falls back to config.topOppRange.
        int radius = closestNeighbour.radius > 0 ? closestNeighbour.radius
                : this.config.topOppRange;
        Log.consoleLog.debug(TAG, "distanceFromLast" + distanceFromLast + " reaction:"
        + distanceFromReaction);
        Log.consoleLog.debug(TAG, "distanceFromClosest "
                + distanceFromClosest);
        Log.consoleLog.debug(TAG, "Current state "
                + (this.state.currentState.toString()));
        if (this.state.currentState == Status.LOW_ALERT) {
            // E.g. with stoppedDistThresh 50, a fix 30 from the previous one counts as stopped;
            // one 80 away counts as moving.
            boolean userStopped = distanceFromLast < this.config.stoppedDistThresh;
            if (userStopped) {

                // The user stayed put after a NOTIFICATION or DISMISSED near a close geofence;
                // this is reported as DISMISSED instead of starting a new alert.
                boolean noticedReacted = (this.state.lastSignificantReaction.reaction == Reaction.NOTIFICATION || this.state.lastSignificantReaction.reaction == Reaction.DISMISSED)
                        && distanceFromReaction < this.config.stoppedDistThresh
                        && distanceFromClosest < this.config.highAccThresh;
                if (noticedReacted) { // User still near the notified location, mark as dismissed
                    if (this.state.lastSignificantReaction.reaction != Reaction.DISMISSED) {
                        this.state.lastSignificantReaction.reaction = Reaction.DISMISSED;
                    }
                    newLocation.reaction = Reaction.DISMISSED;
                } else {
                    // STOPPED_MOVING is set only when it is not already the last reaction, so a
                    // long stop is reported once and later fixes keep NONE.
                    newLocation.reaction = this.state.lastSignificantReaction.reaction != Reaction.STOPPED_MOVING ? Reaction.STOPPED_MOVING
                            : newLocation.reaction;
                    currentInterval = this.config.sleepSeconds;
                    // After a timed-out high alert, the geofence radius replaces highAccThresh as
                    // the trigger distance; e.g. with radius 100 a neighbour at 120 no longer
                    // triggers.
                    boolean closeByToNotice = distanceFromClosest < (this.state.timedOutLowAlert ? radius
                            : this.config.highAccThresh);
                    if (closeByToNotice) {
                        currentMode = LocationFixService.Mode.HIGH_ACCURACY;
                        currentInterval = this.config.highAccurSleepSeconds;
                        // A fresh stop is broadcast separately here, because newLocation is
                        // changed to INCREASE_ALERT before the final broadcast; one update can
                        // then send two broadcasts.
                        if (newLocation.reaction == Reaction.STOPPED_MOVING){
                            this.sendNotification2(new IMLocation(
                                    newLocation), false);
                        }
                        newLocation.reaction = Reaction.INCREASE_ALERT;
                        this.state.lastSignificantReaction = newLocation;
                        this.state.currentState = Status.HIGH_ALERT;
                        // After a timeout the ping count is kept, not reset. With
                        // maxHighAccuracyPingCount 3 and a count of 4, the next high-alert fix
                        // reaches 5 and times out again unless it lowers or notifies.
                        if (this.state.timedOutLowAlert) {
                            this.state.timedOutLowAlert = false;
                        } else {
                            this.state.currentHighAccPingCount = 0;
                        }

                    } else if ( !this.state.timedOutLowAlert && newLocation.reaction == Reaction.STOPPED_MOVING){
                        this.sendNotification2(new IMLocation(
                                newLocation), false);
                        this.state.timedOutLowAlert = false;
                        this.state.lastSignificantReaction = new IMLocation(newLocation);
                        this.state.lastSignificantReaction.reaction = Reaction.STOPPED_MOVING;
                    }
                }
            } else if (this.state.lastSignificantReaction.reaction != Reaction.RESUMED_MOVING
                    && this.state.lastSignificantReaction.reaction != Reaction.DECREASE_ALERT) {
                newLocation.reaction = Reaction.RESUMED_MOVING;
                this.state.lastSignificantReaction = newLocation;
            }
        } else if (this.state.currentState == Status.HIGH_ALERT) {
            // Each high-alert fix counts as a ping toward maxHighAccuracyPingCount.
            currentInterval = this.config.highAccurSleepSeconds;
            this.state.currentHighAccPingCount++;
            boolean shouldLowerAlert = distanceFromClosest > this.config.highAccThresh;
            boolean shouldNotify = distanceFromClosest < radius;
            boolean shouldNotifyTimeoutOrDecrease = this.state.currentHighAccPingCount > this.config.maxHighAccuracyPingCount;
            // Checks run in priority order: leaving the highAccThresh zone, then entering the
            // radius, then timeout. E.g. highAccThresh 200, radius 50: 250 lowers, 30 notifies,
            // 120 only counts a ping.
            if (shouldLowerAlert) {
                this.state.timedOutLowAlert = false;
                this.state.currentHighAccPingCount = 0;
                currentMode = LocationFixService.Mode.BALANCED;
                currentInterval = this.config.sleepSeconds;
                newLocation.reaction = Reaction.DECREASE_ALERT;
                this.state.lastSignificantReaction = newLocation;
                this.state.currentState = Status.LOW_ALERT;
            } else if (shouldNotify) { // got notice
                this.state.currentHighAccPingCount = 0;
                this.state.timedOutLowAlert = false;
                newLocation.reaction = Reaction.NOTIFICATION;
                this.state.lastSignificantReaction = newLocation;
                this.state.currentState = Status.LOW_ALERT;
                currentMode = LocationFixService.Mode.BALANCED;
                currentInterval = this.config.sleepSeconds;
            } else if (shouldNotifyTimeoutOrDecrease) {
                // Unlike the other branches, a timeout neither resets the ping count nor records a
                // last significant reaction.
                this.state.timedOutLowAlert = true;
                currentMode = LocationFixService.Mode.BALANCED;
                currentInterval = this.config.sleepSeconds;
                newLocation.reaction = Reaction.DECREASE_ALERT;
                this.state.currentState = Status.LOW_ALERT;
            }
        }
        // LocationFixService reads these values back when it next registers for location updates.
        LocationFixService.saveInterval(this.context, currentInterval);
        LocationFixService.saveMode(this.context, currentMode);
        this.state.lastUserLocation = newLocation;
        this.state.save();
        // Broadcast on every non-first update, including those whose reaction stayed NONE.
        this.sendNotification2(newLocation, false);

    }
}
