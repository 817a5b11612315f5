package com.nortafen.m2m.internal.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

/**
 * Device checks the SDK reports to its server.
 */
public class M2MUtil {
    private final Context context;

    public M2MUtil(Context context) {
        this.context = context;
    }

    /**
     * TRUE with Bluetooth LE and an adapter, FALSE without, null when it cannot be told.
     */
    public Boolean checkBluetoothSupport() {
        try {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return Boolean.FALSE;
            }
            return BluetoothAdapter.getDefaultAdapter() != null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
