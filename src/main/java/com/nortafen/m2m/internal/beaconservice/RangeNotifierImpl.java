package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.log.Log;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * This implements the notifications for ranging, or tracking of beacons that are nearby.
 * <p></p>
 * Each ranged beacon is queued for notification, and also queued for the foreground report while the service is in the foreground.
 */
public class RangeNotifierImpl implements RangeNotifier {
    private Context context;
    private static final String logTag = "beaconsdk." + RangeNotifierImpl.class.getSimpleName();
    private ServiceState serviceState;


    public RangeNotifierImpl(Context context, ServiceState serviceState) {
        this.serviceState = serviceState;
        this.context = context.getApplicationContext();
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            // Every ranged beacon is queued with queueNotification. Only while the foreground flag
            // is set is it also queued with queueForNotify for the naked-ranging report.
            for (Beacon beaconz: beacons) {
                IBeacon iBeacon = new IBeacon(beaconz);
                String key = iBeacon.getBeaconKey();
                Log.debug(logTag, "beacon seen " + key);
                if (serviceState.getForeground()) {
                    serviceState.queueForNotify(iBeacon);
                }
                serviceState.queueNotification(iBeacon);

            }
    }
}
