package com.nortafen.listbliss.GCM;

/**
 *
 * Custom class that can be used override onReceive(Context context, Intent intent) for M2M.
 */
public class GcmReceiver extends com.google.android.gms.gcm.GcmReceiver {
}
