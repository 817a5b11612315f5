package com.nortafen.listbliss.GCM;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.nortafen.m2m.M2MBeaconMonitor;

import java.io.IOException;

import shopping.list.grocery.recipes.coupons.R;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RegistrationIntentService extends IntentService {


    /**
     * Creates the service, named after this class.
     */
    public RegistrationIntentService() {
        // The system creates the service through this no-argument constructor. The name only
        // labels the worker thread.
        super(RegistrationIntentService.class.getSimpleName());
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public RegistrationIntentService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
            // getToken blocks on the network, so it runs on the IntentService worker thread. On
            // IOException M2M never receives a token, and this call does not retry.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            M2MBeaconMonitor.setGcmToken(this, token); // Pass the token along to M2M.
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
