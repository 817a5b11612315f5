package com.nortafen.m2m.internal.beaconservice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.nortafen.m2m.internal.log.Log;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;

/**
 * The consumer that BeaconService binds to the beacon library. Once the library's service is
 * connected, it hands the library the notifiers that report monitored regions and ranged beacons,
 * then runs onConnect (BeaconService starts monitoring). Other LE devices are only logged.
 */
public class BeaconConsumerImpl implements BeaconConsumer, NonBeaconLeScanCallback {
    private static final String logTag = "beaconsdk." + BeaconConsumerImpl.class.getSimpleName();
    private final Context context;
    private final ServiceState serviceState;
    private final Runnable onConnect;

    public BeaconConsumerImpl(Context context, ServiceState serviceState, Runnable onConnect) {
        this.context = context.getApplicationContext();
        this.serviceState = serviceState;
        this.onConnect = onConnect;
    }

    @Override
    public void onBeaconServiceConnect() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        // set, not add: a consumer bound again after unbind replaces the notifiers of the last one
        beaconManager.setMonitorNotifier(new MonitorNotifierImpl(context, serviceState));
        beaconManager.setRangeNotifier(new RangeNotifierImpl(context, serviceState));
        onConnect.run();
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return context.bindService(intent, serviceConnection, flags);
    }

    @Override
    public void onNonBeaconLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.debug(logTag, "non-beacon LE device " + device + " with rssi " + rssi);
    }
}
