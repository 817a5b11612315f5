/*
 * Stand-in for Google's legacy InstanceID (play-services-iid is served by no registry). It hands on to
 * the served Firebase Messaging, which issues the token now; without that service it fails with an
 * IOException, as the legacy call did offline.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class InstanceID {
	private InstanceID() {}

	public static InstanceID getInstance(Context context) {
		return new InstanceID();
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		try {
			return Tasks.await(FirebaseMessaging.getInstance().getToken());
		} catch (Exception e) {
			throw new IOException("no token for " + authorizedEntity + "/" + scope, e);
		}
	}
}
