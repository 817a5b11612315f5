/*
 * Receives monitoring callbacks and feral-beacon sightings, logs them, and on exit from a region
 * whose unique id starts with "m2m-" sends an exit notice carrying the current location. Region
 * events with a null unique id, or whose id does not have that prefix, are skipped without logging
 * a device entry. Feral beacons are counted in the shared serviceState map, keyed by beacon key,
 * under that map's lock. The exit notice is built from the region's identifiers and sent on a
 * network task only once the location callback fires.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;
import android.location.Location;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.IBeaconNotifyExitNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

import java.util.Date;

/**
 * Implements the monitoring callback from the beacon service.  It logs region events, records feral beacons and notifies the backend when an M2M region is exited.
 */
public class MonitorNotifierImpl implements MonitorNotifier {
    private Context context;
    private static final String logTag = "beaconsdk." + MonitorNotifierImpl.class.getSimpleName();
    private ServiceState serviceState;

    public MonitorNotifierImpl(Context context, ServiceState serviceState) {
        this.context = context.getApplicationContext();
        this.serviceState = serviceState;
    }

    /**
     * Builds an IBeacon from the region itself rather than from a seen beacon, so only the UUID,
     * major, minor and time are filled in.
     */
    private void sendExitNotification(Region region) {
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        IBeacon iBeacon = new IBeacon();
        iBeacon.setProximityUuid(
                region.getId1().toString()
        );

        // Epoch milliseconds are divided down to whole seconds, e.g. 5500 ms becomes 5.
        iBeacon.setTimestamp(
                new Date().getTime() / 1000L
        );
        // Major and minor are set only when both are present; a UUID-only world region sends just
        // the UUID.
        if (region.getId2() != null && region.getId3() != null) {
            iBeacon.setMajor(
                    region.getId2().toInt()
            );
            iBeacon.setMinor(
                    region.getId3().toInt()
            );
        }
        final IBeaconNotifyExitNetTask iBeaconNotifyTask = new IBeaconNotifyExitNetTask();
        iBeaconNotifyTask.beacon = iBeacon;
        // The task is queued only inside the location callback, so the exit notice waits for the
        // location lookup, up to the configured timeout.
        LocationManager.getInstance(context).requestLocation(context,
            config.getLocationTimeout(),
            new LocationManager.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    iBeaconNotifyTask.location = location;
                    ExecutorUtil.executeNetworkTask(iBeaconNotifyTask);

                }
            });
    }


    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        if (region.getUniqueId() == null) {
            return;
        }
        if (region.getUniqueId().startsWith("m2m-")) {
            // Logged under the "region-exit" entry type for both states; a state of 0 is reported
            // as outside and any other value as inside.
            M2MServiceUtil.logDeviceEntry(State.getInstance().getContext().getApplicationContext(), "region-exit",
                    "Did determine a " + (i == 0 ? "outside" : "inside") + " state for region " + region.toString());

            Log.consoleLog.debug("beaconsdk.MONITORING", "MonitorNotifier::didDetermineStateForRegion(" + i + "," + region + ")");
        }
    }

    public void recordFeralBeacon(Beacon beacon) {
        M2MServiceUtil.logDeviceEntry(context, "feral-beacons-seen",
                "Did see a feral beacon" + beacon.toString());
        // Locking the shared map keeps the check-then-put atomic against other writers that use
        // the same lock.
        synchronized (serviceState.getBeacons()) {
            IBeacon iBeacon = new IBeacon(beacon);
            String key = iBeacon.getBeaconKey();
            // A key seen before has its stored entry's count raised by one; a new key stores a
            // fresh IBeacon built from the beacon.
            if (serviceState.getBeacons().containsKey(key)) {
                iBeacon = serviceState.getBeacons().get(key);
                iBeacon.setCount(
                        iBeacon.getCount() + 1
                );
                serviceState.getBeacons().put(key, iBeacon);
                Log.consoleLog.debug("beaconsdk.FERALBEACON", "MonitorNotifier::didSeeFeralBeacon() - " + key +
                        "already exists, seen before " + iBeacon.getCount());
            }
            else {
                Log.consoleLog.debug("beaconsdk.FERALBEACON", "MonitorNotifier::didSeeFeralBeacon() - adding " + key + "to feral beacon list");
                serviceState.getBeacons().put(key, new IBeacon(beacon));
            }
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.consoleLog.debug("beaconsdk.MONITORING", "MonitorNotifier::didExitRegion(" + region + ")");
        // This check comes before sendExitNotification, which calls toString on id1.
        if (region.getId1() == null) {
             return;
        }
        if (region.getUniqueId() == null) {
            return;
        }
        if (region.getUniqueId().startsWith("m2m-")) {
            M2MServiceUtil.logDeviceEntry(State.getInstance().getContext().getApplicationContext(), "region-exit", "Exited region " + region.toString());
            sendExitNotification(region);
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        Log.consoleLog.debug("beaconsdk.MONITORING", "MonitorNotifier::didEnterRegion(" + region + ")");
        BeaconManager.getInstanceForApplication(this.context);
        if (region.getId1() == null) {
            return;
        }
        // Stays empty unless the service is already ranging or an exception occurs, so a normal
        // entry is logged with just the region text.
        String eventType = "";
        if (region.getUniqueId() == null) {
            return;
        }
        if (region.getUniqueId().startsWith("m2m-")) {
            try {
                // The call sits in a try block because any Throwable it raises is turned into the
                // log text rather than passed on to the beacon library.
                if (serviceState.hasRangedBeacons(context)) {
                    eventType = "Already ranging, so will not start another.  Entered region ";
                    Log.consoleLog.debug("beaconsdk.RANGING", "MonitorNotifier:: Already ranging operation for " + region);
                }

            } catch (Throwable t) {
                eventType = "An exception occurred: " + t.getMessage() + ".  On entering region ";
                Log.errorWithThrowable(logTag, eventType + region, t);
            }
            finally {
                // The finally block logs the region entry on every path through the m2m branch,
                // including when an exception occurred.
                M2MServiceUtil.logDeviceEntry(
                        State.getInstance().getContext(),
                        "region-entry",
                        eventType + region.toString()
                );
            }

        }

    }
}
