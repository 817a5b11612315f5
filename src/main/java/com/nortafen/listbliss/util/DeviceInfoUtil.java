/*
 * Reads the Google advertising ID and tracking limit on a helper thread while the caller waits on
 * the class monitor, and builds a device ID from the Android ID. getAdvertisingInfo returns
 * placeholder values when Play services are unavailable or the lookup fails. A successful lookup
 * also records the ID as a Crashlytics key.
 */
package com.nortafen.listbliss.util;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortafen.listbliss.app.ListBliss;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoUtil {

    public static Map getAdvertisingInfo(final Context context) {
        final Map info = new HashMap();
        // Single-element array so the anonymous Runnable can set the flag that the waiting caller
        // reads.
        final boolean[] done = {false};
        info.put("advertising_id", "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
        info.put("limit_ad_tracking", "0");
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)!= 0)
            return info;

        // The caller holds the class monitor; wait releases it, which lets the helper thread enter
        // its own synchronized block, write the map and notify.
        synchronized (DeviceInfoUtil.class) {
            try {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        synchronized (DeviceInfoUtil.class) {
                            try {
                                AdvertisingIdClient.Info AdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                if (AdInfo != null) {

                                    FirebaseCrashlytics.getInstance().setCustomKey("uuid",AdInfo.getId());
                                    info.put("advertising_id", AdInfo.getId());
                                    info.put("limit_ad_tracking", AdInfo.isLimitAdTrackingEnabled() ? "1" : "0");
                                }
                            }
                            catch (IOException err){
                            }
                            catch (GooglePlayServicesRepairableException err){
                            }
                            catch (GooglePlayServicesNotAvailableException err){
                            }
                            finally {
                                // Set in finally so the caller wakes even when the lookup throws
                                // or returns null.
                                done[0] = true;
                                DeviceInfoUtil.class.notifyAll();
                            }
                        }
                    }
                });

                thread.start();
                // Looping on the flag keeps the caller waiting until the helper has finished; on
                // interruption the method returns whatever the map holds.
                while (!done[0])
                    DeviceInfoUtil.class.wait();
            }
            catch (InterruptedException e) {
            }
        }
        return info;
    }
    public static String getDeviceId() {


        String androidId = Settings.Secure.getString(ListBliss
                .getLBApplication().getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);


        // Prefixes the Android ID with "a~"; a null ID is appended as the text "null".
        return  new StringBuilder("a~").append(androidId).toString();
    }
}
