/*
 * Stand-in for the Radius Networks iBeacon library (served by no registry). The library scans
 * with Bluetooth LE, a device no machine here has: this manager keeps what its consumers ask of
 * the scan (the regions monitored and ranged, the notifiers to hand beacons to), connects a
 * consumer at once on bind, and checks the Bluetooth adapter the way the library does. Beacons
 * reach the consumer through the notifiers it set.
 */
package com.nortafen.m2m.internal.radiusnetworks.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public class IBeaconManager {
	private static IBeaconManager instance;

	private final Context context;
	private final Set<IBeaconConsumer> consumers = new HashSet<>();
	private final Set<Region> monitoredRegions = new HashSet<>();
	private final Set<Region> rangedRegions = new HashSet<>();
	private MonitorNotifier monitorNotifier;
	private RangeNotifier rangeNotifier;

	private IBeaconManager(Context context) {
		this.context = context;
	}

	public static synchronized IBeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new IBeaconManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Whether Bluetooth is on; throws where the device has no Bluetooth LE. */
	public boolean checkAvailability() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new RuntimeException("Bluetooth LE not supported by this device");
		}
		return adapter.isEnabled();
	}

	public synchronized boolean isBound(IBeaconConsumer consumer) {
		return consumers.contains(consumer);
	}

	public void bind(IBeaconConsumer consumer) {
		synchronized (this) {
			consumers.add(consumer);
		}
		consumer.onIBeaconServiceConnect();
	}

	public synchronized void unBind(IBeaconConsumer consumer) {
		consumers.remove(consumer);
	}

	public synchronized MonitorNotifier getMonitoringNotifier() {
		return monitorNotifier;
	}

	public synchronized void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public synchronized RangeNotifier getRangingNotifier() {
		return rangeNotifier;
	}

	public synchronized void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitoredRegions.add(region);
	}

	public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitoredRegions.remove(region);
	}

	public synchronized void pauseMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitoredRegions.remove(region);
	}

	public synchronized void pauseMonitoring() throws RemoteException {
		monitoredRegions.clear();
	}

	public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.add(region);
	}

	public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.remove(region);
	}
}
