/*
 * On a token refresh, starts RegistrationIntentService, which fetches a fresh token and passes it
 * to M2M.
 */
package com.nortafen.listbliss.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService {


    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
